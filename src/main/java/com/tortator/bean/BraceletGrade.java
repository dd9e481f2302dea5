/*
 * Holds a grade as a string id and name; classList holds further BraceletGrade objects, so entries
 * can nest to any depth, and the list is null until set.
 */
package com.tortator.bean;

import java.util.List;

public class BraceletGrade {
	private String id;
	private String name;
	private List<BraceletGrade> classList;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<BraceletGrade> getClassList() { return classList; }
	public void setClassList(List<BraceletGrade> classList) { this.classList = classList; }
}
