/*
 * Hosts the tabbed page for one forum block and launches post creation set up for that block. The
 * block id and type from the intent configure the pager adapter and pick the analytics page name
 * reported in onResume and onPause. An EventBus event with code 2015 stores the current feed type
 * and topic name. The floating menu button reads them to build the intent for the posting screen,
 * or opens login when no user is signed in.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.discuz.adapter.BlockTabPagerAdapter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscuzBlockActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String CLASS_NAME = DiscuzBlockActivity.class.getCanonicalName();

    private ViewPager pager;
    private BlockTabPagerAdapter pagerAdapter;

    private SmartTabLayout tabLayout;

    private ImageView searchButton;
    private ImageView menuButton;

    /**
     * Feed type taken from the last 2015 event; it starts at 0 and changes the posting intent only
     * for block type 0.
     */
    private int feedTypeCode;
    private boolean initialized = false;
    private boolean loginRequested = false;

    /**
     * Block id and type come from the intent; block_type defaults to -1, which matches none of the
     * 0, 1 and 2 branches below.
     */
    private String blockId = "";
    private int blockType = -1;
    private String topicName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime and unregistered in onDestroy, so 2015 events are
        // received while paused as well.
        EventBus.getDefault().register(this);
        setContentView(R.layout.act_discuz_block);

        blockId = getIntent().getStringExtra("block_id");
        blockType = getIntent().getIntExtra("block_type", -1);

        pager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new BlockTabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setBlockId(blockId);
        pagerAdapter.setBlockType(blockType);

        pager.setAdapter(pagerAdapter);

        searchButton = (ImageView) findViewById(R.id.search_action);
        searchButton.setOnClickListener(this);

        // The create button is hidden but keeps its listener, so its login branch runs only if the
        // button is made visible.
        findViewById(R.id.create_action).setVisibility(View.GONE);
        findViewById(R.id.create_action).setOnClickListener(this);

        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setViewPager(pager);

        menuButton = (ImageView) findViewById(R.id.float_layer_menu);
        menuButton.setOnClickListener(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Each block type 0, 1 or 2 reports its own analytics page name, paired with the same name
        // in onPause; other types report nothing.
        if (blockType == 0) {
            MobclickAgent.onPageStart("BanKuaiXiangQing_ZhuangXiuZhuLunTan");
        } else if (blockType == 1) {
            MobclickAgent.onPageStart("BanKuaiXiangQing_ZhuangXiuXuanGou");
        } else if (blockType == 2) {
            MobclickAgent.onPageStart("BanKuaiXiangQing_PinPaiReYi");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (blockType == 0) {
            MobclickAgent.onPageEnd("BanKuaiXiangQing_ZhuangXiuZhuLunTan");
        } else if (blockType == 1) {
            MobclickAgent.onPageEnd("BanKuaiXiangQing_ZhuangXiuXuanGou");
        } else if (blockType == 2) {
            MobclickAgent.onPageEnd("BanKuaiXiangQing_PinPaiReYi");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //==============================================================================================
    // IPageChange methods
    //==============================================================================================

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.search_action:
                    // The search icon only closes this screen.
                    finish();
                    break;
                case R.id.float_layer_menu:
                    Intent intent = new Intent();
                    if (GalaxyAppliaction.getInstance().isLogin()){
                        intent.setClass(this,PrePostFeedActivity.class);
                        // Block type 0 posts a common feed to this block's fid unless the last
                        // event chose SHAIDAN, RIJI or TOUSU, whose putExtra replaces the
                        // feed_type value under the same key.
                        if (blockType == 0) {
                            intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal());
                            intent.putExtra("fid", blockId);

                            if (feedTypeCode == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) {
                                intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal());
                            } else if (feedTypeCode == ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()) {
                                intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal());
                            } else if (feedTypeCode == ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) {
                                intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal());
                            }
                        } else if (blockType == 1) {
                            intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal());
                            intent.putExtra("current_topicname",topicName);
                        } else if (blockType == 2) {
                            intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal());
                            intent.putExtra("current_topicname",topicName);
                        }
                    }else {
                        intent.setClass(this, LoginActivity.class);
                    }

                    startActivity(intent);
                    break;
                case R.id.create_action:
                    if (!GalaxyAppliaction.getInstance().isLogin()){
                        loginRequested = true;
                        Intent intent2 = new Intent();
                        intent2.setClass(this, LoginActivity.class);
                        startActivity(intent2);
                    }
                    break;
            }
        }
    }

    //==============================================================================================
    // Methods of event callback handling
    //==============================================================================================
    @Subscribe
    public void onEvent(ParamsResult event) {
        if (event != null && event.code == 2015) {
            // feed_type is parsed with Integer.parseInt, so a missing or non-numeric value throws
            // NumberFormatException; current_topicname is stored as given, null included.
            this.feedTypeCode = Integer.parseInt(event.params.get("feed_type"));
            topicName = event.params.get("current_topicname");
        }
    }

    private void setCurrentPage(final int pos) {
        pager.setCurrentItem(pos);
    }

}
