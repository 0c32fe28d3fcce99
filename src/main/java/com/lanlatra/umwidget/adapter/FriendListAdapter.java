/*
 * Adapts the generic holder hooks to friend rows. Each row gets its holder from newHolder; on
 * every bind its name and info text are cleared, and then bindItem fills it from the item at that
 * position. Clearing first stops a recycled row from keeping the previous item's text when a
 * subclass leaves a field unset.
 */
package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.view.View;

public abstract class FriendListAdapter<T> extends UndoAdapter<T, ViewFactory> {
    @Override
    protected void bindViewHolder(int position, ViewFactory holder, View convertView) {
        bindHolder(position, (FriendViewHolder) holder, convertView);
    }

    @Override
    protected ViewFactory createViewHolder() {
        return newHolder();
    }


    public FriendListAdapter(Context context) {
        super(context);
    }

    /**
     * 返回FriendViewHolder，定制化需重写
     */
    protected FriendViewHolder newHolder() {
        return new FriendViewHolder();
    }

    private void resetViews(FriendViewHolder holder) {
        // The avatar is not reset here, so bindItem has to set it for every row.
        holder.nameView.setText("");
        holder.infoView.setText("");
    }


    protected void bindHolder(int position, FriendViewHolder holder, View convertView) {
        resetViews(holder);
        bindItem(holder, (T) getItem(position), position);
    }

    /**
     * 必须由子类实现，子类负责设置对应信息
     */
    public abstract void bindItem(FriendViewHolder holder, T item, int position);
}
