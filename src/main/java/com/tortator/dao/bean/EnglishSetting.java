/*
 * Plain value holder for a chosen version, grade and term plus an issms int. It is either built
 * empty and filled through setters or built all at once.
 */
package com.tortator.dao.bean;

public class EnglishSetting {
	private int version;
	private int grade;
	private int term;
	private int issms;

	public EnglishSetting() {
	}

	/**
	 * Arguments are stored in the order version, grade, term, issms, and no range check is made on
	 * any of them.
	 */
	public EnglishSetting(int version, int grade, int term, int issms) {
		this.version = version;
		this.grade = grade;
		this.term = term;
		this.issms = issms;
	}

	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public int getGrade() { return grade; }
	public void setGrade(int grade) { this.grade = grade; }
	public int getTerm() { return term; }
	public void setTerm(int term) { this.term = term; }
	public int getIssms() { return issms; }
	public void setIssms(int issms) { this.issms = issms; }
}
