/*
 * Binds a list of user records to RecyclerView rows that show an avatar and a name, highlighting
 * the name's matching part when a keyword is set. Rows are inflated with the context given to the
 * constructor, so the one-argument constructor must be used before any row is created. Tapping an
 * avatar opens OtherHomeActivity for that user. setUsers and setKeyword only store their values
 * and never notify the adapter, so a caller must trigger a refresh for the change to appear.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private Context context;

    private ArrayList<ApiModels.UserInfo> users;

    /**
     * Null turns highlighting off, and any non-null value, even an empty one, is passed to
     * StringUtils.highlight.
     */
    private String keyword;


    public UserListAdapter() {

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUsers(ArrayList<ApiModels.UserInfo> users) {
        this.users = users;
        // The list is only stored, and the log line reads its size, so the list passed in is
        // expected to be non-null.
        LogUtil.error("yi", "commentuser------->" + users.size());
    }

    public UserListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createUserViewHolder(viewGroup, type);
    }


    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent gives the row no layout params at first, which is why the
        // bind step handles missing params.
        return new UserViewHolder(View.inflate(context, R.layout.search_user_item, null));
    }

    public void bindUserViewHolder(final UserViewHolder holder, int position) {
        final ApiModels.UserInfo userInfo = getUser(position);
        LogUtil.error("yi", "onBindViewHolder-------> " + userInfo.userName + ", position " + position);
        if (userInfo != null) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
            // The fallback params wrap the width and match the parent's height, and they are
            // applied only through the setLayoutParams calls below.
            if (params == null) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Only the first item gets a left margin
            if (position == 0) {
                // The margin is 5 times the screen density, in pixels, so a density of 2 gives 10
                // pixels.
                int leftMargin = (int) (GalaxyAppliaction.getInstance().getDensity() * 5);
                params.setMargins(leftMargin, 0, 0, 0);
                holder.rootView.setLayoutParams(params);
            } else {
                // Other rows reset the margin to 0 because holders are recycled, and a view once
                // bound at position 0 would otherwise keep its left margin.
                params.setMargins(0, 0, 0, 0);
                holder.rootView.setLayoutParams(params);
            }


            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                LogUtil.error("yi", "userUrl----->" + userInfo.avatarUrl + "userName----->" + userInfo.userName);

                holder.avatar.setImageURI(Uri.parse(userInfo.avatarUrl));

            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setClass(context, OtherHomeActivity.class);
                    // The clicked user's uid is passed to the opened activity under the extra key
                    // other_user_id.
                    intent.putExtra("other_user_id", userInfo.uid);
                    context.startActivity(intent);

                }
            });

            if (keyword != null) {
                holder.nameText.setText(StringUtils.highlight(userInfo.userName, keyword));
            } else {
                holder.nameText.setText(userInfo.userName);
            }
        }
    }


    public ApiModels.UserInfo getUser(int position) {
        // Returns null while no list is set, and a position outside the list throws from
        // ArrayList.get.
        return users != null ? users.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        // Binding goes through the public bindUserViewHolder, just as creation goes through
        // createUserViewHolder, so both steps can also be called directly.
        bindUserViewHolder(holder, position);
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nameText;
        /**
         * This is the inflated row itself, whose layout params carry the first row's left margin.
         */
        private View rootView;

        public UserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.item_user_img);
            nameText = (TextView) itemView.findViewById(R.id.item_user_name);

        }
    }
}
