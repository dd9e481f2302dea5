/*
 * Records one gate passing of a student: its time and its direction.
 */
package com.app.bean;

/** A gate passing of a student (recordtype "1" in, else out). */
public class MessageSecurityStuRecord {
	private String recordTime;
	/**
	 * Note the lowercase t in recordtype and its accessors; a mapper that matches names must use
	 * this exact spelling.
	 */
	private String recordtype;

	public String getRecordTime() { return recordTime; }
	public void setRecordTime(String recordTime) { this.recordTime = recordTime; }
	public String getRecordtype() { return recordtype; }
	public void setRecordtype(String recordtype) { this.recordtype = recordtype; }
}
