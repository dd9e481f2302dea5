/*
 * A serializable class record with a name and a numeric id.
 */
package com.zalterix.moments.activity.dormitory;

import java.io.Serializable;

public class SchoolClass implements Serializable {
	private String name;
	private int id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
