/*
 * Holds one class's row in a bracelet step report: the class id and name, its average and its
 * rank.
 */
package com.app.bean;

/** A class's average steps and its rank. */
public class BraceletAvg {
	private String classId;
	private String className;
	/**
	 * Average and rank are strings, so parse them before comparing, because string order puts "9"
	 * after "10".
	 */
	private String classAvg;
	private String rank;

	public String getClassId() { return classId; }
	public void setClassId(String classId) { this.classId = classId; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getClassAvg() { return classAvg; }
	public void setClassAvg(String classAvg) { this.classAvg = classAvg; }
	public String getRank() { return rank; }
	public void setRank(String rank) { this.rank = rank; }
}
