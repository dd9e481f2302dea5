/*
 * Plain RecyclerView subclass that only forwards the three standard constructors, so layouts can
 * declare it under its own name.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The app's RecyclerView (horizontal class and comment strips). */
public class MyRecyclerView extends RecyclerView {
	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
