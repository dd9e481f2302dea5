/*
 * Shows one view from the adapter at a time. Once startScroll is called, it swaps in the next view
 * every 3000 ms through a runnable that reposts itself, until stopScroll or detach.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Ticker that shows the adapter's rows one at a time, moving to the next every three seconds while scrolling. */
public class LimitScrollerView extends FrameLayout {
	public interface LimitScrollAdapter {
		int getCount();

		android.view.View getView(int index);
	}

	private LimitScrollAdapter mAdapter;
	private int mIndex;
	/**
	 * Reposts itself after each step, so one post from startScroll keeps the cycle going until
	 * removeCallbacks breaks it.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			showNext();
			postDelayed(this, 3000);
		}
	};

	public LimitScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataAdapter(LimitScrollAdapter adapter) {
		mAdapter = adapter;
		// Starting at -1 makes the first showNext land on index 0.
		mIndex = -1;
		showNext();
	}

	public void startScroll() {
		// Removing first keeps repeated calls from queuing a second chain of steps.
		removeCallbacks(mNext);
		postDelayed(mNext, 3000);
	}

	public void stopScroll() {
		removeCallbacks(mNext);
	}

	private void showNext() {
		removeAllViews();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Wraps to 0 after the last row; with a count of 3 the indices go 0, 1, 2, 0.
		mIndex = (mIndex + 1) % mAdapter.getCount();
		android.view.View v = mAdapter.getView(mIndex);
		if (v != null) {
			addView(v);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScroll();
		super.onDetachedFromWindow();
	}
}
