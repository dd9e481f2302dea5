/*
 * Forms the middle level of a three-level tree: a GroupStair holds ChildStairs, and each
 * ChildStair holds a list of GrandChildStairs. Children are added with addChildrenItem and read
 * back by index.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import java.util.ArrayList;

public class ChildStair {
	private String childId;
	/**
	 * Starts out as an empty list; setListGrandChildStairs may replace it.
	 */
	private ArrayList<GrandChildStair> listGrandChildStairs = new ArrayList<GrandChildStair>();
	private String childName;
	/**
	 * A single item kept separately from listGrandChildStairs; adding to the list does not change
	 * it.
	 */
	private GrandChildStair grandChildStair;

	public ChildStair() {

	}

	public ChildStair(final String childId, final String childName) {
		this.childId = childId;
		this.childName = childName;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(final String childId) {
		this.childId = childId;
	}

	public ArrayList<GrandChildStair> getListGrandChildStairs() {
		// Returns the list itself, so any changes a caller makes show up in getChildrenCount and
		// getChildItem.
		return listGrandChildStairs;
	}

	public void setListGrandChildStairs(final ArrayList<GrandChildStair> listGrandChildStairs) {
		this.listGrandChildStairs = listGrandChildStairs;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(final String childName) {
		this.childName = childName;
	}

	public GrandChildStair getGrandChildStair() {
		return grandChildStair;
	}

	public void setGrandChildStair(final GrandChildStair grandChildStair) {
		this.grandChildStair = grandChildStair;
	}

	public void addChildrenItem(GrandChildStair grandChildStair) {
		listGrandChildStairs.add(grandChildStair);

	}

	public int getChildrenCount() {
		return listGrandChildStairs.size();
	}

	public GrandChildStair getChildItem(int childId) {
		// The argument is a list index, not an id. An index outside 0 to count−1 throws
		// IndexOutOfBoundsException.
		return listGrandChildStairs.get(childId);

	}

	@Override
	public String toString() {
		// Shows only the id and name, not the grandchildren.
		return "ChildBean:id:" + childId + ",name:" + childName;
	}

}
