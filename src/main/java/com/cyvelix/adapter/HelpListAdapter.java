/*
 * Shows forum items as rows that display their titles. If the optional config has an item view
 * provider, that provider builds each row entirely. Otherwise a row layout is inflated once per
 * new view and its title view is cached in a ViewHolder stored as the view's tag. The title is
 * styled with the config's text color and size when a config exists. Recycled rows reuse the
 * holder, and only the title text is reset.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.config.HelpListConfig;
import com.cyvelix.model.ForumItem;
import com.cyvelix.utils.ResourceHelper;

import java.util.List;

public class HelpListAdapter extends BaseItemAdapter<ForumItem> {

    private HelpListConfig renderer;

    public HelpListAdapter(List<ForumItem> arr, Context context, HelpListConfig renderer) {
        super(context, arr);
        this.renderer = renderer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumItem item = getItem(position);
        if (renderer != null && renderer.getItemViewProvider() != null) {
            // A custom item view supplied by the configuration takes precedence
            convertView = renderer.getItemViewProvider().getView(context, position, convertView, parent, item);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourceHelper.getLayoutId("kf5_help_list_item"), null, false);
                holder.title = (TextView) convertView.findViewById(ResourceHelper.getViewId("kf5_help_list_item_title"));
                // Styling happens only when a row is first inflated, and recycled rows keep it.
                // Without a config the layout's own text style stays.
                if (renderer != null) {
                    holder.title.setTextColor(renderer.getTextColor());
                    holder.title.setTextSize(renderer.getTextSize());
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
    }
}
