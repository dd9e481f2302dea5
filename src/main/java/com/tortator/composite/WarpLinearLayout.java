/*
 * Adds no behaviour of its own: both constructors pass straight to FlowLayout, so all measuring
 * and wrapping comes from that class.
 */
package com.tortator.composite;

import android.content.Context;
import android.util.AttributeSet;

import com.autowrap.linearlayout.FlowLayout;

/** The composite exercise's rows of word buttons, wrapping onto new lines. */
public class WarpLinearLayout extends FlowLayout {

	public WarpLinearLayout(Context context) {
		super(context);
	}

	public WarpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
