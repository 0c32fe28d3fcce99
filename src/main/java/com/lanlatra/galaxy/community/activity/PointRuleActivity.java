/*
 * Shows the points rules as a list of title and content rows, built once in onCreate from two
 * parallel string-array resources. RuleAdapter reads the activity's rules list directly, so its
 * rows reflect whatever that list holds.
 */
package com.lanlatra.galaxy.community.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.my.bean.RuleItem;

import java.util.ArrayList;

public class PointRuleActivity extends BaseActivity{

    private ListView ruleListView;
    /**
     * Filled in onCreate before the adapter is set; each entry pairs titles[i] with contents[i].
     */
    ArrayList<RuleItem> rules = new ArrayList<RuleItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_rule_layout);

        initHeaderLayout("", "积分规则", "");
        ruleListView = (ListView)findViewById(R.id.rule_content);
        String[] titles = getResources().getStringArray(R.array.point_rule_title);
        String[] contents = getResources().getStringArray(R.array.point_rule_content);
        // The loop runs over titles, so contents needs at least as many entries, or indexing
        // throws ArrayIndexOutOfBoundsException. Any extra content entries are ignored.
        for(int i = 0; i < titles.length; i++) {
            RuleItem ruleItem = new RuleItem();
            ruleItem.title = titles[i];
            ruleItem.content = contents[i];
            rules.add(ruleItem);
        }
        RuleAdapter ruleAdapter = new RuleAdapter();
        ruleListView.setAdapter(ruleAdapter);
    }

    private class RuleAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return rules == null ? 0 : rules.size();
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RuleItemViewHolder holder;
            // Inflates the row layout only for a fresh row and stores its two TextViews in a tag;
            // recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(PointRuleActivity.this).inflate(R.layout.point_rule_item_layout, null);
                holder = new RuleItemViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.tv_point_title);
                holder.contentView = (TextView)convertView.findViewById(R.id.tv_point_content);
                convertView.setTag(holder);
            } else {
                holder = (RuleItemViewHolder)convertView.getTag();
            }
            holder.contentView.setText(rules.get(position).content);
            holder.titleView.setText(rules.get(position).title);
            return convertView;
        }
        class RuleItemViewHolder{
            TextView titleView;
            TextView contentView;
        }
    }
}
