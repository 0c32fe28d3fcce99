/*
 * Backs a ViewPager with one SchoolFragment per ProcessBean in the given list. Each bean's
 * processId becomes the fragment's argument and its processName becomes the page title. The list
 * is kept by reference, so its size and order decide the pages, and PageTabAdapter reads the
 * titles and count from here.
 */
package com.lanlatra.galaxy.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.lanlatra.galaxy.home.budget.SchoolFragment;
import com.lanlatra.lib.log.LogUtil;

import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
    private List<ProcessBean> channels;

    public ChannelPagerAdapter(FragmentManager fm, List<ProcessBean> channels)
    {
        super(fm);
        this.channels = channels;
        // Logs each channel's name, id and status. A null list throws here.
        for(int i=0;i<channels.size();i++)
        {
            LogUtil.error("yi","preceed---->name"+channels.get(i).processName+"preceed---->id"+channels.get(i).processId+"jjkk--->"+channels.get(i).status);
        }
    }

    public ProcessBean getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        SchoolFragment schoolFragment=new SchoolFragment();
        // FragmentPagerAdapter calls getItem only when no fragment for the page exists yet in the
        // manager, so each page's processId is fixed when the fragment is first created.
        return SchoolFragment.newInstance(channels.get(position).processId);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).processName;
    }
}
