// Stand-in for the cube views' load-more container for a RecyclerView (not in the served
// cube-sdk): wraps the RecyclerView inside it, asks its LoadMoreHandler for the next page
// when the list is scrolled to its end (or its footer is tapped) while more pages remain,
// and shows the state in a footer: with the default footer, the texts given to
// loadMoreFinish replace the footer's own "empty" and "no more" texts.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import in.srain.cube.R;

public class LoadMoreRecycleViewContainer extends LinearLayout implements LoadMoreContainer {

    private RecyclerView recyclerView;
    private View footerView;
    private LoadMoreUIHandler uiHandler;
    private LoadMoreHandler loadMoreHandler;
    private boolean autoLoadMore = true;
    private boolean loading;
    private boolean hasMore;

    public LoadMoreRecycleViewContainer(Context context) {
        super(context);
    }

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findRecyclerView(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) {
                    onReachBottom();
                }
            }
        });
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void useDefaultFooter() {
        LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
        footer.setVisibility(GONE);
        setLoadMoreView(footer);
        setLoadMoreUIHandler(footer);
    }

    @Override
    public void setLoadMoreView(View view) {
        footerView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLoadMore();
            }
        });
        if (recyclerView instanceof FamiliarRecyclerView) {
            ((FamiliarRecyclerView) recyclerView).addFooterView(view);
        } else {
            addView(view);
        }
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        uiHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * The first page is loaded by the screens themselves; nothing to show for it here.
     */
    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
    }

    /**
     * A RecyclerView has no AbsListView scroll events to pass on.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (uiHandler != null) {
            uiHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    public void loadMoreFinish(boolean emptyResult, String emptyText, boolean hasMore, String noMoreText) {
        loadMoreFinish(emptyResult, hasMore);
        View text = footerView == null ? null : footerView.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        if (text instanceof TextView) {
            if (emptyResult && emptyText != null) {
                ((TextView) text).setText(emptyText);
            } else if (!emptyResult && !hasMore && noMoreText != null) {
                ((TextView) text).setText(noMoreText);
            }
        }
    }

    private void onReachBottom() {
        if (autoLoadMore) {
            tryToLoadMore();
        } else if (hasMore && !loading && uiHandler != null) {
            uiHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToLoadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        if (uiHandler != null) {
            uiHandler.onLoading(this);
        }
        if (loadMoreHandler != null) {
            loadMoreHandler.onLoadMore(this);
        }
    }
}
