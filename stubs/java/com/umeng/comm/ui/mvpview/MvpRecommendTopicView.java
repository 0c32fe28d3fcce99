// Stand-in for the Umeng community SDK's MvpRecommendTopicView: a topic list as
// TopicFgPresenter sees it.
package com.umeng.comm.ui.mvpview;

import com.umeng.comm.core.beans.Topic;

import java.util.List;

public interface MvpRecommendTopicView {
    List<Topic> getBindDataSource();

    void notifyDataSetChanged();

    void setDataSource(List<Topic> data);

    void onRefreshStart();

    void onRefreshEnd();

    void onRefreshEndNoOP();
}
