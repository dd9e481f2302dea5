/*
 * Holds one comment on a competition activity: poster name and head, content, a face code, post
 * time, the reply it carries and its author, and the poster's role. It is plain serializable data
 * with no checks.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class CompetitionCommentBean implements Serializable {
	/**
	 * activityId, roleId and roleType have setters only, so they are stored in the bean but not
	 * read back through this class.
	 */
	private int activityId;
	private String content;
	private String faceCode;
	private String head;
	private int id;
	private String name;
	private String postTime;
	/**
	 * reply and replyName have getters but no setters in this class, so they stay null unless
	 * filled in some other way.
	 */
	private String reply;
	private String replyName;
	private String roleId;
	private String roleType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFaceCode() {
		return faceCode;
	}

	public void setFaceCode(String faceCode) {
		this.faceCode = faceCode;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
}
