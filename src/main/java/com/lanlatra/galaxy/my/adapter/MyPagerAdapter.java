/*
 * Pages through one fragment per title: position 0 is a collection list and position 1 is a post
 * list. FragmentPagerAdapter calls getItem only when no fragment for that position is held yet.
 */
package com.lanlatra.galaxy.my.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.my.fragment.CollectionFragment;
import com.lanlatra.galaxy.my.fragment.PostListFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {
	
	private final String[] titles;

	/**
	 * @param titles 显示的标题
	 */
	public MyPagerAdapter(FragmentManager fm,String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// With more than two titles, positions 2 and higher get null instead of a fragment.
		if(position == 0){
			return new CollectionFragment();
		}else if(position == 1){
			return new PostListFragment();
		}
		return null;
	}
}
