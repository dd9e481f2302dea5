/*
 * Counts errors under one named entry: an integer id, a name and a count, with count stored as
 * given and defaulting to 0.
 */
package com.tortator.bean;


public class TrainingCampErrorStatistic {
	private int id;
	private String name;
	private int count;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}
