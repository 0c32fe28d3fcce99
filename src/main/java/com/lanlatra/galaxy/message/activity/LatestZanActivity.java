/*
 * Message list screen wired much like AtMeActivity: in onCreate a Messenger around
 * LatestZanHandler is set and bindings are made, and onDestroy unbinds them with the same
 * connection, className and whatCodes. Code 105 leads to refreshData, which here only switches
 * between the loading view and the no-network view. Pull-down refresh shows a toast only when
 * offline. A click on a view with id item_user_img opens OtherHomeActivity for the user id in its
 * tag, and the retry button in the no-network view runs refreshData again. The status views are
 * ViewStubs inflated on first use.
 */
package com.lanlatra.galaxy.message.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;

public class LatestZanActivity extends BaseWhiteActivity implements View.OnClickListener, LoadMoreHandler {

    public static final String className = LatestZanActivity.class.getCanonicalName();

    /**
     * 需要监听的IPC消息
     */
    private static final int[] whatCodes = new int[]{105};

    private String noMoreFooter;
    private String noMoreText;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar progressBar;
    private ViewStub noNetStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView hintView;
    private ListView listView;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * onLoadMore checks this for emptiness; null or "" is treated as having no next page.
     */
    private String nextPageUrl;

    private final long startTime = IdGenerator.nextLongId();
    private final int sessionId = IdGenerator.nextIntId();
    /**
     * The same instance reaches doUnbindService in onDestroy, so the unbind matches this binding.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, whatCodes);

    private LatestZanHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_list);

        // 初始化消息Handler
        messageHandler = new LatestZanHandler(this);
        // The handler was built on the main thread in onCreate, so messages sent to this Messenger
        // are handled there.
        replyMessenger = new Messenger(messageHandler);

        // replyMessenger is assigned first so it is in place before the service connection is
        // made.
        doBindService(serviceConnection);


        // Both fields hold the same string, R.string.no_more.
        noMoreFooter = this.getResources().getString(R.string.no_more);
        noMoreText = this.getResources().getString(R.string.no_more);

        initHeaderLayout("", getString(R.string.tv_fgmessage_new_praise), "");
        loadingStub = (ViewStub) this.findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) this.findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) this.findViewById(R.id.no_net_stub);

        listView = (ListView) this.findViewById(R.id.list_view);

        // 下拉刷新的布局
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_list_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when listView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // No load is started here. Offline, only a toast is shown, and either way
                // refreshComplete closes the header straight away.
                if (!ConnectivityUtils.isNetworkAvailable(LatestZanActivity.this)) {
                    ToastUtil.showToast(LatestZanActivity.this, LatestZanActivity.this.getResources().getString(R.string.network_unavailable));
                }

                refreshLayout.refreshComplete();
            }
        });

        // Resistance 1.7 slows the header against the finger; refreshing needs a pull of 1.2
        // header heights; the close animations take 200 ms and 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);

        // With false, the refresh fires on release; horizontal drags are ignored so they do not
        // start a pull.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        // 底部加载更多的布局
        loadMoreContainer = (LoadMoreListViewContainer) this.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base class's onDestroy, with the same connection, className and whatCodes
        // that were used when binding.
        doUnbindService(serviceConnection, className, whatCodes);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.item_user_img:
                // The clicked view's tag must hold the user id as a String; any other tag type
                // throws ClassCastException, and a null or empty id opens nothing.
                String userId = (String) v.getTag();
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent();
                    intent.setClass(LatestZanActivity.this, OtherHomeActivity.class);
                    // The user id travels under the key other_user_id, and a fixed title string
                    // under back_title.
                    intent.putExtra("other_user_id", userId);
                    intent.putExtra("back_title", "业主说");
                    startActivity(intent);
                }
                break;
            case R.id.refresh:
                // The view is hidden first; if refreshData still finds no network, showNoNet makes
                // it visible again.
                hideNoNet();
                refreshData();
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Online with a null or empty nextPageUrl does nothing; offline shows a toast.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            LogUtil.error("yi", "onLoadMore " + " >> next page url : " + nextPageUrl);
            if (!TextUtils.isEmpty(nextPageUrl)) {
            }
        } else {
            ToastUtil.showToast(this, this.getResources().getString(R.string.network_unavailable));
        }
    }

    /**
     * 显示载入数据的进度条
     */
    private void showLoading() {
        if (loadingView == null) {
            // ViewStub.inflate can run only once, so the inflated view is cached and later calls
            // only change visibility.
            loadingView = loadingStub.inflate();
        }

        if (progressBar == null) {
            progressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏载入数据的进度条
     */
    private void hideLoading() {
        // progressBar is set only by showLoading after inflation, so this guard also keeps
        // loadingView from being null.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无网络的状态
     */
    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        if (refreshButton == null) {
            // The listener is attached only once, sending retry clicks to onClick under
            // R.id.refresh.
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无网络的状态
     */
    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无数据的状态
     */
    private void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无数据的状态
     */
    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 消息处理函数
     * 静态内部类HANDLER不持有外部类的引用，外部类使用静态内部类的监听器引用，不会消失最大化程度上避免内存泄漏。
     */
    private static final class LatestZanHandler extends Handler {
        private final WeakReference<LatestZanActivity> activityRef;

        public LatestZanHandler(LatestZanActivity activity) {
            activityRef = new WeakReference<LatestZanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is already collected, the message is dropped.
            LatestZanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            msg.getData();

            switch (msg.what) {
                case 105:
                    activity.refreshData();
                    break;
            }
        }
    }

    /**
     * 收到刷新数据的通知
     */
    private void refreshData() {
        // Online shows the progress view; offline inflates or re-shows the no-network view with
        // its retry button.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();
        } else {
            showNoNet();
        }
    }
}
