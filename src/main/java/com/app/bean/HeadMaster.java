/*
 * Describes one class that the teacher is head teacher of: the account and role holding the post,
 * the class, and the school it belongs to, all as plain strings.
 */
package com.app.bean;

/** A class the teacher is head teacher of. */
public class HeadMaster {
	private String accountId;
	/**
	 * One account can hold several roles, so roleId rather than accountId says which role is head
	 * teacher here.
	 */
	private String roleId;
	/**
	 * classId is what a caller should key on, because className alone may repeat across schools.
	 */
	private String classId;
	private String className;
	private String schoolId;
	private String schoolName;

	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getClassId() { return classId; }
	public void setClassId(String classId) { this.classId = classId; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getSchoolId() { return schoolId; }
	public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
	public String getSchoolName() { return schoolName; }
	public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
}
