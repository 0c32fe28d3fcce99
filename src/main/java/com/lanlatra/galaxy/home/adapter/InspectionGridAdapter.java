/*
 * Turns a list of PairBean into numbered grid cells, each showing a running number, a title from
 * the bean's label and an image from the bean's id used as a drawable resource. Every getView call
 * inflates a new cell and looks its views up again instead of reusing convertView.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.PairBean;

import java.util.ArrayList;

/**
 * <li>File description:这是一个Grid View的数据适配器</li>
 */
public class InspectionGridAdapter extends BaseListAdapter {

    private Context context;
    private ArrayList<PairBean> items;

    public InspectionGridAdapter(Context context, ArrayList<PairBean> list) {
        this.context = context;
        this.items = list;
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
        View viewG = LayoutInflater.from(context).inflate(
                R.layout.act_inspection_gv_item_layout, null);
        TextView gvTitle = (TextView) viewG
                .findViewById(R.id.tv_act_inspection_grid_pic_title);
        TextView gvNo = (TextView) viewG
                .findViewById(R.id.tv_act_inspection_grid_pic_num);
        ImageView gvImg = (ImageView) viewG
                .findViewById(R.id.iv_act_inspection_gv_pic);
        // The addition happens before the string concatenation, so numbering starts at one:
        // position 0 shows "1" and position 4 shows "5".
        gvNo.setText(position + 1 + "");
        gvTitle.setText(items.get(position).label);
        // The id must be a drawable resource id, since it is passed to setImageResource.
        gvImg.setImageResource(items.get(position).id);
        return viewG;
    }

}
