/*
 * Reuses ReceiverGridViewAdapter unchanged, so the strip shows the same chips and labels as the
 * grid.
 */
package com.zalterix.moments.adapter;

import android.content.Context;

import java.util.List;

/** The chosen receivers as chips in the horizontal strip above the receiver list. */
public class ReceiverHorizontalListAdapter extends ReceiverGridViewAdapter {
	public ReceiverHorizontalListAdapter(Context context, List<Object> list) {
		super(context, list);
	}
}
