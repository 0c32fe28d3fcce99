/*
 * Adapts search feed rows to a list. getCount returns 0, so an attached list asks for no rows.
 * getView inflates the item layout once per new view and caches its subviews in a holder kept as
 * the view's tag. Recycled views reuse that holder, and only the first row shows the title
 * section.
 */
package com.lanlatra.galaxy.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.IdGenerator;
import com.github.siyamed.shapeimageview.CircularImageView;

public class SearchFeedAdapter extends BaseListAdapter {
	
	private final long stableId = IdGenerator.nextId();
	private final int stableCode = IdGenerator.nextCode();
	
	/**
	 * Used to inflate each new item view.
	 */
	private final Context context;
	
	public SearchFeedAdapter(Context context){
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
		SearchFeedViewHolder holder;
		if(convertView == null){
			holder = new SearchFeedViewHolder();
			convertView = View.inflate(context, R.layout.activity_search_feed_item, null);
			holder.titleLayout = (LinearLayout)convertView.findViewById(R.id.title_layout);
			
			holder.avatar = (CircularImageView)convertView.findViewById(R.id.user_img);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			
			holder.description = (TextView)convertView.findViewById(R.id.feed_item_des);
			holder.icon = (ImageView)convertView.findViewById(R.id.feed_item_icon);
			holder.date = (TextView)convertView.findViewById(R.id.feed_item_date);
			holder.collectCount = (TextView)convertView.findViewById(R.id.feed_item_collect_count);
			holder.commentCount = (TextView)convertView.findViewById(R.id.feed_item_comment_count);
			holder.share = (TextView)convertView.findViewById(R.id.feed_item_share);
			
			convertView.setTag(holder);
		}else{
			// Recycled views skip the findViewById lookups and take the cached holder from the
			// tag.
			holder =(SearchFeedViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because views are recycled: a view first shown at
		// position 0 and reused at position 5 must hide its title again.
		if(position == 0){
			
			holder.titleLayout.setVisibility(View.VISIBLE);
		}else{
			holder.titleLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
	
	/**
	 * Non-static inner class, so every holder also references its adapter.
	 */
	private class SearchFeedViewHolder{
		
		public LinearLayout titleLayout;
		
		public CircularImageView avatar;
		public TextView userName;
		
		public TextView description;//话题
		public ImageView icon;//图片
		public TextView date;//发布时间
		public TextView collectCount;//收藏数量
		public TextView commentCount;//评论数量
		public TextView share;//分享
		
	}

}
