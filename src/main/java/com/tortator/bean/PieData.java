/*
 * Holds one pie chart slice: a label name, a float value, a color int, and a separate text form in
 * valueStr that is not computed from value.
 */
package com.tortator.bean;


public class PieData {
	private String name;
	private float value;
	private String valueStr;
	private int color;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public float getValue() { return value; }
	public void setValue(float value) { this.value = value; }
	public String getValueStr() { return valueStr; }
	public void setValueStr(String valueStr) { this.valueStr = valueStr; }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
}
