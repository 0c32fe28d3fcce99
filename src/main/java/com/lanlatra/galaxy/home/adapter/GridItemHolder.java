/*
 * Holds the title TextView of a grid item for an AutoAdjustRecyclerView.
 */
package com.lanlatra.galaxy.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.home.view.AutoAdjustRecyclerView;

public class GridItemHolder extends AutoAdjustRecyclerView.ItemViewHolder {
    public TextView title;

    public GridItemHolder(AutoAdjustRecyclerView parent, View itemView) {
        // ItemViewHolder is an inner class, so its constructor has to be called on the enclosing
        // parent instance.
        parent.super(itemView);
    }

    @Override
    protected void bindView(View view) {
        title = (TextView) view.findViewById(R.id.main_material_grid_item_tv);
    }
}
