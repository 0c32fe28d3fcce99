package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.R;

/**
 * The served cube-sdk's LoadMoreListViewContainer with two members of the newer cube views:
 * useDefaultFooter, and loadMoreFinish with footer texts for an empty list and for its end.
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

    /** Shows text, unless null, in place of the footer's own. */
    static void showText(View footer, String text) {
        if (text != null) {
            ((TextView) footer.findViewById(R.id.cube_views_load_more_default_footer_text_view)).setText(text);
        }
    }
}
