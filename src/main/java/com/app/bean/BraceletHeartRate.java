/*
 * Holds one student's heart-rate reading for display: the student's role name, class name and the
 * rate itself, each stored as a string with no checks.
 */
package com.app.bean;

/** A student's heart rate from the bracelet. */
public class BraceletHeartRate {
	private String roleName;
	private String className;
	private String heartRate;

	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getHeartRate() { return heartRate; }
	public void setHeartRate(String heartRate) { this.heartRate = heartRate; }
}
