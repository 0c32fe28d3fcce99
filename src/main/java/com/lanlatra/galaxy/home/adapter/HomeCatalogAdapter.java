/*
 * Binds a list of search items to ListView rows, laying each row out by its sortOrder: 1 and 2 use
 * the non-feed header with a category label, title, first image and counters, and 3 uses the feed
 * header with avatar, author, description, follow button and a link to the source forum. Rows are
 * recycled through a ViewHolder kept in the row's tag, so every case sets the visibility of each
 * view it relies on. Avatar and forum-link taps go to this adapter's onClick, which reads the
 * SearchItem from the view's tag to open a screen. Follow taps are passed, with the row position,
 * to the AttentionListener given through setAttentionListener.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.forum.HouseSearchResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class HomeCatalogAdapter extends BaseAdapter implements
        View.OnClickListener {

    /**
     * Caches one row's child views so a recycled row skips findViewById; a single holder serves
     * all three layouts.
     */
    private class ViewHolder {
        public RelativeLayout feedTopLayout;        // feed模式
        public RelativeLayout noFeedTopLayout;      // 非feed模式
        public SimpleDraweeView image;              // 图
        public SimpleDraweeView userAvatar;         // 用户头像 -- feed
        public TextView styleText;                  // 板块名称
        public TextView titleText;                  // 主题标题
        public TextView timeText;                   // 主题时间
        public TextView lookText;                   // 看-- 浏览量
        public TextView commentText;                // 评论量
        public TextView likeText;                   // 赞量
        public TextView userNameText;               // 用户昵称                   -- feed
        public TextView feedFromText;               // 板块名称-- feed
        public TextView houseInfoText;              // 房屋信息                      -- feed
        public TextView attentionText;              // 关注/取消关注      -- feed
        public TextView descText;                   // 内容                -- feed
    }

    /**
     * Null until setItems is called, in which case getCount returns 0 and no rows are drawn.
     */
    private ArrayList<HouseSearchResult.SearchItem> items;
    /**
     * Receives follow and unfollow taps from feed rows (sortOrder 3).
     */
    private AttentionListener attentionListener;
    private Context context;


    @Override
    public Object getItem(int position) {
        return getFeedItem(position);
    }


    public HomeCatalogAdapter(
            Context context) {
        this.context = context;
    }

    public void setAttentionListener(
            AttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }


    /**
     * Stores the caller's list reference without calling notifyDataSetChanged, so the caller must
     * trigger the refresh.
     */
    public void setItems(ArrayList<HouseSearchResult.SearchItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null while no list is set; an index past the end throws from ArrayList.get.
     */
    public HouseSearchResult.SearchItem getFeedItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated with no parent and all its child views are looked up once and
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.fragment_home_catalog_item, null);
            viewHolder.noFeedTopLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_home_item_no_feed_top);
            viewHolder.feedTopLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_home_item_feed_top);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_image_zhuanti);
            viewHolder.userAvatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_home_item_user_img);
            viewHolder.styleText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_style);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_art_title);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_time);
            viewHolder.lookText = (TextView) convertView
                    .findViewById(R.id.tv_home_bottom_look);
            viewHolder.commentText = (TextView) convertView
                    .findViewById(R.id.tv_home_bottom_comment);
            viewHolder.likeText = (TextView) convertView
                    .findViewById(R.id.tv_home_bottom_like);
            viewHolder.userNameText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_user_name);
            viewHolder.feedFromText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_feed_from);
            viewHolder.houseInfoText = (TextView) convertView
                    .findViewById(R.id.tv_act_feed_house_info);
            viewHolder.attentionText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_feed_detail_add_attention);
            viewHolder.descText = (TextView) convertView
                    .findViewById(R.id.tv_home_item_feed_des);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // holderRef is a final copy so the anonymous follow listener below can reach this row's
        // views.
        final HouseSearchResult.SearchItem item = getFeedItem(position);
        final ViewHolder holderRef = viewHolder;

        // Any sortOrder other than 1, 2 or 3 falls to default and returns the row unchanged, still
        // showing whatever a recycled view held.
        switch (item.sortOrder) {
            // Course-style entry: shows time and comment count and hides the like counter.
            case 1:
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.noFeedTopLayout.setVisibility(View.VISIBLE);
                viewHolder.feedTopLayout.setVisibility(View.GONE);
                viewHolder.feedFromText.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.commentText.setVisibility(View.VISIBLE);
                viewHolder.likeText.setVisibility(View.GONE);
                viewHolder.styleText.setText("装修学堂");
                viewHolder.styleText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_home_school, 0, 0, 0);
                viewHolder.titleText.setText(item.pageLabel);
                // Only the first path is displayed, and its URL is also stored as the image view's
                // tag.
                if (item.paths != null && !item.paths.isEmpty()) {
                    String url = item.paths.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        viewHolder.image.setVisibility(View.VISIBLE);
                        viewHolder.image.setTag(url);
                        viewHolder.image.setImageURI(Uri.parse(url));
                    }
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }
                viewHolder.timeText.setText(item.dateline);
                viewHolder.lookText.setText(item.views + "");
                viewHolder.commentText.setText(item.replies + "");
                break;

            // Topic-style entry: hides the comment counter and shows likes, whose value comes from
            // filterType.
            case 2:
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.noFeedTopLayout.setVisibility(View.VISIBLE);
                viewHolder.feedTopLayout.setVisibility(View.GONE);
                viewHolder.feedFromText.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.commentText.setVisibility(View.GONE);
                viewHolder.likeText.setVisibility(View.VISIBLE);
                viewHolder.styleText.setText("专题");
                viewHolder.styleText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_home_pic, 0, 0, 0);
                viewHolder.titleText.setText(item.pageLabel);
                // Unlike case 1, an empty first URL here hides the image instead of leaving it
                // visible.
                if (item.paths != null && !item.paths.isEmpty()) {
                    String url = item.paths.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        viewHolder.image.setVisibility(View.VISIBLE);
                        viewHolder.image.setTag(url);
                        viewHolder.image.setImageURI(Uri.parse(url));
                    } else {
                        viewHolder.image.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }
                viewHolder.timeText.setText(item.dateline);
                viewHolder.lookText.setText(item.views);
                viewHolder.likeText.setText(String.valueOf(item.filterType));
                break;

            // Feed entry: swaps to the feed header, hides the time and shows the source forum
            // link.
            case 3:
                viewHolder.noFeedTopLayout.setVisibility(View.GONE);
                viewHolder.feedTopLayout.setVisibility(View.VISIBLE);
                viewHolder.feedFromText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setVisibility(View.GONE);
                viewHolder.commentText.setVisibility(View.VISIBLE);
                viewHolder.likeText.setVisibility(View.GONE);
                // The avatar carries the item as its tag and this adapter as its click listener,
                // so onClick can open that author's page.
                viewHolder.userAvatar.setImageURI(Uri.parse(item.avatarUrl));
                viewHolder.userAvatar.setOnClickListener(this);
                viewHolder.userAvatar.setTag(item);
                if (item.paths != null && !item.paths.isEmpty()) {
                    int size = item.paths.size();
                    LogUtil.error("yi", "Home---->feed====>title----url;"
                            + null + "author=====> ;  " + item.author + "====> i+" + item.pageLabel);
                    // 取第一张非gif的有效图片
                    String url = null;
                    // Takes the first path that is not empty, not the text "null" and not a GIF;
                    // with paths ["", "a.gif", "b.jpg"] it stops at i = 2 with "b.jpg", and if
                    // every path is rejected url ends as null.
                    for (int i = 0; i < size; i++) {
                        url = item.paths.get(i);
                        if (TextUtils.isEmpty(url) || "null".equals(url) || url.contains(".gif")) {
                            url = null;
                            continue;
                        }
                        LogUtil.error("yi", "Home---->feed====>url;" + url + "author=====> ;  " + item.author + "====> i+" + i);
                        break;
                    }
                    // Re-checks because the loop can end with url null when no path passed.
                    if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
                        viewHolder.image.setTag(url);
                        viewHolder.image.setVisibility(View.VISIBLE);

                        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;

                        // Requests decoding at device width by 211 dp, so Fresco resizes the
                        // bitmap to the row's size instead of decoding it at full resolution.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setResizeOptions(new ResizeOptions(deviceWidth, StringUtils.dp2px(context, 211))).build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .build();

                        // A controller is set instead of setImageURI so that the resize options
                        // take effect.
                        viewHolder.image.setController(controller);
                        LogUtil.error("yi", "home-fragment+ image---->" + url);
                    } else {
                        viewHolder.image.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }

                viewHolder.userNameText.setText(item.author);
                viewHolder.houseInfoText.setText(item.dateline);
                viewHolder.descText.setText(item.description);
