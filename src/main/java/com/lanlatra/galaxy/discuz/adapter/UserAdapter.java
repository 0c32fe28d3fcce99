/*
 * RecyclerView adapter for a list of users, each row showing an avatar, a name and a follow
 * button. Binding stores a UserActionInfo with the user's ID, position and follow state as the
 * button's tag. The adapter itself is the button's click listener and hands that tag to the
 * registered OnUserActionListener. Users arrive through setUsers and can be appended with
 * addUsers.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> implements View.OnClickListener {


    private ArrayList<UserInfo> users;
    private OnUserActionListener listener;
    private boolean showFollow;
    private Context context;
    /**
     * Read once from resources in the constructor and reused for every bind.
     */
    private int followedColor, unfollowColor, disabledColor;

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        // Inflated with no parent, so the row's root layout attributes are not applied here.
        return new UserViewHolder(View.inflate(context, R.layout.activity_msg_fans, null));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position){
        UserInfo user = getItem(position);
        LogUtil.error("yi", "onBindViewHolder >> position : " + position);
        if(user != null){
            if (!TextUtils.isEmpty(user.avatarUrl))
            {
                holder.avatar.setImageURI(Uri.parse(user.avatarUrl));
            }
            // The name goes through ToastUtil.convertName only when shouldConvertName returns true
            // for it.
            holder.nameView.setText(ToastUtil.shouldConvertName(user.userName) ? ToastUtil.convertName(user.userName) : user.userName);

            // A new info object on each bind keeps the tag tied to this row's current user and
            // position.
            UserActionInfo userActionInfo = new UserActionInfo();
            userActionInfo.userId =  user.userId;
            userActionInfo.position = position;
            LogUtil.error("yi","onBindViewHolder >> username : " + user.userName + " ; user.followstatus : " + user.followState);

            // followState 2 means followed and disabled, and the tag is left unchanged. 1 means
            // followed and 0 means not followed. Any other value leaves the button as the recycled
            // row had it.
            if(user.followState == 2){
                // 已关注且不能取消
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.already_attention), null, null);
                // The button is disabled, so no click from this row reaches onClick.
                holder.followView.setText("已关注");
                holder.followView.setTextColor(disabledColor);
                holder.followView.setEnabled(false);
            }else if(user.followState == 1){
                // 已关注
                userActionInfo.followed = true;
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.already_attention), null, null);
                holder.followView.setText("已关注");
                holder.followView.setTextColor(followedColor);
                holder.followView.setTag(userActionInfo);
                // Enabling it again is needed because a recycled holder may have been disabled by
                // a state-2 row.
                holder.followView.setEnabled(true);
            }else if(user.followState == 0){
                // 未关注
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.add_attention), null, null);
                holder.followView.setText("加关注");
                holder.followView.setTextColor(unfollowColor);
                userActionInfo.followed = false;
                holder.followView.setTag(userActionInfo);
                holder.followView.setEnabled(true);
            }
        }

    }

    @Override
    public int getItemCount(){
      return users != null ? users.size() : 0;
    }

    public UserInfo getItem(int position){

        return users != null ? users.get(position) : null;
    }

    public UserAdapter(Context context)
    {
        this.context = context;
        // The context must have resources at construction time, because all three colors are
        // resolved here.
        followedColor = context.getResources().getColor(R.color.textcolor);
        unfollowColor = context.getResources().getColor(R.color.my_top_bg);
        disabledColor = context.getResources().getColor(R.color.textcolor);
    }

    public void setOnUserActionListener(OnUserActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            // The tag set during binding reaches the listener unchanged; when no listener is set,
            // the click is ignored.
            listener.onUserAction(v, (UserActionInfo) v.getTag());
        }
    }

    public void setShowFollow(boolean visible)
    {
        showFollow = visible;
    }

    public void setUsers(ArrayList<UserInfo> users){
        this.users = users;
    }

    public void addUsers(ArrayList<UserInfo> users){
        // Appends to the list given to setUsers, so setUsers must be called first; the method does
        // not notify the adapter.
        this.users.addAll(users);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder{

        private View rootView;
        public SimpleDraweeView avatar;
        public TextView nameView;
        private TextView followView;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            rootView = itemView;
            avatar = (SimpleDraweeView)itemView.findViewById(R.id.msg_fans_img);
            nameView = (TextView)itemView.findViewById(R.id.msg_fans_name);
            followView = (TextView)itemView.findViewById(R.id.msg_fans_atten);
            // All holders share the adapter as their click listener, so rows are told apart only
            // by the tag.
            followView.setOnClickListener(UserAdapter.this);

        }
    }

    public static interface OnUserActionListener
    {
         void onUserAction(View view, UserActionInfo actionInfo);
    }

    public static class UserActionInfo
    {
        /**
         * Adapter position at the time of binding.
         */
        public int position;
        public String userId;
        /**
         * True for followState 1 and false for 0.
         */
        public boolean followed;
    }
}
