/*
 * A serializable bean for one competition entry: title, picture, start, end and create times, a
 * numeric type, and flags for attending, manager rights, showing, class ranking and being over.
 * Fields are plain getters and setters with no checks.
 */
package com.zalterix.moments.activity.competition;

import java.io.Serializable;

public class CompetitionActivityBean implements Serializable {
	/**
	 * All three times are kept as Strings; nothing here parses or compares them.
	 */
	private String createTime;
	private String endTime;
	private int id;
	private String picture;
	private String startTime;
	private String title;
	/**
	 * type is an int whose meanings are not defined in this class.
	 */
	private int type;
	/**
	 * attend and manager are per-entry flags read by the screens through isAttend and isManager.
	 */
	private boolean attend;
	private boolean manager;
	private boolean show;
	/**
	 * showClassRank is separate from show, so the class ranking can be hidden while the entry
	 * itself is shown.
	 */
	private boolean showClassRank;
	/**
	 * over has a setter but no getter, so it can be stored but not read through this class.
	 */
	private boolean over;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAttend() {
		return attend;
	}

	public void setAttend(boolean attend) {
		this.attend = attend;
	}

	public boolean isManager() {
		return manager;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isShowClassRank() {
		return showClassRank;
	}

	public void setShowClassRank(boolean showClassRank) {
		this.showClassRank = showClassRank;
	}

	public void setOver(boolean over) {
		this.over = over;
	}
}
