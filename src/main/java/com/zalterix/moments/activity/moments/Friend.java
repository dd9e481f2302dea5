/*
 * A serializable person record with class, grade and school names, head, type and a friend flag.
 */
package com.zalterix.moments.activity.moments;

import java.io.Serializable;

public class Friend implements Serializable {
	private String className;
	private String head;
	private String type;
	/**
	 * friend defaults to false until set.
	 */
	private boolean friend;
	/**
	 * gradeName, name and schoolName have only setters, so they cannot be read through this class.
	 */
	private String gradeName;
	private String name;
	private String schoolName;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
