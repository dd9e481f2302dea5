/*
 * Holds one pupil's record: name, class name, head, post time, checked and finished strings, an
 * int score, and separate voice strings for the pupil and the parent. id and studentId are
 * distinct ints, and studentId has only a setter.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class ItemStu implements Serializable {
	private String checked;
	private String className;
	private String finished;
	private String head;
	private int id;
	private String postTime;
	/**
	 * An int score defaults to 0 when never set, which cannot be told apart from a real score of
	 * 0.
	 */
	private int score;
	private String studentName;
	/**
	 * voiceParent and voiceStu are separate fields, so either can be present without the other.
	 */
	private String voiceParent;
	private String voiceStu;
	private int studentId;

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getVoiceParent() {
		return voiceParent;
	}

	public void setVoiceParent(String voiceParent) {
		this.voiceParent = voiceParent;
	}

	public String getVoiceStu() {
		return voiceStu;
	}

	public void setVoiceStu(String voiceStu) {
		this.voiceStu = voiceStu;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
}
