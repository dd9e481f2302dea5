/*
 * Holds one topic under a competition group, which CompetitionAdminExpListAdapter shows as a child
 * row; the class is Serializable.
 */
package com.tortator.competition;


public class ChildStair implements java.io.Serializable {
	private String topicId;
	private String name;

	public String getTopicId() { return topicId; }
	public void setTopicId(String topicId) { this.topicId = topicId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
