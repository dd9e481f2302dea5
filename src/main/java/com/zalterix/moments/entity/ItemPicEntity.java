/*
 * Serializable name and id of one picture in a post, stored as given with no checks.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemPicEntity implements Serializable {
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}
}
