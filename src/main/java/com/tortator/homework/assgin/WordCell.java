/*
 * Serializable record of one word entry: the word, its mark and explanation, and the id of its
 * unit. It also keeps a click flag, so selection state lives in the record itself.
 */
package com.tortator.homework.assgin;


public class WordCell implements java.io.Serializable {
	private int id;
	private int unitId;
	private String wordName;
	private String wordMark;
	private String wordExplain;
	/**
	 * Starts false. Because the flag is stored on each record, clearing a selection means
	 * resetting it on every cell.
	 */
	private boolean click;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUnitId() { return unitId; }
	public void setUnitId(int unitId) { this.unitId = unitId; }
	public String getWordName() { return wordName; }
	public void setWordName(String wordName) { this.wordName = wordName; }
	public String getWordMark() { return wordMark; }
	public void setWordMark(String wordMark) { this.wordMark = wordMark; }
	public String getWordExplain() { return wordExplain; }
	public void setWordExplain(String wordExplain) { this.wordExplain = wordExplain; }
	public boolean isClick() { return click; }
	public void setClick(boolean click) { this.click = click; }
}
