/*
 * Carries one bracelet message as plain strings: title, body, two status fields and creation time.
 * Nothing is validated, so any field may be null until it is set.
 */
package com.app.bean;

/** A message sent to a bracelet. */
public class BraceletMessage {
	private String msgTitle;
	private String msgContent;
	/**
	 * msgState and state are separate fields and nothing here links them, so setting one leaves
	 * the other unchanged.
	 */
	private String msgState;
	private String state;
	private String createTime;

	public String getMsgTitle() { return msgTitle; }
	public void setMsgTitle(String msgTitle) { this.msgTitle = msgTitle; }
	public String getMsgContent() { return msgContent; }
	public void setMsgContent(String msgContent) { this.msgContent = msgContent; }
	public String getMsgState() { return msgState; }
	public void setMsgState(String msgState) { this.msgState = msgState; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
