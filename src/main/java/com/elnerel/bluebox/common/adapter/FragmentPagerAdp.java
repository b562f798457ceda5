/*
 * ViewPager adapter that serves pages straight from a fragment list given at construction. The
 * page count is the list size, and page i is fragment i, which FragmentPagerAdapter attaches
 * through the given FragmentManager.
 */
package com.elnerel.bluebox.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment列表的ViewPager适配器
 */
public class FragmentPagerAdp extends FragmentPagerAdapter {
	ArrayList<Fragment> fragments;

	public FragmentPagerAdp(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
