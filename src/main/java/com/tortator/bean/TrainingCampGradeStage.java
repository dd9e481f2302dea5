/*
 * Holds a grade with an id and a name, plus a list of stages typed as Object, so callers must cast
 * each element back to whatever they stored.
 */
package com.tortator.bean;

import java.util.List;

public class TrainingCampGradeStage {
	private int id;
	private String name;
	private List<Object> stages;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<Object> getStages() { return stages; }
	public void setStages(List<Object> stages) { this.stages = stages; }
}
