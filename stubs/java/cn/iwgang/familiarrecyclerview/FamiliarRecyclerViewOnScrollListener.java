// Stand-in for iwgang's FamiliarRecyclerViewOnScrollListener: when a scroll comes to rest
// with the first row in view it calls onScrolledToTop, with the last row in view
// onScrolledToBottom.
package cn.iwgang.familiarrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class FamiliarRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;

    public FamiliarRecyclerViewOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToBottom();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager.getItemCount() == 0) {
            return;
        }
        int first;
        int last;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            first = min(grid.findFirstVisibleItemPositions(null));
            last = max(grid.findLastVisibleItemPositions(null));
        } else {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            first = linear.findFirstVisibleItemPosition();
            last = linear.findLastVisibleItemPosition();
        }
        if (last == layoutManager.getItemCount() - 1) {
            onScrolledToBottom();
        } else if (first == 0) {
            onScrolledToTop();
        }
    }

    private static int min(int[] positions) {
        int result = Integer.MAX_VALUE;
        for (int position : positions) {
            result = Math.min(result, position);
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = RecyclerView.NO_POSITION;
        for (int position : positions) {
            result = Math.max(result, position);
        }
        return result;
    }
}
