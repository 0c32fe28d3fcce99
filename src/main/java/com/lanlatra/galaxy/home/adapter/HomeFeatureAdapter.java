/*
 * Fills a grid or list of feature entries from Dimensions items, each drawn as a label with an
 * icon above its text. An item's right field is a string resource id for the text and top is a
 * drawable resource id for the icon. The bottom field switches the entry between enabled (0) and
 * disabled (any other value), changing both its colour and its enabled state.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.home.bean.Dimensions;

import java.util.ArrayList;

public class HomeFeatureAdapter extends BaseAdapter {
	
	private Context context;
	
	private ArrayList<Dimensions> items;
	
	public HomeFeatureAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Only swaps the reference; the view shows the new items after notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<Dimensions> items) {
		this.items = items;
	}
	
	public ArrayList<Dimensions> getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public Dimensions getItemAt(int position) {
		return items != null ? items.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatureViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_home_feature_item, null);
			viewHolder = new FeatureViewHolder();
			viewHolder.label = (TextView) convertView.findViewById(R.id.home_feature_item_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeatureViewHolder) convertView.getTag();
		}
		
		Dimensions item = getItemAt(position);
		if (item != null) {
			if(item.bottom == 0){
				viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_color));
			}else{
				viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_content_color));
			}
			viewHolder.label.setText(context.getResources().getString(item.right));
			viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, item.top, 0, 0);
			// For example, bottom 0 gives text_color and an enabled label, while bottom 1 gives
			// text_content_color and a disabled one.
			viewHolder.label.setEnabled(item.bottom == 0);
		}
		
		return convertView;
	}
	
	private class FeatureViewHolder {
		public TextView label;
	}
	
}
