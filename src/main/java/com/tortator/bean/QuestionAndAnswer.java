/*
 * Carries one Q&A entry: question and answer ids, a name and avatar, content, picture, creation
 * time and counters; it is Serializable, so the whole entry can be written out.
 */
package com.tortator.bean;


public class QuestionAndAnswer implements java.io.Serializable {
	/**
	 * questionId and answerId live on the same object; nothing here enforces which one is set, and
	 * an unset one stays 0.
	 */
	private int questionId;
	private int answerId;
	private String name;
	private String avatar;
	private String content;
	private String picture;
	private String createTime;
	/**
	 * The three counters are plain ints that default to 0 and have no bounds; nothing here keeps
	 * answerCount, usefulCount and uselessCount in step with each other.
	 */
	private int answerCount;
	private int usefulCount;
	private int uselessCount;
	/**
	 * isOwn is an int, not a boolean, so callers must compare it against the values they expect.
	 */
	private int isOwn;

	public int getQuestionId() { return questionId; }
	public void setQuestionId(int questionId) { this.questionId = questionId; }
	public int getAnswerId() { return answerId; }
	public void setAnswerId(int answerId) { this.answerId = answerId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public int getAnswerCount() { return answerCount; }
	public void setAnswerCount(int answerCount) { this.answerCount = answerCount; }
	public int getUsefulCount() { return usefulCount; }
	public void setUsefulCount(int usefulCount) { this.usefulCount = usefulCount; }
	public int getUselessCount() { return uselessCount; }
	public void setUselessCount(int uselessCount) { this.uselessCount = uselessCount; }
	public int getIsOwn() { return isOwn; }
	public void setIsOwn(int isOwn) { this.isOwn = isOwn; }
}
