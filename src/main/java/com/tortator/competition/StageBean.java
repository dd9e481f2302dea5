/*
 * Holds one stage of an activity: its id, the activityid it belongs to, a name, and start and end
 * times; the class is Serializable.
 */
package com.tortator.competition;


public class StageBean implements java.io.Serializable {
	private int id;
	private int activityid;
	private String name;
	private String starttime;
	private String endtime;
	/**
	 * isFinish is an int rather than a boolean and defaults to 0 until set, so callers compare it
	 * against the values they expect.
	 */
	private int isFinish;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getActivityid() { return activityid; }
	public void setActivityid(int activityid) { this.activityid = activityid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStarttime() { return starttime; }
	public void setStarttime(String starttime) { this.starttime = starttime; }
	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public int getIsFinish() { return isFinish; }
	public void setIsFinish(int isFinish) { this.isFinish = isFinish; }
}
