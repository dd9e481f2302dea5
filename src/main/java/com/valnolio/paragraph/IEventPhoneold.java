/*
 * Callback interface with one method, phoneState, taking no arguments.
 */
package com.valnolio.paragraph;

/**
 * 
* 类名：IEventPhoneold
* 功能描述：电话状态接口
 */
public interface IEventPhoneold {
	public void phoneState();
}
