package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served cube-sdk's LoadMoreListViewContainer with the two members of the newer cube views that
 * the screens call: useDefaultFooter, and loadMoreFinish with the texts for an empty result and
 * for no more pages.
 */
public class LoadMoreListViewContainer extends in.srain.cube.views.loadmore.LoadMoreListViewContainer {

    private LoadMoreFooter footer;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useDefaultFooter() {
        footer = new LoadMoreFooter(this);
    }

    public void loadMoreFinish(boolean emptyResult, String emptyText, boolean hasMore, String noMoreText) {
        footer.loadMoreFinish(emptyResult, emptyText, hasMore, noMoreText);
    }
}
