/*
 * Serializable record of one homework item: an int id and its text content, both stored and read
 * as-is.
 */
package com.tortator.homework.assgin;


public class HomeWorkBean implements java.io.Serializable {
	private int id;
	private String content;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
