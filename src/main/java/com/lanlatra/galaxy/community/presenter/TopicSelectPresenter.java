/*
 * Fetches the community's topic categories, then the topics of one category, through the community
 * SDK and reports each step to a TopicSelectView. loadCategories drives the no-net, loading and
 * empty states; loadTopics only toggles loading and passes on its topics, regrouped by toRows into
 * rows of three.
 */
package com.lanlatra.galaxy.community.presenter;

import android.content.Context;

import com.lanlatra.galaxy.community.bean.TopicRow;
import com.lanlatra.galaxy.community.view.TopicSelectView;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.CategoryResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the topic categories of the community, then the topics of a category, three to a row.
 */
public class TopicSelectPresenter {

    private final Context context;
    private final TopicSelectView view;
    private final CommunitySDK communitySdk;

    public TopicSelectPresenter(Context context, TopicSelectView view) {
        this.context = context;
        this.view = view;
        // One SDK instance per presenter, shared by both loads.
        communitySdk = CommunityFactory.getCommSDK(context);
    }

    public void loadCategories() {
        // With no network nothing is fetched, and the loading state never appears.
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            view.showNoNet();
            return;
        }
        view.hideNoNet();
        communitySdk.fetchCategory(new Listeners.FetchListener<CategoryResponse>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onComplete(CategoryResponse response) {
                view.hideLoading();
                // Only an error-free, non-null, non-empty result reaches onCategoriesLoaded; an
                // error code and an empty list both show the empty state.
                if (response.errCode == ErrorCode.NO_ERROR && response.result != null && !response.result.isEmpty()) {
                    view.hideEmpty();
                    view.onCategoriesLoaded(response.result);
                } else {
                    view.showEmpty();
                }
            }
        });
    }

    public void loadTopics(String categoryId) {
        // No network check and no empty state here: a failed reply leaves the view with just
        // hideLoading, and an empty list arrives as zero rows.
        communitySdk.fetchTopicByCategory(categoryId, new Listeners.FetchListener<TopicResponse>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onComplete(TopicResponse response) {
                view.hideLoading();
                if (response.errCode == ErrorCode.NO_ERROR && response.result != null) {
                    view.onTopicsLoaded(toRows(response.result));
                }
            }
        });
    }

    /**
     * Seven topics give three rows: two full ones and one holding only the seventh topic.
     */
    private static List<TopicRow> toRows(List<Topic> topics) {
        ArrayList<TopicRow> rows = new ArrayList<TopicRow>();
        // Steps by three. Slots past the end keep a null id and name and a false flag, since the
        // selection flags are never set here. Zero topics give an empty list.
        for (int i = 0; i < topics.size(); i += 3) {
            TopicRow row = new TopicRow();
            row.firstTopicId = topics.get(i).id;
            row.firstTopicName = topics.get(i).name;
            if (i + 1 < topics.size()) {
                row.secondTopicId = topics.get(i + 1).id;
                row.secondTopicName = topics.get(i + 1).name;
            }
            if (i + 2 < topics.size()) {
                row.thirdTopicId = topics.get(i + 2).id;
                row.thirdTopicName = topics.get(i + 2).name;
            }
            rows.add(row);
        }
        return rows;
    }
}
