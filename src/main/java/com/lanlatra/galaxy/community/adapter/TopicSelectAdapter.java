/*
 * Binds TopicRow entries to rows of three check boxes; each entry holds up to three topic ids,
 * names and selected flags. Rows are reused through a ViewHolder in the tag. The rows list comes
 * from setData and is read by reference, so a check box's state changes through its row flag
 * followed by a notify.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.community.bean.TopicRow;
import com.umeng.comm.core.beans.Topic;

import java.util.ArrayList;

/**
 * Rows of up to three topics, each shown checked while its row flag is set. The topics chosen
 * before the screen opened are kept with the adapter.
 */
public class TopicSelectAdapter extends BaseListAdapter {

    private final Context context;
    private ArrayList<TopicRow> data;
    private ArrayList<Topic> selectedTopics;

    public TopicSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedTopics(ArrayList<Topic> selectedTopics) {
        this.selectedTopics = selectedTopics;
    }

    public void setData(ArrayList<TopicRow> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Zero rows until setData is called with a non-null list.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comm_topic_row_item, null);
            holder = new ViewHolder();
            holder.first = (CheckBox) convertView.findViewById(R.id.comm_topic_first);
            holder.second = (CheckBox) convertView.findViewById(R.id.comm_topic_second);
            holder.third = (CheckBox) convertView.findViewById(R.id.comm_topic_third);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicRow row = data.get(position);
        // The three slots bind the same way; for example, a row with topics in only its first two
        // slots leaves the third invisible.
        bind(holder.first, row.firstTopicId, row.firstTopicName, row.firstSelected);
        bind(holder.second, row.secondTopicId, row.secondTopicName, row.secondSelected);
        bind(holder.third, row.thirdTopicId, row.thirdTopicName, row.thirdSelected);
        return convertView;
    }

    /**
     * A slot without a topic stays blank.
     */
    private static void bind(CheckBox slot, String topicId, String topicName, boolean selected) {
        // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
        slot.setVisibility(topicId == null ? View.INVISIBLE : View.VISIBLE);
        // Text and checked state are set even for an empty slot, which overwrites values left on a
        // recycled check box.
        slot.setText(topicName);
        slot.setChecked(selected);
    }

    private static class ViewHolder {
        CheckBox first;
        CheckBox second;
        CheckBox third;
    }
}
