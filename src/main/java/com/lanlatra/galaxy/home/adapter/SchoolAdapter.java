/*
 * Shows ProcessBean rows in a RecyclerView grid: rows flagged isGroup are full-width headers with
 * an icon, and the others are selectable stage titles. setItems supplies the list, and
 * setLayoutManager installs a span lookup that makes headers fill a whole row. Tapping a stage
 * reports its processId and position to the listener, then calls selectStage, which stores the id
 * and rebinds every row so that only matching titles stay selected. Until a stage has been chosen,
 * selectedStage is -1 and the row at defaultIndex is selected instead.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.home.bean.ProcessBean;

import java.util.ArrayList;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolHolder> {
    private Context context;

    private static final int TYPE_SCHOOL = 0;
    private static final int TYPE_GROUP = 1;

    private ArrayList<ProcessBean> items;

    /**
     * A position that counts header rows too, so if position 0 is a header, no stage appears
     * selected by default.
     */
    private int defaultIndex = 0;
    /**
     * -1 means nothing has been chosen yet; any other value is a processId compared against each
     * stage row.
     */
    private int selectedStage = -1;
    private OnSchoolSelectListener listener;

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SchoolAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list by reference without notifying the RecyclerView.
     */
    public void setItems(ArrayList<ProcessBean> result) {
        this.items = result;
    }

    public void setSelectedStage(int selectedStage) {
        this.selectedStage = selectedStage;
    }

    public void setListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSchoolSelectListener {
        void onSchoolSelected(int stage, int position);
    }

    /**
     * Used for both view types, so both layouts need a view with the id school_title.
     */
    public static class SchoolHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public SchoolHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.school_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ProcessBean process = items.get(position);
        return process.isGroup ? TYPE_GROUP : TYPE_SCHOOL;
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, whose default is NO_ID.
        return super.getItemId(position);
    }

    private GridLayoutManager layoutManager;

    /**
     * Headers only span a full row if this receives the same GridLayoutManager that the
     * RecyclerView uses; passing null just clears the field.
     */
    public final void setLayoutManager(@android.support.annotation.Nullable GridLayoutManager layout) {
        this.layoutManager = layout;
        if (this.layoutManager != null)
            this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 3, a header takes all 3 columns and each
                    // stage takes 1, so three stages fit on a line.
                    int viewType = getItemViewType(position);
                    // 1 代表GROUP
                    if (viewType == TYPE_GROUP) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }

                }
            });
    }

    public SchoolHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        if (viewType == TYPE_SCHOOL) {
            layoutId = R.layout.school_chlid_item_layout;
        } else if (viewType == TYPE_GROUP) {
            layoutId = R.layout.group_chlid_item_layout;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        SchoolAdapter.SchoolHolder h = new SchoolHolder(view);
        return h;
    }

    public void bindHolder(SchoolHolder holder, final int position) {
        StaggeredGridLayoutManager.LayoutParams sParams = null;
        // GridLayoutManager params are replaced with new staggered params of full width and
        // wrapped height, and existing staggered params are reused. Any other params are left
        // alone, and setFullSpan is skipped for them.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            sParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            sParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        int viewType = getItemViewType(position);
        if (viewType == TYPE_GROUP) { // group
            if (sParams != null) {
                // Full span only matters under a StaggeredGridLayoutManager; under a grid, the
                // span lookup does this job.
                sParams.setFullSpan(true);
            }
            final ProcessBean process = items.get(position);
            holder.title.setText(process.processName);
            int icon = 0;
            if (process.processId == -1) { // 装修前
                icon = R.drawable.dec_pre;
            } else if (process.processId == -2) { // 装修中
                icon = R.drawable.dec_ing;
            } else { // 后续阶段
                icon = R.drawable.dec_finish;
            }
            holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        } else {
            if (sParams != null) {
                sParams.setFullSpan(false);
            }
            final ProcessBean process = items.get(position);
            holder.title.setText(process.processName);
            if (selectedStage == -1) { // 没有选择子类，默认使用defaultIndex来设置选中哪一个
                if (position == defaultIndex) {
                    // 默认选中第几个
                    holder.title.setSelected(true);
                } else {
                    holder.title.setSelected(false);
                }
            } else { // 已经选中某一个Item了，根据selectedStage设置选中的item
                if (process.processId == selectedStage) {
                    holder.title.setSelected(true);
                } else {
                    holder.title.setSelected(false);
                }
            }
            // A new listener is set on every bind and captures this row's process and position as
            // they were at bind time.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回调选中的阶段
                    listener.onSchoolSelected(process.processId, position);
                    // selectStage rebinds all rows, which clears the previously selected title and
                    // selects the tapped one.
                    selectStage(process.processId); // 修改adapter
                }
            });
        }

        if (sParams != null) {
            // Setting the params back is what makes a newly built staggered params object take
            // effect.
            holder.itemView.setLayoutParams(sParams);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Callers can also use this to set the selection from outside. notifyDataSetChanged rebinds
     * every row, not just the two whose state changed.
     */
    public void selectStage(int stage) {
        this.selectedStage = stage;

        notifyDataSetChanged();
    }
}
