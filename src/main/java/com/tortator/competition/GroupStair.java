/*
 * Serializable value holder that pairs a group name with its list of ChildStair entries, so it can
 * travel in a Bundle or Intent; toString prints both fields.
 */
package com.tortator.competition;

import java.io.Serializable;
import java.util.List;

public class GroupStair implements Serializable {
	/**
	 * Fixed value, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 5322462496637697421L;
	private String groupName;
	private List<ChildStair> listChild;
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public List<ChildStair> getListChild() {
		return listChild;
	}
	public void setListChild(List<ChildStair> listChild) {
		this.listChild = listChild;
	}
	@Override
	public String toString() {
		return "GroupStair [groupName=" + groupName + ", listChild=" + listChild
				+ "]";
	}
}
