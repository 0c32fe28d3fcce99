/*
 * Shows a feed of Models.ShareOrder posts, each with the publisher's name and avatar, text with
 * @-mentions passed for highlighting, a time, a grid of images and a list of comments. getView
 * binds one post per row and builds a fresh ImageAdapter and CommentAdapter for the nested grid
 * and list on each bind; both inner adapters use the outer Activity to inflate their views.
 * Comment, share and delete taps are forwarded to the OnTrackActionListener given through
 * setListener, which must be set before any row is tapped. Tapping an image opens a single
 * ZoomImagePopup that the whole adapter shares across rows.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.style.view.CustomGridView;
import com.lanlatra.umwidget.adapter.ImageLongPressListener;
import com.lanlatra.umwidget.view.CustomListView;
import com.lanlatra.umwidget.view.ZoomImagePopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SiteTrackAdapter extends BaseListAdapter implements ImageLongPressListener {
    private Activity activity;
    private ArrayList<Models.ShareOrder> tracks;
    private OnTrackActionListener listener;
    private String userId = "";
    private boolean commentEnabled; // 是否能进行评论
    /**
     * Created on the first image tap and kept for later taps from any row; each tap reloads it
     * with that row's URLs.
     */
    private ZoomImagePopup imagePopup;

    public SiteTrackAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the reference and does not refresh, so the caller must call notifyDataSetChanged
     * afterwards for the list to redraw; null shows no rows.
     */
    public void setTracks(ArrayList<Models.ShareOrder> tracks) {
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Models.ShareOrder getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder viewHolder;

        // A new row view is inflated with no parent, its child views are looked up once and parked
        // in a TrackViewHolder as the tag, and recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder = new TrackViewHolder();

            convertView = View.inflate(activity, R.layout.activity_my_site_item_layout, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.site_shigong_name);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.site_shigong_desc);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.site_shigong_time);
            viewHolder.imageGrid = (CustomGridView) convertView.findViewById(R.id.site_shigong_pic);
            viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.site_shigong_comment_count);
            viewHolder.commentList = (CustomListView) convertView.findViewById(R.id.site_shigong_comment_lv);
            viewHolder.commentButton = (ImageView) convertView.findViewById(R.id.site_shigong_comment);
            viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.site_shigong_share);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.site_shigong_delete);
            viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_header);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrackViewHolder) convertView.getTag();
        }

        Models.ShareOrder track = getItem(position);

        if (track != null) {
            // The name line is the name followed by the type in brackets, so name "ab" and
            // typeName "c" give "ab (c)"; track.publisher must be non-null here.
            StringBuilder nameText = new StringBuilder(track.publisher.name);
            nameText.append(" (").append(track.publisher.typeName).append(")");
            viewHolder.nameView.setText(nameText.toString());

            ArrayList<ApiModels.UserInfo> items = track.items;
            if (items != null && !items.isEmpty()) { // 有@使用者
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Each mentioned user becomes a keyword "@" + name, so users "ab" and "cd" yield
                // ["@ab", "@cd"], which are handed with the post text to
                // StringUtils.highlightKeywords.
                ArrayList<String> mentionNames = new ArrayList<>();
                for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                    ApiModels.UserInfo user = (ApiModels.UserInfo) iterator.next();
                    mentionNames.add("@" + user.name);
                }
                String content = track.content;
                String[] mentionArray = mentionNames.toArray(new String[0]);
                viewHolder.descView.setText(StringUtils.highlightKeywords(content, mentionArray));
            } else {
                viewHolder.descView.setText(track.content);
            }
            viewHolder.timeView.setText(IdGenerator.formatTime(track.time));
            // An empty or null avatar URL falls back to the bundled default drawable; that branch
            // also replaces whatever image a recycled row showed before.
            if (!TextUtils.isEmpty(track.publisher.avatar)) {
                viewHolder.avatarView.setImageURI(Uri.parse(track.publisher.avatar));
            } else {
                viewHolder.avatarView.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar));
            }

            // 回复图标
            viewHolder.commentButton.setTag(R.id.site_shigong_comment, track);
            // The track is stored on the button under the button's own view id, and the handler
            // reads it back from the clicked view, so a tap acts on the post bound most recently
            // to this recycled row.
            viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Models.ShareOrder track = (Models.ShareOrder) v.getTag(R.id.site_shigong_comment);
                    LogUtil.error("yi", "commentIcon trackId " + track.title + ", buildingId " + track.buildingId + ", content " + track.content);
                    listener.onCommentTrack(track);
                }
            });

            // 分享图标
            viewHolder.shareButton.setTag(R.id.site_shigong_share, track);
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Models.ShareOrder track = (Models.ShareOrder) v.getTag(R.id.site_shigong_share);
                    listener.onShareTrack(track);
                }
            });

            // 删除图标
            viewHolder.deleteButton.setTag(R.id.site_shigong_delete, track);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Models.ShareOrder track = (Models.ShareOrder) v.getTag(R.id.site_shigong_delete);
                    listener.onDeleteTrack(track);
                }
            });

            LogUtil.error("yi", "uid " + userId + ", publisher " + track.publisher.userId + ", typeId " + track.publisher.typeId);
            // 发布者类型为 "2" 时才显示删除按钮
            if ("2".equals(track.publisher.typeId)) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            // Visibility is set in both branches because rows are recycled; without the else, a
            // button shown for a previously bound post would stay visible. commentEnabled is read
            // at bind time, so a change through setCommentEnabled appears only on rows bound after
            // it.
            if (commentEnabled) {
                viewHolder.commentButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentButton.setVisibility(View.GONE);
            }

            ImageAdapter imgAdapter;
            // 是否有店铺轨迹照片要显示
            boolean hasTrack = track.tags != null && track.tags.size() > 0;
            // track.tags holds the image URLs for the grid; a new ImageAdapter is built on every
            // bind, and the list is also stored as the grid's tag under its view id.
            if (hasTrack) {
                LogUtil.error("yi", "has trackImgs....");
                viewHolder.imageGrid.setVisibility(View.VISIBLE);
                viewHolder.imageGrid.setTag(R.id.site_shigong_pic, track.tags);

                imgAdapter = new ImageAdapter();
                imgAdapter.setImageUrls(track.tags);
                viewHolder.imageGrid.setAdapter(imgAdapter);
                imgAdapter.notifyDataSetChanged();
            } else {
                viewHolder.imageGrid.setVisibility(View.GONE);
            }

            CommentAdapter commentAdapter;
            // 是否有店铺轨迹评论要显示
            boolean hasComment = track.orders != null && track.orders.size() > 0;
            // track.orders holds the comments; the header shows their count, so three orders give
            // "评论(3)", and the header and list are hidden together when there are none.
            if (hasComment) {
                LogUtil.error("yi", "has trackComments....");
                viewHolder.commentCountView.setVisibility(View.VISIBLE);
                viewHolder.commentCountView.setText("评论(" + track.orders.size() + ")");

                viewHolder.commentList.setVisibility(View.VISIBLE);
                viewHolder.commentList.setTag(R.id.site_shigong_comment_lv, track.orders);

                commentAdapter = new CommentAdapter();
                commentAdapter.setComments(track.orders);
                viewHolder.commentList.setAdapter(commentAdapter);
                commentAdapter.notifyDataSetChanged();
            } else {
                viewHolder.commentList.setVisibility(View.GONE);
                viewHolder.commentCountView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the child views of one post row so getView does not repeat findViewById when a row is
     * recycled.
     */
    private class TrackViewHolder {
        public TextView nameView;
        public TextView descView;
        public TextView timeView;
        public CustomGridView imageGrid;
        public TextView commentCountView;
        public CustomListView commentList;
        public ImageView commentButton;
        public ImageView shareButton;
        public ImageView deleteButton;
        public SimpleDraweeView avatarView;
    }

    /**
     * Backs the image grid of one post with that post's URL list; getImageUrls hands the same list
     * to the zoom popup, so the popup pages through exactly the images shown in the grid.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<String> imageUrls;

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        public List<String> getImageUrls() {
            return imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return imageUrls != null ? imageUrls.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;

            // The cell size comes from getImageSize only when a cell is first inflated; the square
            // side is applied as explicit LayoutParams and the aspect ratio is pinned to 1.
            if (convertView == null) {
                viewHolder = new ImageViewHolder();

                convertView = View.inflate(activity, R.layout.activity_my_site_item_img, null);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.my_site_item_img);
                int imageSize = getImageSize();
                viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                viewHolder.imageView.setAspectRatio(1.f);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }

            String item = getItem(position);
            LogUtil.error("yi", "item " + item);
            if (item != null) {
                String thumbnail = item;
                // A new listener is set on every bind and captures the final position, so a
                // recycled cell opens the popup at its current index rather than the index it was
                // created for.
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built once, from the first tapped list, with this adapter
                        // passed as its ImageLongPressListener; setImages then replaces the list
                        // on each tap. The position is set after showAtLocation opens the popup
                        // centred on the window's decor view.
                        if (imagePopup == null) {
                            imagePopup = new ZoomImagePopup(activity, getImageUrls(), SiteTrackAdapter.this);
                        }
                        imagePopup.setImages(getImageUrls());
                        imagePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        imagePopup.setCurrentPosition(position);
                    }
                });
                viewHolder.imageView.setImageURI(Uri.parse(thumbnail));
            }

            return convertView;
        }

        private class ImageViewHolder {
            public SimpleDraweeView imageView;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setListener(OnTrackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onImageLongPress(String url) {

    }

    /**
     * Splits the width left after 80 * density pixels of spacing into three equal columns; the
     * subtraction is cast to int before the integer division, so a width of 1080 at density 2.75
     * gives 1080 - 220 = 860, then 860 / 3 = 286.
     */
    public int getImageSize() {
        return (int) (getScreenWidth() - (20 * 4) * getDensity()) / 3;
    }

    /**
     * Each call fills a new DisplayMetrics from the activity's default display rather than caching
     * it; getDensity repeats the same lookup to read the density factor.
     */
    protected int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        (activity).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    protected float getDensity() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        (activity).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    /**
     * Callbacks for the three row buttons; each receives the ShareOrder bound to the tapped row,
     * read back from the button's tag.
     */
    public interface OnTrackActionListener {
        void onDeleteTrack(Models.ShareOrder track);

        void onCommentTrack(Models.ShareOrder track);

        void onShareTrack(Models.ShareOrder track);
    }

    /**
     * Backs the comment list of one post, drawing each Models.OrderItem as a single line of text.
     */
    private class CommentAdapter extends BaseAdapter {
        private List<Models.OrderItem> comments;

        public void setComments(List<Models.OrderItem> comments) {
            this.comments = comments;
        }

        public List<Models.OrderItem> getComments() {
            return comments;
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Models.OrderItem getItem(int position) {
            return comments != null ? comments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new CommentViewHolder();

                convertView = View.inflate(activity, R.layout.app_site_reply_list_item, null);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }

            Models.OrderItem item = getItem(position);
            if (item != null) {
                // The comment text is a prefix built from item.coupon's name and typeName, with
                // item.image appended as the body; name "ab" and typeName "c" give the prefix
                // "ab(c): " of length 7, and only those 7 characters get the colour span.
                StringBuilder msgBuilder = new StringBuilder(item.coupon.name);
                msgBuilder.append("(").append(item.coupon.typeName).append("): ");
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(msgBuilder.toString() + item.image);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#00a051"));
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take on the
                // colour, while text inserted before its start would not.
                spannableBuilder.setSpan(fcs, 0, msgBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                viewHolder.contentView.setText(spannableBuilder);
            }

            return convertView;
        }

        private class CommentViewHolder {
            private TextView nameView;
            private TextView timeView;
            private TextView contentView;
        }
    }
}
