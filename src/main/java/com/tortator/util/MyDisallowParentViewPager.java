/*
 * A pager that, on every touch event it receives, asks its parent chain not to intercept, so an
 * outer scrolling container does not take the gesture.
 */
package com.tortator.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager inside another pager: while touched it keeps its parents from taking the swipe. */
public class MyDisallowParentViewPager extends ViewPager {

	public MyDisallowParentViewPager(Context context) {
		super(context);
	}

	public MyDisallowParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated on every event, before super, because a parent clears this request when a new
		// gesture starts.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
