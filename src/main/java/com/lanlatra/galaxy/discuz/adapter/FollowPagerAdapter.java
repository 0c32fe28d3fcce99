/*
 * Supplies a two-page pager of user lists for one user id. Page 0 builds a UserListFragment of
 * type "followers" and page 1 one of type "fans", both from the stored uid.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.discuz.block.UserListFragment;
import com.lanlatra.lib.log.LogUtil;

public class FollowPagerAdapter extends FragmentPagerAdapter {

    private String uid;

    /**
     * This only affects pages whose fragment is built after the call, because FragmentPagerAdapter
     * calls getItem only for pages the FragmentManager does not already hold.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public FollowPagerAdapter(FragmentManager fm, String uid) {
        super(fm);
        this.uid = uid;
        LogUtil.error("yi", "cons----->uid" + uid);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return UserListFragment.newInstance("followers", uid);
        } else if (position == 1) {
            return UserListFragment.newInstance("fans", uid);
        }

        return null;
    }
}
