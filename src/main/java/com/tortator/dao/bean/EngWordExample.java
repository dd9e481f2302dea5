/*
 * Holds one example sentence for a word: an id, unitId and wordId, the word name, voice data,
 * state, a path, and cnContent and enContent text; the class is Serializable.
 */
package com.tortator.dao.bean;


public class EngWordExample implements java.io.Serializable {
	private int id;
	private int unitId;
	private int wordId;
	private String wordName;
	/**
	 * voice is an int while voiceCode is a string; they are separate fields, and setting one does
	 * not touch the other.
	 */
	private int voice;
	private String voiceCode;
	private int state;
	/**
	 * path is a plain string stored as given; nothing here checks or opens it.
	 */
	private String path;
	private String cnContent;
	private String enContent;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUnitId() { return unitId; }
	public void setUnitId(int unitId) { this.unitId = unitId; }
	public int getWordId() { return wordId; }
	public void setWordId(int wordId) { this.wordId = wordId; }
	public String getWordName() { return wordName; }
	public void setWordName(String wordName) { this.wordName = wordName; }
	public int getVoice() { return voice; }
	public void setVoice(int voice) { this.voice = voice; }
	public String getVoiceCode() { return voiceCode; }
	public void setVoiceCode(String voiceCode) { this.voiceCode = voiceCode; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getCnContent() { return cnContent; }
	public void setCnContent(String cnContent) { this.cnContent = cnContent; }
	public String getEnContent() { return enContent; }
	public void setEnContent(String enContent) { this.enContent = enContent; }
}
