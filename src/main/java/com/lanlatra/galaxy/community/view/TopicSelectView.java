package com.lanlatra.galaxy.community.view;

import com.lanlatra.galaxy.community.bean.TopicRow;
import com.umeng.comm.core.beans.Category;

import java.util.List;

/**
 * The screen that TopicSelectPresenter fills with topic categories and their topics.
 */
public interface TopicSelectView {

    void onCategoriesLoaded(List<Category> data);

    void onTopicsLoaded(List<TopicRow> data);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void hideEmpty();

    void showNoNet();

    void hideNoNet();
}
