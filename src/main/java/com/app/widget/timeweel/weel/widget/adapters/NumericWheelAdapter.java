/*
 * Maps a wheel index to a number counted up from minValue.
 */
package com.app.widget.timeweel.weel.widget.adapters;

import android.content.Context;

/** Wheel items for the whole numbers from minValue to maxValue. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(minValue + index) : null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12 items, and index 0 shows "1"; a maxValue below
		// minValue gives no positive count.
		return maxValue - minValue + 1;
	}
}
