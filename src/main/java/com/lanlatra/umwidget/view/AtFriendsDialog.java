/*
 * A dialog that lists the user's friends so one can be chosen. While the constructor builds the
 * view, setupAdapter posts a ParamsResult on EventBus asking for the first page of users: code
 * 2028 when followType is 2, otherwise 2027. Replies come back as Response2 events to
 * onEventMainThread, which matches the same two codes. Users that are not already listed are
 * appended to the adapter, and the no-data view is switched on or off. The dialog subscribes to
 * EventBus when attached to a window and unsubscribes when detached.
 */
package com.lanlatra.umwidget.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.umwidget.adapter.FriendListAdapter;
import com.lanlatra.umwidget.adapter.FriendViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AtFriendsDialog extends BaseSelectDialog<UserInfo> {

    private UserInfo currentUser = null;
    private volatile AtomicBoolean pending = new AtomicBoolean(true);
    private String tag;
    private int followCount;

    private int followType;
    private String keyword;

    /**
     * keyword is stored, but followType stays 0, so the request uses code 2027.
     */
    public AtFriendsDialog(Context context, int themeResId, String keyword) {
        super(context, themeResId);
        this.keyword = keyword;

        setContentView(createView());
    }

    public AtFriendsDialog(Context context) {
        // Theme 0 falls back to the default dialog theme; keyword is null and followType is 0, so
        // code 2027 is requested.
        this(context, 0);
    }

    public AtFriendsDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(createView());
    }

    /**
     * followType must be assigned before createView runs, because setupAdapter reads it there; for
     * example, followType 2 asks for code 2028.
     */
    public AtFriendsDialog(Context context, int themeResId, String keyword, int followType) {
        super(context, themeResId);

        this.keyword = keyword;
        this.followType = followType;
        setContentView(createView());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow, so Response2 events reach this dialog
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupAdapter() {
        // Each row shows the nickname and the avatar; infoView is hidden for every item.
        this.adapter = new FriendListAdapter<UserInfo>(getContext()) {
            @Override
            public void bindItem(FriendViewHolder holder, UserInfo item, int position) {
                holder.nameView.setText(item.nickname);
                holder.infoView.setVisibility(View.GONE);
                holder.avatar.setImageURI(Uri.parse(item.avatarUrl));
            }
        };
        listView.setAdapter(adapter);
        searchText.setText("我的好友");

        listView.setFooterDividersEnabled(true);

        // Posted once for each view build, asking for page 1 with up to 20 users; this class never
        // asks for a later page.
        ParamsResult paramsResult = new ParamsResult();

        // 按类型选择请求码
        LogUtil.error("yi","setupAdapter mFollowType "+followType);
        if (followType==2) {
            paramsResult.code = 2028;
        } else {
            paramsResult.code = 2027;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page", 1 + "");
        params.put("pageSize", 20 + "");

        paramsResult.params = params;
        EventBus.getDefault().post(paramsResult);
    }

    @Override
    protected void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemChosen(position);
            }
        });
    }

    @Override
    protected void onItemChosen(int position) {
        super.onItemChosen(position);

        // super has already delivered the user and dismissed the dialog; clearing selected means a
        // later onClick from the back button reports null, not the last chosen user.
        selected = null;
    }

    /**
     * Takes the raw list from the response and changes it in place: already listed users are
     * removed before the rest are appended.
     */
    private void handleResultData(List users) {
        // 去重
        users.removeAll(adapter.getItems());
        // 附加数据
        adapter.appendAll(users);

        // The logged size is taken after duplicates were removed, so it is the number of rows just
        // appended.
        LogUtil.error("yi","handleResultData >> users >> size  : "+users.size());
        // The no-data view shows when the adapter is still empty after appending, for example when
        // the first reply has 0 users.
        if (adapter != null && adapter.getCount() > 0) {
            hideNoData();
        } else {
            showNoData();
        }
    }

    @Subscribe
    public void onEventMainThread(Response2 response) {
        if (response != null) {

            // Both codes are handled the same way. A non-zero status shows the server message as a
            // toast and leaves the list as it is.
            switch (response.code) {
                case 2027: {
                    if (response.status == 0) {
                        ApiModels apiModels = (ApiModels) response.data;
                        List items = apiModels.users;
                        handleResultData(items);
                    } else {
                        ToastUtil.show(getContext(), response.message);
                    }
                }
                break;

                case 2028:
                    if (response.status == 0) {
                        ApiModels apiModels = (ApiModels) response.data;
                        List items = apiModels.users;
                        handleResultData(items);
                    } else {
                        ToastUtil.show(getContext(), response.message);
                    }
                    break;


                default:
                    break;
            }

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    /**
     * Setting followType after construction does not resend the request, because setupAdapter has
     * already run in the constructor.
     */
    public void setFollowType(int followType) {
        LogUtil.error("yi","setFollowType mFollowType "+followType);
        this.followType = followType;
    }
}
