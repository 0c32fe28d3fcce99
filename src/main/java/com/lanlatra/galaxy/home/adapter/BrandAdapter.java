/*
 * Supplies a list widget with one image row per BudgetSummary, where the row's image is loaded
 * from the item's unit string parsed as a URI. Rows are recycled through a view holder kept in the
 * row's tag, and every bind first shows the default icon before the URI is applied.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.BudgetSummary;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BrandAdapter extends BaseListAdapter {
private ArrayList<BudgetSummary> brands;
private Context context;
public BrandAdapter(ArrayList<BudgetSummary> brands2, Context context2) {
	brands=brands2;
	context=context2;
}

	@Override
	public int getCount() {
		return brands==null?0:brands.size();
	}
	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			BrandViewHolder holder=new BrandViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.act_group_purchase_brance_item_layout, null);
		holder.brandImage=(SimpleDraweeView) convertView.findViewById(R.id.iv_act_grouppurchash_brand_pic);
		convertView.setTag(holder);
		}
		BudgetSummary brandBean=brands.get(position);
		BrandViewHolder holder=(BrandViewHolder) convertView.getTag();
		// The image is tagged with unit and the tag is then compared back, so the URI is loaded
		// only when unit is non-null; a null unit leaves the default icon showing.
		holder.brandImage.setTag(brandBean.unit);
		holder.brandImage.setImageResource(R.drawable.icon_default);
		if (holder.brandImage.getTag()!=null&&holder.brandImage.getTag().equals(brandBean.unit)) {
		holder.brandImage.setImageURI(Uri.parse(brandBean.unit));
		}
		return convertView;
	}
	class BrandViewHolder{
		ImageView brandImage;
	}
}
