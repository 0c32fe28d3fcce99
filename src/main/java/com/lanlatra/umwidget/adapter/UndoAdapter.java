/*
 * Keeps one snapshot of the item list, which restore puts back with a refresh.
 */
package com.lanlatra.umwidget.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class UndoAdapter<T, H extends ViewFactory> extends BaseListAdapter<T, H> {
    final List<T> backupItems = new ArrayList<T>();

    public UndoAdapter(Context context) {
        super(context);
    }

    public void backup() {
        // Only the first backup counts; later calls do nothing until restore empties the snapshot.
        if (backupItems.size() == 0) {
            backupItems.clear();
            backupItems.addAll(items);
        }
    }

    public void restore() {
        items.clear();
        // Restoring without a backup empties the list; the snapshot is cleared afterwards so that
        // backup works again.
        items.addAll(backupItems);
        backupItems.clear();
        notifyDataSetChanged();
    }
}
