/*
 * Holds a context and a list and does all the view work; subclasses in this package supply only
 * text and, optionally, chosen. Rows are plain TextViews, reused when the convert view is one.
 */
package com.tortator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** A list adapter whose rows are one centred text each, built in code; subclasses give the text and its colouring. */
abstract class TextRowAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> list;

	TextRowAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Package-private, so subclasses must live in this package.
	 */
	abstract String text(T item, int position);

	/** Marks a row as chosen (green) or not. */
	boolean chosen(T item, int position) {
		return false;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for one.
		return list == null ? 0 : list.size();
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
		// A convert view of any other type is ignored, and a new TextView is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 10 dp converted to pixels, for example 30 px at density 3.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		// The size is in sp, the default unit of setTextSize.
		tv.setTextSize(18);
		T item = list.get(position);
		tv.setText(text(item, position));
		// The colour is set on every bind because a recycled view keeps the previous row's colour.
		tv.setTextColor(chosen(item, position) ? Color.rgb(0x3c, 0xad, 0x6b) : Color.rgb(0x32, 0x32, 0x32));
		return tv;
	}
}
