/*
 * Leaf record with a numeric id, a name and a content text; it implements Serializable, so it can
 * be written with Java serialization.
 */
package com.tortator.testexercise;

import java.io.Serializable;

/**
 * 课程列表Bean对象.
 * 
 */
public class GrandChildStair implements Serializable{
	private int grandChildId;
	
	private String grandChildName;
	
	private String content;

	public int getGrandChildId() {
		return grandChildId;
	}

	public void setGrandChildId(int grandChildId) {
		this.grandChildId = grandChildId;
	}

	public GrandChildStair(){
		
	}
	
	/**
	 * Leaves grandChildId at its default 0 until setGrandChildId is called.
	 */
	public GrandChildStair(String grandChildName, String content) {
		super();

		this.grandChildName = grandChildName;
		this.content = content;
	}

	public String getGrandChildName() {
		return grandChildName;
	}

	public void setGrandChildName(String grandChildName) {
		this.grandChildName = grandChildName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Lists all three fields, so an unset id shows as 0 and an unset name or content as null.
		return "GrandChildStair [grandChildId=" + grandChildId
				+ ", grandChildName=" + grandChildName + ", content=" + content
				+ "]";
	}	
	
	
}
