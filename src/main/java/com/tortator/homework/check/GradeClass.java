/*
 * Serializable record of a class option with a string id, a display name and an int isgroup code.
 */
package com.tortator.homework.check;


public class GradeClass implements java.io.Serializable {
	private String id;
	private String name;
	/**
	 * An int rather than a boolean; its values come from the data source.
	 */
	private int isgroup;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getIsgroup() { return isgroup; }
	public void setIsgroup(int isgroup) { this.isgroup = isgroup; }
}
