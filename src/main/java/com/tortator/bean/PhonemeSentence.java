/*
 * Holds one phoneme example sentence: an integer id, the sentence content, its translation and a
 * voice string, all returned as set; it is Serializable, so an instance can be written out as a
 * whole.
 */
package com.tortator.bean;


public class PhonemeSentence implements java.io.Serializable {
	private int id;
	private String content;
	private String translation;
	private String voice;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTranslation() { return translation; }
	public void setTranslation(String translation) { this.translation = translation; }
	public String getVoice() { return voice; }
	public void setVoice(String voice) { this.voice = voice; }
}
