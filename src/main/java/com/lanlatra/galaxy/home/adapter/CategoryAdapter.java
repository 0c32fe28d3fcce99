/*
 * Shows categories in a RecyclerView, where entries flagged isTitle become heading rows (divider,
 * icon, name) and the rest become plain name cells. getItemViewType maps each Category to
 * TYPE_TITLE or TYPE_COMMON, and that one code drives everything else: createItemViewHolder
 * inflates the matching layout, the holder looks up only that layout's views, and bindHolder fills
 * them. When the adapter is attached to a grid, a span lookup makes each title fill a whole row.
 * setCategories only stores the list reference, so the caller has to notify the adapter
 * afterwards.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.model.category.CategoryData.Category;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Category> categories;
    /**
     * View type codes that choose the layout in createItemViewHolder, the views looked up in
     * bindViews and the fields filled in bindHolder, so all three must use the same value.
     */
    private static final int TYPE_TITLE = 100;
    private static final int TYPE_COMMON = 101;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createItemViewHolder(ViewGroup parent,
            int viewType) {
    	// getItemViewType only ever yields the two codes below, so one of the branches runs.
    	View view = null;
    	if (viewType == TYPE_TITLE) {
    		view = LayoutInflater.from(context).inflate(R.layout.adapter_category_title_item, null, false);
    	} else if (viewType == TYPE_COMMON) {
    		view = LayoutInflater.from(context).inflate(R.layout.adapter_category_common_item, null, false);
    	}
        return new CategoryViewHolder(view, viewType);
    }

    /**
     * Reads the type again from the position rather than from the holder. A null category, meaning
     * there is no list or the position is past its end, leaves the row's views untouched.
     */
    public void bindHolder(CategoryViewHolder holder, int position) {
    	int type = getItemViewType(position);
    	Category category = getCategory(position);
    	if (category != null) {
    		if (type == TYPE_TITLE) {
    			// The first row hides its divider so a leading title starts flush at the top.
    			// Later titles show it to separate them from the cells above.
    			if (position == 0) {
    				holder.divider.setVisibility(View.GONE);
    			} else {
    				holder.divider.setVisibility(View.VISIBLE);
    			}
    			// imageUrl is parsed into a Uri and handed to the Fresco drawee, which loads the
    			// image itself.
    			holder.icon.setImageURI(Uri.parse(category.imageUrl));
    			holder.titleView.setText(category.name);
    		} else if (type == TYPE_COMMON) {
    			holder.contentView.setText(category.name);
    		}
    	}
    }
    
    /**
     * 处理分类标题占满一行的逻辑
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    	super.onAttachedToRecyclerView(recyclerView);
    	// Only a GridLayoutManager gets the lookup, and it must already be set on the RecyclerView
    	// when this adapter is attached. Any other manager keeps its own sizing.
    	RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    	if (layoutManager instanceof GridLayoutManager) {
    		final GridLayoutManager manager = (GridLayoutManager) layoutManager;
    		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Example: with a span count of 4, a title returns 4 and sits alone on its
					// row, while each common cell returns 1, so four cells share a row.
					return getItemViewType(position) == TYPE_TITLE ? manager.getSpanCount() : 1;
				}
			});
    	}
    }
    
    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }
    
    public Category getCategory(int position) {
    	// Returns null instead of throwing when the list is unset or the position is at or past
    	// the end. Both getItemViewType and bindHolder depend on this.
    	return categories != null && position < getItemCount() ? categories.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
    	Category category = getCategory(position);
    	// A missing category falls back to TYPE_COMMON.
    	return category != null && category.isTitle ? TYPE_TITLE : TYPE_COMMON;
    }

    /**
     * Only the fields for the holder's type are looked up. A title holder keeps contentView null,
     * and a common holder keeps divider, icon and titleView null.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
    	public View divider;
        public SimpleDraweeView icon;
        public TextView titleView;
        public TextView contentView;

        /**
         * Leaves every view field null. createItemViewHolder uses the two-argument form instead.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
        
        public CategoryViewHolder(View itemView, int type) {
            super(itemView);
            bindViews(itemView, type);
        }
        
        private void bindViews(View itemView, int type) {
        	if (type == TYPE_TITLE) {
        		divider = itemView.findViewById(R.id.category_title_divider);
        		icon = (SimpleDraweeView) itemView.findViewById(R.id.category_item_title_icon);
            	titleView = (TextView) itemView.findViewById(R.id.category_item_title);
        	} else if (type == TYPE_COMMON) {
        		contentView = (TextView) itemView.findViewById(R.id.category_item_common_content);
        	}
        }
    }
}
