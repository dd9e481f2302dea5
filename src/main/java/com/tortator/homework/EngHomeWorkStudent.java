/*
 * Serializable pair of an int id and a workid, which is kept as text rather than as a number.
 */
package com.tortator.homework;


public class EngHomeWorkStudent implements java.io.Serializable {
	private int id;
	private String workid;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getWorkid() { return workid; }
	public void setWorkid(String workid) { this.workid = workid; }
}
