/*
 * Holds one comment in a thread: the commenter's account, nickname and role type; the account,
 * nickname and role type of the person replied to; and the text. parentId links it to another
 * record by id. reply, del, local and showMore are boolean flags stored with the item, and nothing
 * here derives them from the other fields.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemCommunicationEntity implements Serializable {
	private String commentAccount;
	private String commentNickname;
	private String commentRoleType;
	private String content;
	private int id;
	/**
	 * parentId defaults to 0 when unset, which cannot be told apart from a real id of 0.
	 */
	private int parentId;
	private String replyAccount;
	private String replyNickname;
	private String replyRoleType;
	/**
	 * del, local, reply and showMore are all false until set.
	 */
	private boolean del;
	private boolean local;
	/**
	 * The reply flag is stored separately from the reply* fields and is not computed from them.
	 */
	private boolean reply;
	private boolean showMore;

	public String getCommentAccount() {
		return commentAccount;
	}

	public void setCommentAccount(String commentAccount) {
		this.commentAccount = commentAccount;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}

	public String getCommentRoleType() {
		return commentRoleType;
	}

	public void setCommentRoleType(String commentRoleType) {
		this.commentRoleType = commentRoleType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}


	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getReplyAccount() {
		return replyAccount;
	}

	public void setReplyAccount(String replyAccount) {
		this.replyAccount = replyAccount;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public void setReplyNickname(String replyNickname) {
		this.replyNickname = replyNickname;
	}

	public String getReplyRoleType() {
		return replyRoleType;
	}

	public void setReplyRoleType(String replyRoleType) {
		this.replyRoleType = replyRoleType;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isReply() {
		return reply;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}
}
