/*
 * A serializable group member with gag state, built through one of three constructors depending on
 * the member kind; all fields are Strings and read-only once built, apart from the public
 * isChecked.
 */
package com.zalterix.moments.activity.groupchat;

import java.io.Serializable;

/**
 * A group member with its gag (mute) state: isQuiet "1" gagged. Members of a self-made group carry
 * roleId/roleType/type, class students carry classId; the one-argument form only names a roleId.
 */
public class GroupMemberWithGag implements Serializable {
	private String id;
	private String name;
	private String head;
	private String isQuiet;
	private String roleId;
	private String roleType;
	private String type;
	private String classId;
	/**
	 * isChecked is a public field so list code can toggle the selection directly; it starts false.
	 */
	public boolean isChecked;

	/**
	 * Only roleId is set; every other field stays null.
	 */
	public GroupMemberWithGag(String roleId) {
		this.roleId = roleId;
	}

	public GroupMemberWithGag(String id, String name, String head, String isQuiet, String classId) {
		this.id = id;
		this.name = name;
		this.head = head;
		this.isQuiet = isQuiet;
		this.classId = classId;
	}

	public GroupMemberWithGag(String id, String name, String head, String isQuiet, String roleId, String roleType, String type) {
		// Chains to the five-argument form with classId null, so a self-made group member never
		// carries a class id.
		this(id, name, head, isQuiet, null);
		this.roleId = roleId;
		this.roleType = roleType;
		this.type = type;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getHead() { return head; }
	public String getIsQuiet() { return isQuiet; }
	public String getRoleId() { return roleId; }
	public String getRoleType() { return roleType; }
	public String getType() { return type; }
	public String getClassId() { return classId; }
}
