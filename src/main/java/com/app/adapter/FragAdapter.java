/*
 * Backs a ViewPager with a list of fragments that the caller builds: page n is the fragment at
 * index n, and the page count is the list's size.
 */
package com.app.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments for a ViewPager, one page a fragment. */
public class FragAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position runs from 0 to getCount() minus 1; the adapter reads the caller's list
		// directly, so later changes to that list show up here.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
