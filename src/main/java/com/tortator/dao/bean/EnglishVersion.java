/*
 * Plain data record at the top of a three-level tree: each version holds its EnglishGrade list,
 * and each grade holds its EnglishTerm list. It carries ordering data (parentid, sortnum) and
 * several int codes (stage, state, type, value). The meanings of those codes come from the data
 * source, not from this class.
 */
package com.tortator.dao.bean;

import java.util.List;

public class EnglishVersion {
	private int id;
	private int version;
	private String versionName;
	/**
	 * Refers to another record by id; this class builds no hierarchy from it.
	 */
	private int parentid;
	private int sortnum;
	private int stage;
	private int state;
	private int type;
	private int value;
	/**
	 * An int flag like the ones on grades and terms; each level keeps its own selection
	 * separately.
	 */
	private int isSelected;
	/**
	 * Null until set, and the getter hands back the stored list itself rather than a copy.
	 */
	private List<EnglishGrade> englishGradeList;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public int getParentid() { return parentid; }
	public void setParentid(int parentid) { this.parentid = parentid; }
	public int getSortnum() { return sortnum; }
	public void setSortnum(int sortnum) { this.sortnum = sortnum; }
	public int getStage() { return stage; }
	public void setStage(int stage) { this.stage = stage; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
	public int getIsSelected() { return isSelected; }
	public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
	public List<EnglishGrade> getEnglishGradeList() { return englishGradeList; }
	public void setEnglishGradeList(List<EnglishGrade> englishGradeList) { this.englishGradeList = englishGradeList; }
}
