/*
 * Holds one posted item: author avatar and name, title, content, a time string, a reply count, and
 * attached picture and voice lists.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;
import java.util.List;

public class ItemEntity implements Serializable {
	private String avatar;
	private String content;
	private int id;
	private String name;
	/**
	 * The lists stay null until set, because nothing here creates an empty list.
	 */
	private List<ItemPicEntity> pictureList;
	/**
	 * replyCount is a stored int and is not computed from any list.
	 */
	private int replyCount;
	private String time;
	private String title;
	private List<ItemVoiceEntity> voiceList;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ItemPicEntity> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<ItemPicEntity> pictureList) {
		this.pictureList = pictureList;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ItemVoiceEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(List<ItemVoiceEntity> voiceList) {
		this.voiceList = voiceList;
	}
}
