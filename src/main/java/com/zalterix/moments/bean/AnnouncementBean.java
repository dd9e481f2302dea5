/*
 * Carries one announcement: title, content, a picture string, two date strings, read and pinned
 * markers kept as text, and a numeric type. The class has no logic, so every value is returned
 * exactly as it was set.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class AnnouncementBean implements Serializable {
	private String content;
	private String date;
	private int id;
	/**
	 * isRead and top are strings rather than booleans, so their meaning depends on the text
	 * callers compare them against.
	 */
	private String isRead;
	private String pic;
	/**
	 * showDate is separate from date, and nothing here derives one from the other.
	 */
	private String showDate;
	private String title;
	private String top;
	/**
	 * type is public as well as having accessors, so it can be changed without going through
	 * setType.
	 */
	public int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getShowDate() {
		return showDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}
}
