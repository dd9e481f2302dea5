/*
 * A read-only stage record: every field has only a getter, so values come from reflection-based
 * parsing, not from setters.
 */
package com.zalterix.moments.activity.competition;

import java.io.Serializable;

/** One stage of a competition group (Gson-parsed from the "stages" of a group). */
public class Child implements Serializable {
	private int id;
	private String name;
	/**
	 * isStart is an int flag; its values are not interpreted in this class.
	 */
	private int isStart;
	private int topicId;
	private int videoId;
	private String videoUrl;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIsStart() {
		return isStart;
	}

	public int getTopicId() {
		return topicId;
	}

	public int getVideoId() {
		return videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
