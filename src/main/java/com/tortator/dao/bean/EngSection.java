/*
 * Holds one section of a unit: an id, the unitid it belongs to, a section label and content text,
 * plus state and sortnum; the class is Serializable.
 */
package com.tortator.dao.bean;


public class EngSection implements java.io.Serializable {
	private int id;
	private int unitid;
	private String section;
	private String content;
	private int state;
	private int sortnum;
	/**
	 * isSelected is an int flag rather than a boolean, so a selection mark defaults to 0 and
	 * callers compare it against the values they use.
	 */
	private int isSelected;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUnitid() { return unitid; }
	public void setUnitid(int unitid) { this.unitid = unitid; }
	public String getSection() { return section; }
	public void setSection(String section) { this.section = section; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getSortnum() { return sortnum; }
	public void setSortnum(int sortnum) { this.sortnum = sortnum; }
	public int getIsSelected() { return isSelected; }
	public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
}
