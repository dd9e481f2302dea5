/*
 * Holds one person in a praise list: avatar, name, role id and role type, and an int praise count,
 * all stored as given.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class PraiseItem implements Serializable {
	private String avatar;
	private String name;
	/**
	 * The count is 0 until it is set.
	 */
	private int praises;
	private String roleId;
	private String roleType;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
}
