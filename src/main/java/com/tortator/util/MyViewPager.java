/*
 * A pager with one flag that gates both touch handling and interception. When the flag is off, the
 * pager neither swipes nor takes touches from its children, while page changes made in code still
 * work.
 */
package com.tortator.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be switched off (setScrollble(false)). */
public class MyViewPager extends ViewPager {
	/**
	 * Starts true, so the pager behaves like a normal ViewPager until told otherwise.
	 */
	private boolean scrollble = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With the flag off, short-circuit evaluation returns false without calling super, so the
		// pager ignores the touch.
		return scrollble && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollble && super.onInterceptTouchEvent(ev);
	}
}
