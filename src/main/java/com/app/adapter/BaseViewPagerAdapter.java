/*
 * Pager adapter that adds a title to each fragment that FragAdapter serves.
 */
package com.app.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

/** Fragment pages with a title each, for a tab indicator above the pager. */
public class BaseViewPagerAdapter extends FragAdapter {
	private final String[] titles;

	public BaseViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm, fragments);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null array or a position past its end gives no title instead of throwing.
		return titles != null && position < titles.length ? titles[position] : null;
	}
}
