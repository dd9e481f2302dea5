/*
 * Describes one student who holds a bracelet card, with the ids that place the student in a
 * school, grade and class. Every field is a plain string with a getter and setter, and all fields
 * start null.
 */
package com.app.bean;

/** A student with a bracelet (card). */
public class BraceletStuInfo implements java.io.Serializable {
	/**
	 * id and accountId are separate identifiers. Keep them distinct when mapping data, because
	 * nothing here derives one from the other.
	 */
	private String id;
	private String accountId;
	private String name;
	private String code;
	private String mobile;
	/**
	 * The card id is kept apart from the student id and code. A student with no card leaves it
	 * null.
	 */
	private String cardId;
	private String schoolId;
	private String gradeId;
	private String classId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getCardId() { return cardId; }
	public void setCardId(String cardId) { this.cardId = cardId; }
	public String getSchoolId() { return schoolId; }
	public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
	public String getGradeId() { return gradeId; }
	public void setGradeId(String gradeId) { this.gradeId = gradeId; }
	public String getClassId() { return classId; }
	public void setClassId(String classId) { this.classId = classId; }
}
