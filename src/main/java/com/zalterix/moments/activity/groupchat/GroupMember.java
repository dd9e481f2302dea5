/*
 * Serializable holder for one group member: numeric id, role id and role type, a type number,
 * name, head, and an isShielding flag, with a getter and setter for each field. Being Serializable
 * lets it travel in Intent extras or Bundles, and toString prints every field for logging.
 */
package com.zalterix.moments.activity.groupchat;

import java.io.Serializable;

public class GroupMember implements Serializable {
	private int id;
	private int groupRoleId;
	private int groupRoleType;
	private String groupMemberName;
	private String groupMemberHead;
	/**
	 * Kept as the raw string; nothing here reads or checks its value.
	 */
	private String isShielding;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupRoleId() {
		return groupRoleId;
	}

	public void setGroupRoleId(int groupRoleId) {
		this.groupRoleId = groupRoleId;
	}

	public int getGroupRoleType() {
		return groupRoleType;
	}

	public void setGroupRoleType(int groupRoleType) {
		this.groupRoleType = groupRoleType;
	}

	public String getGroupMemberName() {
		return groupMemberName;
	}

	public void setGroupMemberName(String groupMemberName) {
		this.groupMemberName = groupMemberName;
	}

	public String getGroupMemberHead() {
		return groupMemberHead;
	}

	public void setGroupMemberHead(String groupMemberHead) {
		this.groupMemberHead = groupMemberHead;
	}

	public String getIsShielding() {
		return isShielding;
	}

	public void setIsShielding(String isShielding) {
		this.isShielding = isShielding;
	}

	/**
	 * Quotes the three String fields and prints the numbers bare, e.g. GroupMember{id=5, ...,
	 * groupMemberName='x', ...}.
	 */
	@Override
	public String toString() {
		return "GroupMember{" +
				"id=" + id +
				", groupRoleId=" + groupRoleId +
				", groupRoleType=" + groupRoleType +
				", groupMemberName='" + groupMemberName + '\'' +
				", groupMemberHead='" + groupMemberHead + '\'' +
				", isShielding='" + isShielding + '\'' +
				", type=" + type +
				'}';
	}
}
