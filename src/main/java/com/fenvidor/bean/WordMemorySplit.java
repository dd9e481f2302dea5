/*
 * Holds one English split of a word with its Chinese memory text, linked through the String
 * word_id and placed by sortnum.
 */
package com.fenvidor.bean;

public class WordMemorySplit {
	private long id;
	private String word_id;
	private String ensplit;
	private String cnmemory;
	/**
	 * Stored as text, unlike the int sort field in Word, so any ordering by it must convert first.
	 */
	private String sortnum;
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
	public String getEnsplit() {
		return ensplit;
	}
	public void setEnsplit(String ensplit) {
		this.ensplit = ensplit;
	}
	public String getCnmemory() {
		return cnmemory;
	}
	public void setCnmemory(String cnmemory) {
		this.cnmemory = cnmemory;
	}
	public String getSortnum() {
		return sortnum;
	}
	public void setSortnum(String sortnum) {
		this.sortnum = sortnum;
	}

	@Override
	public String toString() {
		// Leaves out id.
		return "WordMemorySplit[wordid=" + word_id + " ,ensplit=" + ensplit+"cnmemory"+cnmemory+"sortNUm"+sortnum+"]]";
	}

}
