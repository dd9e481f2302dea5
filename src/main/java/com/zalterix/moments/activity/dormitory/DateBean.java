/*
 * A serializable holder for one date-time String, with no parsing.
 */
package com.zalterix.moments.activity.dormitory;

import java.io.Serializable;

public class DateBean implements Serializable {
	private String datetime;

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