//                0未关注；1已关注；2不能关注
                if (item.pageNo == 1) {
                    // Already-followed state: gray style, still enabled so a tap can unfollow.
                    viewHolder.attentionText
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_attention_al_tab, 0, 0);
                    viewHolder.attentionText.setText(context.getString(R.string.attention_al));
                    viewHolder.attentionText.setTextColor(context.getResources().getColor(R.color.gray));
                    viewHolder.attentionText.setEnabled(true);
                } else if (item.pageNo == 0) {
                    // Not-followed state: orange "add" style, enabled so a tap can follow.
                    viewHolder.attentionText
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_add_attention_tab, 0, 0);
                    viewHolder.attentionText.setText(context.getString(R.string.add_attention));
                    viewHolder.attentionText.setTextColor(context.getResources().getColor(R.color.lanlatra_orange));
                    viewHolder.attentionText.setEnabled(true);
                } else if (item.pageNo == 2) {
                    // Cannot-follow state looks like "followed" but is disabled; any other pageNo
                    // keeps the styling left from the recycled row.
                    viewHolder.attentionText
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_attention_al_tab, 0, 0);
                    viewHolder.attentionText.setText(context.getString(R.string.attention_al));
                    viewHolder.attentionText.setTextColor(context.getResources().getColor(R.color.gray));
                    viewHolder.attentionText.setEnabled(false);
                }
                // A new listener is set on every bind so that it captures this row's item and
                // position rather than those of the row the view last showed.
                viewHolder.attentionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pageNo is read at tap time, so a value changed after binding decides the
                        // action; pageNo 2 or any other value does nothing.
                        if (item.pageNo == 1) {
                            attentionListener.removeAttention(holderRef.attentionText, position);
                        } else if (item.pageNo == 0) {
                            attentionListener.addAttention(holderRef.attentionText, position);
                        }
                    }
                });
                // Label reads "精选自" followed by the forum name and a ">" marker.
                viewHolder.feedFromText.setText("精选自" + item.forumName + ">");
                // Only the string "0" disables and greys the link; any other value, null included,
                // leaves it enabled in blue.
                if ("0".equals(item.blockStatus)) {
                    viewHolder.feedFromText.setEnabled(false);
                    viewHolder.feedFromText.setTextColor(Color.parseColor("#a0a0a0"));
                } else {
                    viewHolder.feedFromText.setEnabled(true);
                    viewHolder.feedFromText.setTextColor(Color.parseColor("#2d61af"));
                }
                // Like the avatar, the link is tagged with the item so onClick can read its fid.
                viewHolder.feedFromText.setOnClickListener(this);
                viewHolder.feedFromText.setTag(item);
                // The time view is hidden in this mode but still gets the date text.
                viewHolder.timeText.setText(item.dateline);
                viewHolder.lookText.setText(item.views);
                viewHolder.commentText.setText(item.replies);
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Callbacks receive the follow TextView and the row position, so the implementer can restyle
     * that view and find the item.
     */
    public interface AttentionListener {
        void addAttention(TextView tv, int position);

        void removeAttention(TextView tv, int position);
    }

    /**
     * Dispatches on view id; only the avatar and forum-link views are registered here, and both
     * carry a SearchItem tag, which the cast relies on.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            // Any other view id, or a view with no tag, leaves item unused and nothing happens.
            HouseSearchResult.SearchItem item = (HouseSearchResult.SearchItem) v.getTag();
            switch (v.getId()) {
                case R.id.iv_home_item_user_img:
                    Intent intent = new Intent();
                    intent.setClass(context, OtherHomeActivity.class);
                    intent.putExtra("other_user_id", item.uid);
                    intent.putExtra("key_user_name", item.author);
                    context.startActivity(intent);
                    break;
                case R.id.tv_home_item_feed_from:
                    intent = new Intent();
                    intent.setClass(context, DiscuzBlockActivity.class);
                    intent.putExtra("block_id", item.fid);
                    // block_type is always sent as 0 from this entry point.
                    intent.putExtra("block_type", 0);
                    context.startActivity(intent);
                    break;


            }
        }

    }
}
