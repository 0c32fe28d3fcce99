/*
 * Extends FragmentActivity with a fixed layout: onCreate finds the title bar views, registers with
 * EventBus, places the subclass content in ScreenStates and posts the first request. sentCodes
 * collects request codes from sendRequest and from any ParamsResult seen on the bus while not
 * paused; onEvent ignores a Response2 whose code is absent, so screens further back do not act on
 * answers meant for others. Codes are added but never removed. The content, request and result
 * hook chains each pass to the next name and end in a default that returns null or does nothing;
 * most other methods forward to one state, title-bar, dialog, refresh, permission or share method.
 */
package com.lanlatra.lib.api.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.decoration.lib.share.ShareUtil;
import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.PermissionUtil;
import com.lanlatra.lib.log.ToastUtil;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the screens that ask ApiService for data over EventBus: a title bar above the content
 * the subclass creates, with loading, empty, network error and pull-to-refresh states around it.
 * On create it sends the request the subclass builds (none if it builds none); the answers to the
 * codes this screen sent (or posted itself while in front) come back as a result (status 0) or an error. Subclasses name these hooks
 * in several ways: each name falls through to the next, so a subclass overrides the one it knows.
 */
public abstract class BaseActivity extends FragmentActivity implements ScreenCallbacks {

    public TextView headerTitleTv, headerRightTv;
    /**
     * Footer texts for an empty list and for the end of a list, under the names screens read.
     */
    protected String emptyText, loadMoreEmptyHint, emptyFooterState, emptyTip, hasMore;
    protected String noMoreText, loadMoreHint, noMoreFooterState, noMoreTip, pageSize;

