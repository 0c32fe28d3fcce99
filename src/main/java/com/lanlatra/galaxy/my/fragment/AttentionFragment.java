/*
 * Shows a paged list, loaded by ApiListAdapter for one user id, with pull-to-refresh, load-more
 * and lazily inflated loading and no-network views. onCreate binds to a message service and
 * onDestroy unbinds it; a service message with code 105 reaches FragmentHandler, which calls
 * loadData. loadData checks connectivity, shows the loading view and calls requestData, which sets
 * the adapter's "uid" parameter and asks for page 1. The adapter reports the next page through
 * onPage, and onLoadMore asks for that page only when the reported value is non-empty. The
 * no-network view's refresh button runs the same load path again.
 */
package com.lanlatra.galaxy.my.fragment;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.adapter.ApiListAdapter;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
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
 * 关注
 */
public class AttentionFragment extends BaseMessageFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler, ApiListAdapter.PageListener {

    /**
     * The same tag and MESSAGE_CODES are handed to the messenger connection when binding and to
     * unregisterAndUnbind when unbinding.
     */
    private static final String TAG = AttentionFragment.class.getCanonicalName();
    /**
     * 105 is the only code listed here and the only one FragmentHandler acts on.
     */
    private static final int[] MESSAGE_CODES = new int[]{105};

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * When true, requestData reads the user id from preferences instead of using the uid argument.
     */
    private Boolean showHeader;
    private String uid;

    private ViewStub loadingStub, emptyStub, noNetStub;
    private PtrClassicFrameLayout ptrFrame;
    private View loadingView, emptyView, noNetView;

    private ListView listView;
    private ApiListAdapter rows;

    private ProgressBar progressBar;
    private TextView emptyText;
    private DrawableCenterTextView refreshButton;

    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Holds the last value the adapter passed to onPage; while it is null or empty, onLoadMore
     * sends no request.
     */
    private String nextPageUrl;

    private FragmentHandler handler;
    /**
     * Built at field initialisation from static values, so it already exists when onCreate binds
     * it.
     */
    private ServiceConnection serviceConnection = new
            FragmentMessengerConnection(TAG, MESSAGE_CODES);

    public AttentionFragment() {
    }

