/*
 * Holds one person's name with their role id and role type. postId links the record to a post and
 * can only be set.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemFanEntity implements Serializable {
	private String name;
	private String roleId;
	private String roleType;
	private String postId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setPostId(String postId) {
		this.postId = postId;
	}
}
