/*
 * Fills a list with one row per ApiModels.Vendor, showing an avatar sized from the screen width,
 * the name, the type in brackets, a case count and a star rating. setGroups swaps in the backing
 * list and triggers a refresh, and getCount reports zero until a list is set. getView inflates a
 * row view once, caches its child views in a holder kept as the view's tag, and rebinds that
 * holder's views on every call, including for recycled rows.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MerchantCaseAdapter extends BaseListAdapter{
    private Context context;
    private ArrayList<ApiModels.Vendor> groups;

    public MerchantCaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits to it show up
     * after the next notifyDataSetChanged; passing null empties the list.
     */
    public void setGroups(ArrayList<ApiModels.Vendor> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public ApiModels.Vendor getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppraiseRowHolder holder;
        // Rows are recycled: a null convertView means a fresh inflate and lookup of each child
        // view, otherwise the holder stored in the tag is reused, so findViewById runs only once
        // per row view.
        if (convertView == null) {
            holder = new AppraiseRowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yiqi_group_layout, parent, false);
            holder.merchantLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bg_merchant);
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.user_type);
            holder.caseView=(TextView)convertView.findViewById(R.id.user_case);
            holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);
            convertView.setTag(holder);
        } else {
            holder = (AppraiseRowHolder) convertView.getTag();
        }
        ApiModels.Vendor item = getItem(position);
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
        if(params!=null){
            // Icon height is half of what is left after taking ToastUtil.dpToPx(context, 50) off
            // the screen width; with a 1080 px screen and that call returning 150, the height is
            // (1080 - 150) / 2 = 465. The params object is changed in place, and only when the
            // icon already has LayoutParams.
            params.height=(GalaxyAppliaction.getInstance().getScreenWidth() - ToastUtil.dpToPx(context, 50.0F)) / 2;
        }
        if (item != null) {
            holder.iconView.setImageURI(Uri.parse(item.avatar));
            holder.nameView.setText(item.name);
            holder.typeView.setText("(" + item.typeName + ")");
            holder.caseView.setText("装修案例："+item.caseCount);
            // item.rating arrives as a string and must parse as a float; for example "4.5" fills
            // four and a half stars, within the bar's own star count and step.
            holder.ratingBar.setRating(Float.parseFloat(item.rating));
        }
        return convertView;
    }
}
