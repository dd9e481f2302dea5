/*
 * Names one class with its school name, plus a class code, id and school id that can only be set.
 * The "schoo" spelling is used the same way in both the fields and the accessors.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class ItemClassChange implements Serializable {
	private String name;
	private String schooName;
	private String classCode;
	private String id;
	private String schooId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchooName() {
		return schooName;
	}

	public void setSchooName(String schooName) {
		this.schooName = schooName;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSchooId(String schooId) {
		this.schooId = schooId;
	}
}
