/*
 * Copies five strings out of a JSON object at construction and exposes them read-only.
 */
package com.selronex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** One kindergarten group of the course list (kindergroup/findKinderGroupList groupList[]). */
public class CTSchool implements Serializable {
	private final String id;
	private final String schoolName;
	private final String teacherName;
	private final String bannerSmall;
	private final String praiseCount;

	public CTSchool(JSONObject o) {
		// optString yields an empty string for a missing key and text for a number, so a praise
		// count of 12 reads as "12".
		id = o.optString("id");
		schoolName = o.optString("schoolName");
		teacherName = o.optString("teacherName");
		bannerSmall = o.optString("bannerSmall");
		// Only praiseCount falls back to "0" instead of an empty string.
		praiseCount = o.optString("praiseCount", "0");
	}

	public String getId() { return id; }
	public String getSchoolName() { return schoolName; }
	public String getTeacherName() { return teacherName; }
	public String getBannerSmall() { return bannerSmall; }
	public String getPraiseCount() { return praiseCount; }
}
