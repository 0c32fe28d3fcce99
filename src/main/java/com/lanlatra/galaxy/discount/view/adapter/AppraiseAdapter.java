/*
 * Binds a list of ItemDetail.HouseInfo records to RecyclerView rows, each showing an avatar loaded
 * through Fresco, a name, a date text, a star rating, expandable remark text and an optional grid
 * of pictures. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItem.
 * The list is held by reference and is replaced by setAppraises or extended by addAppraises. Each
 * bind builds a fresh inner ImageListAdapter for that row's picture grid, and avatar taps are
 * forwarded to the AppraiseActionListener.
 */
package com.lanlatra.galaxy.discount.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.style.view.CustomGridView;
import com.lanlatra.lib.style.view.ExpandableTextView;
import com.lanlatra.umwidget.view.SquareImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价Adapter
 */
public class AppraiseAdapter extends RecyclerView.Adapter<AppraiseAdapter.AppraiseViewHolder>{

    /**
     * Serves as the inflation context for picture cells and as the source of display metrics in
     * getColumnWidth.
     */
    private Activity activity;
    /**
     * Null until setAppraises is called; getItemCount then reports 0, so no row is bound.
     */
    private ArrayList<ItemDetail.HouseInfo> appraises;

    /**
     * Receives avatar taps and is set through setListener; it must be set before a user can tap an
     * avatar.
     */
    private AppraiseActionListener listener;

    @Override
    public void onBindViewHolder(AppraiseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AppraiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AppraiseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AppraiseActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置评价
     */
    public void setAppraises(ArrayList<ItemDetail.HouseInfo> appraises) {
        // Stores the caller's list itself, so later changes to that list show up in the rows; the
        // caller must still notify the adapter to redraw.
        this.appraises = appraises;
    }

    public void addAppraises(ArrayList<ItemDetail.HouseInfo> appraises) {
        // Appends to the list stored by setAppraises, which must already be non-null because
        // addAll is called on it; no change notification is sent here.
        this.appraises.addAll(appraises);
    }

    /**
     * 创建评价items
     *
     * @param parent    父容器
     * @param viewType  项目类型（目前只有一种类型）
     * @return          创建的评价条目
     */
    public AppraiseViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // 创建评价容器
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_order_appraise_item_layout, parent, false);
        // The holder looks up its child views once here, so bindItem only has to set values on
        // them.
        AppraiseViewHolder holder = new AppraiseViewHolder(view);

