/*
 * Shows budget groups, each as a title above a LinearListView whose rows come from a new
 * BudgetItemAdapter. Each bind creates that child adapter on the group's item list, registers this
 * adapter as its action listener, and sets the divider styling and an item click listener. Tapping
 * a row toggles that row's expanded area, while edit and delete clicks from every child adapter
 * are forwarded unchanged to one OnListActionListener. The outer caller therefore handles the
 * actions of all groups in one place.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.home.bean.BudgetGroup;
import com.linearlistview.LinearListView;

import java.util.ArrayList;

/**
 * 预算adapter
 */
public class BudgetListAdapter extends BaseListAdapter implements BudgetItemAdapter.OnItemActionListener, LinearListView.OnItemClickListener {

    private Context context;
    private ArrayList<BudgetGroup> items;

    private OnListActionListener listener;

    public BudgetListAdapter(Context context){
        this.context = context;
    }

    public void setItems(ArrayList<BudgetGroup> items) {
        this.items = items;
    }

    public void setActionListener(OnListActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BudgetGroup getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_budget_list_layout , parent, false);
            holder.titleView = (TextView)convertView.findViewById(R.id.budget_title);
            holder.listView = (LinearListView)convertView.findViewById(R.id.budget_linear_list);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        BudgetGroup group = getItemAt(position);
        if(group != null){
            holder.titleView.setText(group.name);

            // A new child adapter on each bind means a recycled row always shows the current
            // group's items; it shares group.items, so deletes made in the child change the group.
            BudgetItemAdapter adapter = new BudgetItemAdapter(context);
            adapter.setItems(group.items);
            adapter.setActionListener(this);
            holder.listView.setAdapter(adapter);
            holder.listView.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_course_inset));
            // Dividers appear only between rows, drawn 1 pixel thick with the inset divider
            // drawable.
            holder.listView.setShowDividers(LinearListView.SHOW_DIVIDER_MIDDLE);
            holder.listView.setDividerThickness(1);
            holder.listView.setOnItemClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {

        //启动展开效果
        BudgetItemAdapter adapter = (BudgetItemAdapter) parent.getAdapter();
        adapter.toggleExpand(view);
    }

    @Override
    public void onAction(View view) {
        // With no listener set, child actions are dropped, after any delete the child adapter has
        // already made.
        if(listener != null){
            listener.onListActionClick(view);
        }
    }

    private class ViewHolder{
        //标题
        public TextView titleView;
        public LinearListView listView;
    }

    public static interface OnListActionListener{
        public void onListActionClick(View view);
    }

}
