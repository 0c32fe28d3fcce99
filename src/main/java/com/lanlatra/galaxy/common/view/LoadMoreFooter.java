package com.lanlatra.galaxy.common.view;

import android.view.View;
import android.widget.TextView;

import in.srain.cube.R;
import in.srain.cube.views.loadmore.LoadMoreContainerBase;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

/**
 * A cube container's default footer, with the loadMoreFinish that the served cube-sdk lacks: it
 * shows the text given for an empty result, or for no more pages, in place of the footer's own.
 */
public class LoadMoreFooter {

    private final LoadMoreContainerBase container;
    private final LoadMoreDefaultFooterView footerView;

    public LoadMoreFooter(LoadMoreContainerBase container) {
        this.container = container;
        footerView = new LoadMoreDefaultFooterView(container.getContext());
        footerView.setVisibility(View.GONE);
        container.setLoadMoreView(footerView);
        container.setLoadMoreUIHandler(footerView);
    }

    public void loadMoreFinish(boolean emptyResult, String emptyText, boolean hasMore, String noMoreText) {
        container.loadMoreFinish(emptyResult, hasMore);
        String text = emptyResult ? emptyText : hasMore ? null : noMoreText;
        if (text != null) {
            ((TextView) footerView.findViewById(R.id.cube_views_load_more_default_footer_text_view)).setText(text);
        }
    }
}
