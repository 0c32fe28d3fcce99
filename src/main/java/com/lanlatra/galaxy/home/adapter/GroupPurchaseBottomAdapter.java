/*
 * Adapts a single SearchRecord into a one-row list: the count is one when a record is present and
 * zero when it is null, and every position maps to that same record. Each getView call inflates a
 * fresh row and fills its text fields from the record.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.SearchRecord;

public class GroupPurchaseBottomAdapter extends BaseListAdapter {
private SearchRecord review;
private Context context;
public GroupPurchaseBottomAdapter(SearchRecord review2, Context context2) {
	review = review2;
	context=context2;
}
	@Override
	public int getCount() {
		return review==null?0:1;
	}
	@Override
	public Object getItem(int position) {
		return review;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are not recycled here; convertView is overwritten on every call, so each bind
		// looks its views up again.
		ReviewViewHolder holder=new ReviewViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_purchase_bottom_lvitem_layout, null);
		holder.cover=(ImageView) convertView.findViewById(R.id.iv_act_grouppurchash_bottom_pic);
		holder.title=(TextView) convertView.findViewById(R.id.tv_act_group_purchase_review_title);
		holder.like=(TextView) convertView.findViewById(R.id.tv_act_group_purchase_review_like);
		holder.seen=(TextView) convertView.findViewById(R.id.tv_act_group_purchase_review_seen);
		holder.comment=(TextView) convertView.findViewById(R.id.tv_act_group_purchase_review_comment);
		// Field mapping: category gives the title, hits fills both the like and comment counts,
		// and startIndex fills the seen count. For example, hits 12 and startIndex 3 show 12, 3
		// and 12.
		holder.title.setText(review.category);
		holder.like.setText(String.valueOf(review.hits));
		holder.seen.setText(String.valueOf(review.startIndex));
		holder.comment.setText(String.valueOf(review.hits));
		return convertView;
	}
	class ReviewViewHolder{
		ImageView cover;
		TextView title,like,seen,comment;
	}
}
