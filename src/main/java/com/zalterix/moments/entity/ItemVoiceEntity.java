/*
 * Serializable record of one voice clip: name, id and duration are all Strings stored as given, so
 * duration gets no unit or numeric check here.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class ItemVoiceEntity implements Serializable {
	private String duration;
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
