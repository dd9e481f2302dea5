/*
 * Forms the leaf of the stair tree: a name and a content string with no children.
 */
package com.altavio.frm.youxuetongs.messagemodel;

public class GrandChildStair {
	private String grandChildName;
	private String content;

	public GrandChildStair() {

	}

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
		// Prints no separator between "content" and its value.
		return "grandChildBean:name:" + grandChildName + ",content" + content;
	}

}
