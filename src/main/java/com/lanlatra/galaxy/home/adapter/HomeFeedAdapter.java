/*
 * Binds home feed entries (SearchItem) into RecyclerView rows, choosing the row's look from each
 * item's sortOrder. Values 1 and 2 show a labelled topic card with a title and image, and 3 shows
 * a forum post with the author's avatar, a follow button and the source forum. All rows share one
 * layout and one holder type, whose two header areas are shown or hidden per case. Avatar and
 * source-label taps come back to this adapter, which opens a user page or a forum block, while
 * follow taps go to the OnFeedActionListener set from outside.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.forum.HouseSearchResult.SearchItem;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Random;

public class HomeFeedAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private static String TAG = "HomeFeedInfoAdapter";
	
	private Context context;
	private ArrayList<SearchItem> feeds;
	private OnFeedActionListener listener;
	
	
	private Random random = new Random(100);
	
	/**
	 * Needs to be set before any follow button is tapped, since the bound click handlers call it
	 * directly.
	 */
	public void setListener(OnFeedActionListener listener) {
		this.listener = listener;
	}
	
	public HomeFeedAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Replaces the list reference only; a RecyclerView notify method must be called afterwards so
	 * rows are rebound.
	 */
	public void setFeeds(ArrayList<SearchItem> feeds) {
		this.feeds = feeds;
	}
	
	/**
	 * Delegates to the default, which returns 0 for every position, so all rows use the single
	 * holder type created below.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createFeedHolder(viewGroup, i);
	}
	
	public FeedViewHolder createFeedHolder(ViewGroup viewGroup, int i) {
		return new FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_home_catalog_item, null));
	}
	
	/**
	 * Returns null for a null or empty list rather than throwing; for a non-empty list, an index
	 * outside it still throws from ArrayList.get.
	 */
	public Object getFeed(int index) {
        if (feeds == null || feeds.size() == 0) {
            LogUtil.debug("yi","getItem no item return!");
			return null;
		}
        return feeds.get(index);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindFeed(((FeedViewHolder) viewHolder), i);
    }
	
	@Override
	public int getItemCount() {
		return feeds == null ? 0 : feeds.size();
	}
	
	public void bindFeed(final FeedViewHolder holder, final int position) {
		LogUtil.error("yi", "feedList--->" + feeds.size() + "feed--->");
		final SearchItem item = (SearchItem) getFeed(position);
		// sortOrder picks the row style; any value other than 1, 2 or 3 falls to default and
		// leaves the recycled holder showing whatever its last binding set.
		switch (item.sortOrder) {
			//装修课堂
			case 1:
				// Each case sets the visibility of every header and counter view it uses, because
				// holders are reused across items of other cases.
				holder.topicImage.setVisibility(View.VISIBLE);
				holder.noFeedTop.setVisibility(View.VISIBLE);
				holder.feedTop.setVisibility(View.GONE);
				holder.feedFrom.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);
				holder.commentCount.setVisibility(View.VISIBLE);
				holder.likeCount.setVisibility(View.GONE);
				holder.styleLabel.setText("装修学堂");
				holder.styleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_school, 0, 0, 0);
				holder.title.setText(item.pageLabel);
				// Shows the first path when it is non-empty and hides the image when the list is
				// null or empty; an empty first path leaves the image view visible without setting
				// a new URI.
				if (item.paths != null && !item.paths.isEmpty()) {
					String image = item.paths.get(0);
					if (!TextUtils.isEmpty(image)) {
						holder.topicImage.setVisibility(View.VISIBLE);
						holder.topicImage.setImageURI(Uri.parse(image));
					}
				} else {
					holder.topicImage.setVisibility(View.GONE);
				}
				holder.time.setText(item.dateline);
				holder.viewCount.setText(String.valueOf(item.views));
				holder.commentCount.setText(String.valueOf(item.replies));
				break;
			//专题
			case 2:
				holder.topicImage.setVisibility(View.VISIBLE);
				holder.noFeedTop.setVisibility(View.VISIBLE);
				holder.feedTop.setVisibility(View.GONE);
				holder.feedFrom.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);
				holder.commentCount.setVisibility(View.GONE);
				holder.likeCount.setVisibility(View.VISIBLE);
				holder.styleLabel.setText("专题");
				holder.styleLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_pic, 0, 0, 0);
				holder.title.setText(item.pageLabel);
				// Unlike case 1, an empty first path here also hides the image.
				if (item.paths != null && !item.paths.isEmpty()) {
					String image = item.paths.get(0);
					if (!TextUtils.isEmpty(image)) {
						holder.topicImage.setVisibility(View.VISIBLE);
						holder.topicImage.setImageURI(Uri.parse(image));
					} else {
						holder.topicImage.setVisibility(View.GONE);
					}
				} else {
					holder.topicImage.setVisibility(View.GONE);
				}
				holder.time.setText(item.dateline);
				holder.viewCount.setText(item.views);
				// For topic rows, the like counter is filled from filterType.
				holder.likeCount.setText(String.valueOf(item.filterType));
				break;
			//论坛帖子
			case 3:
				// Forum posts swap the plain header for the author header and show the source
				// label instead of the time.
				holder.noFeedTop.setVisibility(View.GONE);
				holder.feedTop.setVisibility(View.VISIBLE);
				holder.feedFrom.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.GONE);
				holder.commentCount.setVisibility(View.VISIBLE);
				holder.likeCount.setVisibility(View.GONE);
				// Avatar taps reach onClick below, which reads the SearchItem back from this tag
				// to open the author's page.
				holder.userAvatar.setImageURI(Uri.parse(item.avatarUrl));
				holder.userAvatar.setOnClickListener(this);
				holder.userAvatar.setTag(item);
				//显示图片
				if (item.paths != null && !item.paths.isEmpty()) {
					// Picks the first image that is non-empty, not the literal "null" and not a
					// gif. If none matches, imageUrl ends as null. For example, ["",
					// "a.gif", "b.jpg"] gives b.jpg, while ["a.gif"] gives no image.
					String imageUrl = null;
					int size = item.paths.size();
					for (int i = 0; i < size; i++) {
						imageUrl = item.paths.get(i);
						if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl) && !imageUrl.contains(".gif")) {
							break;
						}
						imageUrl = null;
					}
					if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl)) {
						holder.topicImage.setVisibility(View.VISIBLE);
						holder.topicImage.setImageURI(Uri.parse(imageUrl));
						LogUtil.error("yi", "home-fragment+ image---->" + imageUrl);

					} else {
						holder.topicImage.setVisibility(View.GONE);
					}
				} else {
					holder.topicImage.setVisibility(View.GONE);
				}
	
				holder.userName.setText(item.author);
				
				holder.houseInfo.setText(item.dateline);
				holder.description.setText(item.description);
				// Re-enabled on each bind because a recycled holder may have been disabled by a
				// pageNo 2 item.
				holder.attentionButton.setEnabled(true);
				if (item.pageNo == 1) { //已关注
					holder.attentionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_attention_al_tab, 0, 0);
					holder.attentionButton.setText(this.context.getString(R.string.attention_al));
					holder.attentionButton.setTextColor(this.context.getResources().getColor(R.color.gray));
				} else if (item.pageNo == 0) { //未关注
					holder.attentionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_add_attention_tab, 0, 0);
					holder.attentionButton.setText(this.context.getString(R.string.add_attention));
					holder.attentionButton.setTextColor(this.context.getResources().getColor(R.color.lanlatra_orange));
				} else if (item.pageNo == 2) {
					holder.attentionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_attention_al_tab, 0, 0);
					holder.attentionButton.setText(this.context.getString(R.string.attention_al));
					holder.attentionButton.setTextColor(this.context.getResources().getColor(R.color.gray));
					holder.attentionButton.setEnabled(false);
				}

				// The handler reads item.pageNo when tapped and sends the position this row was
				// bound with; pageNo 1 sends a cancel, 0 sends an add, and any other value sends
				// nothing.
				holder.attentionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.pageNo == 1) { //已关注
							listener.onCancelAttention(holder.attentionButton, position);
						} else if (item.pageNo == 0) { //未关注
							listener.onAddAttention(holder.attentionButton, position);
						}
					}
				});
				
				
				holder.feedFrom.setText("精选自" + item.forumName); // 来源
				holder.feedFrom.setEnabled(true);
				// Enabled is reset first because holders are reused; a blockStatus of exactly "0"
				// disables the source label, and any other value, including null, leaves it
				// enabled.
				if ("0".equals(item.blockStatus)) {
					holder.feedFrom.setEnabled(false);
				}
				// Like the avatar, the label carries its item as the tag so onClick can read the
				// forum id.
				holder.feedFrom.setOnClickListener(this);
				holder.feedFrom.setTag(item);
				holder.time.setText(item.dateline);
				holder.viewCount.setText(item.views);
				holder.commentCount.setText(item.replies);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Handles taps on the views bound in case 3, both of which carry a SearchItem tag. The view id
	 * chooses between the author's page (uid and author as extras) and the forum block (fid with
	 * block type 0).
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			SearchItem data = (SearchItem) v.getTag();
			switch (v.getId()) {
				//跳转到个人主页
				case R.id.iv_home_item_user_img:
					Intent intent = new Intent();
					intent.setClass(context, OtherHomeActivity.class);
					intent.putExtra("other_user_id", data.uid);
					intent.putExtra("key_user_name", data.author);
					context.startActivity(intent);
					break;
				//点击进入板块
				case R.id.tv_home_item_feed_from:
					Intent it = new Intent();
					it.setClass(context, DiscuzBlockActivity.class);
					it.putExtra("block_id", data.fid);
					it.putExtra("block_type", 0);
					context.startActivity(it);
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Holds every view of the shared row layout; noFeedTop is the header used by cases 1 and 2,
	 * and feedTop is the author header used by case 3.
	 */
	public class FeedViewHolder extends RecyclerView.ViewHolder {
		//null_feed_top
		public RelativeLayout noFeedTop;
		public SimpleDraweeView topicImage;
		public TextView styleLabel;
		public TextView title;
		public TextView time;
		//共用的view
		public TextView viewCount;//浏览
		public TextView commentCount;//评论
		public TextView likeCount;//赞数
		
		//带字的top view
		public RelativeLayout feedTop;
		public SimpleDraweeView userAvatar;
		public TextView userName;
		public TextView attentionButton;
		public TextView feedFrom;
		public TextView houseInfo;
		public TextView description;
		
		
		public FeedViewHolder(View itemView) {
			super(itemView);
			noFeedTop = (RelativeLayout) itemView.findViewById(R.id.rl_home_item_no_feed_top);
			feedTop = (RelativeLayout) itemView.findViewById(R.id.rl_home_item_feed_top);
			
			topicImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_image_zhuanti);//feed专题
			userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_home_item_user_img);
			styleLabel = (TextView) itemView.findViewById(R.id.tv_home_item_style);
			title = (TextView) itemView.findViewById(R.id.tv_home_item_art_title);
			time = (TextView) itemView.findViewById(R.id.tv_home_item_time);
			viewCount = (TextView) itemView.findViewById(R.id.tv_home_bottom_look);
			commentCount = (TextView) itemView.findViewById(R.id.tv_home_bottom_comment);
			likeCount = (TextView) itemView.findViewById(R.id.tv_home_bottom_like);
			userName = (TextView) itemView.findViewById(R.id.tv_home_item_user_name);
			feedFrom = (TextView) itemView.findViewById(R.id.tv_home_item_feed_from);
			houseInfo = (TextView) itemView.findViewById(R.id.tv_act_feed_house_info);
			attentionButton = (TextView) itemView.findViewById(R.id.tv_home_item_feed_detail_add_attention);
			description = (TextView) itemView.findViewById(R.id.tv_home_item_feed_des);
		}
	}
	
	/**
	 * Receives the tapped follow button and the bound row position; add is sent for pageNo 0 and
	 * cancel for pageNo 1.
	 */
	public interface OnFeedActionListener {
		void onAddAttention(TextView attentionButton, int position);
		
		void onCancelAttention(TextView attentionButton, int position);
	}
}
