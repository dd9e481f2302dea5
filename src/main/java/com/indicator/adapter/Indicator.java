/*
 * Lays tab views out horizontally and centred, reports clicks on them by position through
 * OnItemClickListener, and marks one tab as current. IndicatorViewPager registers itself as the
 * listener and calls setCurrentItem when pages change.
 */
package com.indicator.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of tab views for the pages of an IndicatorViewPager; the current page's view is selected. */
public class Indicator extends LinearLayout {
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private OnItemClickListener listener;

	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** Puts the given tab views in place of the old ones. */
	public void setTabs(View[] tabs) {
		// Old tabs go first so positions always start at 0 in the new order.
		removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			// Each listener captures its own index; clicks that arrive before a listener is set
			// are dropped.
			final int position = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			addView(tabs[i]);
		}
	}

	/**
	 * Sets both selected and activated so state drawables keyed on either react; a position
	 * outside the tabs leaves none marked.
	 */
	public void setCurrentItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setActivated(i == position);
		}
	}
}
