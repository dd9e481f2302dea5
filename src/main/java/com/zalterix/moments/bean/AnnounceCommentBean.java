/*
 * Holds one comment on an announcement as a plain serializable bean. It stores the content,
 * poster, head, post time, the poster's role and a received content and user name. head,
 * receContent and receUserName have getters only, and announcementId has only a setter.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

/**
 * Being Serializable lets the whole object be put into an Intent or Bundle extra.
 */
public class AnnounceCommentBean implements Serializable {
	private String content;
	private String head;
	/**
	 * id is an int and defaults to 0 until set, while roleId and announcementId are kept as
	 * strings.
	 */
	private int id;
	private String postTime;
	private String poster;
	private String receContent;
	/**
	 * receUserName and receContent are read as a pair but cannot be set through this class.
	 */
	private String receUserName;
	private String roleId;
	private String roleType;
	private String announcementId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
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

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getReceContent() {
		return receContent;
	}

	public String getReceUserName() {
		return receUserName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setAnnouncementId(String announcementId) {
		this.announcementId = announcementId;
	}
}
