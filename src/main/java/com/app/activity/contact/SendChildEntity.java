/*
 * Serializable holder that pairs one clssId with a list of child IDs so both travel as one object.
 * toString prints the two fields, and an unset list prints as null.
 */
package com.app.activity.contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发送子女
 * 
 * 
 */
public class SendChildEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String clssId;
	private ArrayList<String> childIdList;

	public String getClssId() {
		return clssId;
	}

	public void setClssId(String clssId) {
		this.clssId = clssId;
	}
	
	public ArrayList<String> getChildIdList() {
		return childIdList;
	}

	public void setChildIdList(ArrayList<String> childIdList) {
		this.childIdList = childIdList;
	}

	@Override
	public String toString() {
		return "clssId="+clssId+",childIdList="+childIdList;
	}
}
