/*
 * Callback contract that receives a JSONObject together with a list of GrandChildStair entries.
 */
package com.tortator.testexercise;

import java.util.List;

import org.json.JSONObject;

public interface ParseJsonInterface {
	public <T> void onParse(JSONObject jsonObject,List<GrandChildStair> grandChildList);
}
