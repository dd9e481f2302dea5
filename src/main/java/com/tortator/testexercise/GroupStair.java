/*
 * Top node of the tree: an id and a name with a list of ChildStair entries, plus a separate single
 * ChildStair reference that the list never touches. Unlike ChildStair, the list is created when
 * the object is built, so addChildrenItem and getChildrenCount work at once. setListChildStairs
 * replaces it with the caller's list; passing null makes those later calls throw.
 */
package com.tortator.testexercise;

import java.util.ArrayList;

/**
 * 课时Bean对象.
 * 
 */
public class GroupStair {
	private ChildStair childStair;
	
	private String groupsId;
	
	private String groupsName;
	
	private ArrayList<ChildStair>  listChildStairs = new ArrayList<ChildStair>();
	
	public GroupStair(String groupsId, String groupsName) {
		super();
		this.groupsId = groupsId;
		this.groupsName = groupsName;
	}
	public GroupStair(){
		
	}
	public String getGroupsId() {
		return groupsId;
	}

	public void setGroupsId(String groupsId) {
		this.groupsId = groupsId;
	}
	
	public ArrayList<ChildStair> getListChildStairs() {
		return listChildStairs;
	}

	public void setListChildStairs(ArrayList<ChildStair> listChildStairs) {
		this.listChildStairs = listChildStairs;
	}

	public String getGroupsName() {
		return groupsName;
	}

	public void setGroupsName(String groupsName) {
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

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to count minus one.
	 */
	public ChildStair getChildItem(int GroupPosition) {
		return listChildStairs.get(GroupPosition);
	}
	
	@Override
	public String toString() {
		// Each child prints through ChildStair.toString, so grandchildren do not appear in the
		// output.
		return "GroupStairBean:id:"+this.groupsId+",groupsName:"+this.groupsName+",childStairList"+this.listChildStairs.toString();
	}
}
