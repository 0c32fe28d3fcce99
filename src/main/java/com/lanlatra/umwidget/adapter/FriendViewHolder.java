/*
 * Row holder for the friend list: it inflates the friend item layout and finds the avatar, name
 * and extra-info views that FriendListAdapter clears and fills.
 */
package com.lanlatra.umwidget.adapter;

import android.widget.TextView;

import com.lanlatra.umwidget.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class FriendViewHolder extends ViewHolder {

    public SimpleDraweeView avatar;

    public TextView  nameView;

    public TextView infoView;

    @Override
    protected int getLayoutId() {
        return R.layout.lib_app_comm_at_friend_lv_item;
    }

    @Override
    protected void findViews() {
        // Runs from createView after rootView is set, so these fields stay null until the row is
        // inflated.
        avatar   = (SimpleDraweeView)findView(R.id.comm_friend_picture);
        nameView = (TextView)findView(R.id.comm_friend_name);
        infoView = (TextView)findView(R.id.comm_other_info);
    }
}
