/*
 * Runs when the feed fetch returns. It stores the feed on the activity and fills the header views
 * from it. It rebuilds the picture and topic rows each time, so repeated loads do not stack views.
 * It copies the like and favourite states into activity fields before updateFavoriteMenu reads
 * them. A pullToRefresh of false is the only case that acts on keyActionUp.
 */
package com.lanlatra.galaxy.community.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;

/**
 * Shows the feed in the detail header: author, time, text, pictures and topics, and the like and
 * favourite states. The first load also acts on key_action_up: "commend" opens the comment bar,
 * "share" shares the feed.
 */
final class FetchFeedCallback implements Listeners.FetchListener<FeedItemResponse> {

    private final FeedDetailActivity activity;
    private final boolean pullToRefresh;

    FetchFeedCallback(FeedDetailActivity activity, boolean pullToRefresh) {
        this.activity = activity;
        this.pullToRefresh = pullToRefresh;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(FeedItemResponse response) {
        FeedItem feed = response.result;
        // An error code or a missing result shows the empty state and leaves the current header as
        // it is.
        if (response.errCode != ErrorCode.NO_ERROR || feed == null) {
            activity.showEmpty();
            return;
        }
        activity.feedItem = feed;

        CommUser creator = feed.creator;
        // Without a creator, the avatar and name keep whatever they last showed.
        if (creator != null) {
            // The creator is stored as the avatar's tag so that a tap on it can find the user.
            activity.userAvatar.setTag(creator);
            ImageLoader.getInstance().displayImage(creator.iconUrl, activity.userAvatar);
            activity.userName.setText(creator.name);
        }
        // The isEmpty check is needed because TextUtils.isDigitsOnly is true for "". Only digit
        // text is read as epoch milliseconds and shown relative to the screen's startTime.
        if (!TextUtils.isEmpty(feed.publishTime) && TextUtils.isDigitsOnly(feed.publishTime)) {
            activity.dateText.setText(TimeUtil.formatTime(activity.startTime, activity.timeStyle, Long.valueOf(feed.publishTime)));
        }
        activity.descriptionText.setText(feed.text);

        // The old views are cleared first, so a refresh does not add a second set of pictures or
        // topics.
        activity.imageContainer.removeAllViews();
        for (ImageItem image : feed.getImages()) {
            ImageView imageView = (ImageView) View.inflate(activity, R.layout.comm_feed_image, null);
            ImageLoader.getInstance().displayImage(image.originImageUrl, imageView);
            activity.imageContainer.addView(imageView);
        }

        activity.topicContainer.removeAllViews();
        for (Topic topic : feed.topics) {
            TextView topicView = (TextView) View.inflate(activity, R.layout.comm_topic_tag, null);
            topicView.setText(topic.name);
            topicView.setTag(topic);
            // The activity handles topic taps and reads the Topic from the tag set just above.
            topicView.setOnClickListener(activity);
            activity.topicContainer.addView(topicView);
        }

        activity.isLiked = feed.isLiked;
        activity.likeButton.setSelected(feed.isLiked);
        activity.likeButton.setText(String.valueOf(feed.likeCount));
        activity.isFavorited = feed.isCollected;
        // feedLoaded and isFavorited are set before updateFavoriteMenu so that the menu reflects
        // this feed.
        activity.feedLoaded = true;
        activity.updateFavoriteMenu();

        // A pull to refresh skips this, so it does not open the comment bar or share the feed a
        // second time.
        if (!pullToRefresh) {
            if (TextUtils.equals(activity.keyActionUp, "commend")) {
                activity.toggleInputBar();
            } else if (TextUtils.equals(activity.keyActionUp, "share")) {
                activity.shareFeed(feed, activity.shareLink);
            }
        }
    }
}
