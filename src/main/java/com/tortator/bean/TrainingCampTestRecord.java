/*
 * Holds one test record: an id, a creation time and a grade, plus six extra strings f1 to f3 and
 * t1 to t3, all stored and returned exactly as set.
 */
package com.tortator.bean;


public class TrainingCampTestRecord {
	private String id;
	private String createTime;
	private String grade;
	/**
	 * f1, f2, f3 and t1, t2, t3 are independent fields; nothing here pairs them or checks that all
	 * six are set.
	 */
	private String f1;
	private String f2;
	private String f3;
	private String t1;
	private String t2;
	private String t3;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getGrade() { return grade; }
	public void setGrade(String grade) { this.grade = grade; }
	public String getF1() { return f1; }
	public void setF1(String f1) { this.f1 = f1; }
	public String getF2() { return f2; }
	public void setF2(String f2) { this.f2 = f2; }
	public String getF3() { return f3; }
	public void setF3(String f3) { this.f3 = f3; }
	public String getT1() { return t1; }
	public void setT1(String t1) { this.t1 = t1; }
	public String getT2() { return t2; }
	public void setT2(String t2) { this.t2 = t2; }
	public String getT3() { return t3; }
	public void setT3(String t3) { this.t3 = t3; }
}
