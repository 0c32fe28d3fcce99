/*
 * Shows a paged list of messages through an ApiListAdapter, wrapped in pull-to-refresh and
 * load-more containers and driven by a bound message service. onCreate wraps a handler in the
 * inherited replyTo Messenger, then binds the service with a connection built from MESSAGE_CODES.
 * When code 105 arrives, the handler checks the network. It then either shows loading and requests
 * page 1 or shows the no-network view. Pull-to-refresh and the retry button also request page 1,
 * while load-more asks for the next page only after onPage has stored a non-empty link. Status
 * views are inflated from ViewStubs on first use and reused afterwards.
 */
package com.lanlatra.galaxy.message.fragment;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.adapter.ApiListAdapter;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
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

public class MessageListFragment extends BaseMessageFragment
        implements View.OnClickListener, LoadMoreHandler, ApiListAdapter.PageListener {

    /**
     * The tag and the code list together make up the connection's registration.
     */
    private static final String FRAGMENT_TAG = MessageListFragment.class.getCanonicalName();
    /**
     * 105 is the only code the nested handler acts on.
     */
    private static final int[] MESSAGE_CODES = new int[]{
            105,
    };

    private final long stableId = IdGenerator.nextId();
    private final int stableCode = IdGenerator.nextCode();

    private ListView listView;
    private ApiListAdapter rows;
    private ViewStub loadingStub;
    private ViewStub emptyStub;
    private ViewStub noNetStub;

    //wrapper
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    //components
    private View loadingView;
    private ProgressBar loadingProgress;
    private View emptyView;
    private TextView emptyText;
    private View noNetView;
    private DrawableCenterTextView retryButton;

    //strings
    private String noMoreHint;
    private String noMoreText;

    //vars
    private String nextPageUrl;


    /**
     * Built in onCreate before the service is bound, and wrapped in the replyTo Messenger.
     */
    private MessageListHandler handler;

    //connection
    private ServiceConnection serviceConnection =
            new MessengerConnection( FRAGMENT_TAG, MESSAGE_CODES);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler and its Messenger are created before bindMessageService runs, so replyTo is
        // already set when the connection is made.
        handler = new MessageListHandler(this);
        replyTo = new Messenger(handler);

        bindMessageService(getActivity(), serviceConnection);

        noMoreText = this.getResources().getString(R.string.no_more);
        noMoreHint = this.getResources().getString(R.string.no_more);
    }


    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.fragment_groupon_poster,null);

        loadingStub = (ViewStub) view.findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) view.findViewById(R.id.no_net_stub);

        listView = (ListView) view.findViewById(R.id.list_view);

        refreshLayout = (PtrClassicFrameLayout)view.findViewById(R.id.rotate_list_view);
        // The refresh header uses this fragment as its key for remembering the last update time.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list view itself is checked, so a pull starts a refresh only when the list
                // cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A refresh loads the first page again, or reports a missing network. The header
                // is closed right away in every case, so it never stays open.
                if (!ConnectivityUtils.isNetworkAvailable(MessageListFragment.this.getActivity())) {
                    ToastUtil.showToast(MessageListFragment.this.getActivity(),
                            MessageListFragment.this.getResources().getString(R.string.network_unavailable));
                } else {
                    rows.request(1);
                }
                refreshLayout.refreshComplete();
            }
        });
        // A pull moves the header 1/1.7 of the finger distance, and the refresh fires once the
        // header is pulled to 1.2 times its height.
        refreshLayout.setResistance(1.7F);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release rather than as soon as the
        // threshold is crossed.
        refreshLayout.setPullToRefresh(false);
        // Stops a mostly horizontal swipe from pulling the header down.
        refreshLayout.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer)view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
        // This fragment is passed as the PageListener, so the adapter reports each next-page link
        // through onPage.
        rows = new ApiListAdapter(listView, this, 2035, "type", "zan");
        listView.setAdapter(rows);
        // The adapter also handles item clicks.
        listView.setOnItemClickListener(rows);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the retry button inside the no-network view is registered, so every other id falls
        // through.
        if (null == view) {
            return;
        }
        switch (view.getId()) {
            case R.id.refresh:
                // The no-network view is hidden only when a request can actually go out; otherwise
                // it stays up and a toast is shown.
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    hideNoNetwork();
                    showLoading();
                    rows.request(1);
                } else {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
                }
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Without a network a toast is shown, no page is requested and load-more is ready again.
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            LogUtil.e("yi","onLoadMore  >> next page url : " +  nextPageUrl);
            // A null or empty link, e.g. after the last page, means nothing is requested here.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                rows.requestNext();
            }
        } else {
            ToastUtil.showToast(getActivity(),
                    getResources().getString(R.string.network_unavailable));
            // Reports whether the list is empty and passes true for more data, so the user can
            // trigger load-more again once online.
            this.loadMoreContainer.loadMoreFinish(rows.isEmpty(), true);
        }
    }

    private void showLoading() {
        // ViewStub.inflate works only once, so the inflated view is cached and reused on later
        // calls.
        if (null == loadingView) {
            loadingView = loadingStub.inflate();
        }
        if (null == loadingProgress) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (null != loadingProgress && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoNetwork() {
        // Inflated on first need; the retry button is looked up and pointed at onClick only once.
        if (null == noNetView) {
            noNetView = noNetStub.inflate();
        }
        if (retryButton == null) {
            retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            retryButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNetwork() {
        // Does nothing until the stub has been inflated.
        if (null != noNetView && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }



    private void showEmpty() {
        if (null == emptyView) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);

        emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (null != emptyView && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPage(String nextPage) {
        // Reads null or empty as no further page, which stops onLoadMore from requesting more.
        nextPageUrl = nextPage;
    }


    /**
     * Picks loading (and loads the first page) or no-network from the current network state.
     * Neither path hides the other view.
     */
    private void refreshNetworkState() {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            showLoading();
            rows.request(1);
        } else {
            showNoNetwork();
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it
     * reachable.
     */
    private static final class MessageListHandler extends Handler {

        private final WeakReference<MessageListFragment> fragmentRef;

        public MessageListHandler(MessageListFragment fragment) {
            fragmentRef = new WeakReference<> (fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListFragment fragment = fragmentRef.get();
            // Messages arriving after the fragment has been collected are dropped.
            if (null != fragment) {
                switch (msg.what) {
                    case 105:
                        // This uses rows and the stubs, which exist only after createContentView
                        // has run.
                        fragment.refreshNetworkState();
                        break;
                }
            }

        }

    }
}
