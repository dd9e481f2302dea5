/*
 * Holds memory aids for one word: an id, the word name, a mark, an image reference, cnMethod text
 * and the explanation; the class is Serializable.
 */
package com.tortator.dao.bean;


public class EngWordMemory implements java.io.Serializable {
	private int id;
	private String wordName;
	/**
	 * issplit is an int rather than a boolean; it reads 0 until set and is stored without any
	 * range check.
	 */
	private int issplit;
	private String wordMark;
	private String img;
	private String cnMethod;
	private String wordExplain;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getWordName() { return wordName; }
	public void setWordName(String wordName) { this.wordName = wordName; }
	public int getIssplit() { return issplit; }
	public void setIssplit(int issplit) { this.issplit = issplit; }
	public String getWordMark() { return wordMark; }
	public void setWordMark(String wordMark) { this.wordMark = wordMark; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getCnMethod() { return cnMethod; }
	public void setCnMethod(String cnMethod) { this.cnMethod = cnMethod; }
	public String getWordExplain() { return wordExplain; }
	public void setWordExplain(String wordExplain) { this.wordExplain = wordExplain; }
}
