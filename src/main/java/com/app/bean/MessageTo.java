/*
 * Describes one recipient of a message by account id, id, type and display name.
 */
package com.app.bean;

/** A recipient of a message. */
public class MessageTo {
	private String toAccId;
	private String toId;
	/**
	 * The type is a string whose values are set elsewhere; toId is read according to it.
	 */
	private String toType;
	private String toName;

	public String getToAccId() { return toAccId; }
	public void setToAccId(String toAccId) { this.toAccId = toAccId; }
	public String getToId() { return toId; }
	public void setToId(String toId) { this.toId = toId; }
	public String getToType() { return toType; }
	public void setToType(String toType) { this.toType = toType; }
	public String getToName() { return toName; }
	public void setToName(String toName) { this.toName = toName; }
}
