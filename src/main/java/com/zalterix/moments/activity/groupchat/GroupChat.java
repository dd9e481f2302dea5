/*
 * A serializable chat group record with id, name, head, group and member kinds, mute and owner
 * flags, and a header flag for list sections, all through one-line getters and setters.
 */
package com.zalterix.moments.activity.groupchat;

import java.io.Serializable;

/**
 * One chat group as listed and stored (tb_group): groupType 1 department, 2 class, 3 self-made group;
 * type is the member kind of the group; showHeader marks the first item of a list section.
 */
public class GroupChat implements Serializable {
	private int groupId;
	private String groupName;
	private String groupHead;
	/**
	 * groupType picks department, class or self-made group, as listed in the class comment; type
	 * is a separate number for the member kind.
	 */
	private int groupType;
	private int type;
	/**
	 * mute and owner are per-group booleans that default to false when not set.
	 */
	private boolean mute;
	private boolean owner;
	/**
	 * showHeader is display state, not group data: the list sets it on the first group of each
	 * section so a heading is drawn above it.
	 */
	private boolean showHeader;

	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getGroupHead() { return groupHead; }
	public void setGroupHead(String groupHead) { this.groupHead = groupHead; }
	public int getGroupType() { return groupType; }
	public void setGroupType(int groupType) { this.groupType = groupType; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isMute() { return mute; }
	public void setMute(boolean mute) { this.mute = mute; }
	public boolean isOwner() { return owner; }
	public void setOwner(boolean owner) { this.owner = owner; }
	public boolean isShowHeader() { return showHeader; }
	public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }
}
