/*
 * Pairs a student's name and head with the list of day statuses from the safe-school record.
 */
package com.app.bean;

/** A student with the days of the safe-school record. */
public class MessageSecurityStu {
	private String name;
	private String head;
	/**
	 * The list starts null, not empty, so callers must check for null before iterating until it
	 * has been set.
	 */
	private java.util.List<MessageSecurityStuStatus> statusList;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public java.util.List<MessageSecurityStuStatus> getStatusList() { return statusList; }
	public void setStatusList(java.util.List<MessageSecurityStuStatus> statusList) { this.statusList = statusList; }
}
