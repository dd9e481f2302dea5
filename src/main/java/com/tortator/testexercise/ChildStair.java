/*
 * Holds one middle node of a three-level tree: an id and a name, a list of GrandChildStair
 * children, and a separate single GrandChildStair reference that the list never touches. The list
 * is not created here, so setListGrandChildStairs must be called before addChildrenItem,
 * getChildrenCount or getChildItem, or those calls throw NullPointerException.
 */
package com.tortator.testexercise;

import java.util.ArrayList;

/**
 * 课程Bean对象.
 * 
 */
public class ChildStair {
	private GrandChildStair grandChildBean;
	
	private String childId;
	
	private String childName;
	
	/**
	 * Null until set; holds the caller's list itself, so later changes on either side are shared.
	 */
	private ArrayList<GrandChildStair> listGrandChildStairs;

	public ChildStair(String childId,String childName)
	{
		this.childId = childId;
		this.childName = childName;
	}
	public ChildStair()
	{
		
	}
	
	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public ArrayList<GrandChildStair> getListGrandChildStairs() {
		return listGrandChildStairs;
	}

	public void setListGrandChildStairs(ArrayList<GrandChildStair> listGrandChildStairs) {
		this.listGrandChildStairs = listGrandChildStairs;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public GrandChildStair getGrandChildStair() {
		return grandChildBean;
	}

	public void setGrandChildStair(GrandChildStair grandChildBean) {
		this.grandChildBean = grandChildBean;
	}
	
	
	public void addChildrenItem(GrandChildStair grandChildStair) {
		listGrandChildStairs.add(grandChildStair);
	}

	public int getChildrenCount() {
		return listGrandChildStairs.size();
	}

	public GrandChildStair getChildItem(int GroupPosition) {
		return listGrandChildStairs.get(GroupPosition);
	}
	

	@Override
	public String toString() {
		// Prints only id and name, not the children.
		return "ChildBean:id:"+this.childId+",name:"+this.childName;
	}
	
	
}
