/*
 * Shows a row of progress stages in a RecyclerView, each with a name, a status label and icon,
 * connecting dividers, and a mark on the selected stage. The caller sets the stage list, a
 * listener and the current stage. Binding reads currentState to place the mark. Tapping a stage
 * reports its position to the listener and makes it the current stage, and the mark moves once the
 * rows are bound again.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class SiteStateAdapter extends RecyclerView.Adapter {

    /**
     * Stages in display order; Range.unit supplies the name and Range.max holds the status code 0,
     * 1 or 2.
     */
    private ArrayList<Models.Range> states;

    private int defaultState;

    private SiteStateListener listener;

    /**
     * Position of the selected stage; it starts at 0, so the first stage is marked until
     * setCurrentState is called.
     */
    private int currentState;

    public void setStates(ArrayList<Models.Range> states) {
        this.states = states;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((SiteStateViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return states != null ? states.size() : 0;
    }

    /**
     * The second parameter receives the view type, not a position; every row uses the same layout.
     */
    public SiteStateViewHolder createStateViewHolder(ViewGroup parent, int position) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_site_state_item, parent, false);
        SiteStateViewHolder viewHolder = new SiteStateViewHolder(rootView);
        return viewHolder;
    }

    public void bindViewHolder(final SiteStateViewHolder viewHolder, final int position) {
        final Models.Range range = states.get(position);

        viewHolder.name.setText(range.unit);

        viewHolder.currentMark.setVisibility(View.GONE);

        // Both dividers are reset first because holders are recycled. The first stage then hides
        // its left divider and the last hides its right, so the line runs only between stages.
        // With a single stage only the left divider is hidden, because the position 0 check comes
        // first.
        viewHolder.dividerLeft.setVisibility(View.VISIBLE);
        viewHolder.dividerRight.setVisibility(View.VISIBLE);
        if (position == 0) {
            viewHolder.dividerLeft.setVisibility(View.INVISIBLE);
        } else if (position == getItemCount() - 1) {
            viewHolder.dividerRight.setVisibility(View.INVISIBLE);
        }

        // Status 0 means not finished, 1 in progress and 2 finished, each with its own text,
        // background color and icon. Any other value sets none of these, so the row keeps whatever
        // a recycled holder showed before.
        if (range.max == 0) {//未完成
            viewHolder.levelName.setText("未完成");
            viewHolder.levelName.setBackgroundColor(Color.parseColor("#A0A0A0"));
            viewHolder.icon.setImageResource(R.drawable.not_finish_icon);
        } else if (range.max == 1) {//进行中
            viewHolder.levelName.setText("进行中");
            viewHolder.levelName.setBackgroundColor(Color.parseColor("#57d19f"));
            viewHolder.icon.setImageResource(R.drawable.working_icon);
        } else if (range.max == 2) {//已完成
            viewHolder.levelName.setText("已完成");
            viewHolder.levelName.setBackgroundColor(Color.parseColor("#00a051"));
            viewHolder.icon.setImageResource(R.drawable.finish_icon);
        }
        LogUtil.error("yi", "currentState " + currentState);
        // Only the row at currentState shows the mark. INVISIBLE keeps the mark's space, so row
        // widths stay the same.
        if (currentState == position) {
            viewHolder.currentMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.currentMark.setVisibility(View.INVISIBLE);
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is recorded only when a listener is set. Nothing notifies the
                // adapter here, so the marks move only after the rows are rebound.
                if (listener != null) {
                    listener.onStateSelected(position);
                    currentState = position;
                }
            }
        });

        // The stage is stored as the item view's tag, so code that holds only the view can get its
        // Range back.
        viewHolder.itemView.setTag(range);
    }

    public void setListener(SiteStateListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the position; rows already on screen keep their marks until they are bound
     * again.
     */
    public void setCurrentState(int state) {
        this.currentState = state;
    }

    public static class SiteStateViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;

        /** 状态图标 */
        public ImageView icon;
        /** 当前状态的选中标志 */
        public ImageView currentMark;
        /** 状态名称 */
        public TextView name;
        /** 阶段完成情况 */
        public TextView levelName;
        public View dividerLeft;
        public View dividerRight;

        public SiteStateViewHolder(View parent) {
            super(parent);

            layout = (LinearLayout) parent.findViewById(R.id.site_state_layout);
            icon = (ImageView) parent.findViewById(R.id.site_state_ic);
            currentMark = (ImageView) parent.findViewById(R.id.site_current_state);
            name = (TextView) parent.findViewById(R.id.site_state_name);
            levelName = (TextView) parent.findViewById(R.id.site_level_name);
            dividerLeft = parent.findViewById(R.id.site_state_divider_left);
            dividerRight = parent.findViewById(R.id.site_state_divider_right);
        }
    }

    public interface SiteStateListener {
        void onStateSelected(int position);
    }
}
