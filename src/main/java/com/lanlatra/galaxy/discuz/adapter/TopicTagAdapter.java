/*
 * Base-list adapter that renders topic options as check boxes and tracks two kinds of selection.
 * Options of type 1 act like single-choice tabs whose checked entry follows parentPosition. Other
 * options are checked when they match an entry of the selected list. Clicks report the new and
 * previous positions to the listener and move selectedPosition, while updateSelection keeps the
 * selected list in step with a check box, up to four entries.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.api.forum.Options.Option;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicTagAdapter extends BaseListAdapter
{

    private ArrayList<Option> topics = new ArrayList<Option>();
    /**
     * The list passed to setSelectedTags is kept as is, so changes made in updateSelection show up
     * in the caller's list. It may be null until the first box is checked.
     */
    protected ArrayList<Option> selectedTopics;
    private OnTagCheckedListener listener;
    private Activity activity;
    /**
     * -1 until the first click, and setSelectedPosition overwrites it. The listener receives this
     * value as lastPosition.
     */
    private int selectedPosition = -1;
    /**
     * Position whose type-1 option is drawn checked; setSelectedPosition sets it together with
     * selectedPosition.
     */
    private int parentPosition = 0;

    public TopicTagAdapter(Activity activity, OnTagCheckedListener listener)
    {
        this.listener = listener;
        this.activity = activity;
    }

    public void setItems(ArrayList<Option> topics)
    {
        this.topics = topics;
    }

    public void setSelectedTags(ArrayList<Option> topics)
    {
        selectedTopics = topics;
    }

    public List<Option> getTopics()
    {
        return topics;
    }

    @Override
    public int getCount()
    {
        return topics != null ? topics.size() : 0;
    }

    public Option getTopic(int position)
    {
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return getTopic(position);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TopicViewHolder holder = null;
        if (convertView == null)
        {
            holder = new TopicViewHolder();
            convertView = View.inflate(activity, R.layout.custom_topic_selected_item, null);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.topic_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TopicViewHolder)convertView.getTag();
        }
        final Option option = getTopic(position);

        // Each branch sets the checked state first, because the check box may be recycled from
        // another option.
        if(option.type == 1){
            //默认不选中
            holder.checkBox.setChecked(false);
            //与父级位置相同的项目置为选中
            if(position == parentPosition ){
                holder.checkBox.setChecked(true);
            }
        }else{
            holder.checkBox.setChecked(false);
            //检测是否被选中
            if (selectedTopics != null && !selectedTopics.isEmpty())
            {
                for (Option tag : selectedTopics)
                {
                    LogUtil.error("yi","tag " + tag + ", bean " + option);
                    // Matching uses the key when both entries have one, and otherwise the title
                    // when both have one. A selected entry with no key and the title Travel checks
                    // an option titled Travel.
                    if(!TextUtils.isEmpty(tag.key) && !TextUtils.isEmpty(option.key)){
                        if (tag.key.equals(option.key))
                        {
                            holder.checkBox.setChecked(true);
                        }
                    }else if(!TextUtils.isEmpty(tag.title) && !TextUtils.isEmpty(option.title)){
                        if(tag.title.equals(option.title)) {
                            holder.checkBox.setChecked(true);
                        }
                    }

                }
            }
        }
        holder.checkBox.setText(option.title);
        // The option is stored on the box so that updateSelection can read its key back.
        holder.checkBox.setTag(option);
        holder.checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Type 0 always notifies, even on the position already selected, and
                        // passes the old selectedPosition as lastPosition before updating it.
                        if(option.type == 0){
                            listener.onTagCheckedChanged(view,position,selectedPosition);
                            if(selectedPosition != position){
                                selectedPosition = position;
                            }
                        }else{
                            // For other types, a repeat click on the selected position re-checks
                            // the box, which the click had just toggled, and sends nothing to the
                            // listener.
                            if(selectedPosition == position){
                                ((CheckBox)view).setChecked(true);
                            }else{
                                listener.onTagCheckedChanged(view,position,selectedPosition);
                                selectedPosition = position;
                            }
                        }
                    }
                });

        return convertView;
    }

    public void updateSelection(CheckBox checkBox)
    {
        // The ID comes from the key of the Option tag, or from the tag itself when it is a String.
        String id = checkBox.getTag() instanceof Option ? ((Option)checkBox.getTag()).key : (String)checkBox.getTag();
        boolean isChecked = checkBox.isChecked();
        if (selectedTopics != null)
        {
            // Checking is refused once four entries are stored, with a toast and an unchecked box.
            // Unchecking always goes through.
            if (selectedTopics.size() < 4 || !isChecked)
            {
                for (Option tag : selectedTopics)
                {
                    // A checked box already in the list returns early, so no duplicate is added.
                    // An unchecked one is removed and the loop stops at once, so the for-each does
                    // not go on over a list that was just changed.
                    if (tag.key.equals(id))
                    {
                        if (isChecked)
                        {
                            return;
                        }
                        else
                        {
                            selectedTopics.remove(tag);
                            break;
                          }
                    }
                }
            }
            else
            {
                ToastUtil.showToast(activity, "最多添加4个话题");
                checkBox.setChecked(false);
                return;
            }

        }

        // The new Option is added only when the box is checked; for an unchecked box that was not
        // found above, nothing changes.
        Option topic = new Option();
        topic.key = id;
        topic.title = checkBox.getText().toString();

        if (isChecked)
        {
            if (selectedTopics == null)
            {
                selectedTopics = new ArrayList<Option>();
            }
            selectedTopics.add(topic);
        }
    }

    /**
     * Also sets selectedPosition, so a later click on that same position counts as a repeat.
     */
    public void setSelectedPosition(int parentPosition){
        LogUtil.error("yi","setParentPosition parentPosition " + parentPosition);
        this.parentPosition = parentPosition;
        selectedPosition = parentPosition;
    }

    private class TopicViewHolder
    {
        public CheckBox checkBox;
    }

    public static interface OnTagCheckedListener
    {
        public void onTagCheckedChanged(View view, int postion,int lastPosition);
    }
}
