/*
 * A competition group holding its id, name and Child stages; the list screen flips open to fold or
 * unfold the group.
 */
package com.zalterix.moments.activity.competition;

import java.io.Serializable;
import java.util.List;

/** A competition group with its stages (Gson-parsed from "groups"); open is the list's fold state. */
public class Group implements Serializable {
	private int id;
	private String name;
	/**
	 * stages has no setter, so it is filled only by parsing and stays null if the data carries no
	 * stages.
	 */
	private List<Child> stages;
	/**
	 * open defaults to false, so every group starts folded.
	 */
	private boolean open;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Child> getStages() {
		return stages;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
