/*
 * Serializable record of a test paper type: an id and display name plus three int codes, value,
 * type and stage. All are stored as given and never checked here.
 */
package com.tortator.testpaper;


public class TestPaperType implements java.io.Serializable {
	private int id;
	private String name;
	private int value;
	private int type;
	private int stage;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getStage() { return stage; }
	public void setStage(int stage) { this.stage = stage; }
}
