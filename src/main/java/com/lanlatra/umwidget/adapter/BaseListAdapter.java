/*
 * Holds the items for a list adapter and leaves row creation and binding to subclasses. getView
 * creates a row through the subclass's factory only when no recycled view is passed in. It then
 * binds using the holder stored in the view's tag, so every factory must put its holder there. The
 * mutators differ: addFirst and addAll always notify, addLast and appendAll skip null or empty
 * input, and addAllSilently never notifies, which leaves the refresh to the caller.
 */
package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H extends ViewFactory> extends BaseAdapter {
    protected Context context = null;
    /**
     * getItems hands out this live list, so edits made through it are not followed by a refresh.
     */
    protected final List<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so inserting with addFirst shifts the id of every existing item.
        return position;
    }

    public void addFirst(T item) {
        items.add(0, item);
        notifyDataSetChanged();
    }
    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }
    public void removeItem(T item) {
        if (item != null) {
            // Removes only the first equal element and notifies even if nothing matched.
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void replaceItems(List<T> list) {
        items.clear();
        // A null or empty list still clears the adapter and refreshes it to empty.
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addLast(T item) {
        if (item != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public void appendAll(List<T> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addAllSilently(List<T> list) {
        items.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            ViewFactory holder = createViewHolder();
            convertView = holder.createView(context, parent, false);
        }
        // The holder comes back from the tag set at creation time, including for recycled views.
        bindViewHolder(position, (H) convertView.getTag(), convertView);
        return convertView;
    }


    protected abstract H createViewHolder();

    protected abstract void bindViewHolder(int position, H holder, View convertView);
}
