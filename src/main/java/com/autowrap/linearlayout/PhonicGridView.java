/*
 * A GridView measured with an unbounded AT_MOST height, so it takes the height of all its rows.
 */
package com.autowrap.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that shows all its rows (for use inside a scrolling parent). */
public class PhonicGridView extends GridView {

	public PhonicGridView(Context context) {
		super(context);
	}

	public PhonicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside a MeasureSpec's size bits, clear of the mode
		// bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
