/*
 * Category tree node for test papers, with an id, a name and an int classify code. subTypes holds
 * child nodes of the same type, so categories can nest to any depth.
 */
package com.tortator.homework.assgin;

import java.util.List;

public class TestPaperClassify {
	private int id;
	private String name;
	private int classify;
	/**
	 * Null on a node until set, so code that walks the tree must check for null before descending.
	 */
	private List<TestPaperClassify> subTypes;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getClassify() { return classify; }
	public void setClassify(int classify) { this.classify = classify; }
	public List<TestPaperClassify> getSubTypes() { return subTypes; }
	public void setSubTypes(List<TestPaperClassify> subTypes) { this.subTypes = subTypes; }
}
