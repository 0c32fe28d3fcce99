/*
 * Lists SubCategoryBean titles as text rows and highlights the one whose id matches selectedIndex.
 * The list is given at construction and kept by reference. Rows are reused through a SubTabHolder
 * kept in the view tag.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.SubCategoryBean;

import java.util.ArrayList;

public class NearbySubTabAdapter extends BaseListAdapter {
    private Context context;
    private ArrayList<SubCategoryBean> items;
    /**
     * Despite its name, this is compared with each item's id, not its position. It starts at 0, so
     * an item with id 0 is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    @Override
    public Object getItem(int position) {
        return getSubTab(position);
    }

    public NearbySubTabAdapter(Context context, ArrayList<SubCategoryBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only stores the value; visible rows repaint on their next getView.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

    }

    public SubCategoryBean getSubTab(int position) {
        // Unlike getCount, this does not check for a null list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubTabHolder holder = null;
        if (convertView == null) {
            holder = new SubTabHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.act_nearby_second_subtab_item_layout, null);

            holder.label = (TextView) convertView
                    .findViewById(R.id.tv_act_nearby_catgory_pop_subtab);
            convertView.setTag(holder);
        } else {
            holder = (SubTabHolder) convertView.getTag();
        }
        String name = items.get(position).title;
        int code = items.get(position).id;
        // Leading and trailing whitespace is trimmed from the title before display.
        holder.label.setText(name.trim());
        if (code == selectedIndex) {
            holder.label.setTextColor(Color.parseColor("#1aabff"));
        } else {
            // Rows that are not selected are reset to dark_gray, so a recycled row that was
            // highlighted loses its colour.
            holder.label.setTextColor(context.getResources().getColor(
                    R.color.dark_gray));
        }

        return convertView;
    }

    class SubTabHolder {
        TextView label;

    }
}
