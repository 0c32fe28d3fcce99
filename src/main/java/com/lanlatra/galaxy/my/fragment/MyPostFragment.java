/*
 * Shows a thread list in a ListView with pull-to-refresh and load-more, plus loading, offline and
 * empty views that are inflated from stubs when first needed. ApiListAdapter fetches and pages the
 * rows and passes each next-page URL back through onPage. onLoadMore asks for another page only
 * while that URL is non-empty. In onCreate the fragment binds to a message service and gets
 * messages 105 and 408 through a Messenger backed by MessageHandler; both lead to a fresh
 * first-page request. The binding made in onCreate is undone by unregisterAndUnbind in onDestroy.
 */
package com.lanlatra.galaxy.my.fragment;

import android.content.Intent;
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

public class MyPostFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreHandler, ApiListAdapter.PageListener {
	/**
	 * TAG goes both to the messenger connection and to unregisterAndUnbind, so one value names
	 * this fragment when binding and unbinding.
	 */
	private String TAG = MyPostFragment.class.getCanonicalName();

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * finished fragment alive; the null check in handleMessage drops such messages.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<MyPostFragment> fragment;

        public MessageHandler(MyPostFragment fragment) {
            this.fragment = new WeakReference<MyPostFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPostFragment fg = fragment.get();
            if (fg != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Message 105 starts the same load as the offline view's refresh button, with
                    // its network check and loading view.
                    case 105:
                        fg.loadData();
                        break;

                    // Message 408 carries a feed event in its Bundle: missing flags read as false
                    // and a missing feed_id as null. All three only reach handleFeedEvent, which
                    // reloads the first page.
                    case 408:
                        data = msg.getData();
                        Boolean isZhan = data.getBoolean("isZhan", false);
                        Boolean isComment = data.getBoolean("isComment", false);
                        String feedId = data.getString("feed_id");
                        fg.handleFeedEvent(isZhan, isComment, feedId);
                        break;

                    default:
                        break;
                }
            }
        }
    }

	/**
	 * These are the message codes this fragment registers for. The same array goes to the
	 * connection and to unregisterAndUnbind, and it must match the cases in MessageHandler.
	 */
	private final int[] interestedMessages = { 105, 408 };

	private ServiceConnection serviceConnection;
	private MessageHandler handler;

    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private ApiListAdapter rows;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar progressBar;

    private View noNetView;
    private ViewStub noNetStub;
    private DrawableCenterTextView refreshButton;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;

    private String noNetText;
    private String noMoreText;

	private String nextPageUrl;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The connection, handler and replyTo are all set up before bindMessageService, because
		// messages from the service arrive on replyTo and are run by MessageHandler.
		serviceConnection = new FragmentMessengerConnection(TAG, interestedMessages);
		handler = new MessageHandler(this);
		replyTo = new Messenger(handler);

		bindMessageService(getActivity(), serviceConnection);

		noNetText = getResources().getString(R.string.no_more);
		noMoreText = getResources().getString(R.string.no_more);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_post, container, false);

        loadingStub = (ViewStub) contentView.findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) contentView.findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) contentView.findViewById(R.id.no_net_stub);

        ptrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_list_view);
        // The header's last-update time is kept per object, here per fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when listView is scrolled to its top. The check uses
                // listView, not the frame's own content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    requestData(true);
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.network_unavailable));
                }
                // The refresh header closes straight away, whether or not a request went out; it
                // does not wait for the data.
                ptrFrame.refreshComplete();
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts when the pull is released past 1.2 times the
        // header height, not while the finger is still pulling.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // When the list reaches its footer, this fragment's onLoadMore runs.
        loadMoreContainer.setLoadMoreHandler(this);

        // The user's own threads, as the forum lists them (viewtype thread, no uid: the signed-in user's).
        listView = (ListView) contentView.findViewById(R.id.list_view);
        // The adapter also gets this fragment as its PageListener, so every page it loads updates
        // nextPageUrl through onPage.
        rows = new ApiListAdapter(listView, this, 2029, "viewtype", "thread");
        listView.setAdapter(rows);
        listView.setOnItemClickListener(this);

        return contentView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Must use the same TAG and message codes as the connection made in onCreate.
		unregisterAndUnbind(getActivity(), serviceConnection, TAG, interestedMessages);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The refresh view exists only after showNoNet has inflated the offline layout and
			// attached this listener.
			case R.id.refresh:
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    hideNoNet();
                    showLoading();
                    loadData();
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.network_unavailable));
                }

				break;

            default:
                break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row clicks are handled by the adapter that builds the rows.
		rows.onItemClick(parent, view, position, id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
			LogUtil.error("yi", "onLoadMore  >> next page url : " + nextPageUrl);
			// A null or empty nextPageUrl means there is no further page, so nothing is requested
			// and the footer is left as it is.
			if (!TextUtils.isEmpty(nextPageUrl)) {
				loadMore();
			}
		} else {
			ToastUtil.show(getActivity(), getResources().getString(R.string.network_unavailable));
			// Marks the load finished with more data still available, so load-more can be tried
			// again once the network returns.
			this.loadMoreContainer.loadMoreFinish(rows.isEmpty(), true);
		}
	}

    /**
     * The stub is inflated once, on first use; later calls only make the same view visible again.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (progressBar == null) {
            progressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Hides only after showLoading has run, because only then has the progress bar been looked
        // up.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            // The click listener is attached once, when the offline view is first inflated.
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

        // The empty text and its top drawable are looked up and set again on every call.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

	/**
	 * A full reload shows the loading view when online; otherwise it shows the offline view with
	 * its refresh button.
	 */
	private void loadData() {
		if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
			showLoading();
			requestData(false);
		} else {
			showNoNet();
		}
	}

	private void requestData(boolean isPtr) {
        PreferenceHelper.getInstance().getString2("umeng_uid", null);
		// Requests page 1 whatever isPtr is, so pull-to-refresh and feed events both rebuild the
		// list from the start.
		rows.request(1);
	}

	private void loadMore() {
		// Paging is done by the adapter; onLoadMore checks nextPageUrl before this is called.
		rows.requestNext();
	}

    /**
     * A post was liked or commented on: the list is loaded again, with its counts.
     */
    public void handleFeedEvent(Boolean isZhan, boolean isComment, String feedId) {
        requestData(false);
    }

	@Override
	public void onPage(String nextPage) {
		// The adapter sets this after each page, and onLoadMore reads it to decide whether another
		// page exists.
		nextPageUrl = nextPage;
	}
}
