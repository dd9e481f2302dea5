/*
 * Shows a ViewPager's page titles as a row of tabs and draws a 2dp line under the current tab that
 * slides with the swipe. setViewPager registers a listener on the pager that records the current
 * page and scroll offset and recolours the tabs. The same listener scrolls the selected tab into
 * view and forwards each event to the listeners added here. notifyDataSetChanged rebuilds the tabs
 * from the adapter, so the adapter must be set before setViewPager or the row stays empty.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of a ViewPager's pages as tabs with a line under the current one; a tab click turns
 * to its page. In MODE_WEIGHT_EXPAND_SAME the tabs share the width, in MODE_WRAP_EXPAND_SAME each
 * is as wide as its title and the row scrolls.
 */
public class TabPagerIndicator extends HorizontalScrollView {

	public enum IndicatorMode {
		MODE_WEIGHT_EXPAND_SAME, MODE_WRAP_EXPAND_SAME
	}

	/**
	 * The single child of the scroll view; each tab is a TextView in it, at the same index as its
	 * page.
	 */
	private final LinearLayout tabs;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ViewPager.OnPageChangeListener> listeners = new ArrayList<ViewPager.OnPageChangeListener>();
	private ViewPager pager;
	private IndicatorMode mode = IndicatorMode.MODE_WEIGHT_EXPAND_SAME;
	private int textColor = Color.parseColor("#666666");
	private int selectedColor = Color.parseColor("#2DB46E");
	private Typeface typeface;
	private int typefaceStyle = Typeface.NORMAL;
	private int current;
	private float offset;

	public TabPagerIndicator(Context context) {
		this(context, null);
	}

	public TabPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the row to the view's width, which the equal-weight mode needs
		// when the titles are short.
		setFillViewport(true);
		// ViewGroups skip onDraw unless told otherwise, and the line is drawn there.
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linePaint.setColor(selectedColor);
	}

	public void setIndicatorMode(IndicatorMode mode, boolean refresh) {
		this.mode = mode;
		// Without refresh, the new mode takes effect at the next rebuild.
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabs();
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.typefaceStyle = style;
		updateTabs();
	}

	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// During a swipe, position is the page on the left and positionOffset the fraction
				// moved toward the next page; onDraw uses both.
				current = position;
				offset = positionOffset;
				invalidate();
				for (ViewPager.OnPageChangeListener l : listeners) {
					l.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				current = position;
				offset = 0;
				updateTabs();
				View tab = tabs.getChildAt(position);
				if (tab != null) {
					// Centres the tab: a view 400 pixels wide with a tab at 500 of width 100
					// scrolls to 350.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				for (ViewPager.OnPageChangeListener l : listeners) {
					l.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				for (ViewPager.OnPageChangeListener l : listeners) {
					l.onPageScrollStateChanged(state);
				}
			}
		});
		current = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's page titles. */
	public void notifyDataSetChanged() {
		// Old tabs are cleared first, so with no pager or adapter the row ends up empty.
		tabs.removeAllViews();
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = mode == IndicatorMode.MODE_WEIGHT_EXPAND_SAME
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabs.addView(tab, params);
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(i == current ? selectedColor : textColor);
			// A null typeface lets TextView fall back to the default face in the given style.
			tab.setTypeface(typeface, typefaceStyle);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabs.getChildAt(current);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabs.getChildAt(current + 1);
		if (next != null && offset > 0) {
			// Moves both ends toward the next tab by the offset: with tab 0 spanning 0 to 100 and
			// tab 1 spanning 100 to 260, an offset of 0.5 gives 50 to 180.
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// The line sits on the bottom edge, its height of 2dp converted to pixels.
		canvas.drawRect(left, getHeight() - height, right, getHeight(), linePaint);
	}
}
