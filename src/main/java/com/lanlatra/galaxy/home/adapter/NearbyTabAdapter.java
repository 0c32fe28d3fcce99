/*
 * Lists CategoryBean entries as rows, each with a name and an icon loaded from a URL, and
 * highlights the row at selectedIndex. The icon URL is built by putting each entry's code into
 * imageUrlFormat. setSelectedIndex marks a position; that row's name is set selected and pressed
 * and its background is tinted, while every other row is reset.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.CategoryBean;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * NearbyActivity 中二级标题的适配器
 *
 */
public class NearbyTabAdapter extends BaseListAdapter {

    private ArrayList<CategoryBean> items;

    /**
     * A position, defaulting to 0, so the first row starts out highlighted.
     */
    private int selectedIndex;
    private Context context;
    /**
     * Format string with one placeholder, which receives the category code.
     */
    private String imageUrlFormat;

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public NearbyTabAdapter(ArrayList<CategoryBean> items,String imageUrlFormat, Context context) {
        this.items = items;
        this.context = context;
        this.imageUrlFormat = imageUrlFormat;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public CategoryBean getRecord(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.act_nearby_second_big_tab_item_layout, null);
            holder = new TabViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_act_nearby_catgory_pop_bigtab);
            holder.icon=(SimpleDraweeView)convertView.findViewById(R.id.iv_act_nearby_catgory_big_tag);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on both paths, including for a view that was just
        // created above.
        holder = (TabViewHolder) convertView.getTag();

        String name = items.get(position).name;
        String code = items.get(position).code;

        // For example, a format ending in "%s.png" with code "12" gives a URL ending in "12.png".
        // The URL is built even when the check below leaves it unused.
        String mPicUrl =String.format(imageUrlFormat,code);
        LogUtil.error("yi","getView >> mPicUrl : " + mPicUrl + " ;  name : " + name);
        holder.name.setText(name);
        // Codes that are null, empty or "0" get no image; the null Uri clears any icon a recycled
        // row still shows.
        if(code!=null&& !"".equals(code) && !"0".equals(code)) {
            holder.icon.setImageURI(Uri.parse(mPicUrl));
        } else {
            holder.icon.setImageURI((Uri) null);
        }

        // Both branches set the selected state, pressed state and background, so a recycled row
        // does not keep another row's highlight.
        if (selectedIndex == position) {
            holder.name.setSelected(true);
            holder.name.setPressed(true);
            convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));

        } else {
            holder.name.setSelected(false);
            holder.name.setPressed(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);

        }
        return convertView;
    }

    /**
     * Only stores the value; rows change on their next getView.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

    }

    class TabViewHolder {
        TextView name;
        SimpleDraweeView icon;
    }
}
