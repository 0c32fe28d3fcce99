/*
 * Subclass of the cube-sdk grid container that keeps the view given to setLoadMoreView as its
 * footer. It writes finish and error texts into that footer through
 * LoadMoreListViewContainer.showText.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The served cube-sdk's LoadMoreGridViewContainer with the members that LoadMoreListViewContainer adds. */
public class LoadMoreGridViewContainer extends in.srain.cube.views.loadmore.LoadMoreGridViewContainer {

    /**
     * Set only by setLoadMoreView. The two-text loadMoreFinish and loadMoreError both use it.
     */
    private View footer;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useDefaultFooter() {
        useDefaultHeader();
    }

    @Override
    public void setLoadMoreView(View view) {
        super.setLoadMoreView(view);
        // The view is stored after super runs, so the text helpers act on the view the base class
        // shows.
        footer = view;
    }

    public void loadMoreFinish(boolean emptyResult, String emptyText, boolean hasMore, String noMoreText) {
        loadMoreFinish(emptyResult, hasMore);
        // An empty result shows emptyText, and a finished list shows noMoreText. When more pages
        // remain the text is null, which showText ignores, so the footer keeps its own text.
        LoadMoreListViewContainer.showText(footer, emptyResult ? emptyText : hasMore ? null : noMoreText);
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        // Finishing as not empty with more to come keeps loading possible after the error. The
        // footer is then made visible to show the message.
        loadMoreFinish(false, true);
        footer.setVisibility(VISIBLE);
        LoadMoreListViewContainer.showText(footer, errorMessage);
    }
}
