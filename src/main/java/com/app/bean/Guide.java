/*
 * Parses the guide JSON text once, in the constructor, into a show flag and a list of picture
 * URLs, and then only exposes them.
 */
package com.app.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The home screen guide (guidePage/get's jsonString): whether to show it ("1") and its pictures. */
public class Guide {
	private String isShowGuide;
	private List<String> imageUrlList = new ArrayList<String>();

	public Guide(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// A missing isShowGuide reads as "0", so the guide stays off unless the JSON sets the
		// flag.
		isShowGuide = o.optString("isShowGuide", "0");
		JSONArray urls = o.optJSONArray("imageUrlList");
		// A missing or non-array imageUrlList leaves the list empty instead of throwing. Malformed
		// JSON text still throws from the constructor.
		for (int i = 0; urls != null && i < urls.length(); i++) {
			imageUrlList.add(urls.getString(i));
		}
	}

	public String getIsShowGuide() { return isShowGuide; }
	public List<String> getImageUrlList() { return imageUrlList; }
}
