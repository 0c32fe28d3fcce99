/*
 * A RecyclerView adapter that binds HouseInfo items into post rows. Each row shows an animated
 * image, several text fields, a label shown only for some price values and a marker when tags are
 * present. Clicking the image sends the item's createTime, kept as a keyed tag on the view, to the
 * CommonPostListener. setItems must run before appendItems, which adds into the list already held.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.forum.ItemDetail.HouseInfo;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CommonPostAdapter extends RecyclerView.Adapter<CommonPostAdapter.CommonPostViewHolder>
{
    /**
     * Held by reference. While null, getItemCount reports zero.
     */
    private ArrayList<HouseInfo> items;
    private Context context;
    /**
     * Receives image clicks. It must be set before a click arrives, since onClick calls it with no
     * null check.
     */
    private CommonPostListener listener;

    public CommonPostAdapter(Context context)
    {
        this.context = context;
    }

    public void setItemListener(CommonPostListener listener)
    {
        this.listener = listener;
    }

    public void setItems(ArrayList<HouseInfo> items)
    {
        this.items = items;
    }

    public void appendItems(ArrayList<HouseInfo> items)
    {
        // Adds into the list given to setItems, so that list must be set and mutable. The caller's
        // list changes too, and no notify call is made here.
        this.items.addAll(items);
    }

    @Override
    public CommonPostViewHolder onCreateViewHolder(ViewGroup viewGroup, int
            i)
    {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.app_discuz_common_adapter_layout, viewGroup, false);

        return new CommonPostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommonPostViewHolder holder, int position)
    {
        LogUtil.error("yi", "onBindViewHolder " + position);
        // A null entry leaves the holder's views as they were last bound.
        HouseInfo item = items.get(position);
        if (item != null)
        {
            if (!TextUtils.isEmpty(item.updateTime))
            {
                // A new image controller is set only when the value is non-empty. Otherwise the
                // holder's controller is cleared.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(item.updateTime))
                        .setAutoPlayAnimations(true)
                        .build();
                holder.icon.setController(controller);
            } else
            {
                holder.icon.setController(null);
            }

            // Keyed by a view id so the value does not use the view's plain tag slot. The click
            // handler reads it back with the same key.
            holder.icon.setTag(R.id.discuz_block_icon, item.createTime);
            // A new listener is set on each bind. It reads the tag at click time, so it always
            // reports the row currently bound.
            holder.icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String userId = (String) v.getTag(R.id.discuz_block_icon);
                    listener.onItemTagClick(v, userId);
                }
            });

            holder.title.setText(item.status);
            holder.name.setText(item.ownerPhone);
            holder.time.setText(item.city);
            holder.looked.setText(item.district);
            holder.comments.setText(item.area);

            LogUtil.error("yi", "item.digest ---> " + item.price + ", item.dateline ---> " + item.city);
            if (!TextUtils.isEmpty(item.price))
            {
                // The choiceness label shows only for price "2" or "3". An empty price hides it.
                if ("2".equals(item.price) || "3".equals(item.price))
                {
                    holder.choiceness.setVisibility(View.VISIBLE);
                } else
                {
                    holder.choiceness.setVisibility(View.GONE);
                }
            } else
            {
                holder.choiceness.setVisibility(View.GONE);
            }

            // Any non-empty tags list shows the picture marker. A null or empty list hides it.
            if (item.tags != null && item.tags.size() > 0)
            {
                holder.hasPic.setVisibility(View.VISIBLE);
            } else
            {
                holder.hasPic.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    public HouseInfo getItemAt(int position)
    {
        // Unlike getItemCount, this has no null check, so it throws while no list is set.
        return items.get(position);
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets values.
     */
    class CommonPostViewHolder extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView icon;
        public TextView title;
        public TextView name;
        public TextView time;
        public TextView looked;
        public TextView comments;
        public TextView choiceness;
        public TextView hasPic;

        public CommonPostViewHolder(View itemView)
        {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.discuz_block_icon);
            title = (TextView) itemView.findViewById(R.id.discuz_common_title);
            name = (TextView) itemView.findViewById(R.id.discuz_common_name);
            time = (TextView) itemView.findViewById(R.id.discuz_common_time);
            looked = (TextView) itemView.findViewById(R.id.discuz_common_looked);
            comments = (TextView) itemView.findViewById(R.id.discuz_common_comments);
            choiceness = (TextView) itemView.findViewById(R.id.discuz_common_choiceness);
            hasPic = (TextView) itemView.findViewById(R.id.discuz_common_has_pic);
        }
    }

    /**
     * onItemTagClick receives the clicked image view and the createTime string stored on it.
     */
    public interface CommonPostListener
    {
        public void onItemTagClick(View tagView, String userId);

        public void onItemClick2(View view, String tid);
    }
}
