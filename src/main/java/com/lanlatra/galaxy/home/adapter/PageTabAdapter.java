/*
 * Builds the RecyclerTabLayout's tabs from the ChannelPagerAdapter on the given ViewPager. Each
 * tab shows its page's title, the current page's tab is marked selected, and tapping a tab moves
 * the pager to that page. The pager must already hold a ChannelPagerAdapter when this adapter is
 * constructed, because the constructor casts it and keeps it.
 */
package com.lanlatra.galaxy.home.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.home.view.RecyclerTabLayout;

public class PageTabAdapter extends RecyclerTabLayout.TabAdapter
{

    private ChannelPagerAdapter pagerAdapter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public PageTabAdapter(ViewPager viewPager)
    {
        super(viewPager);
        // The cast throws ClassCastException for any other adapter type.
        pagerAdapter = (ChannelPagerAdapter) this.viewPager.getAdapter();

    }


    public TabViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_school_recycle_layout, parent, false);
        return new TabViewHolder(view);
    }

    public void bindTab(TabViewHolder holder, int position)
    {
        holder.titleView.setText(pagerAdapter.getPageTitle(position));
        // The selected state marks the tab of the layout's current position.
        if(position==getCurrentPosition()) holder.titleView.setSelected(true);
        else holder.titleView.setSelected(false);
    }


    @Override
    public int getItemCount()
    {
        // One tab per pager page.
        return pagerAdapter.getCount();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;

        public TabViewHolder(View parent)
        {
            super(parent);
            titleView = (TextView) parent.findViewById(R.id.custom_text_picture);
            parent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition is read when the click happens, so it follows the
                    // holder's current position after rebinding.
                    getViewPager().setCurrentItem(getAdapterPosition());
                }
            });
        }
    }
}
