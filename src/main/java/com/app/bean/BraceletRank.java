/*
 * Holds one student's step total together with that student's rank within the class and within the
 * grade. All values are strings and are not checked.
 */
package com.app.bean;

/** A student's steps with the class and grade rank. */
public class BraceletRank {
	private String roleName;
	private String className;
	/**
	 * stepSum is text, so parse it before adding or sorting; compared as strings, "900" sorts
	 * after "1000".
	 */
	private String stepSum;
	private String classRank;
	/**
	 * gradeRank is independent of classRank, and nothing here checks that the two are consistent.
	 */
	private String gradeRank;

	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getStepSum() { return stepSum; }
	public void setStepSum(String stepSum) { this.stepSum = stepSum; }
	public String getClassRank() { return classRank; }
	public void setClassRank(String classRank) { this.classRank = classRank; }
	public String getGradeRank() { return gradeRank; }
	public void setGradeRank(String gradeRank) { this.gradeRank = gradeRank; }
}
