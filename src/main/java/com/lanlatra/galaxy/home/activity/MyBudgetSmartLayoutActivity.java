/*
 * Builds a two-page pager screen, with a web page fragment first and a BudgetFragment second, and
 * links it to a SmartTabLayout that passes page changes back to this activity. Selecting the
 * second page while the stored budget total is 0 launches SetHouseInfoActivity for a result under
 * request code 10000. If that activity returns canceled with a "result" extra of -1,
 * onActivityResult moves the pager back to the first page.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.budget.BudgetFragment;
import com.lanlatra.galaxy.home.budget.WebPageFragment;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.log.LogUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.srain.cube.views.CustomFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyBudgetSmartLayoutActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private SmartTabLayout tabLayout;

    private CustomFragmentPagerAdapter pagerAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The activity's own header is hidden; the inflated layout supplies the tab bar, and its
        // search_action view closes the activity.
        setHeaderVisibility(View.GONE);
        View rootView = inflater.inflate(R.layout.act_budget_smart_layout, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        View search = rootView.findViewById(R.id.float_layer_menu);
        search.setVisibility(View.GONE);
        rootView.findViewById(R.id.search_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Titles and fragments are matched by index, so both lists must keep the same order: page
        // 0 is the web page and page 1 is the BudgetFragment, which onPageSelected depends on.
        List<String> titles = new ArrayList<String>();
        titles.add("装修报价");
        titles.add("我的预算");
        List<Fragment> fragments = new ArrayList<Fragment>();
        BudgetFragment budgetFragment = new BudgetFragment();
        fragments.add(WebPageFragment.newInstance("", "http://m.beijing.homesite.example/baojia/?sem=android"));
        fragments.add(budgetFragment);

        pagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps both fragments alive while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (SmartTabLayout)rootView.findViewById(R.id.smart_tab);
        // The listener is registered through the tab layout, which relays page events to this
        // activity.
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        return rootView;
    }

    @Override
    protected void handleMessage(int messageType, Object object) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.error("yi", "onPageSelected position " + position);
        // Position 1 is the BudgetFragment page, so only that tab can trigger the setup flow.
        if(position == 1) {
            float lastCost = PreferenceHelper.getInstance().getFloat2("budget_ori_total_cost", 0);
            // 没有设置预算, 那么第一次进来进行预算设置
            if (lastCost == 0) {
                Intent intent = new Intent();
                intent.putExtra("stage_show_action", true);
                intent.putExtra("stage_show_dialog", true);
                intent.putExtra("stage_request_server", true);
                intent.putExtra("stage_show_confirm", false);
                intent.putExtra("stage_open_budget", true);
                intent.putExtra("from", "budget");

                intent.setClass(this, SetHouseInfoActivity.class);
                intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                // The request code 10000 must match the check in onActivityResult.
                this.startActivityForResult(intent, 10000);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled return whose data holds result -1 sends the user back to page 0; for
        // example, a canceled return with no data, or with any other result value, leaves the
        // budget page showing.
        if(requestCode == 10000 && resultCode == RESULT_CANCELED) {
            if (data != null) {
                int result = data.getIntExtra("result", 0);
                if (result == -1) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }
}
