/*
 * Holds one possible flower receiver: receiver name, head, receive id and type, and
 * isCanGiftFlower stored as a string.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemFlowerReceiver implements Serializable {
	private String head;
	/**
	 * Because this is a string, its meaning depends on the text it holds, not on a boolean value.
	 */
	private String isCanGiftFlower;
	private String receiveId;
	private String receiveType;
	private String receiver;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIsCanGiftFlower() {
		return isCanGiftFlower;
	}

	public void setIsCanGiftFlower(String isCanGiftFlower) {
		this.isCanGiftFlower = isCanGiftFlower;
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
}
