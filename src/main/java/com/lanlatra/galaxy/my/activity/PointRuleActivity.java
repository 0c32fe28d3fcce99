/*
 * Shows the points rules as a list. onCreate pairs each entry of the point_rule_title array with
 * the content entry at the same index in a TagBean, and RuleAdapter draws each pair as one row
 * with a title and a body. The list is filled once before the adapter is attached and doesn't
 * change afterwards.
 */
package com.lanlatra.galaxy.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.my.bean.TagBean;

import java.util.ArrayList;

public class PointRuleActivity extends BaseActivity {

    private ListView ruleList;
    /**
     * Each bean holds a rule title in key and its body in label; getView reads them back in those
     * roles.
     */
    ArrayList<TagBean> rules = new ArrayList<TagBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_rule_layout);
        initHeaderLayout("", "积分规则", "");
        ruleList = (ListView) findViewById(R.id.rule_content);
        String[] arrays = getResources().getStringArray(R.array.point_rule_title);
        String[] content = getResources().getStringArray(R.array.point_rule_content);

        // Bounded by the titles array, so content needs at least as many entries or content[i]
        // throws ArrayIndexOutOfBoundsException; extra content entries are ignored.
        for (int i = 0; i < arrays.length; i++) {
            TagBean bean = new TagBean();
            bean.key = arrays[i];
            bean.label = content[i];
            rules.add(bean); 
        }
        RuleAdapter adapter = new RuleAdapter();
        ruleList.setAdapter(adapter);
        
    }

    private class RuleAdapter extends BaseAdapter {

        /**
         * Stored in the row's tag so a recycled row reuses its two TextViews without calling
         * findViewById again.
         */
        class RuleViewHolder {
            TextView titleView;
            TextView contentView;
        }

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
            RuleViewHolder holder;

            if (convertView == null) {
                // Inflated with a null parent, so the row takes the ListView's default layout
                // parameters instead of those declared on the item layout's root.
                convertView = LayoutInflater.from(PointRuleActivity.this).inflate(R.layout.point_rule_item_layout, null);
                holder = new RuleViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_point_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_point_content);
                convertView.setTag(holder);
            } else {
                holder = (RuleViewHolder) convertView.getTag();
            }

            // Both texts are set on every call, new or recycled, so a reused row never keeps the
            // previous position's text.
            holder.contentView.setText(rules.get(position).label);
            holder.titleView.setText(rules.get(position).key);
            return convertView;
        }
    }
}
