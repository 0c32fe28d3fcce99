/*
 * Supplies a two-tab pager of WebPageFragments, one for a free design page and one for a free
 * measurement page. Each page loads an HTML path under PaymentClient.getBaseUrl(). getPageTitle
 * returns the matching tab labels, and getCount fixes the pager at two, so only indices 0 and 1
 * are requested.
 */
package com.lanlatra.galaxy.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.home.budget.WebPageFragment;

public class FreeDesignPagerAdapter extends FragmentPagerAdapter {

	public FreeDesignPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		if (i == 0) {
			// The first argument is a key string for the fragment, and the second is the full URL,
			// built as base URL plus page path.
			return WebPageFragment.newInstance("designer",
					PaymentClient.getBaseUrl()+"/h5/measureDesignFree/designFree.html");
		} else if (i == 1){
			return WebPageFragment.newInstance("liangfang",
					PaymentClient.getBaseUrl()+"/h5/measureDesignFree/measureFree.html");
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? "免费设计" : position == 1 ? "免费量房" : "";
	}
}
