/*
 * Wires two directions in the constructor: a page change marks the matching tab, and a tab click
 * moves the pager. setAdapter then builds all tab views once, installs a PagerAdapter that asks
 * the same adapter for page views, and marks the pager's current tab. A tab click goes round only
 * once, because marking a tab fires no listener.
 */
package com.indicator.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.indicator.adapter.Indicator;

/**
 * Joins a ViewPager with an Indicator: the adapter gives each position a page and a tab view,
 * the indicator follows the pager and a tab click turns to its page.
 */
public class IndicatorViewPager {

	public static abstract class IndicatorViewPagerAdapter {
		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract View getViewForPage(int position, View convertView, ViewGroup container);
	}

	private final Indicator indicator;
	private final ViewPager viewPager;
	/**
	 * Kept only for getAdapter; the PagerAdapter reads the parameter it closed over.
	 */
	private IndicatorViewPagerAdapter adapter;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Fires for swipes and for setCurrentItem calls alike, including the one a tab
				// click makes.
				IndicatorViewPager.this.indicator.setCurrentItem(position);
			}
		});
		indicator.setOnItemClickListener(new Indicator.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				IndicatorViewPager.this.viewPager.setCurrentItem(position);
			}
		});
	}

	public void setAdapter(final IndicatorViewPagerAdapter adapter) {
		this.adapter = adapter;
		// Tabs are made only here, so if getCount changes later the row is not rebuilt, while the
		// pager's count follows getCount.
		View[] tabs = new View[adapter.getCount()];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = adapter.getViewForTab(i, null, indicator);
		}
		indicator.setTabs(tabs);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// convertView is always null: each instantiation inflates a fresh view, and
				// destroyItem drops it.
				View page = adapter.getViewForPage(position, null, container);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// onPageSelected does not fire for the page shown at the start, so the current tab is
		// marked here by hand.
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public IndicatorViewPagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	/**
	 * The page change listener keeps the indicator in step.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		viewPager.setCurrentItem(item, smoothScroll);
	}
}
