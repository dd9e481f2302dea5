/*
 * Serves fixed lists of fragments and titles to a pager; the fragment list alone sets the page
 * count.
 */
package com.pelviza.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of platform fragments with a title each. */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> mFragments;
    private final List<String> mTitles;

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance is returned on each call; FragmentPagerAdapter asks only when no
        // fragment for that position is attached yet.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional: a null list, or one shorter than the fragments, gives null. For
        // example, three fragments with two titles leave page 2 untitled.
        return mTitles == null || position >= mTitles.size() ? null : mTitles.get(position);
    }
}
