/*
 * Plain data record for one grade entry under an EnglishVersion, which lists these. Each grade
 * holds its EnglishTerm entries in turn, so version, grade and term form a three-level tree.
 */
package com.tortator.dao.bean;

import java.util.List;

public class EnglishGrade {
	private int id;
	private int versionId;
	private int grade;
	private String gradeName;
	private int term;
	/**
	 * An int flag rather than a boolean; the values it takes come from whoever fills the record.
	 */
	private int isSelected;
	/**
	 * Stays null until set, and the getter returns the stored list itself, so changes made through
	 * it show here.
	 */
	private List<EnglishTerm> englishTermList;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getVersionId() { return versionId; }
	public void setVersionId(int versionId) { this.versionId = versionId; }
	public int getGrade() { return grade; }
	public void setGrade(int grade) { this.grade = grade; }
	public String getGradeName() { return gradeName; }
	public void setGradeName(String gradeName) { this.gradeName = gradeName; }
	public int getTerm() { return term; }
	public void setTerm(int term) { this.term = term; }
	public int getIsSelected() { return isSelected; }
	public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
	public List<EnglishTerm> getEnglishTermList() { return englishTermList; }
	public void setEnglishTermList(List<EnglishTerm> englishTermList) { this.englishTermList = englishTermList; }
}
