/*
 * Serves pages from the given list of framework fragments in list order. The page count equals the
 * list size, or zero when the list is null.
 */
package com.zalterix.moments.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/** Pager over a fixed list of (framework) fragments. */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position i returns the i-th fragment in the list, and the same instance is returned each
		// time.
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList == null ? 0 : fragmentsList.size();
	}
}
