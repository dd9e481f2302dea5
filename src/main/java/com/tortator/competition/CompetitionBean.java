/*
 * Holds one competition: a string id, name, picture path, start and end times and subject; the
 * class is Serializable, so it can be passed whole.
 */
package com.tortator.competition;


public class CompetitionBean implements java.io.Serializable {
	private String id;
	private String name;
	private String picPath;
	/**
	 * starttime and endtime are raw strings, so comparing or formatting them is left to callers.
	 */
	private String starttime;
	private String endtime;
	private String subject;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPicPath() { return picPath; }
	public void setPicPath(String picPath) { this.picPath = picPath; }
	public String getStarttime() { return starttime; }
	public void setStarttime(String starttime) { this.starttime = starttime; }
	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
}
