/*
 * Holds one phoneme of a word as a plain data record: its own id, the wordId it belongs to, the
 * phoneme's id and text, and a sortNum for its place.
 */
package com.tortator.dao.bean;


public class EngWordPhoneme {
	private int id;
	private int wordId;
	private int phonemeId;
	private String phoneme;
	/**
	 * Ordering value within the word; this class never sorts by it, so callers that need the order
	 * must sort.
	 */
	private int sortNum;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getWordId() { return wordId; }
	public void setWordId(int wordId) { this.wordId = wordId; }
	public int getPhonemeId() { return phonemeId; }
	public void setPhonemeId(int phonemeId) { this.phonemeId = phonemeId; }
	public String getPhoneme() { return phoneme; }
	public void setPhoneme(String phoneme) { this.phoneme = phoneme; }
	public int getSortNum() { return sortNum; }
	public void setSortNum(int sortNum) { this.sortNum = sortNum; }
}
