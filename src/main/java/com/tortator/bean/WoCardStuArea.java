/*
 * Holds an area with an integer id and a name, and subAreas of the same type, so areas nest into a
 * tree; subAreas is null until set.
 */
package com.tortator.bean;

import java.util.List;

public class WoCardStuArea {
	private int id;
	private String name;
	private List<WoCardStuArea> subAreas;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<WoCardStuArea> getSubAreas() { return subAreas; }
	public void setSubAreas(List<WoCardStuArea> subAreas) { this.subAreas = subAreas; }
}
