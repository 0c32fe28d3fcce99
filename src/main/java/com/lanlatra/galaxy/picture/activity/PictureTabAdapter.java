/*
 * Shows the items of one PictureGroup as selectable tab cells in a list or grid. setTab swaps in a
 * new group and triggers a refresh. The item count comes from that group's item list, and the
 * group's name picks one of two cell layouts for every cell. Each cell shows its item's name and
 * selected state, and the colour layout also shows an optional colour swatch.
 */
package com.lanlatra.galaxy.picture.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.view.TagColorView;
import com.lanlatra.galaxy.picture.bean.PictureGroup;

public class PictureTabAdapter extends BaseListAdapter {

    /**
     * The group currently shown; while it is null the list is empty and getTitle and getType
     * return empty strings.
     */
    private PictureGroup tab;

    @Override
    public Object getItem(int position) {
        return getTabItem(position);
    }

    public String getTitle() {
        return tab == null ? "" : tab.getLabel();
    }

    public String getType() {
        return tab == null ? "" : tab.getName();
    }

    public void setTab(PictureGroup tab) {
        this.tab = tab;
        // Without this refresh the list would keep the old group's count and cells.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null tab yields 0, so the list never calls getTabItem or getItemViewType, which read
        // tab without a null check.
        return (tab != null && !tab.getItems().isEmpty()) ? tab.getItems().size() : 0;
    }

    public PictureGroup.Item getTabItem(int position) {
        return tab.getItems().get(position);
    }

    @Override
    public int getViewTypeCount() {
        // One type for the plain text layout and one for the colour layout; Android requires every
        // value from getItemViewType to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Tabs of type "10" use the layout with a colour swatch
        if (TextUtils.equals("10", tab.getName())) {
            // The test uses the group's name, not the item, so every position in such a group gets
            // type 1.
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (getItemViewType(position) == 1) {
            view = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.activity_pic_tab_gvitem_layout_color_new, null);
            TextView tv = (TextView) view.findViewById(R.id.cbox_act_pic_tabs);
            TagColorView tagColorView = (TagColorView) view.findViewById(R.id.icon);
            // The colour is passed to setCircleColor; a null or empty colour hides
            // the swatch instead.
            if (!TextUtils.isEmpty(getTabItem(position).getColor())) {
                tagColorView.setCircleColor(getTabItem(position).getColor());
                tagColorView.setVisibility(View.VISIBLE);
            } else {
                tagColorView.setVisibility(View.GONE);
            }
            // In this layout the swatch carries the selected state, while the text only shows the
            // name.
            tagColorView.setSelect(getTabItem(position).isSelected());
            tv.setText(getTabItem(position).getName());
        } else {
            view = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.activity_pic_tab_gvitem_layout_new, null);
            TextView tv = (TextView) view.findViewById(R.id.cbox_act_pic_tabs);
            // The plain layout has no swatch, so the selected state is set on the text view
            // itself.
            tv.setSelected(getTabItem(position).isSelected());
            tv.setText(getTabItem(position).getName());
        }

        return view;
    }
}
