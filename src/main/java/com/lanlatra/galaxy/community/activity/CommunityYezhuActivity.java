/*
 * Shows a pull-to-refresh, load-more list of recommended community users and opens a user's home
 * page when a row is tapped. onCreate registers with EventBus and binds a messenger service for a
 * fixed set of message codes, and onDestroy undoes both. Loads go through the community SDK with
 * callback objects built around this activity, while the user list, page cursor and stub views are
 * shared state read by refreshList and appendUsers. When the network is lost, an inflated no-net
 * view appears whose refresh button retries the first page.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.community.adapter.UserListAdapter;
import com.lanlatra.galaxy.community.event.FeedPostedEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.nets.responses.UsersResponse;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityYezhuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler {
    private static final String TAG = CommunityYezhuActivity.class.getSimpleName();
    public static final String CANONICAL_NAME = CommunityYezhuActivity.class.getCanonicalName();
    /**
     * These codes are handed to both the service binding and the unbinding; the handler reacts
     * only to 105, 182 and 405.
     */
    private static final int[] messageCodes = new int[]{105, 404, 405, 182, 406};

    private MessageHandler messageHandler;
    /**
     * Built at field initialisation so that the same instance is bound in onCreate and unbound in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(CANONICAL_NAME, messageCodes);
    private CommunitySDK communitySdk;

    String listEmptyText;
    String footerEmptyText;
    ListView listView;
    UserListAdapter userAdapter;
    PtrClassicFrameLayout refreshLayout;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;

    private ViewStub noNetStub;
    private DrawableCenterTextView refreshButton;
    private View noNetView;

    LoadMoreListViewContainer loadMoreContainer;

    /**
     * Holds the users that refreshList pushes into the adapter; it must be non-null when
     * refreshList runs, since its isEmpty is read there.
     */
    LinkedList<CommUser> users;

    /**
     * Cursor for the next page; an empty or null value stops onLoadMore from fetching and tells
     * the footer that no further page exists.
     */
    String nextPageCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        messageHandler = new MessageHandler(this);
        // The messenger must wrap the handler before the service is bound, so that messages from
        // the service arrive in MessageHandler.
        mMessenger = new Messenger(messageHandler);
        doBindService(serviceConnection);


        communitySdk = CommunityFactory.getCommSDK(this);
        listEmptyText = getResources().getString(R.string.no_more);
        // The list-empty text and the footer-empty text come from the same string resource.
        footerEmptyText = getResources().getString(R.string.no_more);

        setContentView(R.layout.commmunity_yezhu_list);
        initHeaderLayout("", "业主达人", "");
        listView = (ListView) findViewById(R.id.discovery_list_view);

        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        userAdapter = new UserListAdapter(this);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new YezhuRefreshHandler(this));
        // A resistance of 1.7 slows the pull, and the header must be dragged to 1.2 times its
        // height to trigger a refresh; closing takes 200 ms and closing the header takes 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);

        // With pull-to-refresh off, the refresh starts only when the user releases past the
        // threshold, and horizontal drags do not start a pull.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These calls balance the register and bind in onCreate, so the bus and the service drop
        // their references to this activity.
        EventBus.getDefault().unregister(this);
        doUnbindService(serviceConnection, CANONICAL_NAME, messageCodes);
    }

    @Override
    public void onClick(View v) {
        int id;
        if (v != null) {
            id = v.getId();
            switch (id) {
                // Only the no-net view's refresh button is given this listener, in showNoNet.
                case R.id.refresh:
                    // When the network is back, the no-net view is swapped for the loading view
                    // before the reload; offline, only a toast is shown and the no-net view stays.
                    if (ConnectivityUtils.isNetworkAvailable(this)) {
                        hideNoNet();
                        showLoading();
                        refreshData(true);
                    } else {
                        DialogUtil.showToast(this, getResources().getString(R.string.network_unavailable));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommUser item = (CommUser) parent.getItemAtPosition(position);
        // A row whose item is null opens nothing.
        if (item != null) {
            String userId = item.id;
            Intent intent = new Intent();
            intent.setClass(CommunityYezhuActivity.this, OtherHomeActivity.class);
            intent.putExtra("other_user_id", userId);
            intent.putExtra("back_title", "业主说");
            startActivity(intent);
        }

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // Without a cursor there is no further page, so nothing is fetched.
            if (!TextUtils.isEmpty(nextPageCursor)) {
                loadNextPage();
            }
        } else {
            DialogUtil.showToast(this, getResources().getString(R.string.network_unavailable));
            // Passing true for the has-more flag leaves the footer able to load again once the
            // network returns.
            this.loadMoreContainer.loadMoreFinish(userAdapter.isEmpty(), footerEmptyText, true, listEmptyText);
        }
    }

    /**
     * With EventBus's default posting thread mode, all four subscribers below receive the same
     * FeedPostedEvent on whichever thread posted it, whatever their names suggest; each one only
     * logs the thread id.
     */
    @Subscribe
    public void onEvent(FeedPostedEvent feedPostedEvent) {
        LogUtil.d("yi-" + TAG, "onEvent-->" + (Thread.currentThread().getId()));
    }

    @Subscribe
    public void onEventMainThread(FeedPostedEvent feedPostedEvent) {
        LogUtil.d("yi-" + TAG, "onEventMainThread-->" + (Thread.currentThread().getId()));
    }

    @Subscribe
    public void onEventBackgroundThread(FeedPostedEvent feedPostedEvent) {
        LogUtil.d("yi-" + TAG, "onEventBackgroundThread-->" + (Thread.currentThread().getId()));
    }

    @Subscribe
    public void onEventAsync(FeedPostedEvent feedPostedEvent) {
        LogUtil.d("yi-" + TAG, "onEventAsync-->" + (Thread.currentThread().getId()));
    }

    /**
     * It is static and holds only a weak reference, so a pending message or the service's hold on
     * the messenger does not keep a destroyed activity alive; once the activity is collected,
     * messages are dropped.
     */
    private final static class MessageHandler extends Handler {
        private final WeakReference<CommunityYezhuActivity> activityRef;

        public MessageHandler(CommunityYezhuActivity activity) {
            activityRef = new WeakReference<CommunityYezhuActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommunityYezhuActivity activity = activityRef.get();
            if (activity != null) {
                msg.getData();
                // Codes 105, 182 and 405 each reload the first page through refreshData; any other
                // code, including 404 and 406, does nothing.
                switch (msg.what) {
                    case 105:
                        activity.refreshData(false);
                        break;
                    case 182:
                        activity.refreshData(false);
                        break;
                    case 405:
                        activity.refreshData(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the topic detail page with the topic's fields copied into extras and any '#' removed
     * from the name, then records a Join analytics event; topic and its name must be non-null.
     */
    private void openTopic(Topic topic) {
        String topicName = topic.name.replace("#", "");
        String topic_des = topic.desc;
        String topic_id = topic.id;
        long fansCount = topic.fansCount;
        long feedCount = topic.feedCount;

        Intent intent = new Intent();
        intent.setClass(this, TopicDetailActivity.class);
        intent.putExtra("topic_name", topicName);
        intent.putExtra("topic_des", topic_des);
        intent.putExtra("topic_id", topic_id);
        intent.putExtra("topic_fans_count", fansCount);
        intent.putExtra("topic_feed_count", feedCount);
        intent.putExtra("topic_join", true);
        intent.putExtra("is_focuse", topic.isFocused);
        intent.putExtra("back_title", "业主说");

        startActivity(intent);

        MobclickAgent.onEvent(this, "Join");

    }

    private void refreshData(boolean showLoading) {
        // Whether to load is decided only by connectivity: online it fetches the first page of
        // recommended users, and offline it shows the no-net view.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            loadRecommendedUsers();
        } else {
            showNoNet();
        }
    }

    final void refreshList() {
        // Hides the loading view, replaces the adapter's data with users and closes the footer,
        // marking more pages as available only when the cursor is non-empty.
        hideLoading();
        userAdapter.updateUsers(users);
        userAdapter.notifyDataSetChanged();
        loadMoreContainer.loadMoreFinish(users.isEmpty(), footerEmptyText, !TextUtils.isEmpty(nextPageCursor), listEmptyText);
    }

    public void showLoading() {
        // The stub is inflated only once; later calls reuse the stored view and just make it
        // visible.
        if (loadingView == null && loadingStub != null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingView != null) {
            if (loadingProgress == null) {
                loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
            }
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        // The progress bar is looked up only in showLoading, so before the first showLoading this
        // method does nothing.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showNoNet() {
        // The no-net stub is inflated on first use, and the refresh button gets its click listener
        // only once.
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        // Inflates the empty view on first use; on every call it looks up the text view again and
        // sets its top drawable.
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    /**
     * 隐藏空视图
     */
    public void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void appendUsers(List<CommUser> users) {
        // The list is cast to LinkedList, so callers must pass one or a ClassCastException
        // follows; the footer's empty check reads the users field, not this argument.
        userAdapter.updateUsers((LinkedList) users);
        userAdapter.notifyDataSetChanged();
        loadMoreContainer.loadMoreFinish(this.users.isEmpty(), footerEmptyText, !TextUtils.isEmpty(nextPageCursor), listEmptyText);
    }

    private void loadRecommendedUsers() {

        communitySdk.fetchRecommendedUsers(new RecommendedUsersCallback(this));
    }

    private void loadNextPage() {
        // Fetches the page that follows nextPageCursor and parses it as a UsersResponse.
        communitySdk.fetchNextPageData(nextPageCursor, UsersResponse.class, new NextPageUsersCallback(this));
    }
}
