/*
 * Serves pages from a view list the caller owns; pages are added to and removed from the container
 * by position, and each page's key object is its view.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages of a ViewPager given as ready views, one a page in list order. */
public class TabsPagerAdapter extends PagerAdapter {
	private final List<View> views;

	public TabsPagerAdapter(List<View> views) { this.views = views; }

	@Override
	public int getCount() { return views.size(); }

	@Override
	public boolean isViewFromObject(View view, Object object) { return view == object; }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { container.removeView(views.get(position)); }
}