        return holder;
    }

    /**
     * 绑定评价数据
     */
    public void bindItem(AppraiseViewHolder holder, int position) {

        LogUtil.error("yi", "onBindViewHolder " + position);

        // RecyclerView passes a position below getItemCount, so it indexes the stored list
        // directly.
        ItemDetail.HouseInfo appraise = this.appraises.get(position);
        if (appraise != null) {
            // 绑定头像
            if (!TextUtils.isEmpty(appraise.updateTime)) {
                // The record's updateTime text is parsed as the avatar image URI.
                Uri avatarUri = Uri.parse(appraise.updateTime);
                // Auto-play starts animated images once they load; the builder is cast to the
                // pipeline builder type so it can build the controller.
                PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setUri(avatarUri).setAutoPlayAnimations(true);
                AbstractDraweeController controller = controllerBuilder.build();
                holder.avatar.setController(controller);
            } else {
                // Clearing the controller stops a recycled holder from showing the avatar of the
                // row it showed before.
                holder.avatar.setController(null);
            }
            // The row's createTime is stored on the avatar view under the avatar's id, so the
            // click handler reads the value bound last, even after the holder is reused for
            // another position.
            holder.avatar.setTag(R.id.iv_user_header, appraise.createTime);
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag(R.id.iv_user_header);
                    // Passes the stored value to the listener as its id argument.
                    listener.onAvatarClick(v, id);
                }
            });

            // 绑定用户名
            holder.nameView.setText(appraise.ownerPhone);

            // 添加日期
            holder.timeView.setText(appraise.city);

            // 绑定评分
            String ratingTxt = appraise.unit;
            // Maps the code in unit to a star count in reverse order: "1" gives 5, "2" gives 4,
            // "3" gives 3, and any other text gives 2. For example, unit "2" sets the bar to 4.0.
            // unit must be non-null because equals is called on it.
            ratingTxt = ratingTxt.equals("1") ? "5" : ratingTxt.equals("2") ? "4" : ratingTxt.equals("3") ? "3" : "2";
            holder.ratingBar.setRating(Integer.parseInt(ratingTxt));

            // 绑定评论详情
            holder.expandableText.setText(appraise.remark);

            // 绑定评论图片
            if (appraise.tags != null && appraise.tags.size() > 0) {
                holder.imageGrid.setVisibility(View.VISIBLE);
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }

            if (appraise.tags != null && appraise.tags.size() > 0) {
                holder.imageGrid.setVisibility(View.VISIBLE);
                // The picture list is kept on the grid as a tag under the grid's own id.
                holder.imageGrid.setTag(R.id.pic, appraise.tags);
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                // A new adapter on each bind keeps a recycled grid tied to the list of the row now
                // shown.
                ImageListAdapter adapter = new ImageListAdapter();
                adapter.setImages(appraise.tags);
                holder.imageGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set.
        return this.appraises != null ? this.appraises.size() : 0;
    }

    /**
     * 查询指定位置的评价
     *
     * @param position  位置
     * @return          评价内容
     */
    public ItemDetail.HouseInfo getAppraise(int position) {
        // There is no null or bounds check here: a list must be set and the position must lie
        // inside it.
        return this.appraises.get(position);
    }

    /**
     * 获取Grid的列宽
     */
    public int getColumnWidth() {
        float sWidth = getScreenWidth();
        float density = getScreenDensity();
        // Takes 80 density-independent pixels of margin off the screen width and splits the rest
        // into three columns. The int cast applies before the division, so the division is on
        // integers. Example: 1080 px at density 3 gives (1080 - 240) / 3 = 280.
        return (int) (sWidth - 10 * 8 * density) / 3;
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the metrics from the activity's default display; widthPixels is in physical
        // pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected float getScreenDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Callbacks for row actions; bindItem calls only onAvatarClick.
     */
    public interface AppraiseActionListener {

        void onSelect(View view, String comment);

        void onAvatarClick(View view, String id);
    }

    class AppraiseViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;

        public TextView nameView;

        public TextView timeView;

        public RatingBar ratingBar;

        public ExpandableTextView expandableText;

        public CustomGridView imageGrid;

        public TextView detailView;

        public TextView priceView;

        public TextView statusView;

        public AppraiseViewHolder(View itemView) {
            super(itemView);

            // The ids belong to activity_order_appraise_item_layout, which createItemHolder
            // inflates.
            this.avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_header);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            this.expandableText = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            this.imageGrid = (CustomGridView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * Supplies one row's picture URLs to its grid and recycles the cells through a holder kept in
     * each cell's tag.
     */
    private class ImageListAdapter extends BaseAdapter {

        private List<String> images;

        public ImageListAdapter() {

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
            return this.images != null ? this.images.size() : 0;
        }

        public String getImage(int position) {
            // Returns null when no list has been set.
            return this.images != null ? this.images.get(position) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            // Only a new cell is inflated and searched for its image view; a recycled cell already
            // carries its holder in its tag.
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = View.inflate(activity, R.layout.activity_my_site_item_img, null);
                holder.image = (SquareImageView) convertView.findViewById(R.id.my_site_item_img);
                int columnWidth = getColumnWidth();

                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            final String src = getImage(position);
            LogUtil.error("yi", "item " + src);
            if (src != null) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The URL string is parsed and handed to the square image view as a URI.
                holder.image.setImageURI(Uri.parse(src));
            }

            return convertView;
        }

        private class ImageHolder {

            public SquareImageView image;
        }
    }
}
