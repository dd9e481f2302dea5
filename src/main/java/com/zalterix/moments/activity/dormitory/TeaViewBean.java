/*
 * A serializable record for one entry in a teacher's view: head, mobile, name, two record Strings
 * and flags for whether a record exists and whether to show the head.
 */
package com.zalterix.moments.activity.dormitory;

import java.io.Serializable;

public class TeaViewBean implements Serializable {
	private String head;
	private String mobile;
	private String name;
	/**
	 * recordBetween and recordTime are free Strings; nothing here parses them.
	 */
	private String recordBetween;
	private String recordTime;
	private boolean record;
	/**
	 * showHead is a display flag kept beside the data, so one list can decide per row whether to
	 * show the head.
	 */
	private boolean showHead;
	/**
	 * id has only a setter, so it cannot be read through this class.
	 */
	private int id;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecordBetween() {
		return recordBetween;
	}

	public void setRecordBetween(String recordBetween) {
		this.recordBetween = recordBetween;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public boolean isRecord() {
		return record;
	}

	public void setRecord(boolean record) {
		this.record = record;
	}

	public boolean isShowHead() {
		return showHead;
	}

	public void setShowHead(boolean showHead) {
		this.showHead = showHead;
	}

	public void setId(int id) {
		this.id = id;
	}
}
