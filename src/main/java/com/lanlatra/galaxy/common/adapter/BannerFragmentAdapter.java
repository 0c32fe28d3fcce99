/*
 * Supplies the pages of a looping banner pager: each page is a BannerImageFragment showing one
 * HeaderFocusImg, and tapping it opens a screen chosen by the item's header type and sends
 * analytics events keyed by the item's index. The adapter keeps the caller's list rather than a
 * copy, so getItems and prependItems work on that same list.
 */
package com.lanlatra.galaxy.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.bean.HeaderFocusImg;
import com.lanlatra.galaxy.common.AppConstants.PrefKeys;
import com.lanlatra.galaxy.common.fragment.BannerImageFragment;
import com.lanlatra.galaxy.common.view.LoopViewPager;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.home.activity.MyBudgetActivity;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BannerFragmentAdapter extends FragmentPagerAdapter {

    private static final int imageWidth  = 640;
    private static final int imageHeight = 300;

    private int              scrollState;
    private int              lastPosition;

    List<HeaderFocusImg> items;
    Activity	         activity;

    public BannerFragmentAdapter(Activity act, FragmentManager fm, List<HeaderFocusImg> items) {
        super(fm);
        this.items = items;
        activity = act;
    }

    public List<HeaderFocusImg> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The pager position can run past the list so that it loops; LoopViewPager.toRealPosition
        // maps it back to an index into items, and the click listener below captures both this
        // index and the item.
        final int p = LoopViewPager.toRealPosition(position, getCount());
        final HeaderFocusImg item = items.get(p);

        BannerImageFragment.OnBannerClickListener al = new BannerImageFragment.OnBannerClickListener() {

            @Override
            public void onBannerClick(View view) {
                Intent intent = null;
                int type = item.getHeaderType();
                LogUtil.error("yi", "Banner onClick" + item+ "");
                // The header type picks the target screen. Types 0 to 2 pass the header title as
                // the id extra, and type 3 needs no extra. Any other type leaves intent null, so
                // no screen is started.
                switch (type) {
                    case 0:
                        intent = new Intent(activity, FeedDetailActivity.class);
                        intent.putExtra("feed_id", item.getHeaderTitle());
                        MobclickAgent.onEvent(activity, "JiaoDianTu_1");
                        break;

                    case 1:
                        intent = new Intent(activity, SchoolDetailActivity.class);
                        intent.putExtra("news_id", item.getHeaderTitle());
                        break;
                    case 2:
                        intent = new Intent(activity, PicSpecialDetailActivity.class);
                        intent.putExtra("special_id", item.getHeaderTitle());
                        break;
                    case 3:
                        intent = new Intent(activity, MyBudgetActivity.class);
                        break;
                    case 4:
                        intent = new Intent(activity, WebActivity.class);
                        LogUtil.error("yi", "constance-----> " + p + "" );
                        // Only a web banner at index 1 carries the extra event id.
                        if (p == 1) {
                            intent.putExtra(PrefKeys.EXTRA_EVENT_ID, "JiaoDianTu2_677");
                        }
                        // Web banners pass the header content as the URL, the header URL as the
                        // image and the header link as the title.
                        intent.putExtra("key_web_url", item.getHeaderContent());
                        intent.putExtra("key_web_img", item.getHeaderUrl());
                        intent.putExtra("key_web_title", item.getHeaderLink());
                        break;
                }
                // Index events fire for indexes 0 to 4 even when no screen opens; higher indexes
                // send none.
                switch (p) {
                    case 0:
                        MobclickAgent.onEvent(activity, "JiaoDianTu_1");
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "JiaoDianTu_2");
                        break;
                    case 2:
                        MobclickAgent.onEvent(activity, "JiaoDianTu_3");
                        break;
                    case 3:
                        MobclickAgent.onEvent(activity, "JiaoDianTu_4");
                        break;
                    case 4:
                        MobclickAgent.onEvent(activity, "JiaoDianTu_5");
                        break;
                }
                if (intent != null) {
                    intent.putExtra("back_title",
                            activity.getResources().getString(R.string.main_tab_home));

                    activity.startActivity(intent);
                }
            }
        };

        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet, so a new fragment and listener are built only in that case.
        BannerImageFragment i = BannerImageFragment.newInstance();
        i.setOnBannerClickListener(al);
        i.setImageUrl(item.getHeaderUrl());
        return i;
    }

    /**
     * Replaces the first list.size() items while keeping the total size fixed: each pass drops the
     * last item and then inserts the next new one at index i. For example, items [a,b,c] and list
     * [x,y] become [x,y,a]. If items holds fewer entries than list, remove or add throws
     * IndexOutOfBoundsException.
     */
    public void prependItems(List<HeaderFocusImg> list) {

        for (int i = 0; i < list.size(); i++) {
            items.remove(items.size() - 1);
            items.add(i, list.get(i));
        }
        notifyDataSetChanged();
    }
}
