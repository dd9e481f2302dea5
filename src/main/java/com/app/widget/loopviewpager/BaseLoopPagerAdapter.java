/*
 * Presents a subclass's n real pages as n × ROUNDS pager positions so swiping seems endless, and
 * maps each position back with position % n. A main-thread Handler runs mNext every INTERVAL to
 * move one page on. The pager's dispatch-touch listener stops the timer on touch down and restarts
 * it on touch up. Call notifyDataSetChanged once the data is ready: it jumps to the middle of the
 * range and starts turning.
 */
package com.app.widget.loopviewpager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter whose pages go round (after the last comes the first) and turn by themselves
 * every few seconds while the pager is not touched. Subclasses give the real pages: their count,
 * items and views, and hear which real page is selected.
 */
public abstract class BaseLoopPagerAdapter extends PagerAdapter
		implements ViewPager.OnPageChangeListener, LoopViewPager.OnDispatchTouchEventListener {
	private static final long INTERVAL = 4000;
	/**
	 * With 3 pages the pager sees 3000 positions; a single page is not multiplied, so it cannot be
	 * swiped.
	 */
	private static final int ROUNDS = 1000;
	private final LoopViewPager mViewPager;
	private final List<View> mRecycled = new ArrayList<View>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Advances one position with animation, then start() schedules the next turn, so
			// turning repeats until stop().
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			start();
		}
	};

	public BaseLoopPagerAdapter(LoopViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnDispatchTouchEventListener(this);
	}

	public abstract int getPagerCount();

	public abstract Object getItem(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract void onPageItemSelected(int position);

	@Override
	public int getCount() {
		int n = getPagerCount();
		return n > 1 ? n * ROUNDS : n;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the oldest view left by destroyItem, or null so getView builds a new one.
		View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(0);
		View view = getView(position % getPagerCount(), convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mRecycled.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, since
		// many positions share one real page.
		return POSITION_NONE;
	}

	/** Refreshes the pages, starts in the middle of the rounds so both ways go on, and starts turning. */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int n = getPagerCount();
		if (n > 1) {
			int middle = n * ROUNDS / 2;
			// Keeps the same real page near the middle: with n = 3 the middle is 1500, and a
			// current position of 4 (real page 1) becomes 1501, leaving about 1500 steps each way.
			mViewPager.setCurrentItem(middle - middle % n + mViewPager.getCurrentItem() % n, false);
			onPageItemSelected(mViewPager.getCurrentItem() % n);
			start();
		} else {
			stop();
		}
	}

	public void start() {
		// Removing first keeps at most one pending turn, however often start() is called.
		mHandler.removeCallbacks(mNext);
		if (getPagerCount() > 1) {
			mHandler.postDelayed(mNext, INTERVAL);
		}
	}

	public void stop() {
		mHandler.removeCallbacks(mNext);
	}

	@Override
	public void onActionDown() {
		stop();
	}

	@Override
	public void onActionUp() {
		start();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Guards the modulo against an empty adapter; this runs only if the adapter was added to
		// the pager as its page change listener.
		if (getPagerCount() > 0) {
			onPageItemSelected(position % getPagerCount());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
