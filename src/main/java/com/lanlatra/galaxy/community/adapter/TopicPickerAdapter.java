/*
 * Lists Topic names in rows of the comm_topic_item layout, whose root view must be a TextView
 * because getView casts it directly. The data list starts empty, setData can replace it, and
 * getData hands it out by reference.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.umeng.comm.core.beans.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per topic, showing its name.
 */
public class TopicPickerAdapter extends BaseListAdapter {

    private final Context context;
    private List<Topic> data = new ArrayList<Topic>();

    public TopicPickerAdapter(Context context) {
        this.context = context;
    }

    public List<Topic> getData() {
        return data;
    }

    public void setData(List<Topic> data) {
        // A null list makes getCount return zero.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, because the inflated root is the only view bound.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comm_topic_item, null);
        }
        ((TextView) convertView).setText(data.get(position).name);
        return convertView;
    }
}
