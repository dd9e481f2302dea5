/*
 * Describes one training camp: an integer campId, a title, a description, a period string and a
 * picture, plus two int flags that control what the camp shows.
 */
package com.tortator.bean;


public class TrainingCampEntity {
	private int campId;
	private String title;
	private String description;
	private String period;
	private String picture;
	/**
	 * isShowAttend and isShowRank are ints rather than booleans; they default to 0 when unset and
	 * are stored without any check of their range.
	 */
	private int isShowAttend;
	private int isShowRank;

	public int getCampId() { return campId; }
	public void setCampId(int campId) { this.campId = campId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getPeriod() { return period; }
	public void setPeriod(String period) { this.period = period; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public int getIsShowAttend() { return isShowAttend; }
	public void setIsShowAttend(int isShowAttend) { this.isShowAttend = isShowAttend; }
	public int getIsShowRank() { return isShowRank; }
	public void setIsShowRank(int isShowRank) { this.isShowRank = isShowRank; }
}
