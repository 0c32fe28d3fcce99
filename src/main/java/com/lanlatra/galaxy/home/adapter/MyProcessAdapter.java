/*
 * Shows a flat list of ProcessBean rows in a ListView: rows flagged isGroup are drawn as section
 * headers and the rest as clickable step rows. setItems supplies the list, and getView inflates or
 * reuses one of two layouts per row, chosen by getItemViewType. Each step row's status picks its
 * flag image, status text and typeface, and its processId range (1–7, 8–13, or 14 and up) picks
 * which of three colour sets it uses. A tap on a step's flag or name reaches the
 * OnProcessClickListener with that row's processId and position, carried in a ProcessTag on the
 * tapped view. setItems only stores the reference; nothing here redraws the list.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.ProcessBean;

import java.util.ArrayList;

public class MyProcessAdapter extends BaseListAdapter implements View.OnClickListener {

    /**
     * View type ids are 0 and 1 because getViewTypeCount returns 2, and ListView expects every
     * type to lie between 0 and the count minus one.
     */
    private static final int TYPE_CHILD = 0;
    private static final int TYPE_GROUP = 1;

    private Context context;
    /**
     * Headers and steps in display order. It is null until setItems is called, and while null the
     * adapter reports zero rows.
     */
    private ArrayList<ProcessBean> items;
    /**
     * Optional; taps are ignored while this is null.
     */
    private OnProcessClickListener listener;

    @Override
    public Object getItem(int position) {
        // Returns null only when no list has been set.
        return getProcess(position);
    }

    /**
     * stage receives the tapped row's processId, not a section number; position receives the row's
     * index in the list.
     */
    public interface OnProcessClickListener {
        void onItemClick(int stage, int position);
    }

    /**
     * Cached views of a step row, stored as the row's tag so a reused view skips findViewById.
     */
    private class ChildHolder {
        ImageView flag;
        TextView name;
        TextView status;
        View dividerTop;
        View dividerBottom;
    }

    /**
     * Cached views of a header row, stored as the row's tag in the same way.
     */
    private class GroupHolder {
        TextView title;
        View dividerTop;
        View dividerBottom;
    }

    /**
     * Attached to a step row's flag and name so the shared onClick can tell which row was tapped.
     * A new one is made on every bind, which replaces the tag a recycled row still carries.
     */
    private class ProcessTag {
        public int stage;
        public int position;
    }

    public MyProcessAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next redraw.
     */
    public void setItems(ArrayList<ProcessBean> result) {
        this.items = result;
    }

    public void setListener(OnProcessClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Throws for a position outside the list; returns null only when no list has been set.
     */
    public ProcessBean getProcess(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type gets filled; the other stays null and is
        // not used below.
        ChildHolder childHolder = null;
        GroupHolder groupHolder = null;
        // The type is read first because it decides both which layout to inflate and which holder
        // class a recycled view carries in its tag.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_CHILD:
                    childHolder = new ChildHolder();
                    convertView = View.inflate(context, R.layout.adapter_my_process_child, null);
                    childHolder.flag = (ImageView) convertView.findViewById(R.id.my_process_child_flag);
                    childHolder.name = (TextView) convertView.findViewById(R.id.my_process_child_name);
                    childHolder.status = (TextView) convertView.findViewById(R.id.my_process_child_status);
                    childHolder.dividerTop = convertView.findViewById(R.id.my_process_child_divid_top);
                    childHolder.dividerBottom = convertView.findViewById(R.id.my_process_child_divid_bottom);

                    // The adapter is the click listener for every step row; the tapped row is
                    // identified later through the view's tag, not through the listener.
                    childHolder.flag.setOnClickListener(this);
                    childHolder.name.setOnClickListener(this);
                    convertView.setTag(childHolder);
                    break;
                case TYPE_GROUP:
                    groupHolder = new GroupHolder();
                    convertView = View.inflate(context, R.layout.adapter_my_process_group, null);
                    groupHolder.title = (TextView) convertView.findViewById(R.id.my_process_group_name);
                    groupHolder.dividerTop = convertView.findViewById(R.id.my_process_group_divider);
                    groupHolder.dividerBottom = convertView.findViewById(R.id.my_process_group_divider_bottom);
                    convertView.setTag(groupHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_CHILD:
                    // The cast relies on ListView handing back only a view that was created for
                    // the same view type.
                    childHolder = (ChildHolder) convertView.getTag();
                    break;
                case TYPE_GROUP:
                    groupHolder = (GroupHolder) convertView.getTag();
                    break;
            }
        }
        // process is non-null here: getView is only called for positions below getCount, which is
        // zero when items is null.
        ProcessBean process = getProcess(position);
        switch (type) {
            case TYPE_CHILD:

                childHolder.name.setText(process.processName);
                // Text and typeface are reset to the unfinished defaults first, because the idle
                // branch below does not set them and a recycled row may still show bold
                // in-progress or finished text.
                childHolder.status.setText(context.getString(R.string.my_process_status_unfinish));
                childHolder.status.setTypeface(Typeface.DEFAULT);

                ProcessTag tag = new ProcessTag();
                tag.position = position;
                // The tag's stage is the processId. For example, a step with processId 9 at
                // position 11 reports (9, 11) to the listener.
                tag.stage = process.processId;

                childHolder.flag.setTag(tag);
                childHolder.name.setTag(tag);

                // Within each status, ids 1–7 get the first colour set and the pre drawables, 8–13
                // the second set and the doing drawables, and 14 and up the third set and the
                // after drawables.
                switch (process.status) {
                    case ProcessBean.STATUS_IDLE:

                        // Idle steps use the unfinish drawables and colour the name text, status
                        // text and both dividers with the range colour, without bold.
                        if (process.processId >= 1 && process.processId <= 7) {
                            childHolder.flag.setImageResource(R.drawable.my_process_pre_flag_unfinish);
                            childHolder.name.setBackgroundResource(R.drawable.my_process_pre_bg_unfinish);
                            childHolder.name.setTextColor(Color.parseColor("#1aabff"));
                            childHolder.status.setTextColor(Color.parseColor("#1aabff"));
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#1aabff"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#1aabff"));

                        } else if (process.processId >= 8 && process.processId <= 13) {
                            childHolder.flag.setImageResource(R.drawable.my_process_doing_flag_unfinish);
                            childHolder.name.setBackgroundResource(R.drawable.my_process_doing_bg_unfinish);
                            childHolder.name.setTextColor(Color.parseColor("#42d58b"));
                            childHolder.status.setTextColor(Color.parseColor("#42d58b"));
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#42d58b"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#42d58b"));

                        } else if (process.processId >= 14) {
                            childHolder.flag.setImageResource(R.drawable.my_process_after_flag_unfinish);
                            childHolder.name.setBackgroundResource(R.drawable.my_process_after_bg_unfinish);
                            childHolder.name.setTextColor(Color.parseColor("#fb7575"));
                            childHolder.status.setTextColor(Color.parseColor("#fb7575"));
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#fb7575"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#fb7575"));
                        }


                        break;
                    case ProcessBean.STATUS_RUNNING:
                        // Running steps switch to the finished drawables with white name text, and
                        // show the doing string in bold in the range colour.
                        if (process.processId >= 1 && process.processId <= 7) {
                            childHolder.flag.setImageResource(R.drawable.my_process_pre_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_pre_bg_finished);
                            childHolder.status.setText(R.string.my_process_status_doing);
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);
                            childHolder.status.setTextColor(Color.parseColor("#1aabff"));
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#1aabff"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#1aabff"));

                        } else if (process.processId >= 8 && process.processId <= 13) {
                            childHolder.flag.setImageResource(R.drawable.my_process_doing_flag_finished);
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#42d58b"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#42d58b"));


                            childHolder.flag.setImageResource(R.drawable.my_process_doing_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_doing_bg_finished);
                            childHolder.status.setText(R.string.my_process_status_doing);
                            childHolder.status.setTextColor(Color.parseColor("#42d58b"));
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);


                        } else if (process.processId >= 14) {
                            childHolder.flag.setImageResource(R.drawable.my_process_after_flag_finished);
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#fb7575"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#fb7575"));


                            childHolder.flag.setImageResource(R.drawable.my_process_after_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_after_bg_finished);
                            childHolder.status.setTextColor(Color.parseColor("#fb7575"));
                            childHolder.status.setText(R.string.my_process_status_doing);
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);

                        }
                        break;
                    case ProcessBean.STATUS_DONE:
                        // Styled the same way as a running step, except that the status shows the
                        // finished string.
                        if (process.processId >= 1 && process.processId <= 7) {
                            childHolder.flag.setImageResource(R.drawable.my_process_pre_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_pre_bg_finished);
                            childHolder.status.setText(R.string.my_process_status_finished);
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);
                            childHolder.status.setTextColor(Color.parseColor("#1aabff"));
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#1aabff"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#1aabff"));

                        } else if (process.processId >= 8 && process.processId <= 13) {
                            childHolder.flag.setImageResource(R.drawable.my_process_doing_flag_finished);
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#42d58b"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#42d58b"));

                            childHolder.flag.setImageResource(R.drawable.my_process_doing_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_doing_bg_finished);
                            childHolder.status.setText(R.string.my_process_status_finished);
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);
                            childHolder.status.setTextColor(Color.parseColor("#42d58b"));

                        } else if (process.processId >= 14) {
                            childHolder.flag.setImageResource(R.drawable.my_process_after_flag_finished);
                            childHolder.dividerBottom.setBackgroundColor(Color.parseColor("#fb7575"));
                            childHolder.dividerTop.setBackgroundColor(Color.parseColor("#fb7575"));


                            childHolder.flag.setImageResource(R.drawable.my_process_after_flag_finished);
                            childHolder.name.setTextColor(context.getResources().getColor(android.R.color.white));
                            childHolder.name.setBackgroundResource(R.drawable.my_process_after_bg_finished);
                            childHolder.status.setText(R.string.my_process_status_finished);
                            childHolder.status.setTypeface(Typeface.DEFAULT_BOLD);
                            childHolder.status.setTextColor(Color.parseColor("#fb7575"));
                        }
                        break;

                }

                // 各阶段最后一项不显示底部分割线
                if (process.processId == 7 || process.processId == 13
                        || process.processId == 17) {
                    childHolder.dividerBottom.setVisibility(View.GONE);
                } else {
                    // Visibility is set in both branches because a recycled view may come from a
                    // row that hid its divider.
                    childHolder.dividerBottom.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_GROUP:
                // Header icon and colour come from processId: -1 and -2 each have their own, and
                // any other id falls to the third set.
                groupHolder.title.setText(process.processName);
                int icon = 0;
                if (process.processId == -1) { // 装修前
                    icon = R.drawable.my_process_renovation_pre;
                } else if (process.processId == -2) { // 装修中
                    icon = R.drawable.my_process_renovation_ing;
                } else { // 后续阶段
                    icon = R.drawable.my_process_renovation_after;
                }
                // The icon is drawn to the left of the title at its intrinsic size; passing 0 for
                // the other sides removes any drawable there.
                groupHolder.title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                int color = 0;
                if (process.processId == -1) {
                    color = Color.parseColor("#1aabff"); // 装修前
                } else if (process.processId == -2) { // 装修中
                    color = Color.parseColor("#42d58b");
                } else { // 后续阶段
                    color = Color.parseColor("#fb7575");
                }
                groupHolder.title.setTextColor(color);
                // The bottom divider takes the same colour as the title, so each section header is
                // tinted in one colour.
                groupHolder.dividerBottom.setBackgroundColor(color);
                if (position == 0) { // 第一条不显示分割线
                    groupHolder.dividerTop.setVisibility(View.GONE);
                } else {
                    // Set explicitly so that a header recycled from position 0 shows its top
                    // divider again.
                    groupHolder.dividerTop.setVisibility(View.VISIBLE);
                }

                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The isGroup flag alone decides which layout and holder a row gets.
        ProcessBean process = getProcess(position);
        return process.isGroup ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Only flag and name views have this listener, and getView gives each of them a
            // ProcessTag, so every view that reaches here carries one.
            ProcessTag tag = (ProcessTag) view.getTag();
            listener.onItemClick(tag.stage, tag.position);
        }


    }
}
