/*
 * Holds a class entry with a name, an int id and a checked flag. The flag has a setter, so
 * selection state is kept on the item itself.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemClass implements Serializable {
	private String className;
	private int id;
	private boolean checked;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
