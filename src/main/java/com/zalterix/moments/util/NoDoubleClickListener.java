/*
 * Subclasses put their click work in onNoDoubleClick, and onClick calls it at most once per
 * one-second window, counted per listener instance.
 */
package com.zalterix.moments.util;

import android.view.View;

/** Click listener that ignores a click coming within a second of the last one it let through. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		// lastClickTime 0 marks the first click; a click exactly 1000 ms after the last accepted
		// one is still dropped.
		if (lastClickTime == 0 || now - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
