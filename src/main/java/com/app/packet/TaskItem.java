/*
 * Serializable holder for one task's name, points and type, all stored as strings through plain
 * setters and getters; points are not parsed to a number here.
 */
package com.app.packet;

import java.io.Serializable;

public class TaskItem implements Serializable{

	private static final long serialVersionUID = -1850035412215528457L;

	private String mName;
	
	private String mPoints;
	
	private String mType;
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setPoints(String points) {
		mPoints = points;
	}
	
	public String getPoints() {
		return mPoints;
	}
	
	public void setType(String type) {
		mType = type;
	}
	
	public String getType() {
		return mType;
	}
}
