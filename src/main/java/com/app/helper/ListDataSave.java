/*
 * Stores one list as a Gson JSON string in a named private SharedPreferences file and reads it
 * back. There is one pair of methods for label grid items and another for home-page banners.
 */
package com.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.bean.HomePageBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalterix.moments.bean.LabelGridItem;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public ListDataSave(Context context, String name) {
		preferences = context.getSharedPreferences(name,
						Context.MODE_PRIVATE);
		// One editor is created per instance and reused by both setters.
		editor = preferences.edit();
	}

	public void setDataList(String tag, List<LabelGridItem> datalist) {
		if (null == datalist || datalist.size() <= 0)
			return;
		Gson gson = new Gson();
		// 转换成json数据，再保存
		String strJson = gson.toJson(datalist);
		// clear() wipes every key in this file before the write, so only the last saved tag
		// survives, and commit writes synchronously. A null or empty list returns early and leaves
		// the old value in place.
		editor.clear();
		editor.putString(tag, strJson);
		editor.commit();
	}

	public List<LabelGridItem> getDataList(String tag) {
		List<LabelGridItem> datalist = new ArrayList<>();
		// A tag that was never saved yields an empty list rather than null.
		String strJson = preferences.getString(tag, null);
		if (null == strJson) {
			return datalist;
		}
		Gson gson = new Gson();
		datalist = gson.fromJson(strJson,
						new TypeToken<List<LabelGridItem>>() {
						}.getType());
		return datalist;

	}

	public void setDataListBanner(String tag, List<HomePageBanner> datalist) {
		if (null == datalist || datalist.size() <= 0)
			return;
		Gson gson = new Gson();
		// 转换成json数据，再保存
		String strJson = gson.toJson(datalist);
		editor.clear();
		editor.putString(tag, strJson);
		editor.commit();
	}

	public List<HomePageBanner> getDataListBanner(String tag) {
		List<HomePageBanner> datalist = new ArrayList<>();
		String strJson = preferences.getString(tag, null);
		if (null == strJson) {
			return datalist;
		}
		Gson gson = new Gson();
		datalist = gson.fromJson(strJson,
						new TypeToken<List<HomePageBanner>>() {
						}.getType());
		return datalist;

	}
}
