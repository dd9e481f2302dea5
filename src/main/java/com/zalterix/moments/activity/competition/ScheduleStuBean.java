/*
 * A serializable schedule item for a student: title, score, linked video id and url, and flags for
 * whether it has begun or is over.
 */
package com.zalterix.moments.activity.competition;

import java.io.Serializable;

public class ScheduleStuBean implements Serializable {
	private int id;
	/**
	 * score is a double here, so fractional scores are kept.
	 */
	private double score;
	private String title;
	private int videoId;
	private String videoUrl;
	/**
	 * begin can be read through isBegin; over has only a setter, so it cannot be read through this
	 * class.
	 */
	private boolean begin;
	private boolean over;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isBegin() {
		return begin;
	}

	public void setBegin(boolean begin) {
		this.begin = begin;
	}

	public void setOver(boolean over) {
		this.over = over;
	}
}
