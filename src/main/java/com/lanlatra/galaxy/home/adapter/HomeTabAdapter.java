/*
 * Feeds a ViewPager with a caller-supplied list of BudgetPageFragments, one tab per fragment, and
 * asks each fragment for its tab title using the application's resources. A null list yields no
 * tabs.
 */
package com.lanlatra.galaxy.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.home.budget.BudgetPageFragment;

import java.util.ArrayList;

public class HomeTabAdapter extends FragmentPagerAdapter {
	
	private ArrayList<BudgetPageFragment> pages;
	private int selectedIndex = 0;
	
	public HomeTabAdapter(FragmentManager fm, ArrayList<BudgetPageFragment> pages) {
		super(fm);
		this.pages = pages;
	}
	
	/**
	 * Only swaps the reference. FragmentPagerAdapter reuses fragments it has already added for a
	 * position, so pages that were already created are not replaced.
	 */
	public void setPages(ArrayList<BudgetPageFragment> pages) {
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return pages != null ? pages.get(position) : null;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// With no list, the title is an empty string.
		return pages != null ? pages.get(position).getTitle(GalaxyAppliaction.getInstance().getResources()) : "";
	}
}
