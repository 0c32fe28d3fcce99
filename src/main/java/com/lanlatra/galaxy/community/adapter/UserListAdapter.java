/*
 * Shows CommUser avatars and names in rows of the comm_user_item layout, reusing rows through a
 * ViewHolder in the view's tag. updateUsers stores the caller's list by reference; until the first
 * call the count is zero.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.beans.CommUser;

import java.util.LinkedList;

/**
 * One row per community user: avatar and name.
 */
public class UserListAdapter extends BaseListAdapter {

    private final Context context;
    private LinkedList<CommUser> users;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    public void updateUsers(LinkedList<CommUser> users) {
        // Only stores the list and does not refresh the rows itself.
        this.users = users;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks from the nearer end of the list, so each lookup takes time
        // proportional to its distance from that end.
        return users.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comm_user_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.comm_user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.comm_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommUser user = users.get(position);
        // Universal Image Loader loads the avatar into the reused image view.
        ImageLoader.getInstance().displayImage(user.iconUrl, holder.avatar);
        holder.name.setText(user.name);
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
