/*
 * A list adapter that shows one RenderingsMitoBean per row: an image, a seen count and a like
 * count with an icon. Row views are reused through a holder kept in the view's tag. A liked bean
 * (liked == 1) shows likeCount plus one with the already-liked icon. Any other bean shows
 * likeCount unchanged with the collect icon.
 */
package com.lanlatra.galaxy.picture.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.picture.bean.BigPicture;
import com.lanlatra.galaxy.picture.bean.RenderingsMitoBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RenderingsMitoAdapter extends BaseListAdapter {

	private Context context;

	private final ArrayList<RenderingsMitoBean> beans;

	ArrayList<BigPicture> items;
	
	public RenderingsMitoAdapter(Context context, ArrayList<RenderingsMitoBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans != null ? beans.size() : 0;
	}
	
	public RenderingsMitoBean getBean(int i) {
		// Returns null only when beans is null. An index outside the list throws from
		// ArrayList.get.
		return beans != null ? beans.get(i) : null;
	}

	@Override
	public Object getItem(int i) {
		return getBean(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RenderingsMitoHolder holder;
		
		if (null == convertView) {
			holder = new RenderingsMitoHolder();
			convertView = View.inflate(context, R.layout.adapter_renderings_mito_item_layout, null);

			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.rendering_mito_item_icon);
			holder.likeCount = (TextView) convertView.findViewById(R.id.frg_xiaoguo_item_likenum);
			holder.seenCount = (TextView) convertView.findViewById(R.id.tv_frg_xiaoguo_item_seen);
			
			// The holder is stored in the tag so a recycled convertView skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (RenderingsMitoHolder) convertView.getTag();
		}
		
		RenderingsMitoBean bean = getBean(position);
		if (null != bean) {
			holder.seenCount.setText(bean.seenCount + "");

			String url = bean.url;
			holder.icon.setTag(url);
			// The placeholder is set first so that a recycled row never shows the previous bean's
			// image.
			holder.icon.setImageResource(R.drawable.icon_default);
			// The tag was set just above, so this only fails when url is null. The placeholder
			// then stays.
			if (holder.icon.getTag() != null && holder.icon.getTag().equals(url)) {
				holder.icon.setImageURI(Uri.parse(url));
			}

			if (bean.liked == 1) {
				Resources res = context.getResources();
				Drawable drawbleCollect = res.getDrawable(R.drawable.course_flag_collect);
				Drawable drawableAlread = res.getDrawable(R.drawable.btn_like_pic_already);
				// The already-liked icon is given the collect icon's size, so both states take the
				// same space. setCompoundDrawables needs these bounds set.
				drawableAlread.setBounds(0, 0, drawbleCollect.getMinimumWidth(), drawbleCollect.getMinimumHeight());
				holder.likeCount.setCompoundDrawables(drawableAlread, null, null, null);
				// likeCount must be a numeric string, or parseInt throws NumberFormatException.
				// For example, "12" is shown as "13".
				int likeCount = Integer.parseInt(bean.likeCount);
				likeCount = likeCount + 1;
				holder.likeCount.setText(String.valueOf(likeCount));
			} else {
				Resources res = context.getResources();
				holder.likeCount.setText(bean.likeCount);
				Drawable drawbleCollect = res.getDrawable(R.drawable.course_flag_collect);
				// Bounds must be set before setCompoundDrawables, or the drawable does not show at
				// its size.
				drawbleCollect.setBounds(0, 0, drawbleCollect.getMinimumWidth(), drawbleCollect.getMinimumHeight());
				holder.likeCount.setCompoundDrawables(drawbleCollect, null, null, null);
			}
		}
		
		return convertView;
	}

	public static class RenderingsMitoHolder {
		public SimpleDraweeView icon;
		public TextView likeCount;
		public TextView seenCount;
	}
}
