/*
 * Holds one training record: its id, the campId it belongs to, content text and two scheduling
 * strings.
 */
package com.tortator.bean;


public class TrainingCampTrainRecord {
	private String id;
	private String campId;
	private String content;
	/**
	 * finishOnTime and scheduledDay are plain strings, so any date or flag meaning in them must be
	 * parsed by callers.
	 */
	private String finishOnTime;
	private String scheduledDay;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCampId() { return campId; }
	public void setCampId(String campId) { this.campId = campId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getFinishOnTime() { return finishOnTime; }
	public void setFinishOnTime(String finishOnTime) { this.finishOnTime = finishOnTime; }
	public String getScheduledDay() { return scheduledDay; }
	public void setScheduledDay(String scheduledDay) { this.scheduledDay = scheduledDay; }
}
