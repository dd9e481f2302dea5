/*
 * Behaves exactly as FlowLayout and only supplies the two constructors that code and XML inflation
 * call.
 */
package com.autowrap.linearlayout;

import android.content.Context;
import android.util.AttributeSet;

/** A row of views that wraps onto the next line when the width is used up. */
public class AutoWrapLinearLayout extends FlowLayout {

	public AutoWrapLinearLayout(Context context) {
		super(context);
	}

	public AutoWrapLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
