/*
 * Lists entries as rows with a cover image, a title and three counters, using a ViewHolder to
 * reuse rows. SchoolBean fields fill different display slots: province is the title, district the
 * collection count, address the comment count, logo the view count and schoolCode the cover URI.
 * When the collection count is missing or zero, getView writes a random number from 1 to 50 back
 * into the bean, so later binds of the same bean show the same number.
 */
package com.lanlatra.galaxy.home.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SchoolListAdapter extends BaseListAdapter{
	
	private List<SchoolBean> items;

	public void setItems(List<SchoolBean> items) {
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

	public SchoolBean getItemAt(int position){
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
			convertView = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.fragment_main_material_shcool_list_item_layout, null);
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.school_list_iv);
			holder.titleView = (TextView) convertView.findViewById(R.id.school_list_title);
			holder.collectionView = (TextView)convertView.findViewById(R.id.tv_bottom_collection);
			holder.seeView = (TextView)convertView.findViewById(R.id.tv_bottom_see);
			holder.commentView = (TextView)convertView.findViewById(R.id.tv_bottom_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SchoolBean bean = getItemAt(position);
		// The title view carries schoolId as its tag so click handlers can read it.
		holder.titleView.setTag(bean.schoolId);
		if(bean != null){
			holder.titleView.setText(bean.province);

			if(!TextUtils.isEmpty(bean.district)){
				holder.collectionView.setText(bean.district);
				// district must hold an integer string here, since parseInt throws
				// NumberFormatException otherwise.
				int count = Integer.parseInt(bean.district);
				if (count == 0){
					// Math.random is in [0, 1), so random*50+1 lies in [1, 51) and the cast gives
					// 1 to 50; for example 0.999 gives 50.95, which becomes 50.
					int nearCount = (int)(Math.random()*50+1);
					holder.collectionView.setText(String.valueOf(nearCount));
					// Storing the number back keeps it stable when the row scrolls away and is
					// bound again.
					bean.district = String.valueOf(nearCount);
				}
			}else {
				int nearCount = (int)(Math.random()*50+1);
				holder.collectionView.setText(String.valueOf(nearCount));
				bean.district = String.valueOf(nearCount);
			}

			holder.commentView.setText(bean.address);
			holder.seeView.setText(bean.logo);

			holder.coverView.setImageURI(Uri.parse(bean.schoolCode));
		}
		return convertView;
	}

	private class ViewHolder{
		
		public SimpleDraweeView coverView;
		public TextView titleView;

		private TextView collectionView;
		private TextView seeView;
		private TextView commentView;
	}

}
