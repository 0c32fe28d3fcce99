/*
 * Pages through one fragment per title: position 0 shows special topics and position 1 shows
 * renderings. FragmentPagerAdapter creates each fragment only once, then keeps it in the fragment
 * manager.
 */
package com.lanlatra.galaxy.my.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.picture.rendering.RenderingsMitoFragment;
import com.lanlatra.galaxy.picture.rendering.SpecialTopicFragment2;

public class PicturePagerAdapter extends FragmentPagerAdapter {
	
	private final String[] titles;

	/**
	 * @param titles 显示的标题
	 */
	public PicturePagerAdapter(FragmentManager fm,String[] titles) {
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
		// Titles beyond the second one get null for their position, since only these two fragments
		// are mapped.
		if(position == 0){
			return new SpecialTopicFragment2();
		}else if(position == 1){
			return new RenderingsMitoFragment();
		}
		return null;
	}
}
