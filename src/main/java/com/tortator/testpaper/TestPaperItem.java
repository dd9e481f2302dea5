/*
 * Serializable record of a test paper with an id, a title and an assigned flag that stays false
 * until set.
 */
package com.tortator.testpaper;


public class TestPaperItem implements java.io.Serializable {
	private int id;
	private String title;
	private boolean assigned;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public boolean isAssigned() { return assigned; }
	public void setAssigned(boolean assigned) { this.assigned = assigned; }
}