    /**
     * @param uid        用户id
     * @param showHeader 为true时从偏好设置读取uid
     * @return A new instance of fragment AttentionFragment.
     */
    public static AttentionFragment newInstance(String uid, boolean showHeader) {
        // uid goes under ARG_PARAM2 and showHeader under ARG_PARAM3, the same keys onCreate reads
        // back.
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, uid);
        args.putBoolean(ARG_PARAM3, showHeader);
        fragment.setArguments(args);
        return fragment;
    }

    private String noMoreText, noNetText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment got arguments through newInstance or
        // setArguments, and this line then throws NullPointerException.
        uid = getArguments().getString(ARG_PARAM2);
        LogUtil.error("", "uid---fragment--->" + uid);
        showHeader = getArguments().getBoolean(ARG_PARAM3, false);
        handler = new FragmentHandler(this);
        // A Messenger built on the handler delivers every message sent to replyTo to
        // FragmentHandler, on the looper of the thread that runs onCreate.
        replyTo = new Messenger(handler);
        bindMessageService(getActivity(), serviceConnection);

        noNetText = getResources().getString(R.string.no_more);
        noMoreText = getResources().getString(R.string.no_more);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View mTabDiscovery = inflater.inflate(R.layout.fragment_my_attention,
                container, false);

        loadingStub = (ViewStub) mTabDiscovery.findViewById(R.id
                .loading_view_stub);
        emptyStub = (ViewStub) mTabDiscovery.findViewById(R.id
                .empty_layout_stub);
        noNetStub = (ViewStub) mTabDiscovery.findViewById(R.id
                .no_net_stub);

        loadMoreContainer = (LoadMoreListViewContainer) mTabDiscovery
                .findViewById(R.id.load_more_container);
        // The default footer gives load-more its visible state, and this fragment gets onLoadMore
        // calls when the list reaches its end.
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView) mTabDiscovery.findViewById(R.id
                .discovery_list_view);
        listView.setOnItemClickListener(this);
        // The adapter gets this fragment as its PageListener, so next-page values come back
        // through onPage; item clicks are also handed to it.
        rows = new ApiListAdapter(listView, this, 2027);
        listView.setAdapter(rows);

        ptrFrame = (PtrClassicFrameLayout) mTabDiscovery.findViewById(R.id
                .rotate_list_view);

        // Ties the header's last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh requests data only when a network is available; otherwise the user
                // sees a toast.
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    requestData(true);
                } else {
                    ToastUtil.showToast(getActivity(),
                            getResources().getString(R.string.network_unavailable));
                }
                // Called as soon as the request starts, so the header closes without waiting for
                // the reply.
                ptrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Pulling is allowed only when the list view itself cannot scroll further up,
                // checked on listView rather than the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown
                        (frame, listView, header);
            }
        });

        // With resistance 1.7 a 170 px drag moves the header about 100 px, and refresh fires once
        // the header is pulled to 1.2 times its own height.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // 200 ms to return to the refreshing position and 1000 ms to close the header after
        // completion.
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);

        // With false, refresh starts when the finger is released past the threshold, not as soon
        // as the threshold is crossed.
        ptrFrame.setPullToRefresh(false);
        // Horizontal drags do not start a pull, so sideways swipes are left to other views.
        ptrFrame.disableWhenHorizontalMove(true);

        return mTabDiscovery;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate, using the same tag and codes.
        unregisterAndUnbind(getActivity(), serviceConnection, TAG,
                MESSAGE_CODES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id belongs to the button inside the no-network view; showNoNet attaches the
            // listener.
            case R.id.refresh:
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    // The no-network view is hidden and the loading view shown before loadData
                    // runs, and loadData checks the network again itself.
                    hideNoNet();
                    showLoading();
                    loadData();
                } else {
                    ToastUtil.showToast(getActivity(),
                            getResources().getString(R.string.network_unavailable));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Item clicks are delegated entirely to the adapter.
        rows.onItemClick(parent, view, position, id);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            LogUtil.error("", "onLoadMore  >> next page url : " + nextPageUrl);
            // With no reported next page, nothing is requested.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadMore();
            }
        } else {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            // When offline, load-more is finished with the empty flag taken from the adapter and
            // hasMore set to true, so the footer stays ready for another try.
            this.loadMoreContainer.loadMoreFinish(rows.isEmpty(), true);
        }
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep the fragment
     * alive; once the fragment is collected, messages are dropped.
     */
    private static final class FragmentHandler extends Handler {

        private final WeakReference<AttentionFragment> fragmentRef;

        public FragmentHandler(AttentionFragment fragment) {
            fragmentRef = new WeakReference<AttentionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            AttentionFragment theFragment = fragmentRef.get();

            if (theFragment != null) {

                switch (msg.what) {
                    // Code 105 starts a full load through the connectivity check in loadData.
                    case 105:
                        theFragment.loadData();
                        break;
                }
            }
        }
    }

    private void showLoading() {
        // ViewStub.inflate can be called only once, so the inflated view is kept and reused on
        // later calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (progressBar == null) {
            progressBar = (ProgressBar) loadingView.findViewById(R.id
                    .rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);

    }

    private void hideLoading() {
        if (progressBar != null && progressBar.getVisibility() ==
                View.VISIBLE)
            loadingView.setVisibility(View.GONE);
    }

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        // The listener is attached only the first time the button is looked up.
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById
                    (R.id.refresh);
            refreshButton.setOnClickListener(this);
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

        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求加载数据
     */
    private void loadData() {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            showLoading();
            requestData(false);
        } else {
            showNoNet();
        }
    }

    /**
     * 确定请求的用户id
     */
    private void requestData(boolean refresh) {

        String targetUid;
        // With showHeader set, the id comes from a stored preference and is null if that
        // preference is missing; the value is put into the request unchanged.
        if (showHeader) {
            targetUid = PreferenceHelper.getInstance().getString2
                    ("umeng_uid", null);
        } else {
            targetUid = uid;
        }
        // The "uid" parameter is replaced on every call, and request(1) starts again from the
        // first page.
        rows.params.put("uid", targetUid);
        rows.request(1);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The adapter tracks which page comes next; onLoadMore has already checked that one was
        // reported.
        rows.requestNext();
    }

    @Override
    public void onPage(String nextPage) {
        // Set by the adapter after each page; onLoadMore reads it.
        nextPageUrl = nextPage;
    }

}
