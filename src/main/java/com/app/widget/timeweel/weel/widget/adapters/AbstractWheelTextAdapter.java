/*
 * Builds single-line, centered TextViews from getItemText for a wheel and keeps the observers it
 * notifies. Changing the text size or color notifies them, which lets a WheelView drop its cached
 * row height and re-measure.
 */
package com.app.widget.timeweel.weel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A wheel adapter whose items are lines of text. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;
	/**
	 * Size in sp, applied in getItem.
	 */
	private int textSize = 20;
	private int textColor = Color.parseColor("#333333");
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		notifyDataChangedEvent();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		notifyDataChangedEvent();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out of range yields null, and the wheel skips such rows when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Reuses convertView only when it is a TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(getItemText(index));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		// The 6dp top and bottom padding counts toward the measured row height.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	protected void notifyDataChangedEvent() {
		// Iterates over a copy so an observer may unregister itself during onChanged.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
