/*
 * Holds one post of the moments feed as plain data: the author (avatar, name, roleId, roleType,
 * isOwn), the text (title, content, tags, time, commentTip), counts, the praised flag, and lists
 * of comments, fans, pictures, image URLs and voice clips. Every member is a bare field with a
 * getter and setter, with no checks or derived values, so a reader gets exactly what the last
 * caller set. It implements Serializable, so when it is written out the elements of each list must
 * be serializable too.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field makes earlier serialized copies fail to read back.
 */
public class ItemMomentsEntity implements Serializable {
	private String avatar;
	/**
	 * The counts default to 0 and are never derived from the list sizes; each one is set on its
	 * own.
	 */
	private int commentCount;
	private String commentTip;
	private List<ItemCommunicationEntity> communicationBeanList;
	private String content;
	private List<ItemFanEntity> fanList;
	private int id;
	private List<String> imageUrls;
	/**
	 * isOwn is a String, not a boolean, and nothing here checks its value.
	 */
	private String isOwn;
	private String name;
	private List<ItemPicEntity> picList;
	private int praiseCount;
	private String roleId;
	private String roleType;
	private String tags;
	private String time;
	private String title;
	private List<ItemVoiceEntity> voiceList;
	/**
	 * praised is a primitive and reads false until set, while the String and List fields read
	 * null.
	 */
	private boolean praised;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommentTip() {
		return commentTip;
	}

	public void setCommentTip(String commentTip) {
		this.commentTip = commentTip;
	}

	/**
	 * Getters hand back the stored list itself, so changes made through the returned list change
	 * this entity.
	 */
	public List<ItemCommunicationEntity> getCommunicationBeanList() {
		return communicationBeanList;
	}


	public void setCommunicationBeanList(List<ItemCommunicationEntity> communicationBeanList) {
		this.communicationBeanList = communicationBeanList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ItemFanEntity> getFanList() {
		return fanList;
	}

	public void setFanList(List<ItemFanEntity> fanList) {
		this.fanList = fanList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getIsOwn() {
		return isOwn;
	}

	public void setIsOwn(String isOwn) {
		this.isOwn = isOwn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ItemPicEntity> getPicList() {
		return picList;
	}

	public void setPicList(List<ItemPicEntity> picList) {
		this.picList = picList;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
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

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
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

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}
}
