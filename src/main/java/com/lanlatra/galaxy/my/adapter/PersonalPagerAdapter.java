package com.lanlatra.galaxy.my.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.my.fragment.AttentionFragment;
import com.lanlatra.galaxy.my.fragment.MyPostFragment;

/**
 * The three tabs of the personal page: 0 posts, 1 follows, 2 fans. The follow and fan lists are
 * the current user's, so their uid is read from the preferences (showHeader true).
 */
public class PersonalPagerAdapter extends FragmentPagerAdapter {

    public PersonalPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MyPostFragment();
        }
        return AttentionFragment.newInstance(null, true);
    }
}
