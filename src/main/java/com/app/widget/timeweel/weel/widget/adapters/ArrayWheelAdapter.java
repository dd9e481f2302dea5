/*
 * Supplies wheel rows from a fixed array, one per element.
 */
package com.app.widget.timeweel.weel.widget.adapters;

import android.content.Context;

/** Wheel items from an array, shown by their toString. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// A null element becomes the text "null"; an index out of range gives null.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
