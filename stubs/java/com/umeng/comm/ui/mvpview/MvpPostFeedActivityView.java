// Stand-in for the Umeng community SDK's MvpPostFeedActivityView: the post screen as
// FeedPostPresenter sees it.
package com.umeng.comm.ui.mvpview;

import android.location.Location;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.LocationItem;

import java.util.List;

public interface MvpPostFeedActivityView {
    void startPostFeed();

    void changeLocLayoutState(Location location, List<LocationItem> items);

    void restoreFeedItem(FeedItem feedItem);

    void clearState();

    void canNotPostFeed();
}
