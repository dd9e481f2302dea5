/*
 * Mutable record of one multiple-choice item: the word, four option texts a to d, and the answer.
 * All of them are strings that stay null until set. Nothing here checks that answer matches one of
 * the options.
 */
package com.fenvidor.bean;


public class WordExam {
	private String id;
	private String wordName;
	private String a;
	private String b;
	private String c;
	private String d;
	private String answer;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getWordName() { return wordName; }
	public void setWordName(String wordName) { this.wordName = wordName; }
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
}
