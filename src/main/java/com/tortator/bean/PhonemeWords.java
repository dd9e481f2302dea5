/*
 * Holds one phoneme example word: an integer id, the word content, its explanation and a voice
 * string; it is Serializable, so instances can be written out whole, and every field is returned
 * exactly as set.
 */
package com.tortator.bean;


public class PhonemeWords implements java.io.Serializable {
	private int id;
	private String content;
	private String explain;
	private String voice;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getExplain() { return explain; }
	public void setExplain(String explain) { this.explain = explain; }
	public String getVoice() { return voice; }
	public void setVoice(String voice) { this.voice = voice; }
}
