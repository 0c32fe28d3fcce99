/*
 * A list adapter that shows one SpecialTopicBean per row: an icon, a title, a description, a view
 * count and a collect count with an icon. Row views are reused through a holder stored in the
 * view's tag. The description view is hidden when the text is empty. A collected topic (isCollect
 * == 1) shows collectCount plus one with the already-liked icon. Any other topic shows the raw
 * count with the iv_linggan_like icon.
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
import com.lanlatra.galaxy.picture.bean.SpecialTopicBean;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RenderingsTopicAdapter extends BaseListAdapter {
	public static class RenderingsTopicHolder {
		public SimpleDraweeView icon;
		public TextView title;
		public TextView likeCount;
		public TextView seenCount;
		public TextView content;
	}

	public static class TopicWrapper {
		public int position;
		public SpecialTopicBean topic;
	}

	private Context context;

	private final ArrayList<SpecialTopicBean> topics;

	public RenderingsTopicAdapter(Context context, ArrayList<SpecialTopicBean> topics) {
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}
	
	public SpecialTopicBean getTopic(int i) {
		// Returns null only when topics is null. An index outside the list throws from
		// ArrayList.get.
		return topics != null ? topics.get(i) : null;
	}

	@Override
	public Object getItem(int i) {
		return getTopic(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RenderingsTopicHolder holder;
		if (null == convertView) {
			holder = new RenderingsTopicHolder();
			convertView = View.inflate(context, R.layout.adapter_renderings_special_topic_item_layout, null);

			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.rendings_spcial_topic_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.rendings_spcial_topic_item_title);
			holder.likeCount = (TextView) convertView.findViewById(R.id.rendings_spcial_topic_item_likenum);
			holder.seenCount = (TextView) convertView.findViewById(R.id.rendings_spcial_topic_item_seen);
			holder.content = (TextView) convertView.findViewById(R.id.rendings_spcial_topic_item_content);
			
			// Stores the holder so a recycled convertView reuses its looked-up child views.
			convertView.setTag(holder);
		} else {
			holder = (RenderingsTopicHolder) convertView.getTag();
		}
		
		SpecialTopicBean topic = getTopic(position);
		if (null != topic) {
			holder.seenCount.setText(String.valueOf(topic.viewCount));
			holder.title.setText(topic.title);
			holder.content.setText(topic.description);

			// description must not be null here, since equals is called on it directly.
			if (topic.description.equals("")) {
				if (holder.content.getVisibility() == View.VISIBLE) {
					holder.content.setVisibility(View.GONE);
				}
			} else {
				// Shown again unconditionally, because a recycled row may have had its content
				// hidden by an earlier empty topic.
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(topic.description);
			}
			
			String iconUrl = topic.url;
			holder.icon.setTag(iconUrl);
			// The tag was just set, so this only fails when iconUrl is null. The load is then
			// skipped.
			if (holder.icon.getTag() != null && holder.icon.getTag().equals(iconUrl)) {
				holder.icon.setImageURI(Uri.parse(iconUrl));
			}

			// The raw count is set first. The collected branch below then replaces it with the
			// count plus one.
			holder.likeCount.setText(topic.collectCount);

			LogUtil.error("yi", "getView >> id : " + topic.id + " ; like : " + topic.isCollect);

			if (topic.isCollect == 1) {
				// collectCount must parse as an integer, or NumberFormatException is thrown. For
				// example, "7" is shown as "8".
				int likeCount = Integer.parseInt(topic.collectCount);
				likeCount = likeCount + 1;
				Resources res = context.getResources();
				Drawable drawableAlread = res.getDrawable(R.drawable.btn_like_pic_already);
				Drawable drawbleCollect = res.getDrawable(R.drawable.iv_linggan_like);
				// Sized from iv_linggan_like so both icon states take the same space. Bounds are
				// required before setCompoundDrawables.
				drawableAlread.setBounds(0, 0, drawbleCollect.getMinimumWidth(), drawbleCollect.getMinimumHeight());
				holder.likeCount.setCompoundDrawables(drawableAlread, null, null, null);
				holder.likeCount.setText(String.valueOf(likeCount));
			} else {
				Resources res = context.getResources();
				Drawable drawbleCollect = res.getDrawable(R.drawable.iv_linggan_like);
				drawbleCollect.setBounds(0, 0, drawbleCollect.getMinimumWidth(), drawbleCollect.getMinimumHeight());
				holder.likeCount.setCompoundDrawables(drawbleCollect, null, null, null);
			}
		}
		
		return convertView;
	}
}
