/*
 * A read-only record of one person who praised a post: head, name, roleId and roleType, filled by
 * parsing because there are no setters.
 */
package com.zalterix.moments.activity.moments.PraiseDetail;

import java.io.Serializable;

public class PraiseBean implements Serializable {
	private String head;
	private String name;
	private String roleId;
	private String roleType;

	public String getHead() {
		return head;
	}

	public String getName() {
		return name;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleType() {
		return roleType;
	}
}
