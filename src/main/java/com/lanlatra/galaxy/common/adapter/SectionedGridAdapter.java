package com.lanlatra.galaxy.common.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.Set;

/**
 * <pre>
 *  RecyclerView Adapter gridview section item header 封装类
 *
 *  VH - HeaderViewHolder and ItemViewHolder 的Base ViewHolder
 *       getItemCount() - 总显数量 = sectionCount个Header + 每个section内的Item个数
 *       getSectionCount() - section数量
 *       getSectionItemCount() - 获取每个小Section内部Item个数
 *       getItemViewType() - 获取Position对应的View类型
 *       onBindViewHolder() – 绑定控件逻辑方法(必须实现onBindHeaderViewHolder()和onBindItemViewHolder()方法并在其中实现)
 *       getHeaderViewType() – 获取Header的View类型
 *       onBindHeaderViewHolder() – 绑定Header View逻辑
 *       getSectionItemViewType() – 获取每一个Header下Item的View类型
 *       onBindItemViewHolder() -- 绑定Item View逻辑
 * </pre>
 */
public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Both defaults are distinct, so without overrides RecyclerView still keeps separate holders
     * for headers and items.
     */
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;

    // Header的adapter位置 -> section索引
    private final ArrayMap<Integer, Integer> headerIndexMap;
    private GridLayoutManager layoutManager;

    public SectionedGridAdapter() {
        super();
        headerIndexMap = new ArrayMap<>();
    }

    /**
     * 返回当前Position是否是Header
     * @param position
     * @return
     */
    public final boolean isHeaderPosition(int position) {
        // Depends on getItemCount having rebuilt the map for the current data. Before that, every
        // position reads as an item.
        return headerIndexMap.get(position) != null;
    }

    /**
     * 设置GridLayoutManager
     * @param layoutManager
     */
    public final void setGridLayoutManager(@Nullable final GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers take the full span count, so each one starts its own row, while
                    // items take one span. The stored manager is read on every lookup.
                    return isHeaderPosition(position) ? SectionedGridAdapter.this.layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 返回 {section索引, section内的相对位置}
     */
    private int[] locateSection(int position) {
        // Only valid for non-header positions, once getItemCount has filled the map. The early
        // break assumes keySet yields header positions in ascending order. Example: sections of 2
        // and 3 items give headers {0, 3}. Position 5 passes both headers, so it is section 1 with
        // relative position 5 - 3 - 1 = 1.
        synchronized (headerIndexMap) {
            Integer lastHeaderPosition = -1;
            Set<Integer> headerPositions = headerIndexMap.keySet();
            for (Integer headerPosition : headerPositions) {
                if (position <= headerPosition) {
                    break;
                }
                lastHeaderPosition = headerPosition;
            }

            int lastHeaderIndex = headerIndexMap.get(lastHeaderPosition);
            int relativePosition = position - lastHeaderPosition - 1;
            return new int[] {lastHeaderIndex, relativePosition};
        }
    }

    /**
     * 获取当前组别数量, 以及每个组别内部的Item项数
     * @return
     */
    public abstract int getSectionCount();
    public abstract int getSectionItemCount(int section);

    /**
     * 获取Items的总数量 = Header(以组区分) + 每组Item
     * @return
     */
    @Override
    public final int getItemCount() {
        // The map is rebuilt on every count query, so header positions always follow the latest
        // getSectionCount and getSectionItemCount. Example: item counts 2 and 3 put headers at 0
        // and 3, and the method returns 7.
        headerIndexMap.clear();

        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            headerIndexMap.put(count, section);
            count += (1 + getSectionItemCount(section));
        }

        return count;
    }

    /**
     * 获取当前ItemView类型, 进一步定位Position项是属于Header还是Item
     * 这里限制只允许如此实现
     * @return
     */
    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            int sectionIndex = headerIndexMap.get(position);
            return getHeaderViewType(sectionIndex);
        } else {
            int sectionIndex[] = locateSection(position);
            int relativePosition = sectionIndex[1];
            // This is the adapter position minus the section+1 headers at or before it, i.e. the
            // item's index across all sections. Position 5 in section 1 gives 3.
            int itemIndex = position - sectionIndex[0] - 1;
            // Whatever the parameter names say, the second argument is the position inside the
            // section and the third is the overall item index.
            return getSectionItemViewType(sectionIndex[0], relativePosition, itemIndex);
        }
    }

    /**
     * 获取HeaderView的类型
     * @param section – The section of the item.
     * @return
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getHeaderViewType(int section) {
        return TYPE_HEADER;
    }

    /**
     * 获取每一个Header下每一个Item的View的类型
     * @param section
     * @param position
     * @return
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getSectionItemViewType(int section, int position, int relativePosition) {
        return TYPE_ITEM;
    }

    /**
     * 进一步绑定ViewHolder逻辑, 不允许外部Override直接实现绑定逻辑, 类似getItemViewType()获取值逻辑
     *      而是根据Position类型, 进一步判断若为Header, 则绑定onBindHeaderViewHolder()
     *      若为ItemView, 则绑定onBindItemViewHolder()
     * @param holder
     */
    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams newLayoutParams = null;
        // Grid params are replaced by staggered params copied from them, keeping width, height
        // and margins. Staggered params are edited in place.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            newLayoutParams = new StaggeredGridLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams());
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            newLayoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
        }

        if (isHeaderPosition(position)) {
            if (newLayoutParams != null) {
                newLayoutParams.setFullSpan(true);
            }
            onBindHeaderViewHolder(holder, headerIndexMap.get(position));
        } else {
            if (newLayoutParams != null) {
                // Reset explicitly, because a holder's params keep whatever full-span flag the
                // last bind left.
                newLayoutParams.setFullSpan(false);
            }

            int sectionIndex[] = locateSection(position);
            int sectionRelativePosition = sectionIndex[0];
            int itemRelativePosition = sectionIndex[1];

            int sectionItemIndex = position - sectionRelativePosition - 1;
            onBindItemViewHolder(holder, sectionRelativePosition, itemRelativePosition, sectionItemIndex);
        }

        if (newLayoutParams != null) {
            // Assigning the params back is what applies the full-span change to the view.
            holder.itemView.setLayoutParams(newLayoutParams);
        }
    }

    /**
     * 绑定HeaderView的ViewHolder逻辑
     * @param holder - The VH to hold the Header View.
     * @param section – The section of the item.
     */
    public abstract void onBindHeaderViewHolder(VH holder, int section);

    /**
     * 绑定内部ItemView的ViewHolder逻辑
     * @param holder - The VH to hold the item View.
     * @param section – The section of the item.
     * @param position – The item relative position of the item.
     * @param relativePosition - The adapter position of the item minus the headers before it.
     */
public abstract void onBindItemViewHolder(VH holder, int section,
int position, int relativePosition);
}
