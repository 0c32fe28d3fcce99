/*
 * Backs a grid of selectable tags built from ItemState entries and highlights one of them through
 * the TextView's selected state. setSelectedTagId stores the chosen id and redraws, and getView
 * compares each item's count field with it. An id of -1 is the nothing-chosen mode, in which the
 * first cell is shown as selected.
 */
package com.lanlatra.galaxy.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.ItemState;
import com.lanlatra.lib.log.LogUtil;

import java.util.List;

public class MaterialGridAdapter extends BaseListAdapter{
	
	private List<ItemState> items;


	/**
	 * The value -1 means no explicit choice; other ids are matched against ItemState.count, not
	 * against the position.
	 */
	private int selectedTagId = -1;

	/**
	 * notifyDataSetChanged makes every visible cell run the selection check again.
	 */
	public void setSelectedTagId(int selectedTagId) {
		this.selectedTagId = selectedTagId;
		this.notifyDataSetChanged();
	}

	public void setItems(List<ItemState> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getCount() {
		
		return (items != null) ? items.size()  : 0;
	}

	public ItemState getItemAt(int position){
		return items != null ? items.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Rows are inflated with the application context and no parent view.
			convertView = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.fragment_main_material_shcool_grid_item_layout, null);
			holder.textView = (TextView) convertView.findViewById(R.id.main_material_grid_item_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ItemState bean = getItemAt(position);
		if(bean != null){
			// Tagging the text view with count lets click handlers read the tag id from the view
			// itself.
			holder.textView.setTag(bean.count);
			holder.textView.setText(bean.name);

			LogUtil.error("yi","getView >> selectedTagId : " + selectedTagId + " ; bean.id : " + bean.count + " ; bean.name : " + bean.name);
			// Every branch sets the selected state explicitly, so a recycled cell never keeps a
			// stale highlight; with selectedTagId 5, only the cell whose count is 5 is selected,
			// wherever it sits.
			if(selectedTagId == -1){
				if(position == 0){
					holder.textView.setSelected(true);
				}else{
					holder.textView.setSelected(false);
				}
			}else{
				if(bean.count == selectedTagId){
					holder.textView.setSelected(true);
				}else{
					holder.textView.setSelected(false);
				}
			}
			
		}
		
		return convertView;
	}

	private class ViewHolder{
		public TextView textView;
	}

}
