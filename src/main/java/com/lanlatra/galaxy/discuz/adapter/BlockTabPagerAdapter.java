/*
 * Supplies three tab fragments for a block screen, building a new fragment on every getItem call.
 * Each fragment gets arguments holding the block id and type from the setters, so both setters
 * must run before the pager asks for pages. Titles come from string resources through the
 * application instance.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discuz.block.BlockAllFragment;
import com.lanlatra.galaxy.discuz.block.EssenceBlockFragment;
import com.lanlatra.galaxy.discuz.block.LatestBlockFragment;

public class BlockTabPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Sent as "" until setBlockId is called.
     */
    private String blockId = "";
    /**
     * Sent as -1 until setBlockType is called.
     */
    private int blockType = -1;

    public BlockTabPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("block_id", blockId);
        bundle.putInt("block_type", blockType);
        // Positions 0 and 1 also carry block_content_type 0 and 1. The bundle for position 2 has
        // no content type.
        if (position == 0)
        {
            fragment = new BlockAllFragment();
            bundle.putInt("block_content_type", 0);
        } else if (position == 1)
        {
            bundle.putInt("block_content_type", 1);
            fragment = new LatestBlockFragment();
        } else if (position == 2)
        {
            fragment = new EssenceBlockFragment();
        }

        fragment.setArguments(bundle);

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
        // Positions 0 to 2 map to the all, latest and essence titles. Any other position falls
        // through to the attention title.
        return position == 0 ? GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_all)
                : position == 1 ? GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_latest)
                : position == 2 ? GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_essence)
                : GalaxyAppliaction.getInstance().getResources().getString(R.string.tab_attention);
    }

    public void setBlockId(String blockId)
    {
        this.blockId = blockId;
    }

    public void setBlockType(int blockType)
    {
        this.blockType = blockType;
    }
}
