/*
 * Hosts the order list as a ViewPager of MyOrderListFragment pages with a SmartTabLayout strip
 * above it. createTabs builds five OrderTab entries, each a title and a status number.
 * OrderPagerAdapter turns each entry into a fragment that gets the status under "tab_id", and uses
 * the title as the tab label. onResume and onPause report the start and end of a page named
 * "WoDeDingDan" to the Umeng MobclickAgent.
 */
package com.lanlatra.galaxy.discount.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private OrderPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        initHeaderLayout("", "我的订单", "");

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        // Tabs must be set before the adapter is attached, because getCount reports 0 while tabs
        // is null.
        pagerAdapter.setTabs(createTabs());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive; from the middle tab (index 2) all five fragments are
        // retained.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (SmartTabLayout)findViewById(R.id.smart_tab);
        tabLayout.setViewPager(viewPager);
        // Page changes are routed through the tab strip to this activity, whose three callbacks
        // are all empty.
        tabLayout.setOnPageChangeListener(this);
    }

    /**
     * The order of the add calls fixes each tab's position. The status values are handed to the
     * fragments unchanged.
     */
    private ArrayList<OrderTab> createTabs() {
        ArrayList<OrderTab> tabs= new ArrayList<MyOrderListActivity.OrderTab>();
        OrderTab tab = new OrderTab();
        tab.title = "全部";
        tab.status = 0;
        
        OrderTab tab1 = new OrderTab();
        tab1.title = "已完成";
        tab1.status = 19;
        
        OrderTab tab2 = new OrderTab();
        tab2.title = "四联单";
        tab2.status = 100;

        OrderTab tab3 = new OrderTab();
        tab3.title = "待评价";
        tab3.status = 101;

        OrderTab tab4 = new OrderTab();
        tab4.title = "已取消";
        tab4.status = 4;
        
        tabs.add(tab);
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab4);
        
        return tabs;
    }

    @Override
    protected void onResume() {
        // The start is reported before super.onResume, and the end before super.onPause, both
        // under the same page name.
        MobclickAgent.onPageStart("WoDeDingDan"); //统计页面
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("WoDeDingDan"); //统计页面
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter calls getItem only
     * when the FragmentManager has no fragment for that position yet.
     */
    private static class OrderPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<OrderTab> tabs;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTabs(ArrayList<OrderTab> tabs) {
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs != null ? tabs.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Falls back to -1 when tabs is null, though getCount is 0 then.
            int tabId = tabs != null ? tabs.get(position).status : -1;
            Bundle args = new Bundle();
            args.putInt("tab_id", tabId);
            MyOrderListFragment fragment = new MyOrderListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The returned title is what SmartTabLayout shows as each tab's label.
            return tabs != null ? tabs.get(position).title : "";
        }
    }

    /**
     * Pairs the tab label with the status value sent to the fragment as "tab_id".
     */
    private static class OrderTab {
        public int status;
        public String title;

        public OrderTab() {
        }
    }
}
