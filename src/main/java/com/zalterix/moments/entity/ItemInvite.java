/*
 * Holds one invitation record: class id, invite id, sender and receiver ids with their types,
 * receiver name, mobile and an int isInvited. InviteListViewAdapter uses getReceiver as the row
 * name and treats an isInvited of 1 as already invited.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemInvite implements Serializable {
	private String classId;
	private String id;
	/**
	 * Any value other than 1, including the default 0, counts as not invited in that adapter.
	 */
	private int isInvited;
	private String receiveId;
	private String receiveType;
	private String receiver;
	private String sendId;
	private String sendType;
	/**
	 * mobile can be set but has no getter in this class.
	 */
	private String mobile;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsInvited() {
		return isInvited;
	}

	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
