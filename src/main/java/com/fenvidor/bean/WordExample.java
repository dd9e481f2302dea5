/*
 * Carries one example sentence for a word, with an English and a Chinese text and a voice code.
 */
package com.fenvidor.bean;

public class WordExample {
	/**
	 * A String, while Word.id is a long, so matching needs a conversion.
	 */
	private String word_id;
	private String encontent;
	private String cncontent;
	private String VoiceCode;
	public String getWord_id() {
		return word_id;
	}
	public void setWord_id(String word_id) {
		this.word_id = word_id;
	}
	public String getEncontent() {
		return encontent;
	}
	public void setEncontent(String encontent) {
		this.encontent = encontent;
	}
	public String getCncontent() {
		return cncontent;
	}
	public void setCncontent(String cncontent) {
		this.cncontent = cncontent;
	}
	public String getVoiceCode() {
		return VoiceCode;
	}
	public void setVoiceCode(String voiceCode) {
		VoiceCode = voiceCode;
	}
	@Override
	public String toString() {
		// Prints cncontent under the label exam_cncontent and leaves VoiceCode out.
		return "WordExample[word_id=" + word_id + " ,exam_cncontent=" + cncontent+",enContent:"+encontent+"]";
	}

}
