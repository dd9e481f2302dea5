/*
 * Records one day of a student's gate record: the day and whether that day has any passings.
 */
package com.app.bean;

/** A day of a student's gate record (recordStatus "1" when there are passings). */
public class MessageSecurityStuStatus {
	private String createDay;
	/**
	 * Any value other than "1", including null, means no passings that day.
	 */
	private String recordStatus;

	public String getCreateDay() { return createDay; }
	public void setCreateDay(String createDay) { this.createDay = createDay; }
	public String getRecordStatus() { return recordStatus; }
	public void setRecordStatus(String recordStatus) { this.recordStatus = recordStatus; }
}
