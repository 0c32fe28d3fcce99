/*
 * Adapts followed-topic rows to a list. getCount returns 0, so an attached list requests no rows.
 * When no view is recycled, getView inflates the item layout, looks up the topic layout, image and
 * name, and keeps them in a holder stored as the view's tag. It then returns the view without
 * putting any data in it.
 */
package com.lanlatra.galaxy.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.IdGenerator;

public class AttentionTopicAdapter extends BaseListAdapter {
	
	private final long stableId = IdGenerator.nextId();
	private final int stableCode = IdGenerator.nextCode();
	
	private final Context context;
	
	public AttentionTopicAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			AttentionTopicViewHolder holder = new AttentionTopicViewHolder();
			// Inflating with the application context and a null parent means the item root's
			// layout_ attributes are not applied from the list.
			convertView = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.fragment_my_attention_item, null);
			holder.topicLayout = (RelativeLayout)convertView.findViewById(R.id.item_topic_layout);
			holder.topicImage = (ImageView)convertView.findViewById(R.id.item_topic_img);
			holder.topicName = (TextView)convertView.findViewById(R.id.item_topic_name);
			convertView.setTag(holder);
		}else{
			// A recycled view already carries its holder as its tag, so the lookups are skipped.
			AttentionTopicViewHolder holder =(AttentionTopicViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Static, so each holder does not keep a reference to the adapter.
	 */
	private static final class AttentionTopicViewHolder {
		
		public RelativeLayout topicLayout;
		public ImageView topicImage;
		public TextView topicName;
	}

}
