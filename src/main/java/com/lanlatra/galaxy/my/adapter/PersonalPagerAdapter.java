package com.lanlatra.galaxy.my.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.discuz.block.UserListFragment;
import com.lanlatra.galaxy.my.fragment.AttentionFragment;
import com.lanlatra.galaxy.my.fragment.MyPostFragment;

/**
 * The three tabs of the personal page: 0 posts, 1 follows, 2 fans. The follow list is the current
 * user's, so its uid is read from the preferences (showHeader true); the fans are the forum's list
 * of the signed-in user's fans.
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
        } else if (position == 2) {
            return UserListFragment.newInstance("fans");
        }
        return AttentionFragment.newInstance(null, true);
    }
}
