/*
 * A serializable grade record: id, name and its SchoolClass list.
 */
package com.zalterix.moments.activity.dormitory;

import java.io.Serializable;
import java.util.List;

public class SchoolGrade implements Serializable {
	private int id;
	/**
	 * list has no default and stays null until set, so callers must check it before iterating.
	 */
	private List<SchoolClass> list;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<SchoolClass> getList() {
		return list;
	}

	public void setList(List<SchoolClass> list) {
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
