/*
 * Records one sender's gift of red flowers: who sent them, how many and when. It is Serializable
 * so an item can be passed whole between components.
 */
package com.app.bean;

/** Red flowers given to the user by one sender. */
public class FlowerDetailItem implements java.io.Serializable {
	private String sender;
	/**
	 * The count is a string; parse it before summing several items.
	 */
	private String flowerAmount;
	private String sendTime;

	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public String getFlowerAmount() { return flowerAmount; }
	public void setFlowerAmount(String flowerAmount) { this.flowerAmount = flowerAmount; }
	public String getSendTime() { return sendTime; }
	public void setSendTime(String sendTime) { this.sendTime = sendTime; }
}
