/*
 * Holds one homework assignment: title, content, poster and head, post time, score, and finished
 * and speaking strings. Pictures and voices are held in two forms, as parsed lists of
 * ItemPicEntity and ItemVoiceEntity and as raw strings. These are independent fields, so setting
 * one form never updates the other.
 */
package com.zalterix.moments.bean;

import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;

import java.io.Serializable;
import java.util.List;

public class HomeWork implements Serializable {
	private String content;
	private String finished;
	private String head;
	private int id;
	/**
	 * The list form and the string form of the pictures are stored separately. Code that changes
	 * one must set the other itself if both are used.
	 */
	private List<ItemPicEntity> pictureList;
	private String poster;
	private String posttime;
	/**
	 * score is a String here, whereas ItemStu keeps an int score, so any conversion is up to the
	 * caller.
	 */
	private String score;
	private String speaking;
	private String title;
	private List<ItemVoiceEntity> voiceList;
	/**
	 * pictures, subject and voices have setters only in this class.
	 */
	private String pictures;
	private String subject;
	private String voices;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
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

	public List<ItemPicEntity> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<ItemPicEntity> pictureList) {
		this.pictureList = pictureList;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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

	public List<ItemVoiceEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(List<ItemVoiceEntity> voiceList) {
		this.voiceList = voiceList;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setVoices(String voices) {
		this.voices = voices;
	}
}
