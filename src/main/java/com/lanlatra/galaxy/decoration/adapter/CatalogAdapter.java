/*
 * Binds product details to a RecyclerView, giving each product one inflated item with an icon, a
 * title and a description. setItems stores the list, and getItemCount and getItemAt treat a
 * missing list as empty. When the adapter is attached to a grid, it installs a span lookup that
 * lets a position whose view type is TYPE_FULL_SPAN fill a whole row.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.model2.Models;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CatalogAdapter extends RecyclerView.Adapter {

    private static final int TYPE_FULL_SPAN = 100;
    private static final int TYPE_ITEM = 101;

    private ArrayList<Models.ProductDetail> items;

    private Context context;

    public CatalogAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<Models.ProductDetail> items) {
        this.items = items;
    }


    public static class CatalogViewHolder extends RecyclerView.ViewHolder {

        public View divider;

        public SimpleDraweeView icon;
        public TextView title;
        public TextView desc;

        public CatalogViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only this constructor looks up the child views; the one-argument constructor leaves
         * every field null.
         */
        public CatalogViewHolder(View itemView, int viewType) {
            super(itemView);
            initViews(itemView, viewType);
        }

        private void initViews(View parent, int viewType) {
            divider = parent.findViewById(R.id.catalog_divider);
            icon = (SimpleDraweeView)parent.findViewById(R.id.icon);
            title = (TextView)parent.findViewById(R.id.title);
            desc = (TextView)parent.findViewById(R.id.desc);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read once, at attach time, so it must already be set on the
        // RecyclerView for the span lookup to be installed.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // getItemViewType is not overridden in this class, so it returns the default
                    // 0, which matches neither constant; with this code every position therefore
                    // takes one span.
                    return getItemViewType(position) == TYPE_FULL_SPAN
                            ? gridLayoutManager.getSpanCount()
                            : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((CatalogViewHolder)viewHolder, position);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public Models.ProductDetail getItemAt(int position) {
        // Returns null past the end, for example position 5 in a five-item list.
        if (items != null && position < getItemCount() ) {
            return items.get(position);
        } else {
            return null;
        }
    }


    public CatalogViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_decoration_item_layout, null, false);
        CatalogViewHolder viewHolder = new CatalogViewHolder(rootView, viewType);
        return viewHolder;
    }

    public void bindItemViewHolder(CatalogViewHolder viewHolder, int position) {
        getItemViewType(position);

        // The product at this position must exist, with a non-null icon string for Uri.parse and a
        // non-null payload.detail.
        Models.ProductDetail product = getItemAt(position);
        viewHolder.icon.setImageURI(Uri.parse(product.icon));
        // The product's cover field supplies the title text.
        viewHolder.title.setText(product.cover);
        viewHolder.desc.setText(product.payload.detail.desc);
    }
}
