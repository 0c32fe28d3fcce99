/*
 * Base-list adapter for a two-column grid of forum boards, each showing an icon, a name and a post
 * count read from an Address record. getView fills each cell and hides the bottom divider on the
 * last row. When the adapter is built with a grid view, each new cell also registers a layout
 * listener that evens out the heights of the two cells in a row. The listener relies on tags that
 * getView sets on each bind: the position on the name view and the cell view on the count view.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.lib.api.model.DataBundle.Address;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Grid 适配器
 */
public class BlockGridAdapter extends BaseListAdapter
{

    private ArrayList<Address> blocks;
    private Context context;
    /**
     * Set only by the two-argument constructor; without it the height matching in adjustDividers
     * does nothing.
     */
    private MyGridView gridView;

    public BlockGridAdapter(MyGridView gridView, Context context)
    {
        this.context = context;
        this.gridView = gridView;
    }

    public BlockGridAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(ArrayList<Address> blocks)
    {
        this.blocks = blocks;
    }

    @Override
    public int getCount()
    {
        return blocks != null ? blocks.size() : 0;
    }

    public Address getBlock(int position)
    {
        return blocks != null ? blocks.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return getBlock(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BlockViewHolder holder = null;
        if (convertView == null)
        {
            holder = new BlockViewHolder();
            // The layout listener is attached once per new cell. Reused cells keep the listener
            // they were created with, and it reads fresh tags each time.
            convertView = View.inflate(context, R.layout.discuz_decoration_block_item, null);
            holder.icon = (SimpleDraweeView)convertView.findViewById(R.id.discuz_block_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.discuz_block_name);
            holder.hotView = (TextView)convertView.findViewById(R.id.discuz_block_hot);
            holder.leftDivider = (TextView)convertView.findViewById(R.id.block_left_divider);
            holder.bottomDivider = (TextView)convertView.findViewById(R.id.block_bottom_divider);
            convertView.setTag(holder);
            holder.adjustDividers();
        }
        else
        {
            holder = (BlockViewHolder)convertView.getTag();
        }

        Address block = getBlock(position);
        if (block != null)
        {
            // The Address city field holds the icon URL. An empty one clears the image so a
            // recycled cell does not show the old icon.
            if (!TextUtils.isEmpty(block.city))
            {
                holder.icon.setImageURI(Uri.parse(block.city));
            }
            else
            {
                holder.icon.setImageURI((Uri)null);
            }

            holder.nameView.setText(block.room);
            holder.hotView.setText("总贴：" + block.building);

            // These tags feed the layout listener in adjustDividers.
            holder.nameView.setTag(position);
            holder.hotView.setTag(convertView);
        }

        // Even positions form the left column and hide the divider when they are among the last
        // two positions. Odd positions hide it only when they are the last item. With 5 items,
        // position 4 hides it and positions 2 and 3 keep it; with 6 items, positions 4 and 5 hide
        // it.
        if (position % 2 == 0)
        {
            if(position >= getCount() - 2){
                holder.bottomDivider.setVisibility(View.GONE);
            }else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(position > getCount() - 2){
                holder.bottomDivider.setVisibility(View.GONE);
            }else{
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class BlockViewHolder
    {
        public SimpleDraweeView icon;
        public TextView nameView;
        public TextView hotView;
        public TextView leftDivider;
        public TextView bottomDivider;

        // 奇数位置的条目与同一行左侧条目高度对齐，取两者中较矮的高度
        public void adjustDividers()
        {
            nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){


                    @Override
                    public void onGlobalLayout()
                    {

                            // Fires on every layout pass of this cell. Only right-column cells
                            // act, by comparing themselves with the cell one position earlier.
                            int pos = (Integer)nameView.getTag();

                            if (pos > 0 && pos % 2 == 1)
                            {
                                View convertView = (View)hotView.getTag();
                                int height = convertView.getHeight();

                                View another = gridView != null ? gridView.getChildAt(pos - 1) : null;
                                if (another != null)
                                {
                                    int anotherHeight = another.getHeight();
                                    // The taller of the pair is shrunk to the shorter one's
                                    // height, so 300px next to 260px leaves both at 260px. Equal
                                    // heights change nothing, which lets repeated layout passes
                                    // settle.
                                    if (height > anotherHeight)
                                    {
                                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, anotherHeight));
                                    }
                                    else if(height < anotherHeight)
                                    {

                                        another.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
                                    }

                                }
                            }


                    }
                });
        }

    }
}
