/*
 * Forms the top level of the stair tree: an id, a name and a list of ChildStairs filled through
 * addChildrenItem. getChildrenCount and getChildItem read from that same list.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import java.util.ArrayList;

public class GroupStair {
	private String groupsId;
	private ArrayList<ChildStair> listChildStairs = new ArrayList<>();
	private ChildStair childStair;
	private String groupsName;

	public GroupStair() {

	}

	public GroupStair(final String groupsId, final String groupsName) {
		this.groupsId = groupsId;
		this.groupsName = groupsName;
	}

	public String getGroupsId() {
		return groupsId;
	}

	public void setGroupsId(final String groupsId) {
		this.groupsId = groupsId;
	}

	public ArrayList<ChildStair> getListChildStairs() {
		// Returns the list itself, not a copy.
		return listChildStairs;
	}

	public void setListChildStairs(final ArrayList<ChildStair> listChildStairs) {
		this.listChildStairs = listChildStairs;
	}

	public String getGroupsName() {
		return groupsName;
	}

	public void setGroupsName(final String groupsName) {
		this.groupsName = groupsName;
	}

	public ChildStair getChildStair() {
		return childStair;
	}

	public void setChildStair(ChildStair childStair) {
		this.childStair = childStair;
	}

	public void addChildrenItem(ChildStair childStair) {
		listChildStairs.add(childStair);

	}

	public int getChildrenCount() {
		return listChildStairs.size();
	}

	public ChildStair getChildItem(int stair) {
		// Takes a position in the list. An index outside 0 to count−1 throws
		// IndexOutOfBoundsException.
		return listChildStairs.get(stair);

	}

	@Override
	public String toString() {
		// Builds the list part from each ChildStair.toString, which prints only the id and name,
		// so grandchildren do not appear.
		return "GroupStairBean:id:" + groupsId + ",groupsName:" + groupsName + ",childStairList"
				+ listChildStairs.toString();
	}

}
