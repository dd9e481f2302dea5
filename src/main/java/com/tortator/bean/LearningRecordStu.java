/*
 * Carries one learning record as plain strings: its own id, the exam it belongs to, a title,
 * creation time, time used and score, each stored and returned unchanged with no parsing or
 * checks.
 */
package com.tortator.bean;


public class LearningRecordStu {
	private String id;
	private String examId;
	private String title;
	private String createTime;
	private String usedTime;
	private String score;
	/**
	 * f and t are kept as strings like the other fields; nothing here relates them to score or
	 * time.
	 */
	private String f;
	private String t;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getExamId() { return examId; }
	public void setExamId(String examId) { this.examId = examId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getUsedTime() { return usedTime; }
	public void setUsedTime(String usedTime) { this.usedTime = usedTime; }
	public String getScore() { return score; }
	public void setScore(String score) { this.score = score; }
	public String getF() { return f; }
	public void setF(String f) { this.f = f; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }
}
