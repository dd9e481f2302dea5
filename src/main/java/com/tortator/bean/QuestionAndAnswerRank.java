/*
 * Holds one row of a ranking: an integer id, the user name, an avatar, a question count and the
 * rank itself.
 */
package com.tortator.bean;


public class QuestionAndAnswerRank {
	private int id;
	private String userName;
	private String avatar;
	private int questionsCount;
	/**
	 * rank is stored as given, not computed from questionsCount; ordering rows is left to callers.
	 */
	private int rank;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getQuestionsCount() { return questionsCount; }
	public void setQuestionsCount(int questionsCount) { this.questionsCount = questionsCount; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
}
