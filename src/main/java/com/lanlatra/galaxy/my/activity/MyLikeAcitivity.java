/*
 * Shows the liked items as two swipeable tabs. onCreate fills both tab titles and passes them to a
 * PicturePagerAdapter on the ViewPager, then binds the SmartTabLayout to that pager so the tab
 * strip and the pages stay in step.
 */
package com.lanlatra.galaxy.my.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.my.adapter.PicturePagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MyLikeAcitivity extends BaseWhiteFragmentActivity {
	
	/**
	 * Sized for two pages, one title each; the adapter receives this array.
	 */
	private final String[] tabTitles = new String[2];
	
	private ViewPager viewPager;
    private SmartTabLayout tabLayout;
	private PicturePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collecton);
		tabTitles[0] = "专题";
		tabTitles[1] = "美图";
		
		setHeaderTexts("",getString(R.string.like),"");
		tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
	    viewPager = (ViewPager) findViewById(R.id.view_pager);
	    pagerAdapter = new PicturePagerAdapter(getSupportFragmentManager(), tabTitles);
	    viewPager.setAdapter(pagerAdapter);
	    // Runs after setAdapter because the tab strip builds its tabs from the adapter already set
	    // on the pager.
	    tabLayout.setViewPager(viewPager);
	}
	
}
