/*
 * Holds a Chinese memory method for a word, tied to it through the String word_id.
 */
package com.fenvidor.bean;

public class WordMemory {
	private long id;
	private String word_id;
	private String cnmethod;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getWord_id() {
		return word_id;
	}
	public void setWord_id(String word_id) {
		this.word_id = word_id;
	}
	public String getCnmethod() {
		return cnmethod;
	}
	public void setCnmethod(String cnmethod) {
		this.cnmethod = cnmethod;
	}

	@Override
	public String toString() {
		// Labels cnmethod as RememberMethod and leaves out id.
		return "WordMemory[wordid=" + word_id + " ,RememberMethod=" + cnmethod+"]";
	}

}
