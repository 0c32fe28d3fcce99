package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.R;

/**
 * The served cube-sdk's LoadMoreListViewContainer with the two members of the newer cube views that
 * the screens call: useDefaultFooter, and loadMoreFinish with the footer's texts for an empty result
 * and for no more pages.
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

    /** Shows text, unless it is null, in place of the default footer's own. */
    static void showText(View footer, String text) {
        if (text != null) {
            ((TextView) footer.findViewById(R.id.cube_views_load_more_default_footer_text_view)).setText(text);
        }
    }
}
