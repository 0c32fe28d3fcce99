package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.R;

/**
 * The served cube-sdk's LoadMoreListViewContainer with members of the newer cube views:
 * useDefaultFooter, loadMoreFinish with footer texts for an empty list and for its end, and loadMoreError.
 */
public class LoadMoreListViewContainer extends in.srain.cube.views.loadmore.LoadMoreListViewContainer {

    private View footer;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useDefaultFooter() {
        useDefaultHeader();
    }

    @Override
    public void setLoadMoreView(View view) {
        super.setLoadMoreView(view);
        footer = view;
    }

    public void loadMoreFinish(boolean emptyResult, String emptyText, boolean hasMore, String noMoreText) {
        loadMoreFinish(emptyResult, hasMore);
        showText(footer, emptyResult ? emptyText : hasMore ? null : noMoreText);
    }

    /** Shows the message in the footer; a tap on it asks for more. */
    public void loadMoreError(int errorCode, String errorMessage) {
        loadMoreFinish(false, true);
        footer.setVisibility(VISIBLE);
        showText(footer, errorMessage);
    }

    /** Shows text, unless null, in place of the footer's own. */
    static void showText(View footer, String text) {
        if (text != null) {
            ((TextView) footer.findViewById(R.id.cube_views_load_more_default_footer_text_view)).setText(text);
        }
    }
}