    private View titleBar, backButton;
    private ScreenStates states;
    private ProgressDialog progressDialog;
    private final HashSet<Integer> sentCodes = new HashSet<Integer>();
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chained assignment gives all five fields the same string; a subclass can overwrite any
        // of them after super.onCreate.
        emptyText = loadMoreEmptyHint = emptyFooterState = emptyTip = hasMore = getString(R.string.lib_api_empty);
        noMoreText = loadMoreHint = noMoreFooterState = noMoreTip = pageSize = getString(R.string.lib_api_no_more);
        // Must come before the findViewById calls below, which look in this layout.
        setContentView(R.layout.lib_api_activity);
        titleBar = findViewById(R.id.lib_api_title_bar);
        backButton = findViewById(R.id.lib_api_back);
        headerTitleTv = (TextView) findViewById(R.id.lib_api_title);
        headerRightTv = (TextView) findViewById(R.id.lib_api_right);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        states = new ScreenStates(findViewById(R.id.lib_api_states));
        // Registered before the first request is posted so that its own onRequest and the answer's
        // onEvent can reach this screen.
        EventBus.getDefault().register(this);
        // The content exists before the request goes out, so result hooks can find their views.
        states.setContent(createContentView(getLayoutInflater()));
        // The chain gets a new, empty ParamsResult; a null return from the chain sends nothing.
        ParamsResult request = buildRequest(new ParamsResult());
        if (request != null) {
            sendRequest(request);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no later Response2 reaches a destroyed screen;
        // the dialog is dismissed so its window does not outlive the activity.
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    // ---- content: createContentView, onCreateContentView, createView

    protected View createContentView(LayoutInflater inflater) {
        // The default chain ends in createView's null, so a subclass overriding none of the three
        // supplies no content view.
        return onCreateContentView(inflater);
    }

    protected View onCreateContentView(LayoutInflater inflater) {
        return createView(inflater);
    }

    protected View createView(LayoutInflater inflater) {
        return null;
    }

    // ---- first request: buildRequest, buildInitialRequest, onPrepareParams, fillRequestParams, buildParams

    protected ParamsResult buildRequest(ParamsResult request) {
        return buildInitialRequest(request);
    }

    protected ParamsResult buildInitialRequest(ParamsResult request) {
        return onPrepareParams(request);
    }

    protected ParamsResult onPrepareParams(ParamsResult request) {
        return fillRequestParams(request);
    }

    protected ParamsResult fillRequestParams(ParamsResult request) {
        return buildParams(request);
    }

    protected ParamsResult buildParams(ParamsResult request) {
        // Default end of the request chain: null means onCreate sends no request.
        return null;
    }

    protected void sendRequest(ParamsResult request) {
        // Recorded before posting, so an answer delivered while post is still running already
        // finds its code; this post also reaches onRequest here, where adding the code again
        // changes nothing in the set.
        sentCodes.add(request.code);
        EventBus.getDefault().post(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused gates onRequest: requests seen on the bus are adopted only while this screen is
        // resumed.
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Screens also post their requests to EventBus themselves: what the screen in front posts is
     * answered to it as well.
     */
    @Subscribe
    public void onRequest(ParamsResult request) {
        // Example: this screen, in front, posts code 7 on the bus itself, so 7 is added and an
        // answer with code 7 then passes onEvent's filter; code 7 posted by another screen while
        // this one is paused is not added.
        if (!paused) {
            sentCodes.add(request.code);
        }
    }

    @Subscribe
    public void onEvent(Response2 response) {
        // A Response2 for a code never sent or adopted here is dropped before any state changes.
        if (!sentCodes.contains(response.code)) {
            return;
        }
        // Pull-to-refresh is ended for failures as well as results.
        states.refreshComplete();
        // Status 0 is success with data; any other status goes to handleError with the message.
        if (response.status == 0) {
            handleResult(response.code, response.data);
        } else {
            handleError(response.code, response.message);
        }
    }

    // ---- result: handleResult, onRequestResult, onDataResult, handleEvent, onResponse, handleMessage,
    // onResult, onDataLoaded, onCustomMessage, onInfoResult, onEventResponse

    protected void handleResult(int code, Object data) {
        // Each result hook forwards unchanged to the next; the last, onEventResponse, is empty, so
        // an unoverridden chain ignores the data.
        onRequestResult(code, data);
    }

    protected void onRequestResult(int code, Object data) {
        onDataResult(code, data);
    }

    protected void onDataResult(int code, Object data) {
        handleEvent(code, data);
    }

    protected void handleEvent(int code, Object data) {
        onResponse(code, data);
    }

    protected void onResponse(int code, Object data) {
        handleMessage(code, data);
    }

    protected void handleMessage(int code, Object data) {
        onResult(code, data);
    }

    protected void onResult(int code, Object data) {
        onDataLoaded(code, data);
    }

    protected void onDataLoaded(int code, Object data) {
        onCustomMessage(code, data);
    }

    protected void onCustomMessage(int code, Object data) {
        onInfoResult(code, data);
    }

    protected void onInfoResult(int code, Object data) {
        onEventResponse(code, data);
    }

    protected void onEventResponse(int code, Object data) {
    }

    protected void handleError(int code, String message) {
        // Hides the loading state and toasts the message; the network error view is not shown
        // here.
        hideLoading();
        ToastUtil.show(this, message);
    }

    // ---- title bar

    public TextView getTitleView() {
        return headerTitleTv;
    }

    public TextView getRightView() {
        return headerRightTv;
    }

    /**
     * Same views as getTitleView and getRightView under other names.
     */
    public TextView getTitleTextView() {
        return headerTitleTv;
    }

    public TextView getTitleRightView() {
        return headerRightTv;
    }

    public View getBackButton() {
        return backButton;
    }

    public void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setTitleBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }

    /**
     * Takes a View visibility constant, as do setTitleStyle, setTitleMode and setHeaderVisibility,
     * which forward the same way.
     */
    public void initTitleBar(int visibility) {
        setTitleBarVisibility(visibility);
    }

    public void setTitleStyle(int visibility) {
        setTitleBarVisibility(visibility);
    }

    public void setTitleMode(int visibility) {
        setTitleBarVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        setTitleBarVisibility(visibility);
    }

    // ---- loading, empty and network error states

    protected void showLoading() {
        states.setLoading(View.VISIBLE);
    }

    protected void displayLoading() {
        showLoading();
    }

    protected void showLoadingState() {
        showLoading();
    }

    protected void hideLoading() {
        states.setLoading(View.GONE);
    }

    protected void dismissLoading() {
        hideLoading();
    }

    protected void showEmptyView(String text) {
        // The loading state is hidden first, and the message gets no retry listener.
        hideLoading();
        states.showMessage(text, null);
    }

    protected void showEmptyView() {
        showEmptyView(emptyText);
    }

    protected void showEmpty() {
        showEmptyView(emptyText);
    }

    protected void hideEmptyView() {
        // Empty and network error states are both shown through showMessage, and each of these
        // hide methods calls hideMessage, so any of them clears either.
        states.hideMessage();
    }

    protected void showContentView() {
        states.hideMessage();
    }

    protected void showContent() {
        states.hideMessage();
    }

    protected void showNetworkError(OnLoadTriggerListener retry) {
        hideLoading();
        // retry becomes the message's listener; null leaves the error without one, as
        // showLoadFailed does.
        states.showMessage(getString(R.string.lib_api_network_error), retry);
    }

    protected void retryWhenConnected(OnNetworkRetryListener retry) {
        // OnNetworkRetryListener is accepted by showNetworkError, so it is an
        // OnLoadTriggerListener; the listener types of the refresh aliases below are likewise
        // passed to setupRefresh.
        showNetworkError(retry);
    }

    protected void showLoadFailed() {
        showNetworkError(null);
    }

    protected void hideNetworkError() {
        states.hideMessage();
    }

    // ---- pull to refresh: view is the scrolling content that must be at its top

    protected void setupRefresh(View view, OnLoadTriggerListener listener) {
        states.setRefresh(view, listener);
    }

    protected void setPullRefresh(View view, OnRefreshListener listener) {
        setupRefresh(view, listener);
    }

    protected void setRefreshListener(View view, OnRefreshListener listener) {
        setupRefresh(view, listener);
    }

    protected void setupRefreshView(View view, RefreshCallback listener) {
        setupRefresh(view, listener);
    }

    protected void bindRefresh(View view, RefreshCallback listener) {
        setupRefresh(view, listener);
    }

    protected void setReloadListener(View view, ReloadListener listener) {
        setupRefresh(view, listener);
    }

    protected void setRetryListener(View view, RetryListener listener) {
        setupRefresh(view, listener);
    }

    protected void setupRequestView(View view, RequestCallback listener) {
        setupRefresh(view, listener);
    }

    protected void stopRefresh() {
        // onEvent also ends the refresh on every response it handles.
        states.refreshComplete();
    }

    // ---- progress dialog

    protected void showProgressDialog() {
        // Created on first use and reused afterwards, with its message set only once.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.lib_api_loading));
        }
        progressDialog.show();
    }

    protected void showLoadingDialog() {
        showProgressDialog();
    }

    protected void dismissProgressDialog() {
        // Null when the dialog was never shown, as onDestroy may find.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    // ---- permissions and sharing

    protected void checkPermissions(String[] permissions, final PermissionCallback callback) {
        PermissionUtil.getInstance().requestPermissions(this, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onComplete() {
                // onComplete maps to true; a denial reported for any permission maps to false.
                callback.onResult(true);
            }

            @Override
            public void onDenied(String permission) {
                callback.onResult(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionUtil so the callback given in checkPermissions can
        // fire.
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults);
    }

    protected void share(ShareBean shareBean) {
        // Shows ShareUtil's share dialog for this activity; shareBean and shareContent forward
        // here.
        ShareUtil.getInstance(this).showShareDialog(this, shareBean);
    }

    protected void shareBean(ShareBean shareBean) {
        share(shareBean);
    }

    protected void shareContent(ShareBean shareBean) {
        share(shareBean);
    }
}
