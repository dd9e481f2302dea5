package com.app.listener;

/**
 * @func 消息发送错误 监听器
 * 
 */
public interface SendMsgListener {

	/**
	 * 消息发送错误，需要把该条消息进行显示， 消息读状态设置为false
	 */
	void OnSendMsgError(String to, String xml);
}
