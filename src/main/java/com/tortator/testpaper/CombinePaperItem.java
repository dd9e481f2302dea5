/*
 * Serializable record of one combined test paper entry: an int id, a title, a type and a
 * createTime. createTime is kept as a String, so any date parsing or sorting by time is left to
 * the caller.
 */
package com.tortator.testpaper;


public class CombinePaperItem implements java.io.Serializable {
	private int id;
	private String title;
	private String type;
	private String createTime;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
