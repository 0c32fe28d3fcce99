/*
 * Builds rows for a list of articles. Each row has a cover image, title, tags, a relative time and
 * three more text fields, and rows are reused through a view holder stored in the view's tag. The
 * time reference and style are captured once when the adapter is created, so every row's time is
 * measured from that moment and not from when the row is drawn.
 */
package com.lanlatra.galaxy.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.log.IdGenerator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
    /**
     * Reference time for relative formatting; fixed at construction, so rows drawn later still use
     * it.
     */
    private final long                      nowMillis                = IdGenerator.now();
    private final int                       timeStyle                = IdGenerator.timeStyle();

    private final Context                   context;
    /**
     * Holds the list passed in, not a copy, so changes to it show after notifyDataSetChanged.
     */
    private final ArrayList<com.lanlatra.galaxy.common.bean.Article> items;

    public NewsListAdapter(Context context, ArrayList<com.lanlatra.galaxy.common.bean.Article> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder;
        View contentView = convertView;
        // A new row inflates the layout with the application context and no parent, then caches
        // its child views in a holder set as the tag. A recycled row reads that holder back.
        if (contentView == null) {
            viewHolder = new NewsViewHolder();
            contentView = LayoutInflater.from(GalaxyAppliaction.getInstance()) .inflate(R.layout.common_news_item, null);
            viewHolder.image = (SimpleDraweeView) contentView.findViewById(R.id.news_image);
            viewHolder.label = (ImageView) contentView.findViewById(R.id.news_label);
            viewHolder.title = (TextView) contentView.findViewById(R.id.news_title);
            viewHolder.time = (TextView) contentView.findViewById(R.id.news_time);
            viewHolder.tags = (TextView) contentView.findViewById(R.id.news_tags);
            viewHolder.repostCount = (TextView) contentView.findViewById(R.id.news_repost_count);
            viewHolder.recommend = (TextView) contentView.findViewById(R.id.news_recommend);
            viewHolder.viewCount = (TextView) contentView.findViewById(R.id.news_view_count);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) contentView.getTag();
        }

        com.lanlatra.galaxy.common.bean.Article item = items.get(position);
        viewHolder.title.setText(item.title);
        viewHolder.tags.setText(item.tag);
        // A recycled row may have hidden the image, so both branches set visibility. A null or
        // empty cover URL hides the image entirely.
        if(TextUtils.isEmpty(item.coverUrl)){
            viewHolder.image.setVisibility(View.GONE);
        }else {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageURI(Uri.parse(item.coverUrl));
        }
        // A timestamp of zero or less sets null text, which clears any time left on a reused row.
        // Otherwise IdGenerator formats it against the captured time and style.
        viewHolder.time.setText(item.timestamp > 0 ? IdGenerator.format(nowMillis, timeStyle, item.timestamp) : null);
        // The bottom fields take their text from summary, author and content in that order.
        viewHolder.repostCount.setText(item.summary);
        viewHolder.recommend.setText(item.author);
        viewHolder.viewCount.setText(item.content);

        return contentView;
    }

    private static final class NewsViewHolder {
        public SimpleDraweeView image;
        public ImageView label;
        public TextView  title;
        public TextView  tags;
        public TextView  time;
        public TextView  repostCount;
        public TextView  recommend;
        public TextView  viewCount;
    }
}
