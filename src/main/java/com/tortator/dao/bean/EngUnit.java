/*
 * Holds one unit of a course: its id, grade, term and version numbers, names and titles, a path,
 * voice codes and ids, and four int flags for selected, current, downloaded and checked state. The
 * class is Serializable, so a whole unit can be written out. Every field is stored exactly as set,
 * with no checks or defaults beyond Java's 0 and null.
 */
package com.tortator.dao.bean;


public class EngUnit implements java.io.Serializable {
	private int id;
	private int grade;
	private String name;
	/**
	 * name2, title2, voicecode2 and voiceid2 are separate fields beside name, title, voicecode and
	 * voiceid; setting one of a pair never changes the other.
	 */
	private String name2;
	private String path;
	/**
	 * sortnum is stored as given; ordering units by it is left to callers.
	 */
	private int sortnum;
	private int state;
	private int term;
	private String title;
	private String title2;
	private int version;
	private String voicecode;
	private String voicecode2;
	private String voiceid;
	private String voiceid2;
	/**
	 * The four is-flags are ints, not booleans: each reads 0 until set, and nothing ties them
	 * together, so a unit can be marked current without being downloaded.
	 */
	private int isSelected;
	private int isCurrent;
	private int isDownLoad;
	private int isChecked;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getGrade() { return grade; }
	public void setGrade(int grade) { this.grade = grade; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getName2() { return name2; }
	public void setName2(String name2) { this.name2 = name2; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public int getSortnum() { return sortnum; }
	public void setSortnum(int sortnum) { this.sortnum = sortnum; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getTerm() { return term; }
	public void setTerm(int term) { this.term = term; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTitle2() { return title2; }
	public void setTitle2(String title2) { this.title2 = title2; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getVoicecode() { return voicecode; }
	public void setVoicecode(String voicecode) { this.voicecode = voicecode; }
	public String getVoicecode2() { return voicecode2; }
	public void setVoicecode2(String voicecode2) { this.voicecode2 = voicecode2; }
	public String getVoiceid() { return voiceid; }
	public void setVoiceid(String voiceid) { this.voiceid = voiceid; }
	public String getVoiceid2() { return voiceid2; }
	public void setVoiceid2(String voiceid2) { this.voiceid2 = voiceid2; }
	public int getIsSelected() { return isSelected; }
	public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
	public int getIsCurrent() { return isCurrent; }
	public void setIsCurrent(int isCurrent) { this.isCurrent = isCurrent; }
	public int getIsDownLoad() { return isDownLoad; }
	public void setIsDownLoad(int isDownLoad) { this.isDownLoad = isDownLoad; }
	public int getIsChecked() { return isChecked; }
	public void setIsChecked(int isChecked) { this.isChecked = isChecked; }
}
