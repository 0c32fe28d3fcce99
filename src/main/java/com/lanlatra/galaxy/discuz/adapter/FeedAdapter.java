/*
 * A RecyclerView adapter that binds HouseInfo items into feed cards. Each bind resets the
 * description and hides the optional views first. It then fills the avatar, the text (highlighted
 * when a keyword is set), the first picture resized to the screen width, the source link, up to
 * three topic tags and the like state, and sets click handlers that open other activities with
 * item fields as extras. Like clicks go through the adapter's own onClick, which passes the like
 * view's "subtitle,position" tag to FeedItemListener. updateLikeState is the way back in: it flips
 * the liked flag, stores a new count and redraws the row.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.view.TextViewFixTouchConsume;
import com.lanlatra.galaxy.common.view.likeanimation.LikeButtonView;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.forum.ItemDetail.HouseInfo;
import com.lanlatra.lib.api.forum.Options.Option;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> implements View.OnClickListener
{
    /**
     * Held by reference. While null, getItemCount reports zero.
     */
    private ArrayList<HouseInfo> items;
    private Context context;
    private FeedItemListener listener;
    /**
     * While null or empty, descriptions are shown without highlighting.
     */
    private String keyword = null;

    public FeedAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(ArrayList<HouseInfo> items)
    {
        this.items = items;
    }

    public void appendItems(ArrayList<HouseInfo> items)
    {
        // Adds into the list given to setItems, so setItems must run first with a mutable list. No
        // notify call is made here.
        this.items.addAll(items);
    }

    public void setItemListener(FeedItemListener listener)
    {
        this.listener = listener;
    }

    /**
     * One shared handler for every like button, attached in the holder constructor. The tag it
     * passes on is the string set in onBindViewHolder, for example "1024,3".
     */
    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            listener.onItemClick(v, (String) v.getTag());
        }
    }

    /**
     * Toggles liked between 0 and 1 (1 - 0 = 1, 1 - 1 = 0) and replaces unit. This happens only
     * when the item at position still carries feedId, so a shifted list is left alone. The row is
     * redrawn either way.
     */
    public void updateLikeState(int position, String feedId, String digest)
    {
        // Throws for a position outside the list, as ArrayList.get does.
        HouseInfo item = items.get(position);
        if (item != null && item.subtitle.equals(feedId))
        {
            item.liked = 1 - item.liked;
            item.unit = digest;
        }
        notifyItemChanged(position);
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.app_discuz_comm_feed_adapter_layout, viewGroup, false);

        return new FeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position)
    {
        final HouseInfo item = items.get(position);
        if (item != null)
        {
            // Set on every bind so a recycled row starts at two lines with an ending ellipsis and
            // with the top marker hidden.
            holder.itemDescription.setMaxLines(2);
            holder.itemDescription.setEllipsize(TextUtils.TruncateAt.END);
            holder.setTop.setVisibility(View.GONE);

            holder.userImage.setImageURI(Uri.parse(item.updateTime));
            // The handler captures this row's final item, so a click opens OtherHomeActivity with
            // that item's createTime as other_user_id.
            holder.userImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, OtherHomeActivity.class);
                    intent.putExtra("other_user_id", item.createTime);
                    context.startActivity(intent);
                }
            });
            holder.userName.setText(item.ownerPhone);

            // The topic line shows decorationInfo's toString while it is non-null. Otherwise the
            // line is hidden.
            if (item.decorationInfo != null)
            {
                holder.topicName.setVisibility(View.VISIBLE);
                holder.topicName.setText(item.decorationInfo.toString());
            } else
            {
                holder.topicName.setVisibility(View.GONE);
            }

            // With a null or empty keyword the status text is shown plainly. Otherwise
            // StringUtils.highlightKeyword produces the text.
            if (TextUtils.isEmpty(keyword))
            {
                holder.itemDescription.setText(item.status);
            } else
            {
                holder.itemDescription.setText(StringUtils.highlightKeyword(item.status,
                        keyword));
            }
            LogUtil.error("yi", "onBindViewHolder " +
                    (item.tags != null ? (item.tags.isEmpty() ? "图片列表为空" : item.tags.get(0)) : "无图"));

            if (item.tags != null && item.tags.size() > 0)
            {
                LogUtil.error("yi", "item.attachments.get(0) : " +
                        item.tags.get(0) + " ; item.author : " + item.ownerPhone +
                        " ; position ; " + position);

                // The picture is decoded at the screen width in pixels and at 211 dp converted to
                // pixels, which caps the bitmap size for the list.
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                ResizeOptions resizeOptions = new ResizeOptions(screenWidth,
                        StringUtils.dipToPx(context, 211.0F));

                // Only the first entry of tags is loaded.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.tags.get(0)))
                        .setResizeOptions(resizeOptions)
                        .build();

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
                holder.itemIcon.setController(controller);
                holder.itemIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.itemIcon.setVisibility(View.GONE);
            }

            // A visibility of "0" makes the source line unclickable and colours it one way. Any
            // other value, null included, makes it clickable, colours it differently and opens
            // DiscuzBlockActivity with owner as block_id and block type 0.
            if ("0".equals(item.visibility))
            {
                holder.comeFrom.setClickable(false);
                holder.comeFrom.setTextColor(Color.parseColor("#a0a0a0"));
            } else
            {
                holder.comeFrom.setClickable(true);
                holder.comeFrom.setTextColor(Color.parseColor("#2d61af"));

                holder.comeFrom.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, DiscuzBlockActivity.class);
                        intent.putExtra("block_id", item.owner);
                        intent.putExtra("block_type", 0);
                        context.startActivity(intent);
                    }
                });
            }

            // The source text is set whichever branch ran.
            holder.comeFrom.setText("精选自" + item.address + " >");
            // All topic views and their container are hidden first, so a recycled row does not
            // keep the previous item's tags.
            holder.tag1.setVisibility(View.GONE);
            holder.tag2.setVisibility(View.GONE);
            holder.tag3.setVisibility(View.GONE);
            holder.tag1.setVisibility(View.GONE);
            holder.topics.setVisibility(View.GONE);
            List<Option> topicList = item.pictures;
            if (topicList != null && !topicList.isEmpty())
            {
                holder.topics.setVisibility(View.VISIBLE);
                // Cases fall through; the first topic always ends up in tag1.
                switch (topicList.size())
                {
                    // The cases fall through from the list size downward. For 4 or more topics the
                    // fourth is first written to tag1 and then overwritten by the first topic at
                    // case 1, so at most three tags show. For example, with 5 topics tag3 gets the
                    // third topic, tag2 the second and tag1 the first.
                    default:
                    case 4:
                        Option tag4 = topicList.get(3);
                        holder.tag1.setTag(tag4);
                        holder.tag1.setText(tag4.title);
                        holder.tag1.setVisibility(View.VISIBLE);
                        holder.tag1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        });

                    case 3:
                        Option tag3 = topicList.get(2);
                        holder.tag3.setTag(tag3);
                        holder.tag3.setText(tag3.title);
                        holder.tag3.setVisibility(View.VISIBLE);
                        holder.tag3.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        });

                    case 2:
                        Option tag2 = topicList.get(1);
                        holder.tag2.setTag(tag2);
                        holder.tag2.setText(tag2.title);
                        holder.tag2.setVisibility(View.VISIBLE);
                        holder.tag2.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        });

                    case 1:
                        Option tag1 = topicList.get(0);
                        holder.tag1.setTag(tag1);
                        holder.tag1.setText(tag1.title);
                        holder.tag1.setVisibility(View.VISIBLE);
                        holder.tag1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        });

                    // Never reached in practice, because the list was checked to be non-empty
                    // above.
                    case 0:
                        break;
                }
            }

            // The date line shows the city field.
            holder.itemDate.setText(item.city);

            // Only liked 1 shows as liked. Any other value shows as not liked.
            holder.collectCount.setIsZan(item.liked == 1);
            LogUtil.error("yi", "subject " + item.status + ", setIsZan " + item.liked);
            holder.collectCount.setText(item.unit);
            // onClick passes this tag to the listener. For example, subtitle "1024" at position 3
            // gives "1024,3".
            holder.collectCount.setTag(item.subtitle + "," + position);

            holder.commentCount.setText(item.area);
            // Opens FeedDetailActivity with action "commend". The share button below sends the
            // same extras with action "share".
            holder.commentCount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, FeedDetailActivity.class);
                    intent.putExtra("feed_id", item.subtitle);
                    LogUtil.error("yi", "from_name--->" + item.address);

                    // The picture extra is added only when tags is non-empty.
                    if (item.tags != null && item.tags.size() > 0)
                        intent.putExtra("key_feed_pic", item.tags.get(0));

                    intent.putExtra("key_feed_des", item.status);
                    intent.putExtra("key_from_name", item.address);
                    intent.putExtra("key_action_up", "commend");
                    intent.putExtra("pid", item.title);

                    context.startActivity(intent);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, FeedDetailActivity.class);
                    intent.putExtra("feed_id", item.subtitle);
                    LogUtil.error("yi", "from_name--->" + item.address);

                    if (item.tags != null && item.tags.size() > 0)
                        intent.putExtra("key_feed_pic", item.tags.get(0));

                    intent.putExtra("key_feed_des", item.status);
                    intent.putExtra("key_from_name", item.address);
                    intent.putExtra("key_action_up", "share");
                    intent.putExtra("pid", item.title);

                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public long getItemId(int position)
    {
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

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    class FeedViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView setTop;
        public SimpleDraweeView userImage;
        public TextView userName, topicName;
        public TextViewFixTouchConsume itemDescription;
        public SimpleDraweeView itemIcon;
        public TextView comeFrom;
        public TextView itemDate;
        public LikeButtonView collectCount;
        public TextView commentCount;
        public ImageView shareButton;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public LinearLayout topics;

        public FeedViewHolder(View itemView)
        {
            super(itemView);
            setTop = (ImageView) itemView.findViewById(R.id.discuz_feed_set_top);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.discuz_feed_user_img);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            topicName = (TextView) itemView.findViewById(R.id.discuz_feed_topic_name);
            itemDescription = (TextViewFixTouchConsume) itemView.findViewById(R.id.discuz_feed_item_des);
            itemIcon = (SimpleDraweeView) itemView.findViewById(R.id.discuz_feed_item_icon);
            comeFrom = (TextView) itemView.findViewById(R.id.discuz_come_from);
            itemDate = (TextView) itemView.findViewById(R.id.discuz_feed_item_date);
            collectCount = (LikeButtonView) itemView.findViewById(R.id.discuz_feed_item_collect_count);
            // Attached once per holder. The handler relies on the tag set at each bind to know
            // which row was clicked.
            collectCount.setOnClickListener(FeedAdapter.this);
            commentCount = (TextView) itemView.findViewById(R.id.discuz_feed_item_comment_count);
            shareButton = (ImageView) itemView.findViewById(R.id.discuz_feed_item_share);
            tag1 = (TextView) itemView.findViewById(R.id.discuz_feed_topic_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.discuz_feed_topic_tag2);
            tag3 = (TextView) itemView.findViewById(R.id.discuz_feed_topic_tag3);
            topics = (LinearLayout) itemView.findViewById(R.id.discuz_feed_item_topics);
        }
    }

    /**
     * onItemClick receives the like view and its "subtitle,position" tag string.
     */
    public interface FeedItemListener
    {
        public void onItemClick(View view, String tid);
    }
}
