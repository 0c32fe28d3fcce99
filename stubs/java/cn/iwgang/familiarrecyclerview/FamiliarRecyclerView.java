// Stand-in for iwgang's FamiliarRecyclerView: a RecyclerView (vertical list unless a layout
// manager is given) that shows header views before its adapter's rows and footer views after
// them, an empty view while the adapter has no rows (in the list after the headers when the
// headers and footers are to stay, else in place of the list), and tells its item click
// listener the tapped row's position in the adapter.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class FamiliarRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    private final ArrayList<View> headerViews = new ArrayList<View>();
    private final ArrayList<View> footerViews = new ArrayList<View>();
    // Each header, footer and empty view is shown as a row of its own view type.
    private final SparseArray<View> fixedViews = new SparseArray<View>();
    private final HashMap<View, Integer> fixedViewTypes = new HashMap<View, Integer>();
    private int nextFixedViewType = -1000;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private Adapter realAdapter;
    private View emptyView;
    private boolean keepShowHeadOrFooter;
    private OnItemClickListener itemClickListener;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return fixedViews.get(wrapAdapter.getItemViewType(position)) != null ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (realAdapter != null) {
            realAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        realAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter == null ? null : wrapAdapter);
        updateEmptyView();
    }

    /**
     * Registers the data observer again on the adapter after it lost all its observers.
     */
    public void reRegisterAdapterDataObserver() {
        if (realAdapter != null && !realAdapter.hasObservers()) {
            realAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void addHeaderView(View view) {
        addHeaderView(view, false);
    }

    public void addHeaderView(View view, boolean isScrollTo) {
        headerViews.add(view);
        registerFixedView(view);
        wrapAdapter.notifyItemInserted(headerViews.size() - 1);
        if (isScrollTo) {
            scrollToPosition(headerViews.size() - 1);
        }
    }

    public void removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (index >= 0) {
            headerViews.remove(index);
            unregisterFixedView(view);
            wrapAdapter.notifyItemRemoved(index);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        registerFixedView(view);
        wrapAdapter.notifyItemInserted(wrapAdapter.getItemCount() - 1);
    }

    public void setEmptyView(View emptyView) {
        setEmptyView(emptyView, false);
    }

    public void setEmptyView(View emptyView, boolean isKeepShowHeadOrFooter) {
        if (this.emptyView != null) {
            unregisterFixedView(this.emptyView);
        }
        this.emptyView = emptyView;
        this.keepShowHeadOrFooter = isKeepShowHeadOrFooter;
        if (isKeepShowHeadOrFooter) {
            // It becomes a row of this list, so it leaves the layout it was in.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            registerFixedView(emptyView);
        }
        wrapAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public int getFirstVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findFirstVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            int first = NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layout).findFirstVisibleItemPositions(null)) {
                if (position != NO_POSITION && (first == NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return NO_POSITION;
    }

    private void registerFixedView(View view) {
        int viewType = nextFixedViewType--;
        fixedViews.put(viewType, view);
        fixedViewTypes.put(view, viewType);
    }

    private void unregisterFixedView(View view) {
        Integer viewType = fixedViewTypes.remove(view);
        if (viewType != null) {
            fixedViews.remove(viewType);
        }
    }

    private int realCount() {
        return realAdapter == null ? 0 : realAdapter.getItemCount();
    }

    private boolean showsEmptyRow() {
        return keepShowHeadOrFooter && emptyView != null && realAdapter != null && realCount() == 0;
    }

    private void updateEmptyView() {
        if (emptyView == null || keepShowHeadOrFooter) {
            return;
        }
        boolean empty = realCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headerViews.size() + realCount() + (showsEmptyRow() ? 1 : 0) + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return fixedViewTypes.get(headerViews.get(position));
            }
            position -= headerViews.size();
            if (position < realCount()) {
                return realAdapter.getItemViewType(position);
            }
            position -= realCount();
            if (showsEmptyRow()) {
                if (position == 0) {
                    return fixedViewTypes.get(emptyView);
                }
                position--;
            }
            return fixedViewTypes.get(footerViews.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixed = fixedViews.get(viewType);
            if (fixed == null) {
                return realAdapter.onCreateViewHolder(parent, viewType);
            }
            ViewGroup.LayoutParams params = fixed.getLayoutParams();
            int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams fullSpan =
                        new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                fullSpan.setFullSpan(true);
                fixed.setLayoutParams(fullSpan);
            } else if (params == null) {
                fixed.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            return new ViewHolder(fixed) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (fixedViews.get(holder.getItemViewType()) != null) {
                return;
            }
            realAdapter.onBindViewHolder(holder, position - headerViews.size());
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition() - headerViews.size();
                        if (position >= 0 && itemClickListener != null) {
                            itemClickListener.onItemClick(FamiliarRecyclerView.this, v, position);
                        }
                    }
                });
            }
        }
    }
}
