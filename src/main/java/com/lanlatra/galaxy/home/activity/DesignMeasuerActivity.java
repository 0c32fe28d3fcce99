/*
 * Hosts a tabbed pager of design pages under a title bar. The back button finishes the activity,
 * and the phone button calls a hot-line number read from preferences. The whole UI is built in
 * onCreate with setContentView, so onCreateContentView returns null and onDataLoaded ignores every
 * code. onResume and onPause report the start and end of the page to the analytics agent, so each
 * visit gives one matched pair.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.adapter.FreeDesignPagerAdapter;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

public class DesignMeasuerActivity extends BaseFragmentActivity

{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set directly here instead of through onCreateContentView, which returns
        // null.
        setContentView(R.layout.activity_design_measure);
        TextView backBtn = (TextView) findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DesignMeasuerActivity.this.finish();
            }
        });
        findViewById(R.id.title_tel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 拨打热线电话
                String number = PreferenceHelper.getInstance().getString2("key_hot_line","4001234567");
                // ACTION_CALL places the call at once rather than opening the dialer, and Android
                // requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        FreeDesignPagerAdapter mAdapter = new FreeDesignPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The pager opens on the first tab.
        viewPager.setCurrentItem(0);

        SmartTabLayout mTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        // The tab strip takes its titles from the pager's adapter and follows its swipes.
        mTabLayout.setViewPager(viewPager);
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater)
    {
        return null;
    }


    @Override
    protected void onDataLoaded(int code, Object data)
    {

    }


    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name. An event with that name is
        // also counted on every resume.
        MobclickAgent.onPageStart("SheJiLiangFang"); //统计页面
        MobclickAgent.onEvent(getApplication(),"SheJiLiangFang");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must use the same name as onPageStart in onResume.
        MobclickAgent.onPageEnd("SheJiLiangFang");
    }

}
