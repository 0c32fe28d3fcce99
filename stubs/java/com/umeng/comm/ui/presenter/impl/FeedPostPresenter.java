// Stand-in for the Umeng community SDK's FeedPostPresenter. There is no location service in
// the stand-in, so attach reports no location to the view. A feed that passes the checker is
// posted to the community; once it is in, the view is told the post started, else (bad text
// or no signed-in user) that it cannot be posted.
package com.umeng.comm.ui.presenter.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.LocationItem;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.ui.mvpview.MvpPostFeedActivityView;
import com.umeng.comm.ui.utils.ContentChecker;

import java.util.ArrayList;

public class FeedPostPresenter {

    private final MvpPostFeedActivityView view;
    private final ContentChecker checker;
    private CommunitySDK sdk;

    public FeedPostPresenter(MvpPostFeedActivityView view, ContentChecker checker) {
        this.view = view;
        this.checker = checker;
    }

    public void attach(Context context) {
        sdk = CommunityFactory.getCommSDK(context);
        view.changeLocLayoutState(null, new ArrayList<LocationItem>());
    }

    public void postNewFeed(FeedItem item) {
        if (!checker.checkFeedItem(item)) {
            view.canNotPostFeed();
            return;
        }
        sdk.postFeed(item, new Listeners.SimpleFetchListener<FeedItemResponse>() {
            @Override
            public void onComplete(FeedItemResponse response) {
                if (response.errCode == ErrorCode.NO_ERROR) {
                    view.startPostFeed();
                } else {
                    view.canNotPostFeed();
                }
            }
        });
    }
}
