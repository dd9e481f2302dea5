/*
 * Holds one plan item with an id, name, type and finishRate, all strings; finishRate is kept as
 * text, so any numeric use needs parsing by the caller.
 */
package com.tortator.bean;


public class TrainingCampPlan {
	private String id;
	private String name;
	private String type;
	private String finishRate;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getFinishRate() { return finishRate; }
	public void setFinishRate(String finishRate) { this.finishRate = finishRate; }
}
