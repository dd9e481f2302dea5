/*
 * Holds one word test question for a unit: its id, unitid and wordid, four option strings, the
 * answer, state, test text, type, and the word's name and explanation; the class is Serializable.
 */
package com.tortator.dao.bean;


public class EngWordExam implements java.io.Serializable {
	private int id;
	private int unitid;
	private int wordid;
	/**
	 * a, b, c and d are four independent option strings; nothing here checks that any is set or
	 * that they differ.
	 */
	private String a;
	private String b;
	private String c;
	private String d;
	/**
	 * answer is a free string; nothing here checks that it matches one of a to d.
	 */
	private String answer;
	private int state;
	private String test;
	private int type;
	/**
	 * wordName and wordExplain are held beside wordid; nothing here keeps them in step with the
	 * word that id names.
	 */
	private String wordName;
	private String wordExplain;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getUnitid() { return unitid; }
	public void setUnitid(int unitid) { this.unitid = unitid; }
	public int getWordid() { return wordid; }
	public void setWordid(int wordid) { this.wordid = wordid; }
	public String getA() { return a; }
	public void setA(String a) { this.a = a; }
	public String getB() { return b; }
	public void setB(String b) { this.b = b; }
	public String getC() { return c; }
	public void setC(String c) { this.c = c; }
	public String getD() { return d; }
	public void setD(String d) { this.d = d; }
	public String getAnswer() { return answer; }
	public void setAnswer(String answer) { this.answer = answer; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getTest() { return test; }
	public void setTest(String test) { this.test = test; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getWordName() { return wordName; }
	public void setWordName(String wordName) { this.wordName = wordName; }
	public String getWordExplain() { return wordExplain; }
	public void setWordExplain(String wordExplain) { this.wordExplain = wordExplain; }
}
