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

/**
 * 消息中心的系统通知
 */
public class PosterListFragment extends BaseMessageFragment implements View.OnClickListener, LoadMoreHandler,
        ApiListAdapter.PageListener {

    private static final String TAG = PosterListFragment.class.getCanonicalName();

    // 105: 重新加载列表
    private static final int REFRESH_MESSAGES[] = {105};

    private final long sessionId = IdGenerator.nextLongId();

    private final int requestCode = IdGenerator.nextIntId();

    private PosterListHandler handler;

    private ViewStub loadingStub;

    private View loadingView;

    private ProgressBar loadingProgress;

    private ViewStub emptyStub;

    private View emptyView;

    private TextView emptyText;

    private ViewStub noNetStub;

    private View noNetView;

    private DrawableCenterTextView retryButton;

    private PtrClassicFrameLayout refreshLayout;

    private ListView listView;

    private ApiListAdapter rows;

    private LoadMoreListViewContainer loadMoreContainer;

    private String nextPageUrl;

    private String noMoreText;

    private String noMoreTip;

    private ServiceConnection serviceConnection = new BaseMessageFragment.FragmentMessengerConnection(TAG, REFRESH_MESSAGES);

    private static final class PosterListHandler extends Handler {

        private final WeakReference<PosterListFragment> fragmentRef;

        public PosterListHandler(PosterListFragment fragment) {
            fragmentRef = new WeakReference<PosterListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PosterListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 105:
                    fragment.reload();
                    break;

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new PosterListHandler(this);
        replyTo = new Messenger(handler);
        bindMessageService(getActivity(), serviceConnection);
        noMoreText = getResources().getString(R.string.no_more);
        noMoreTip = getResources().getString(R.string.no_more);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_groupon_poster, container, false);
        loadingStub = (ViewStub) contentView.findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) contentView.findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) contentView.findViewById(R.id.no_net_stub);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_list_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                    loadPage(true);
                } else {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
                }
                refreshLayout.refreshComplete();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.load_more_container);
        // 设置加载更多的样式
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
        rows = new ApiListAdapter(listView, this, 2035, "type", "system");
        listView.setAdapter(rows);
        listView.setOnItemClickListener(rows);
        return contentView;
    }
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.item_user_img:
                    String userId = (String) v.getTag();

                    break;
                case R.id.refresh:
                    if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
                        hideNoNet();
                        showLoading();
                        reload();
                    } else {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            LogUtil.e("yi", "onLoadMore  >> next page url : " + nextPageUrl);
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadNextPage();
            }
        } else {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            this.loadMoreContainer.loadMoreFinish(rows.isEmpty(), true);
        }
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }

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

        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void reload() {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            showLoading();
            loadPage(false);
        } else {
            showNoNet();
        }
    }

    private void loadPage(boolean dragRefresh) {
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
