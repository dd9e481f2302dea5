/*
 * Holds one published homework entry: title, content, speaking, an unchecked value, and picture
 * and voice lists. Besides the raw posttime it carries posttimeTemp, showDatetime and a showDate
 * flag. All of these are set independently and none is derived from another here, so whatever
 * fills the bean must keep them consistent.
 */
package com.zalterix.moments.bean;

import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;

import java.io.Serializable;
import java.util.List;

public class HomeWorkPublishedBean implements Serializable {
	private String content;
	private int id;
	private List<ItemPicEntity> pictureList;
	private String posttime;
	private String posttimeTemp;
	private String showDatetime;
	private String speaking;
	private String title;
	/**
	 * unchecked is kept as text, not as a number.
	 */
	private String unchecked;
	private List<ItemVoiceEntity> voiceList;
	/**
	 * showDate is a boolean and showDatetime is a string; the names are similar but the fields
	 * have different types.
	 */
	private boolean showDate;
	/**
	 * subject can be set but has no getter here.
	 */
	private String subject;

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

	public List<ItemPicEntity> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<ItemPicEntity> pictureList) {
		this.pictureList = pictureList;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getPosttimeTemp() {
		return posttimeTemp;
	}

	public void setPosttimeTemp(String posttimeTemp) {
		this.posttimeTemp = posttimeTemp;
	}

	public String getShowDatetime() {
		return showDatetime;
	}

	public String getSpeaking() {
		return speaking;
	}

	public void setSpeaking(String speaking) {
		this.speaking = speaking;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnchecked() {
		return unchecked;
	}

	public void setUnchecked(String unchecked) {
		this.unchecked = unchecked;
	}

	public List<ItemVoiceEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(List<ItemVoiceEntity> voiceList) {
		this.voiceList = voiceList;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setShowDatetime(String showDatetime) {
		this.showDatetime = showDatetime;
	}
}
