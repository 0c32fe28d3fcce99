package com.cyvelix.config.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.model.ForumItem;

/**
 * Makes the rows of a help list in place of the built-in row.
 */
public interface ItemViewProvider {

    View getView(Context context, int position, View convertView, ViewGroup parent, ForumItem item);
}
