/*
 * Supplies list rows that show a person's avatar, name, experience and description from a list of
 * Profile objects. getView inflates a fresh row on every call instead of reusing convertView, then
 * fills it from the Profile at that position; the count is zero when the list is null.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.Profile;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ActivityPersonAdapter extends BaseListAdapter{
	
	private ArrayList<Profile> items;
	private Context context;
	
	public ActivityPersonAdapter(ArrayList<Profile> items, Context context){
		this.items = items;
		this.context = context;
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
		// The passed convertView is replaced rather than reused, so every row is newly inflated
		// and all four views are looked up each time.
		convertView = LayoutInflater.from(context).inflate(R.layout.activity_supervision_person_item_layout, null);

		SimpleDraweeView icon = (SimpleDraweeView)convertView.findViewById(R.id.iv_act_supervision_person_name);
		TextView name = (TextView)convertView.findViewById(R.id.tv_act_supervision_person_name);
		TextView experience = (TextView)convertView.findViewById(R.id.tv_supervision_person_experience);
		TextView des = (TextView)convertView.findViewById(R.id.tv_act_supervision_person_content);

		Profile profile = items.get(position);
		// Profile fields map to views by slot: second is the name, fourth the description, third
		// the experience, and first is parsed as the image URI.
		name.setText(profile.second);
		des.setText(profile.fourth);
		experience.setText(profile.third);

		icon.setImageURI(Uri.parse(profile.first));
		return convertView;
	}

}
