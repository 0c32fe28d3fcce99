/*
 * Supplies three city tab fragments, keeping one instance per position so repeated getItem calls
 * return the same fragment. Each call builds a fresh bundle from the current city id, turned into
 * a string, and the city name, and sets it as that fragment's arguments. setCityId and setCityName
 * must run before a page is requested to reach that page's arguments.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discuz.block.DiscuzBlockFragment;
import com.lanlatra.galaxy.discuz.block.EssenceFeedFragment;
import com.lanlatra.galaxy.discuz.block.NewestFeedFragment;

public class CityPagerAdapter extends FragmentPagerAdapter
{
    private String cityName = "";
    /**
     * Sent as the string "-1" until setCityId is called.
     */
    private int cityId = -1;

    /**
     * One cached fragment per position, each created lazily the first time its position is
     * requested.
     */
    private Fragment essenceFragment;
    private Fragment latestFragment;
    private Fragment blockFragment;

    public CityPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        Bundle bundle = new Bundle();
        bundle.putString("cityId", String.valueOf(cityId));
        bundle.putString("cityName", cityName);

        Fragment fragment = null;
        if (position == 0)
        {
            if (essenceFragment == null)
            {
                essenceFragment = new EssenceFeedFragment();
            }
            fragment = essenceFragment;
            // Replaces the arguments on every call, including when the cached fragment is reused.
            essenceFragment.setArguments(bundle);
        } else if (position == 1)
        {
            if (latestFragment == null)
            {
                latestFragment = new NewestFeedFragment();
            }
            fragment = latestFragment;
            latestFragment.setArguments(bundle);
        } else if (position == 2)
        {
            if (blockFragment == null)
            {
                blockFragment = new DiscuzBlockFragment();
            }
            fragment = blockFragment;
            blockFragment.setArguments(bundle);
        }

        // Stays null for any position other than 0 to 2.
        return fragment;
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return position == 0 ? GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_essence)
                : position == 1 ? GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_latest)
                : position == 2 ? "版块"
                : GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_attention);
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public void setCityId(int cityId)
    {
        this.cityId = cityId;
    }
}
