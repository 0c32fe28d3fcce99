/*
 * A fragment showing a paged list of users, either the fans or the followers of a given user, or
 * of the logged-in user when no user id is passed. List requests use code 2026 for fans and 2027
 * for followers, and a follow toggle uses 2032; handleResponse sorts results by these codes. The
 * first page, each later page and each follow toggle first ask for READ_PHONE_STATE and send the
 * request whatever the answer; the list requests report the answer as haspermission. Pages hold 20
 * users, and the page field records the last page received so that load-more asks for the next
 * one. A follow toggle sends the row position and user id, and the response updates that row only
 * when both still match.
 */
package com.lanlatra.galaxy.discuz.block;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.adapter.UserAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the load-more handler for the container, which calls onLoadMore when the list is
 * scrolled to its end.
 */
public class UserListFragment extends BaseApiFragment implements
        LoadMoreHandler {
    /**
     * Empty means the logged-in user's list: handleResponse then compares the list owner against
     * the stored login id.
     */
    private String userId;
    /**
     * "fans" or "followers" selects the request code; any other value leaves the code unset and
     * shows the generic empty view.
     */
    private String userType;
    /**
     * Page number from the last accepted response; onLoadMore requests page + 1.
     */
    private int page;
    private UserAdapter adapter;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    /**
     * Reused by each prepareRequest call, so keys put into it stay there between calls.
     */
    HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Stores the argument as the list type with no user id, so this list belongs to the logged-in
     * user.
     */
    public static UserListFragment newInstance(String id) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_type", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UserListFragment newInstance(String type, String id) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_type", type);
        bundle.putString("user_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        // The arguments are read only here, so every later request depends on createView having
        // run.
        Bundle arguments = getArguments();
        if (arguments != null) {
            userType = arguments.getString("user_type");
            userId = arguments.getString("user_id");
        }
        View mRoot = inflater.inflate(R.layout.fragment_user_layout, null,
                false);
        loadMoreContainer = (LoadMoreRecycleViewContainer) mRoot
                .findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        FamiliarRecyclerView mMediaListView = (FamiliarRecyclerView) mRoot.findViewById(R.id.recycler_view);
        adapter = new UserAdapter(getActivity());
        // Follow buttons appear only on the followers list.
        adapter.setShowFollow(isFollowers());
        mMediaListView.setAdapter(adapter);
        // The trigger always asks for page 1, which makes handleResponse replace the rows instead
        // of appending.
        setLoadTrigger(mMediaListView, new OnLoadTriggerListener() {
            @Override
            public void onTrigger() {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                        @Override
                        public void onPermissionResult(boolean result) {
                            ParamsResult params = new ParamsResult();
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("pageSize", String.valueOf(20));
                            values.put("page", String.valueOf(1));
                            // The request is sent whether or not the permission was granted; only
                            // this flag differs.
                            values.put("haspermission", result ? "yes" : "no");
                            if (isFans()) {
                                params.code = 2026;
                            } else if (isFollowers()) {
                                params.code = 2027;
                            }
                            if (!TextUtils.isEmpty(userId)) {
                                values.put("uid", userId);
                            }
                            params.params = values;
                            sendRequest(params);
                        }
                    });

                } else {
                    ToastUtil.show(getActivity(), R.string.network_isnot_available);
                }
            }
        });

        adapter.setOnUserActionListener(new UserAdapter.OnUserActionListener() {
            @Override
            public void onUserAction(View view, UserAdapter.UserActionInfo info) {
                if (view != null) {
                    int viewId = view.getId();
                    switch (viewId) {
                        case R.id.msg_fans_atten:
                            // Loading is shown before the permission check and dismissed when the
                            // 2032 response arrives.
                            showLoading();
                            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                                @Override
                                public void onPermissionResult(boolean result) {
                                    ParamsResult params = new ParamsResult();
                                    params.code = 2032;
                                    HashMap<String, String> values = new HashMap<String, String>();
                                    values.put("fuid", info.userId);
                                    // The option is the opposite of the current state: 0 unfollows
                                    // a followed user, 1 follows one who is not followed.
                                    if (info.followed) {
                                        values.put("option", "0");
                                    } else {
                                        values.put("option", "1");
                                    }
                                    // The position is sent so that the response can find the row
                                    // to update without searching the list.
                                    values.put("position", String.valueOf(info.position));
                                    params.params = values;
                                    sendRequest(params);
                                }
                            });
                            break;
                    }
                }
            }
        });

        mMediaListView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiar, View view, int position) {
                // A position without a user, which getItem returns as null, opens nothing.
                ApiModels.UserInfo userInfo = adapter.getItem(position);
                if (userInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OtherHomeActivity.class);
                    intent.putExtra("other_user_id", userInfo.userId);
                    startActivity(intent);
                }
            }
        });

        return mRoot;
    }

    @Override
    protected void handleResponse(Response2 response) {
        // Since && binds tighter than ||, a list response counts only when its code matches this
        // fragment's type, so a fans list ignores follower results and the reverse.
        if (response.code == 2026 && isFans() ||
                response.code == 2027 && isFollowers()) {
            dismissLoading();
            if (response.status == 0) {
                if (response.data != null) {
                    ApiModels userList = (ApiModels) response.data;
                    // -1 is used when no login id is stored, which then matches no list owner.
                    Long longValue = PrefsHelper.getInstance(getActivity()).getLong("key_user_id", -1L);
                    LogUtil.error("yi",
                            "onEventResponse >> uid : " + userId + " ; userBean.uid : " + userList.uid + " ;  loginUserId : " + longValue);
                    // Ignore lists that belong to another user than the one shown here
                    if (TextUtils.isEmpty(userId) && !TextUtils.equals(String.valueOf(longValue), userList.uid) ||
                            !TextUtils.isEmpty(userId) && !TextUtils.equals(userList.uid, userId)) {
                        return;
                    }
                    ArrayList<ApiModels.UserInfo> userBeans = userList.users;
                    page = userList.page;
                    // A total of 0 shows the empty state, clears the rows and finishes the footer.
                    int total = Integer.valueOf(userList.total);
                    if (total == 0) {
                        if (isFollowers()) {
                            showEmptyFollowers();
                        } else if (isFans()) {
                            showEmptyFans();
                        } else {
                            showEmptyList();
                        }
                        adapter.setUsers(new ArrayList<ApiModels.UserInfo>());
                        adapter.notifyDataSetChanged();
                        // Arguments: list empty, current refresh state, no more pages, footer
                        // setting.
                        loadMoreContainer.loadMoreFinish(true, refreshing, false, showFooter);
                        return;
                    } else if (isFollowers()) {
                        // Any nonzero total hides the empty view, whichever list this is.
                        setFollowersTitle();
                    } else if (isFans()) {
                        setFansTitle();
                    } else {
                        setDefaultTitle();
                    }

                    // Page 1 replaces the rows, so a refresh drops old entries; later pages
                    // append.
                    if (page == 1) {
                        adapter.setUsers(userBeans);
                    } else {
                        adapter.addUsers(userBeans);
                    }
                    adapter.notifyDataSetChanged();

                    // With 20 per page, page 2 of a total of 45 gives 40 < 45, so more remain;
                    // page 3 gives 60, so loading stops.
                    boolean hasMore = page * 20 < userList.total;
                    loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, refreshing, hasMore, showFooter);
                }
            } else {
                // A nonzero status goes to the inherited error handler and leaves the rows
                // unchanged.
                handleError(response.status, response.message);
            }

        } else if (response.code == 2032) {
            dismissLoading();
            if (response.status != 0) {
                handleError(response.status, response.message);
            } else if (response.data != null) {
                HashMap<String, String> tempMap = (HashMap<String, String>) response.data;
                // Without a non-empty position the response cannot be tied to a row and is
                // dropped.
                if (tempMap.containsKey("position") && !TextUtils.isEmpty(tempMap.get("position"))) {
                    String posTemp = tempMap.get("position");
                    ApiModels.UserInfo user = adapter.getItem(Integer.valueOf(posTemp));
                    // The row is updated only if it still holds the same user, because the list
                    // may have been reloaded while the request was in flight.
                    if (user != null && TextUtils.equals(user.userId, tempMap.get("fuid"))) {
                        if (tempMap.containsKey("option")) {
                            String follow = tempMap.get("option");
                            if (!TextUtils.isEmpty(follow)) {
                                // Any non-empty option refreshes the row, but only "1" and "0"
                                // change the follow state.
                                if (TextUtils.equals(follow, "1")) {
                                    user.followState = 1;
                                } else if (TextUtils.equals(follow, "0")) {
                                    user.followState = 0;
                                }

                                adapter.notifyItemChanged(Integer.valueOf(posTemp));
                            }

                        }
                    }
                }
            }


        }
    }


    @Override
    protected ParamsResult prepareRequest(ParamsResult params) {
        // Builds the default first-page request; unlike the triggered requests it carries no
        // haspermission flag.
        this.params.put("pageSize", String.valueOf(20));
        this.params.put("page", String.valueOf(1));
        if (isFans()) {
            params.code = 2026;
        } else if (isFollowers()) {
            params.code = 2027;
        }
        if (!TextUtils.isEmpty(userId)) {
            this.params.put("uid", userId);
        }
        params.params = this.params;
        return params;
    }

    private void showEmptyFollowers() {
        showEmptyView(getString(R.string.forum_no_followers));
    }

    private void showEmptyFans() {
        showEmptyView(getString(R.string.forum_no_fans));
    }

    private void showEmptyList() {
        showEmptyView();
    }

    /**
     * The list has users, so it shows in place of the empty message.
     */
    private void setFollowersTitle() {
        hideEmptyView();
    }

    private void setFansTitle() {
        hideEmptyView();
    }

    private void setDefaultTitle() {
        hideEmptyView();
    }

    /**
     * A null type matches neither check, so neither fans nor followers handling applies.
     */
    private boolean isFans() {
        return TextUtils.equals("fans", userType);
    }

    private boolean isFollowers() {
        return TextUtils.equals("followers", userType);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // When offline the request is skipped and the load ends with more pages still marked, so
        // scrolling can retry.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionResultListener() {
                @Override
                public void onPermissionResult(boolean result) {
                    ParamsResult params = new ParamsResult();
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("pageSize", String.valueOf(20));
                    // Asks for the page after the last one received; the response then appends its
                    // rows.
                    values.put("page", String.valueOf(page + 1));
                    values.put("haspermission", result ? "yes" : "no");
                    if (isFans()) {
                        params.code = 2026;
                    } else if (isFollowers()) {
                        params.code = 2027;
                    }
                    if (!TextUtils.isEmpty(userId)) {
                        values.put("uid", userId);
                    }
                    params.params = values;
                    sendRequest(params);
                }
            });

        } else {
            ToastUtil.show(getActivity(), R.string.network_isnot_available);
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, refreshing, true, showFooter);
        }
    }
}
