// Stand-in for the Umeng community SDK's TopicFgPresenter: fills a topic list with the
// community's topics, a page at a time, and tells the view when loading starts and ends (both
// later on the main thread, so a screen may attach before its views exist). After detach the
// view hears nothing more.
package com.umeng.comm.ui.presenter.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.ui.mvpview.MvpRecommendTopicView;

public class TopicFgPresenter {

    private final MvpRecommendTopicView view;
    private CommunitySDK sdk;
    private String nextPageUrl;
    private boolean detached;

    public TopicFgPresenter(MvpRecommendTopicView view) {
        this.view = view;
    }

    public void attachCustom(Context context) {
        sdk = CommunityFactory.getCommSDK(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!detached) {
                    view.onRefreshStart();
                }
            }
        });
        sdk.fetchTopics(new Listeners.SimpleFetchListener<TopicResponse>() {
            @Override
            public void onComplete(TopicResponse response) {
                if (!detached) {
                    nextPageUrl = response.nextPageUrl;
                    view.setDataSource(response.result);
                    view.onRefreshEnd();
                }
            }
        });
    }

    public void detach() {
        detached = true;
    }

    public void loadMoreData() {
        if (nextPageUrl == null) {
            view.onRefreshEnd();
            return;
        }
        sdk.fetchNextPageData(nextPageUrl, TopicResponse.class, new Listeners.SimpleFetchListener<TopicResponse>() {
            @Override
            public void onComplete(TopicResponse response) {
                if (!detached) {
                    nextPageUrl = response.nextPageUrl;
                    if (response.result != null) {
                        view.getBindDataSource().addAll(response.result);
                        view.notifyDataSetChanged();
                    }
                    view.onRefreshEnd();
                }
            }
        });
    }
}
