/*
 * Shows another user's home page as a set of tabs on a ViewPager. The tab index, user id and
 * counts come from the intent. The pager adapter builds its pages for that user id. Forum, post
 * and digest counts are also read from the cache. Page views are reported to analytics while the
 * screen is resumed. A weak-referenced handler either closes the screen on message 183 or writes
 * an attention count into the second tab on message 415.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.cache.CacheManager;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.community.adapter.OtherHomePagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 其他用户的主页
 */
public class OtherHomeListActivity extends BaseFragmentActivity {

    /**
     * Counts taken from intent extras; a missing extra gives 0.
     */
    int forumCountArg;
    int digestCountArg;
    int postCountArg;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView countView;
    private OtherHomePagerAdapter pagerAdapter;
    private OtherHomeListHandler handler;
    private int tabIndex = 0; //viewpager 当前索引
    private String userId;
    private String forumCount;
    private String postCount;
    private int digestCount;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        LogUtil.e("yi", "------myPage--->OnCreate");

        Intent intent = getIntent();
        if(intent != null) {
            // "key_index" chooses the starting tab, and 0 is used when it is absent.
            tabIndex = intent.getIntExtra("key_index",0);
            userId = intent.getStringExtra(Constants.Extras.KEY_USER_ID);
            forumCountArg = intent.getIntExtra(Constants.Extras.KEY_FORUM_COUNT, 0);
            postCountArg = intent.getIntExtra(Constants.Extras.KEY_POST_COUNT, 0);
            digestCountArg = intent.getIntExtra(Constants.Extras.KEY_DIGEST_COUNT, 0);
        }

        // Pages are built for userId, which is null if the intent had no user id.
        pagerAdapter = new OtherHomePagerAdapter(getSupportFragmentManager(), userId);
        inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        /* 从缓存中获取计数 */
        forumCount = CacheManager.getInstance()
                .getString("key_forum_count", "0");
        // Post and forum counts are cached as strings, with "0" by default; the digest count is
        // cached as an int, with 0 by default.
        postCount = CacheManager.getInstance()
                .getString("key_post_count", "0");
        digestCount = CacheManager.getInstance()
                .getInt("key_digest_count", 0);

        initHeaderLayout("", getString(R.string.his_page),
                "");

        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The custom tab view factory has to be set before setViewPager, which creates the tabs.
        tabLayout.setCustomTabView(new TabViewFactory(this));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The starting tab is selected after the tabs are linked, so the tab strip shows the same
        // page.
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onResume() {
        // onPageStart here and onPageEnd in onPause bracket each visible period of "PersonalPage".
        MobclickAgent.onPageStart("PersonalPage");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PersonalPage");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置关注数量
     */
    private void setAttentionCount(int size) {
        // The attention count goes into the tab_number view of the second tab.
        View tabItem = tabLayout.getTabAt(1);
        View v = tabItem.findViewById(R.id.tab_number);
        TextView textView = (TextView) v;
        LogUtil.e("yi",
                "setAttentionSize >> size : " + size + " ; textView : "
                        + textView);
        if(textView != null) {
            textView.setText(String.valueOf(size));
        }
    }

    /**
     * Static with a WeakReference so pending messages do not hold a destroyed activity; messages
     * that arrive after collection are ignored.
     */
    private static final class OtherHomeListHandler extends Handler {
        private final WeakReference<OtherHomeListActivity> activityRef;

        public OtherHomeListHandler(OtherHomeListActivity activity) {
            this.activityRef = new WeakReference<OtherHomeListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherHomeListActivity activity = activityRef.get();

            if (null == activity) {
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case 183:
                    activity.finish();
                    break;
                // 415 reads "attention_num" from the message bundle; Bundle.getInt gives 0 when
                // the key is missing.
                case 415:
                    activity.setAttentionCount(data.getInt("attention_num"));
                    break;
                default:
                    break;
            }
        }

    }

}
