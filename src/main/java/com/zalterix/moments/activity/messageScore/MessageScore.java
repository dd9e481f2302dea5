/*
 * A serializable message record with content, post time, an int score and an id.
 */
package com.zalterix.moments.activity.messageScore;

import java.io.Serializable;

public class MessageScore implements Serializable {
	private String content;
	private String postTime;
	private int score;
	/**
	 * id has only a setter, so it cannot be read through this class.
	 */
	private int id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setId(int id) {
		this.id = id;
	}
}
