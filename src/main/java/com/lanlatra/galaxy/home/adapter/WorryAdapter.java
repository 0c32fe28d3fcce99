/*
 * Shows rows of a picture and a title from KeyValue pairs: the key is the title and the value is
 * filled into an image URL template. The constructor picks one of three templates from the screen
 * density, using the 1.5x images below 1.8, the 2x images between 1.8 and 2.4, and the 3x images
 * above 2.4. getView reuses rows through a ViewHolder and formats the chosen template with each
 * pair's value.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.KeyValue;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class WorryAdapter extends BaseListAdapter{

	/**
	 * Each template has a single %s slot, which String.format fills with the item's value to name
	 * the image file.
	 */
	String urlFormat2x = "http://s1.cdn.example/app/images/jianli/%s_2x.png";
	String urlFormat15x = "http://s1.cdn.example/app/images/jianli/%s_1.5x.png";
	String urlFormat3x = "http://s1.cdn.example/app/images/jianli/%s_3x.png";

	String urlFormat = null;

	private Context context;
	private ArrayList<KeyValue> items;

	public WorryAdapter(Context context, ArrayList<KeyValue> items){
		this.context = context;
		this.items = items;

		float version = GalaxyAppliaction.getInstance().getDensity();
		// For example, density 1.5 picks the 1.5x template, 2.0 the 2x template and 3.0 the 3x
		// template.
		if(version < 1.8){
			urlFormat = urlFormat15x;
		}else if(version > 1.8 && version < 2.4){
			urlFormat = urlFormat2x;
		}else if(version > 2.4){
			urlFormat = urlFormat3x;
		}
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_supervision_worry_lv_item_layout, null);
			holder.picView = (SimpleDraweeView)convertView.findViewById(R.id.iv_act_supervision_worry_pic);
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_act_supervision_worry_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		KeyValue value = items.get(position);

		// On a density-2 screen a value "x" gives a URL ending in "x_2x.png".
		holder.picView.setImageURI(Uri.parse(String.format(urlFormat, value.value)));

		holder.titleView.setText(value.key);
		return convertView;
	}

	private class ViewHolder{
		//title Pic
		private SimpleDraweeView picView;
		private TextView titleView;
	}
}
