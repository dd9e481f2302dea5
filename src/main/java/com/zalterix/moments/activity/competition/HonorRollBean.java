/*
 * A serializable ranking entry for one person: name, head, class and school names, rank and score,
 * through plain getters and setters.
 */
package com.zalterix.moments.activity.competition;

import java.io.Serializable;

public class HonorRollBean implements Serializable {
	private String className;
	/**
	 * head is kept as a String as given, with no processing in this class.
	 */
	private String head;
	private String name;
	/**
	 * rank and score are ints; ordering by rank is left to whoever fills or shows the list.
	 */
	private int rank;
	private String schoolName;
	private int score;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
