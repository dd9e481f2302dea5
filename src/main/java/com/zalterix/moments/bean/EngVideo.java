/*
 * Describes one video: ids linking it to an activity, a stage and a topic, its name, URL and sort
 * number, and three boolean flags with plain setters. Every field defaults to 0, null or false
 * until it is set.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class EngVideo implements Serializable {
	private int activityId;
	private int id;
	private String name;
	/**
	 * sortNum is only stored, and no ordering is applied here.
	 */
	private int sortNum;
	private int stageId;
	private int topicId;
	private String videoUrl;
	private boolean isNew;
	private boolean selected;
	private boolean showTest;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public int getStageId() {
		return stageId;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * The boolean accessors follow the bean is/set pattern, so the isNew field's setter is named
	 * setNew.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isShowTest() {
		return showTest;
	}

	public void setShowTest(boolean showTest) {
		this.showTest = showTest;
	}
}
