/*
 * Holds one IEventPhoneold and forwards each call() to its phoneState method.
 */
package com.valnolio.paragraph;

/**
 * 
* 类名：NoticeEventPhone_old
* 功能描述：电话状态
 */
public class NoticeEventPhone_old {
	private IEventPhoneold ep;

	public NoticeEventPhone_old(IEventPhoneold ep) {
		this.ep = ep;
	}

	public void call() {
		// Throws NullPointerException if the instance was constructed with null.
		ep.phoneState();
	}
}
