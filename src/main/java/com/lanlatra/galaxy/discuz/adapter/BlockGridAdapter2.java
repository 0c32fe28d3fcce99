/*
 * Fills a two-column MyGridView with cells built from a list of Address items, reusing inflated
 * cells through a holder kept as each view's tag. Each new cell registers a global layout listener
 * that, at an odd position, compares the cell's height with the grid child at index position - 1
 * and stretches the shorter of the two. getView passes data to that listener through tags: the
 * name view carries the position and the hot view carries the cell itself. Divider visibility
 * comes from position parity and the item count.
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

public class BlockGridAdapter2 extends BaseListAdapter
{
    /**
     * Items to show. While null, the grid has zero cells and getItemAt returns null.
     */
    private ArrayList<Address> icon;
    private Context context;
    /**
     * Grid whose children alignRowHeights reads by child index to find a cell's row partner.
     */
    private MyGridView gridView;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so it yields null while no list is set.
        return getItemAt(position);
    }

    public BlockGridAdapter2(MyGridView gridView, Context context)
    {
        this.context = context;
        this.gridView = gridView;
    }

    public void setItems(ArrayList<Address> items)
    {
        // Stores the caller's list itself, and makes no notify call of its own.
        this.icon = items;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero cells rather than failing.
        if (icon != null)
        {
            return this.icon.size();
        }
        return 0;
    }

    public Address getItemAt(int position)
    {
        if (icon != null)
        {
            // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
            return icon.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the position itself, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridItemViewHolder holder;
        // Only a freshly inflated cell gets a holder and a layout listener. A recycled cell keeps
        // both, so each inflated view carries exactly one listener for its whole life.
        if (convertView == null)
        {
            holder = new GridItemViewHolder();
            convertView = View.inflate(context, R.layout.discuz_block_item, null);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.discuz_block_icon);
            holder.name = (TextView) convertView.findViewById(R.id.discuz_block_name);
            holder.hot = (TextView) convertView.findViewById(R.id.discuz_block_hot);
            holder.leftDivider = (TextView) convertView.findViewById(R.id.block_left_divider);
            holder.bottomDivider = (TextView) convertView.findViewById(R.id.block_bottom_divider);

            convertView.setTag(holder);

            // Registered once here. The listener reads the tags at each layout, so the tags set
            // further down in getView must be current for the bound position.
            holder.alignRowHeights();
        } else
        {
            holder = (GridItemViewHolder) convertView.getTag();
        }
        // Drops a height that alignRowHeights fixed for the row this cell showed before.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Address item = getItemAt(position);
        if (item != null)
        {
            // A null or empty image string clears the image, so a recycled cell does not keep the
            // previous picture.
            if (!TextUtils.isEmpty(item.city))
            {
                holder.icon.setImageURI(Uri.parse(item.city));
            }
            else
            {
                holder.icon.setImageURI((Uri)null);
            }
            holder.name.setText(item.room);
            // The layout listener reads this tag back as the cell's position.
            holder.name.setTag(position);

            holder.hot.setText("总贴：" + item.building);
            // The cell itself, so the listener can measure it and give it new layout params.
            holder.hot.setTag(convertView);
        }

        // Even positions are the left column. For example, with 6 items the left cells are 0, 2
        // and 4.
        if (position % 2 == 0)
        {// 左视图，左边无分割线
            holder.leftDivider.setVisibility(View.GONE);
            // With 6 items, count - 2 = 4, so positions 0 and 2 show a bottom divider and 4, on
            // the last row, does not.
            if (position < getCount() -2)
            {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else
            {// 最后一行，没有底部分割线
                holder.bottomDivider.setVisibility(View.GONE);
            }

        } else
        {// 右视图，左边有分割线
            holder.leftDivider.setVisibility(View.VISIBLE);
            // With 6 items, position 5 > 4 hides the bottom divider and position 3 keeps it. With
            // 5 items, position 3 is not > 3, so it keeps it.
            if (position > getCount() - 2)
            {// 最后一行，没有底部分割线
                holder.bottomDivider.setVisibility(View.GONE);
            } else
            {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches the cell's child views so a recycled cell skips findViewById.
     */
    private class GridItemViewHolder
    {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView hot;
        public TextView leftDivider;
        public TextView bottomDivider;

        // Gives both items of a row the larger of their two heights once laid out.
        public void alignRowHeights()
        {
            name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Unboxes the position tag set in getView for the row this cell now shows.
                    int position = (Integer) name.getTag();
                    if (position > 0)
                    {// Right side only
                        // Only odd positions act, so each pair of cells is compared once, from its
                        // second cell.
                        if (position % 2 == 1)
                        {
                            View leftTv = (View) hot.getTag();
                            int leftHeight = leftTv.getHeight();

                            // Looks up the partner by child index position - 1 in the grid. A null
                            // child means nothing is resized.
                            View rightTv = gridView.getChildAt(position - 1);
                            if (rightTv != null)
                            {
                                int rightHeight = rightTv.getHeight();
                                // The shorter cell is stretched to the taller one's height, e.g. 120
                                // and 100 px both end at 120. Equal heights change nothing, so the
                                // layout pass that the new params trigger makes no further change.
                                if (leftHeight > rightHeight)
                                {
                                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, leftHeight);
                                    rightTv.setLayoutParams(lp);
                                } else if (leftHeight < rightHeight)
                                {
                                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rightHeight);
                                    leftTv.setLayoutParams(lp);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
