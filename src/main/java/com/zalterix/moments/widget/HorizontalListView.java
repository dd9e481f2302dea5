/*
 * Rebuilds every adapter item as a child, with no view recycling, whenever the adapter is set or
 * reports a change, and lays the items out side by side shifted left by mOffset. It intercepts all
 * touches, so children never receive them. A move changes mOffset within the scrollable range and
 * requests a new layout. A release within 10 px of the press becomes an item click on the child
 * under the finger.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A list laid out in one row: all items are children, a drag scrolls it, a tap is an item click. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mOffset;
	private float mLastX, mDownX;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			// Items with no LayoutParams get wrap-content width and full height.
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Each child is measured with unbounded width and this view's exact height, then placed
		// after the previous one; with mOffset 30 and widths 100 and 80, the children span -30..70
		// and 70..150.
		int x = -mOffset, h = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = mDownX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The last child's right edge plus mOffset gives the full content width; mOffset is
			// clamped to 0..total-width, so content 500 wide in a 300 px view scrolls 0..200.
			int total = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffset;
			mOffset = Math.max(0, Math.min(Math.max(0, total - getWidth()), mOffset + (int) (mLastX - ev.getX())));
			mLastX = ev.getX();
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - mDownX) < 10) {
				for (int i = 0; i < getChildCount(); i++) {
					View c = getChildAt(i);
					if (ev.getX() >= c.getLeft() && ev.getX() < c.getRight()) {
						performItemClick(c, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
