/*
 * Sets up the system message screen on the shared message-list layout: a header title, a
 * pull-to-refresh frame and a load-more container. It binds a message service connection
 * registered for code 105 in onCreate and unbinds it in onDestroy with the same name and codes.
 * Pulling down only checks the network, shows a toast when offline, and then closes the header;
 * onLoadMore and onClick take no action. The loading, empty and no-network panels come from
 * ViewStubs inflated on first use.
 */
package com.lanlatra.galaxy.message.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.lib.log.IdGenerator;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SystemMessageActivity extends BaseWhiteActivity implements View.OnClickListener ,LoadMoreHandler {
    public static final String CLASS_NAME = SystemMessageActivity.class.getCanonicalName();
    /**
     * Codes passed to the service on bind and on unbind.
     */
    private static final int[] messageCodes = {105};

    private final long sessionStamp = IdGenerator.stamp();
    private final int sessionCode = IdGenerator.code();

    /**
     * The same connection, name and codes go to doUnbindService in onDestroy.
     */
    private ServiceConnection messageConnection = new MessengerServiceConnection(CLASS_NAME, messageCodes);

    private String footerText;
    private String footerHint;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;


    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;

    private ViewStub emptyStub;
    private View emptyView;

    private ViewStub noNetStub;
    private DrawableCenterTextView retryButton;
    private View noNetView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        doBindService(messageConnection);

        footerText = getResources().getString(R.string.no_more);
        footerHint = getResources().getString(R.string.no_more);

        initHeaderLayout("", getString(R.string.system_message), "");

        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        listView = (ListView) findViewById(R.id.list_view);


        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_list_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the list can scroll no further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!ConnectivityUtils.isNetworkAvailable(SystemMessageActivity.this)) {
                    ToastUtil.showToast(SystemMessageActivity.this, getResources().getString(R.string.network_unavailable));
                }
                // Closes the header straight away, whether or not the network is up.
                refreshLayout.refreshComplete();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // The refresh starts on release rather than while pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds with the same connection, name and codes used in onCreate.
        doUnbindService(messageConnection, CLASS_NAME, messageCodes);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }

    private void showLoading() {
        // ViewStub.inflate works only once, so the inflated view is stored and reused on later
        // calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Nothing is hidden until showLoading has found the progress bar.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

    }

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        // The retry button's click listener is set once, on first inflation, and leads to onClick.
        if (retryButton == null) {
            retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            retryButton.setOnClickListener(this);
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        // Does nothing when the panel was never inflated or is already hidden.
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
        // Does nothing when the empty panel was never inflated or is already hidden.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

}
