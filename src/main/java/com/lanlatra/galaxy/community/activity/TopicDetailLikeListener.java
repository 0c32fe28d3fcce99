package com.lanlatra.galaxy.community.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.SimpleResponse;

/**
 * Answer to a like from the topic screen or the search results: the row shows the feed as liked,
 * one more like.
 */
final class TopicDetailLikeListener implements Listeners.FetchListener<SimpleResponse> {

    private final Context context;
    private final TextView likeView;
    private final FeedItem item;
    private final View view;

    TopicDetailLikeListener(Context context, TextView likeView, FeedItem item, View view) {
        this.context = context;
        this.likeView = likeView;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SimpleResponse response) {
        if (response.errCode == ErrorCode.NO_ERROR) {
            // The community may hand back the very item it counted the like on.
            if (!item.isLiked) {
                item.isLiked = true;
                item.likeCount++;
            }
            likeView.setText(String.valueOf(item.likeCount));
            view.setSelected(true);
        } else {
            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
        }
    }
}
