/*
 * Pull-to-refresh list that decides when a pull may start from the list's scroll position, with a
 * switch for each direction. An empty list allows both pulls. Otherwise a pull down needs the
 * first item fully at the top, and a pull up needs the last item visible with its bottom inside
 * the view.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.xw.repo.refresh.PullListView;

public class BraceletPullListView extends PullListView {

	public BraceletPullListView(Context context) {
		super(context);
	}

	public BraceletPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BraceletPullListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean pullDownEnable = true;
	private boolean pullUpEnable = true;

	@Override
	public boolean canPullDown() {
		if(!pullDownEnable)
			return false;
		if (getCount() == 0) {
			return true;
		} else {
			// The first adapter item must be visible and its child must not be scrolled above the
			// top edge (top of zero or more).
			return getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop()>=0;
		}
	}

	@Override
	public boolean canPullUp() {
		if(!pullUpEnable)
			return false;
		if (getCount() == 0) {
			return true;
		} else {
			// Child views are indexed from the first visible item. For example, with items 3 to 7
			// visible out of 8, the last item is child 4, and a pull up is allowed only if its
			// bottom is at or above the measured height.
			return getLastVisiblePosition() == getCount()-1 && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
		}
	}

	@Override
	public boolean isPullDownEnable() {
		return pullDownEnable;
	}

	@Override
	public void setPullDownEnable(boolean pullDownEnable) {
		this.pullDownEnable = pullDownEnable;
	}

	@Override
	public boolean isPullUpEnable() {
		return pullUpEnable;
	}

	@Override
	public void setPullUpEnable(boolean pullUpEnable) {
		this.pullUpEnable = pullUpEnable;
	}
}
