/*
 * Lists the signed-in user's fans with pull-to-refresh and load-more, and reloads page 1 whenever
 * the bound message service sends code 105. Paging is left to ApiListAdapter: loadFirstPage asks
 * it for page 1 and loadNextPage for the following page. The adapter reports the next page's URL
 * back through onPage, and that URL gates onLoadMore. The loading, empty and no-network panels are
 * ViewStubs, inflated on first use and afterwards only shown or hidden. The service is bound in
 * onCreate and unbound in onDestroy with the same connection, name and codes.
 */
package com.lanlatra.galaxy.message.activity;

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

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.adapter.ApiListAdapter;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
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

/**
 * 查看我的粉丝
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreHandler, ApiListAdapter.PageListener {

    public static final String CLASS_NAME = MyFansActivity.class.getCanonicalName();
    /**
     * Codes this screen registers for with the message service; 105 is the one FansHandler acts
     * on.
     */
    private static final int[] messageCodes = {105};

    private final long sessionStamp = IdGenerator.stamp();
    private final int sessionCode = IdGenerator.code();

    /**
     * Built with the same name and codes that onDestroy passes to doUnbindService.
     */
    private ServiceConnection messageConnection = new MessengerServiceConnection(CLASS_NAME, messageCodes);

    private FansHandler handler;

    /**
     * Set by the adapter through onPage; empty or null means there is no next page to request.
     */
    private String nextPageUrl;
    private String footerText;
    private String footerHint;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private ApiListAdapter rows;


    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;

    private ViewStub emptyStub;
    private View emptyView;

    private ViewStub noNetStub;
    private DrawableCenterTextView retryButton;
    private View noNetView;



    public int textColor;
    public int topBgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        // The handler must exist before the Messenger that wraps it, and mMessenger is how service
        // messages reach FansHandler.
        handler = new FansHandler(this);
        mMessenger = new Messenger(handler);

        doBindService(messageConnection);

        footerText = getResources().getString(R.string.no_more);
        footerHint = getResources().getString(R.string.no_more);

        textColor = getResources().getColor(R.color.textcolor);
        topBgColor = getResources().getColor(R.color.my_top_bg);

        initHeaderLayout("", getString(R.string.tv_fgmessage_new_fans), "");

        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_list_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is only allowed when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (ConnectivityUtils.isNetworkAvailable(MyFansActivity.this)) {

                    loadFirstPage();
                } else {
                    ToastUtil.showToast(MyFansActivity.this, getResources().getString(R.string.network_unavailable));
                }
                // The header closes as soon as the request is started or refused, not when the
                // data arrives.
                refreshLayout.refreshComplete();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pullToRefresh false, the refresh starts on release after pulling past 1.2 times the
        // header height.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        // The signed-in user's fans, as the forum lists them.
        rows = new ApiListAdapter(listView, this, 2026);
        listView.setAdapter(rows);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after the base class's onDestroy, using the same connection, name and codes as
        // the bind in onCreate.
        doUnbindService(messageConnection, CLASS_NAME, messageCodes);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.refresh: {
                if (ConnectivityUtils.isNetworkAvailable(MyFansActivity.this)) {
                    // Retry button in the no-network panel: swaps that panel for the loading panel
                    // and reloads from page 1.
                    hideNoNet();
                    showLoading();
                    loadFirstPage();
                } else {
                    ToastUtil.showToast(MyFansActivity.this, getResources().getString(R.string.network_unavailable));
                }
                break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are handed to the adapter, which holds the rows' data.
        rows.onItemClick(parent, view, position, id);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(MyFansActivity.this)) {

            LogUtil.e("yi", "onLoadMore  >> next page url : " + nextPageUrl);
            // Without a next page URL, no request is sent.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadNextPage();
            }
        } else {
            ToastUtil.showToast(MyFansActivity.this, getResources().getString(R.string.network_unavailable));
            // Offline, this ends the load-more state with more pages still marked available, so
            // the user can try again.
            this.loadMoreContainer.loadMoreFinish(rows.isEmpty(), true);
        }

    }


    /**
     * Static and holding a WeakReference, so queued messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static final class FansHandler extends Handler {
        private final WeakReference<MyFansActivity> activityRef;

        public FansHandler(MyFansActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFansActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Code 105 from the service triggers a full reload.
                    case 105:
                        activity.refreshData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Hides only after showLoading has found the progress bar, which means the panel has been
        // inflated.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

    }

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        // The retry button is looked up and wired once, on first inflation.
        if (retryButton == null) {
            retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            retryButton.setOnClickListener(this);
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }

    }

    private void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Online, this shows the loading panel and asks for page 1; offline, it shows the no-network
     * panel instead.
     */
    private void refreshData() {
        if (ConnectivityUtils.isNetworkAvailable(MyFansActivity.this)) {
            showLoading();

            loadFirstPage();
        } else {
            showNoNet();
        }
    }

    private void loadFirstPage() {
        rows.request(1);
    }

    private void loadNextPage() {
        rows.requestNext();
    }

    @Override
    public void onPage(String nextPage) {
        nextPageUrl = nextPage;
    }
}
