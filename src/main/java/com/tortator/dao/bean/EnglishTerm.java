/*
 * Plain data record for one term under an EnglishGrade, tied back to it by gradeId, with a display
 * name and an int isSelected flag.
 */
package com.tortator.dao.bean;


public class EnglishTerm {
	private int id;
	private int gradeId;
	/**
	 * Holds the term number as given by the data, separate from id, which identifies the record
	 * itself.
	 */
	private int term;
	private String termName;
	private int isSelected;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getGradeId() { return gradeId; }
	public void setGradeId(int gradeId) { this.gradeId = gradeId; }
	public int getTerm() { return term; }
	public void setTerm(int term) { this.term = term; }
	public String getTermName() { return termName; }
	public void setTermName(String termName) { this.termName = termName; }
	public int getIsSelected() { return isSelected; }
	public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
}
