/*
 * Holds one news line for a training camp: the camp name, the student name and an int point value
 * that defaults to 0.
 */
package com.tortator.bean;


public class TrainingCampLatestNews {
	private String campName;
	private String studentName;
	private int point;

	public String getCampName() { return campName; }
	public void setCampName(String campName) { this.campName = campName; }
	public String getStudentName() { return studentName; }
	public void setStudentName(String studentName) { this.studentName = studentName; }
	public int getPoint() { return point; }
	public void setPoint(int point) { this.point = point; }
}
