/*
 * Holds one stage of a training camp: an integer id, the name shown in stage lists, and the testId
 * linked to it.
 */
package com.tortator.bean;


public class TrainingCampStage {
	private int id;
	private String name;
	private int testId;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getTestId() { return testId; }
	public void setTestId(int testId) { this.testId = testId; }
}
