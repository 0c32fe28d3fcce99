/*
 * Binds appraisal records to list rows with the view-holder pattern. The fragment hands over its
 * list through setItems and then notifies the adapter. getView inflates a row once, caches its
 * child views in a holder stored as the row's tag, and refills them for each record when the row
 * is reused. getCount reports 0 until a list is set.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.IdGenerator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * @Description: 评价列表
 */
public class AppraiseAdapter extends BaseListAdapter {

    private ArrayList<Models.OrderDetail> items;
    private Activity activity;

    public AppraiseAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<Models.OrderDetail> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * No bounds or null check; callers must stay below getCount.
     */
    public Models.OrderDetail getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the data shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppraiseViewHolder holder;

        // A null convertView means there is no recycled row to reuse; otherwise the holder is
        // taken from the row's tag.
        if (convertView == null) {
            holder = new AppraiseViewHolder();

            convertView = View.inflate(activity, R.layout.adapter_site_appraise_item_layout, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.site_appraise_name);
            holder.descView = (TextView) convertView.findViewById(R.id.site_appraise_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.site_appraise_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.site_appraise_state);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_header);
            holder.ratingBar = (RatingBar)convertView.findViewById(R.id.rating_bar);

            convertView.setTag(holder);
        } else {
            holder = (AppraiseViewHolder) convertView.getTag();
        }

        Models.OrderDetail detail = getItemAt(position);
        if (detail != null) {
            // The name comes from the record's coupon, so coupon and product must be non-null for
            // every record.
            StringBuilder stringBuilder = new StringBuilder(detail.coupon.name);
            holder.nameView.setText(stringBuilder.toString());
            holder.descView.setText(detail.remark);
            holder.stateView.setText(detail.product.payload);
            // The product payload text is set, but the state view is then hidden for every row.
            holder.stateView.setVisibility(View.GONE);
            holder.timeView.setText(IdGenerator.formatTime(detail.time));
            // summary must parse as a float; "4.5" shows four and a half stars, and non-numeric
            // text throws NumberFormatException.
            holder.ratingBar.setRating(Float.parseFloat(detail.summary));

            // A null or empty avatar falls back to the bundled default image, so a recycled row
            // does not keep the previous user's picture.
            if (!TextUtils.isEmpty(detail.coupon.avatar)) {
                holder.avatarView.setImageURI(Uri.parse(detail.coupon.avatar));
            } else {
                holder.avatarView.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar));
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private class AppraiseViewHolder {
        public TextView nameView;
        public TextView descView;
        public TextView stateView;
        public RatingBar ratingBar;
        public TextView timeView;
        public SimpleDraweeView avatarView;
    }
}
