/*
 * Links a school, by id and name, to the id of the user it belongs to.
 */
package com.app.bean;

/** A school of a user. */
public class School {
	private String id;
	private String name;
	private String userId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }

	@Override
	public String toString() {
		// Lists all three fields for logging; a null field prints as "null".
		return "School [id=" + id + ", name=" + name + ", userId=" + userId + "]";
	}
}
