/*
 * Shows another user's follow and fan lists as two pages in a tabbed pager. onCreate reads the
 * target user id, the starting page and the two counts from the launching Intent, and gives the id
 * to the pager adapter. It then installs custom tabs that show each count above its title. It also
 * reads three cached counts from preferences. A static handler that holds only a weak reference to
 * the activity can rewrite the second tab's number or close the screen, and onResume/onPause
 * bracket analytics page tracking.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.adapter.FollowPagerAdapter;
import com.lanlatra.lib.log.LogUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class OtherHomeListActivity extends BaseFragmentActivity {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FollowPagerAdapter pagerAdapter;
    /**
     * Follow count from the Intent, shown on tab 0; it stays 0 when the extra is absent.
     */
    private int focusCount;
    /**
     * Fan count from the Intent, shown on tab 1; it stays 0 when the extra is absent.
     */
    private int funCount;

    private ActivityHandler handler;

    private String forumCount;
    private String postCount;
    private int digestCount;
    private TextView countView;
    private int unusedCount;
    private LayoutInflater inflater;
    private String userId;
    /**
     * Page selected once the pager is bound; "key_index" 1 opens the fan tab, and the default 0
     * opens the follow tab.
     */
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_page);
        LogUtil.error("yi","------myPage--->OnCreate");

        Intent it = getIntent();
        // With no Intent, userId stays null and both counts keep their zero defaults, so the
        // adapter is built for a null uid.
        if (it != null) {
            startIndex = it.getIntExtra("key_index",0);
            userId = it.getStringExtra(AppConstants.PrefKeys.KEY_UID);
            focusCount = it.getIntExtra(AppConstants.PrefKeys.KEY_FOCUS_COUNT, 0);
            funCount = it.getIntExtra(AppConstants.PrefKeys.KEY_FANS_COUNT, 0);
        }

        pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager(), userId);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Cached counts come from preferences with defaults "0", "0" and 0 when the keys are
        // absent.
        forumCount = PreferenceHelper.getInstance().getString2("key_forum_count", "0");
        postCount = PreferenceHelper.getInstance().getString2("key_post_count", "0");
        digestCount = PreferenceHelper.getInstance().getInt2("key_digest_count", 0);

        initHeaderLayout("", getString(R.string.his_page), "");

        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        pagerAdapter.setUid(userId);

        // SmartTabLayout builds its tab views when setViewPager runs, so this provider has to be
        // installed before the call below.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LinearLayout tabView = (LinearLayout) inflater.inflate(R.layout.activity_my_page_tab, container, false);
                final TextView countView = (TextView) tabView.findViewById(R.id.tab_number);
                final TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);

                // Position 0 shows focusCount (for example 12 becomes "12") and position 1 shows
                // funCount. Any other position throws, so the adapter must report no more than two
                // pages.
                switch (position) {
                    case 0:
                        countView.setText(String.valueOf(focusCount));
                        titleView.setText(R.string.focus);
                        break;
                    case 1:
                        countView.setText(String.valueOf(funCount));
                        titleView.setText(R.string.fun);
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return tabView;
            }
        });

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        // The page is selected after the tab strip is bound, so the indicator follows the starting
        // page.
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public void onResume() {
        // Starts page tracking under "PersonalPage"; onPause ends the same name, so the two calls
        // stay paired.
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
     * Writes size into the number view of the tab at index 1, for example 7 becomes "7". A missing
     * number view is skipped rather than dereferenced.
     */
    private void setAttentionSize(int size) {
        final View view = tabLayout.getTabAt(1);
        TextView textView = (TextView) view.findViewById(R.id.tab_number);
        LogUtil.error("yi","setAttentionSize >> size : "+size +" ; "+ "textView : "+textView);
        if (textView != null) {
            textView.setText(String.valueOf(size));
        }
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * destroyed activity alive. Messages that arrive after collection are dropped.
     */
    private static final class ActivityHandler extends Handler{
        private final WeakReference<OtherHomeListActivity> activityRef;

        public ActivityHandler(OtherHomeListActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final OtherHomeListActivity activity = activityRef.get();
            if(activity == null) return;

            Bundle data = msg.getData();
            // For what 415, the "attention_num" int (0 if the key is absent) goes into tab 1. For
            // 183 the activity closes, and any other code is ignored.
            switch (msg.what){
                case 415:
                    activity.setAttentionSize(data.getInt("attention_num"));
                    break;
                case 183:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

}
