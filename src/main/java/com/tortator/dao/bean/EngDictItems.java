/*
 * Holds one dictionary entry: an id, a name and a remark, plus int attributes for parent, sort
 * order, stage, state, type and value, all stored exactly as set.
 */
package com.tortator.dao.bean;


public class EngDictItems {
	private int id;
	private String name;
	/**
	 * parentid is a plain int; nothing here looks up the entry it names, and it reads 0 when never
	 * set.
	 */
	private int parentid;
	private String remark;
	/**
	 * sortnum is stored as given; sorting entries by it is left to callers.
	 */
	private int sortnum;
	private int stage;
	private int state;
	private int type;
	private int value;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getParentid() { return parentid; }
	public void setParentid(int parentid) { this.parentid = parentid; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public int getSortnum() { return sortnum; }
	public void setSortnum(int sortnum) { this.sortnum = sortnum; }
	public int getStage() { return stage; }
	public void setStage(int stage) { this.stage = stage; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
}
