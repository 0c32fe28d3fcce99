/*
 * Supplies the message center's pages: index 0 is a GrouponPosterFragment titled 新的评论, 1 is a
 * MessageListFragment titled 新的赞, and any other index is a PosterListFragment titled 系统通知.
 */
package com.lanlatra.galaxy.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.message.fragment.GrouponPosterFragment;
import com.lanlatra.galaxy.message.fragment.MessageListFragment;
import com.lanlatra.galaxy.message.fragment.PosterListFragment;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        // Because getCount is 3, the last branch serves only index 2. A new fragment is built on
        // each call.
        return index == 0 ? new GrouponPosterFragment() : index == 1 ? new MessageListFragment() : new PosterListFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return index == 0 ? "新的评论" : index == 1 ? "新的赞" : "系统通知";
    }

}
