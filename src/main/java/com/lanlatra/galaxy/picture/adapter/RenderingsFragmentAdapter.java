/*
 * Supplies the two tabs of a fragment pager. Tab 0 is a SpecialTopicFragment. Tab 1 is a
 * RenderingsMitoFragment2 whose "show_fliter" argument is true only when the adapter was created
 * with from equal to "home". getPageTitle gives the matching tab labels.
 */
package com.lanlatra.galaxy.picture.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.picture.rendering.RenderingsMitoFragment2;
import com.lanlatra.galaxy.picture.rendering.SpecialTopicFragment;
import com.lanlatra.lib.log.LogUtil;

public class RenderingsFragmentAdapter extends FragmentPagerAdapter {

    private String from;

    public RenderingsFragmentAdapter(FragmentManager fragmentManager, String from) {
        super(fragmentManager);

        this.from = from;
    }

    @Override
    public Fragment getItem(int i) {
        BaseMessageFragment fragment = null;
        // getCount is 2, so the else branch serves only index 1.
        if (i == 0) {
            fragment = new SpecialTopicFragment();
        } else {
            LogUtil.error("yi", "RenderingsFragmentAdapter >> from : " + from);
            // TextUtils.equals returns false for a null from, so filters are then hidden.
            boolean showFilters = TextUtils.equals(from, "home");

            RenderingsMitoFragment2 fm = new RenderingsMitoFragment2();
            Bundle args = new Bundle();
            // The key is spelled "show_fliter", and the fragment must read it with the same
            // spelling.
            args.putBoolean("show_fliter", showFilters);
            fm.setArguments(args);
            fragment = fm;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if (position == 0) {
            title = "专题";
        } else {
            title = "美图";
        }

        return title;
    }
}
