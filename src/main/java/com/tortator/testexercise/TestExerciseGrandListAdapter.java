/*
 * Adapts a list of GrandChildStair items to a plain list view, one TextView row per item showing
 * its grand-child name.
 */
package com.tortator.testexercise;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Units or question types of the test exercise screen, one name a row. */
public class TestExerciseGrandListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Shared by reference; the adapter never copies or changes it.
	 */
	private final ArrayList<GrandChildStair> list;

	public TestExerciseGrandListAdapter(Context context, ArrayList<GrandChildStair> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused with every style value reset, so rows look the same
		// whether new or reused. Padding is 40 on the left and 24 above and below, with text size
		// 15.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(40, 24, 20, 24);
		tv.setTextSize(15);
		tv.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		tv.setText(list.get(position).getGrandChildName());
		return tv;
	}
}
