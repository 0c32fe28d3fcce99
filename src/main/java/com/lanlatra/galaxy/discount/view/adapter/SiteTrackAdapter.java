/*
 * Shows a list of PayRepository.OrderDetail entries as feed items. Each item has a title built
 * from the payer, a body with "@name" mentions, a formatted time, an avatar, comment, share and
 * delete icons, a picture grid and a list of replies. getView creates a TrackHolder or reuses one,
 * then fills it, building a fresh ImageAdapter and CommentAdapter for the item it binds. Icon taps
 * carry their item through view tags and are forwarded to the TrackActionListener. Picture taps
 * open a single ZoomImagePopup that is created on the first tap and reused for every row after
 * that.
 */
package com.lanlatra.galaxy.discount.view.adapter;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.style.view.CustomGridView;
import com.lanlatra.umwidget.adapter.ImageLongPressListener;
import com.lanlatra.umwidget.view.CustomListView;
import com.lanlatra.umwidget.view.ZoomImagePopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SiteTrackAdapter extends BaseListAdapter implements ImageLongPressListener{

    /**
     * Supplies the inflation context, resources, window and display metrics for this adapter and
     * its inner adapters.
     */
    private Activity activity;

    /**
     * Used only in a log line during binding; whether the delete icon shows depends on payer.type.
     */
    private String userId = "";

    private TrackActionListener actionListener;

    /**
     * Shared by every row's picture grid, so a tap in any row reuses the same popup.
     */
    private ZoomImagePopup popup;

    /**
     * Null until setTracks is called; getCount then returns 0.
     */
    private ArrayList<PayRepository.OrderDetail> tracks;

    public SiteTrackAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object getItem(int i) {
        return getTrack(i);
    }

    public void setTracks(ArrayList<PayRepository.OrderDetail> tracks) {
        // Keeps the caller's list by reference; the caller must notify the adapter to redraw.
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public PayRepository.OrderDetail getTrack(int position) {
        // There is no null check, because the list view asks only for positions below getCount.
        return tracks.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackHolder holder;
        // A new row inflates activity_my_site_item_layout and looks up its children once; a
        // recycled row gets its holder back from its tag.
        if (convertView == null) {

            holder = new TrackHolder();
            convertView = View.inflate(activity, R.layout.activity_my_site_item_layout, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.site_shigong_name);
            holder.descView = (TextView) convertView.findViewById(R.id.site_shigong_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.site_shigong_time);
            holder.picGrid = (CustomGridView) convertView.findViewById(R.id.site_shigong_pic);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.site_shigong_comment_count);
            holder.commentList = (CustomListView) convertView.findViewById(R.id.site_shigong_comment_lv);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.site_shigong_comment);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.site_shigong_share);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.site_shigong_delete);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_header);

            convertView.setTag(holder);
        } else {
            holder = (TrackHolder) convertView.getTag();
        }

        // 绑定实例数据
        PayRepository.OrderDetail track = getTrack(position);
        if (track != null) {
            // 添加标题
            StringBuilder sbTitle = new StringBuilder(track.payer.nickname);
            sbTitle.append(" (").append(track.payer.title).append(")");
            holder.titleView.setText(sbTitle.toString());

            // 添加内容
            ArrayList<ApiModels.UserInfo> mentions = track.products;
            if (mentions != null && !mentions.isEmpty()) {

                SpannableStringBuilder ssbContent = new SpannableStringBuilder();

                ArrayList<String> strMentions = new ArrayList<>();
                for (ApiModels.UserInfo info : mentions) {
                    // Each mentioned user becomes "@nickname". The array is passed with the status
                    // text to StringUtils.formatMentions, which builds the body.
                    strMentions.add("@" + info.nickname);
                }

                holder.descView.setText(StringUtils.formatMentions(track.status, strMentions.toArray(new String[0])));
            } else {
                // Without mentions, the status text is shown as it is.
                holder.descView.setText(track.status);
            }

            // 添加日期
            holder.timeView.setText(IdGenerator.format(track.totalFee));

            // 添加头像
            if (!TextUtils.isEmpty(track.payer.avatarUrl)) {
                holder.avatar.setImageURI(Uri.parse(track.payer.avatarUrl));
            } else {
                // Falls back to the default_avatar drawable, so a recycled row does not keep
                // another user's picture.
                holder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar));
            }

            // 绑定动态ID
            holder.commentIcon.setTag(R.id.site_shigong_comment, track);
            holder.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayRepository.OrderDetail orderDetail = (PayRepository.OrderDetail) v.getTag(R.id.site_shigong_comment);
                    // Logs the merchant, remark and status of the tapped item before the listener
                    // is called.
                    LogUtil.error("yi", "commentIcon trackId " + orderDetail.merchant + ", buildingId " + orderDetail.remark + ", content " + orderDetail.status);
                    // actionListener must be set through setActionListener before any icon is
                    // tapped.
                    actionListener.onCommentClick(orderDetail);
                }
            });
            holder.shareIcon.setTag(R.id.site_shigong_share, track);
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayRepository.OrderDetail orderDetail = (PayRepository.OrderDetail) v.getTag(R.id.site_shigong_share);
                    actionListener.onShareClick(orderDetail);
                }
            });
            holder.deleteIcon.setTag(R.id.site_shigong_delete, track);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayRepository.OrderDetail orderDetail = (PayRepository.OrderDetail) v.getTag(R.id.site_shigong_delete);
                    actionListener.onDeleteClick(orderDetail);
                }
            });

            LogUtil.error("yi", "uid " + userId + ", publisher " + track.payer.userId + ", typeId " + track.payer.type);
            // The delete icon shows only when payer.type equals "2"; calling equals on the literal
            // also handles a null type.
            if ("2".equals(track.payer.type)) {
                // 显示删除按钮
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                // 隐藏删除按钮
                holder.deleteIcon.setVisibility(View.GONE);
            }

            // 添加动态图片
            if (track.tags != null && track.tags.size() > 0) {
                LogUtil.error("yi", "has trackImgs....");
                holder.picGrid.setVisibility(View.VISIBLE);
                // The picture list is kept on the grid as a tag under the grid's own id.
                holder.picGrid.setTag(R.id.site_shigong_pic, track.tags);
                holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                // A fresh adapter on each bind ties the grid to this item's list even when the row
                // view is reused.
                ImageAdapter imageAdapter = new ImageAdapter();
                imageAdapter.setImages(track.tags);
                holder.picGrid.setAdapter(imageAdapter);
                imageAdapter.notifyDataSetChanged();
            } else {
                holder.picGrid.setVisibility(View.GONE);
            }

            // 添加动态评论
            if (track.items != null && track.items.size() > 0) {
                LogUtil.error("yi", "has trackComments....");
                holder.commentCountView.setVisibility(View.VISIBLE);
                // The label shows the reply count, so three replies give "评论(3)".
                holder.commentCountView.setText("评论(" + track.items.size() + ")");
                holder.commentList.setVisibility(View.VISIBLE);
                holder.commentList.setTag(R.id.site_shigong_comment_lv, track.items);
                // The reply list gets its own new adapter on each bind, just as the picture grid
                // does.
                CommentAdapter commentAdapter = new CommentAdapter();
                commentAdapter.setComments(track.items);
                holder.commentList.setAdapter(commentAdapter);
                commentAdapter.notifyDataSetChanged();
            } else {
                // Both views are hidden so that a recycled row does not keep the replies of the
                // item it showed before.
                holder.commentList.setVisibility(View.GONE);
                holder.commentCountView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setActionListener(TrackActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onImageLongPress(String url) {

    }

    /**
     * Caches the child views of one feed row; getView stores it in the row's tag.
     */
    private class TrackHolder {

        public TextView titleView;

        public TextView descView;

        public TextView timeView;

        public ImageView commentIcon;

        public ImageView shareIcon;

        public ImageView deleteIcon;

        public SimpleDraweeView avatar;

        public CustomGridView picGrid;

        public TextView commentCountView;

        public CustomListView commentList;


    }

    /**
     * Callbacks fired by the comment, share and delete icons, each receiving the item that was
     * tapped.
     */
    public interface TrackActionListener {

        void onCommentClick(PayRepository.OrderDetail track);

        void onShareClick(PayRepository.OrderDetail track);

        void onDeleteClick(PayRepository.OrderDetail track);

    }

    /**
     * Supplies one item's picture URLs to its grid. Cells are sized from getColumnWidth, and a tap
     * opens the shared zoom popup.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<String> images;

        public ImageAdapter() {

        }

        @Override
        public Object getItem(int i) {
            return getImage(i);
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public List<String> getImages() {
            return this.images;
        }

        @Override
        public int getCount() {
            // Returns 0 while no list has been set.
            return this.images != null ? this.images.size() : 0;
        }

        public String getImage(int position) {
            return this.images != null ? this.images.get(position) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SiteImageHolder holder;
            if (convertView == null) {
                holder = new SiteImageHolder();
                convertView = View.inflate(activity, R.layout.activity_my_site_item_img, null);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.my_site_item_img);
                int columnWidth = getColumnWidth();
                // Each cell is set to a square whose side is the computed column width, for
                // example 320 px by 320 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                holder.image.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (SiteImageHolder) convertView.getTag();
            }

            final String src = getImage(position);
            LogUtil.error("yi", "item " + src);
            if (src != null) {
                // position is final so the listener can capture it and open the popup at the
                // tapped picture.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开图片展示
                        if (popup == null) {
                            // The popup receives this grid's list and the outer adapter as its
                            // long-press listener.
                            popup = new ZoomImagePopup(activity, getImages(), SiteTrackAdapter.this);
                        }
                        // The images are set again on every tap because the single popup may last
                        // have shown another row's pictures. The popup is then centred over the
                        // window's decor view and moved to the tapped index.
                        popup.setImages(getImages());
                        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        popup.setCurrentPosition(position);
                    }
                });
                holder.image.setImageURI(Uri.parse(src));
            }

            return convertView;
        }

        private class SiteImageHolder {

            public SimpleDraweeView image;
        }
    }

    /**
     * Turns one item's replies into text lines, recycling line views through a holder tag.
     */
    private class CommentAdapter extends BaseAdapter {

        private List<PayRepository.OrderItem> comments;

        public CommentAdapter() {

        }

        @Override
        public Object getItem(int i) {
            return getComment(i);
        }

        public void setComments(List<PayRepository.OrderItem> comments) {
            this.comments = comments;
        }

        public List<PayRepository.OrderItem> getComments() {
            return this.comments;
        }

        @Override
        public int getCount() {
            return this.comments != null ? this.comments.size() : 0;
        }

        public PayRepository.OrderItem getComment(int position) {
            // Returns null when no list has been set; getView then leaves the line unchanged.
            return this.comments != null ? this.comments.get(position) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CommentHolder holder;
            if (convertView == null) {
                holder = new CommentHolder();
                // A new line inflates app_site_reply_list_item and keeps only its content view in
                // the holder.
                convertView = View.inflate(activity, R.layout.app_site_reply_list_item, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_content);

                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            PayRepository.OrderItem commentData = getComment(position);
            if (commentData != null) {
                // 添加内容
                String comment = commentData.amount.nickname + "(" + commentData.amount.title + "): ";
                SpannableStringBuilder builder = new SpannableStringBuilder(comment + commentData.currency);
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#00a051"));
                // The green span covers only the prefix. Because the span is EXCLUSIVE_INCLUSIVE,
                // text inserted at the prefix's end takes the colour, but text inserted before its
                // start does not.
                builder.setSpan(greenSpan, 0, comment.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
            }

            return convertView;
        }

        private class CommentHolder {

            private TextView authorView;

            private TextView contentView;

            private TextView dateView;
        }
    }

    /**
     * 获取Grid的列宽
     */
    public int getColumnWidth() {
        float sWidth = getScreenWidth();
        float density = getScreenDensity();
        // Takes 40 density-independent pixels of margin off the screen width and splits the rest
        // into three columns, dividing on integers after the cast. Example: 1080 px at density 3
        // gives (1080 - 120) / 3 = 320.
        return (int) (sWidth - 10 * 4 * density) / 3;
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the activity's default display; the width is in physical pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected float getScreenDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        // The density is the scale from density-independent pixels to physical pixels, for example
        // 3.0, and getColumnWidth uses it to convert its margin.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
}
