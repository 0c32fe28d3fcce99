/*
 * Binds a list of community FeedItem objects to rows of the activity_search_feed_item layout,
 * reusing inflated rows through a ViewHolder kept in each view's tag. setFeeds stores the caller's
 * list by reference, so a caller that changes it must notify the adapter; until setFeeds is called
 * the count is zero. Relative times are formatted against a base time and a mode, both read once
 * when the adapter is created.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Community feeds, one row each: author, first topic, text without its topic names, first
 * picture, time and the like and comment counts.
 */
public class FeedAdapter extends BaseListAdapter {

    private final Context context;
    /**
     * Times are shown relative to when the adapter was made.
     */
    private final long timeBase = TimeUtil.getBaseTime();
    /**
     * Read once along with the base time and passed to TimeUtil.formatTime for every row.
     */
    private final int timeMode = TimeUtil.getTimeMode();
    private ArrayList<FeedItem> feeds;

    public FeedAdapter(Context context) {
        this.context = context;
    }

    public void setFeeds(ArrayList<FeedItem> feeds) {
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds != null ? feeds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Requires setFeeds to have been called with a list longer than position; getCount keeps
        // the list view within that.
        return feeds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so view lookups by id happen once
        // per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_search_feed_item, null);
            holder = new ViewHolder();
            holder.titleLayout = convertView.findViewById(R.id.title_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_img);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.topic = (TextView) convertView.findViewById(R.id.feed_topic_name);
            holder.text = (TextView) convertView.findViewById(R.id.feed_item_des);
            holder.picture = (ImageView) convertView.findViewById(R.id.feed_item_icon);
            holder.date = (TextView) convertView.findViewById(R.id.feed_item_date);
            holder.likes = (TextView) convertView.findViewById(R.id.feed_item_collect_count);
            holder.comments = (TextView) convertView.findViewById(R.id.feed_item_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeedItem feed = feeds.get(position);
        // Hidden for position 0 and shown for every other row; both cases are set because rows are
        // recycled.
        holder.titleLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // A feed without a creator clears the avatar and the name, so a recycled row does not keep
        // a previous author's.
        if (feed.creator != null) {
            ImageLoader.getInstance().displayImage(feed.creator.iconUrl, holder.avatar);
            holder.name.setText(feed.creator.name);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.avatar);
            holder.name.setText("");
        }
        String text = feed.text;
        List<Topic> topics = feed.topics;
        // Only the first topic's name is shown, and a feed with no topics shows empty text; topics
        // must be non-null.
        holder.topic.setText(topics.isEmpty() ? "" : topics.get(0).name);
        if (!TextUtils.isEmpty(text)) {
            // Every topic name is removed wherever it occurs in the text; for example, the text
            // "abc hello" with a topic named "abc" shows " hello".
            for (Topic topic : topics) {
                text = text.replace(topic.name, "");
            }
        }
        holder.text.setText(text);
        // Only the first image's original URL is loaded, and rows without images hide the picture
        // view.
        if (feed.getImages().isEmpty()) {
            holder.picture.setVisibility(View.GONE);
        } else {
            holder.picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(feed.getImages().get(0).originImageUrl, holder.picture);
        }
        // publishTime is used only when it is non-empty and all digits; any other value clears the
        // date text.
        if (!TextUtils.isEmpty(feed.publishTime) && TextUtils.isDigitsOnly(feed.publishTime)) {
            holder.date.setText(TimeUtil.formatTime(timeBase, timeMode, Long.valueOf(feed.publishTime)));
        } else {
            holder.date.setText("");
        }
        // The selected state follows feed.isLiked on every bind, so a recycled row shows this
        // feed's state rather than the last one's.
        holder.likes.setSelected(feed.isLiked);
        holder.likes.setText(String.valueOf(feed.likeCount));
        holder.comments.setText(String.valueOf(feed.commentCount));
        return convertView;
    }

    private static class ViewHolder {
        View titleLayout;
        ImageView avatar;
        TextView name;
        TextView topic;
        TextView text;
        ImageView picture;
        TextView date;
        TextView likes;
        TextView comments;
    }
}
