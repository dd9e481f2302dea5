/*
 * Links one integer id to a combination of grade, stage, term and version numbers, all plain ints
 * that read 0 until set and have no range checks.
 */
package com.tortator.dao.bean;


public class EngVersionGrade {
	private int id;
	private int grade;
	private int stage;
	private int term;
	private int version;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getGrade() { return grade; }
	public void setGrade(int grade) { this.grade = grade; }
	public int getStage() { return stage; }
	public void setStage(int stage) { this.stage = stage; }
	public int getTerm() { return term; }
	public void setTerm(int term) { this.term = term; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
}
