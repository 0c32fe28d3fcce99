package com.lanlatra.lib.api.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.PermissionUtil;
import com.lanlatra.lib.log.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the fragments that ask ApiService for data over EventBus: the content the subclass
 * creates, with loading, message and pull-to-refresh states around it. loadData sends the request
 * the subclass builds, once when the view is first made and again whenever the subclass calls it;
 * every Response2 is handed to the subclass, which picks its own codes. Subclasses name these hooks
 * in several ways: each name falls through to the next, so a subclass overrides the one it knows.
 */
public abstract class BaseApiFragment extends Fragment implements ScreenCallbacks {

    protected String cityName;
    protected int cityId;
    /**
     * Footer texts for an empty list and for the end of a list, under the names fragments read.
     */
    protected String loadMoreFlag, loadMoreEmptyText, footerEnabled, refreshing, footerShown, loadFinishText, loadMoreHint;
    protected String showFooter, loadMoreEndText, footerVisible, footerCustom, noMoreText, loadMoreOption;

    private View rootView;
    private ScreenStates states;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMoreFlag = loadMoreEmptyText = footerEnabled = refreshing = footerShown = loadFinishText = loadMoreHint
                = getString(R.string.lib_api_empty);
        showFooter = loadMoreEndText = footerVisible = footerCustom = noMoreText = loadMoreOption = getString(R.string.lib_api_no_more);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The view is made once and kept, so a fragment coming back shows what it had.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lib_api_states, container, false);
            states = new ScreenStates(rootView);
            states.setContent(createContentView(inflater, savedInstanceState));
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    // ---- content: createContentView, createView, onCreateContentView, onCreateView

    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return createView(inflater, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return onCreateContentView(inflater, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return onCreateView(inflater, savedInstanceState);
    }

    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    // ---- request: buildRequest, buildParams, onPostEventData, prepareRequest, loadData, buildRefreshParams

    public void loadData() {
        ParamsResult request = buildRequest(new ParamsResult());
        if (request != null) {
            sendRequest(request);
        }
    }

    protected ParamsResult buildRequest(ParamsResult request) {
        return buildParams(request);
    }

    protected ParamsResult buildParams(ParamsResult request) {
        return onPostEventData(request);
    }

    protected ParamsResult onPostEventData(ParamsResult request) {
        return prepareRequest(request);
    }

    protected ParamsResult prepareRequest(ParamsResult request) {
        return loadData(request);
    }

    protected ParamsResult loadData(ParamsResult request) {
        return buildRefreshParams(request);
    }

    protected ParamsResult buildRefreshParams(ParamsResult request) {
        return null;
    }

    protected void sendRequest(ParamsResult request) {
        EventBus.getDefault().post(request);
    }

    protected void requestData(ParamsResult request) {
        sendRequest(request);
    }

    // ---- response: onEvent, then onPreEvent and onResponse, onEventResponse, handleResponse

    @Subscribe
    public void onEvent(Response2 response) {
        states.refreshComplete();
        onPreEvent(response);
        onResponse(response);
    }

    protected void onPreEvent(Response2 response) {
    }

    protected void onResponse(Response2 response) {
        onEventResponse(response);
    }

    protected void onEventResponse(Response2 response) {
        handleResponse(response);
    }

    protected void handleResponse(Response2 response) {
    }

    protected void handleError(int code, String message) {
        hideLoading();
        showToast(message);
    }

    protected void showToast(String message) {
        ToastUtil.show(getActivity(), message);
    }

    // ---- loading and message states

    protected void showLoading() {
        states.setLoading(View.VISIBLE);
    }

    protected void hideLoading() {
        states.setLoading(View.GONE);
    }

    protected void setLoadState(int visibility) {
        states.setLoading(visibility);
    }

    protected void dismissLoading() {
        hideLoading();
    }

    protected void stopLoading() {
        hideLoading();
    }

    protected void hideProgress() {
        hideLoading();
    }

    protected void showEmptyMessage(String text) {
        states.showMessage(text, null);
    }

    protected void showEmptyView(String text) {
        showEmptyMessage(text);
    }

    protected void showEmptyView() {
        showEmptyMessage(getString(R.string.lib_api_empty));
    }

    protected void showEmpty() {
        showEmptyView();
    }

    protected void hideEmptyView() {
        states.hideMessage();
    }

    protected void hideEmpty() {
        states.hideMessage();
    }

    protected void hideNoData() {
        states.hideMessage();
    }

    protected void hideNoNet() {
        states.hideMessage();
    }

    // ---- pull to refresh: view is the scrolling content that must be at its top

    protected void setupRefresh(View view, OnLoadTriggerListener listener) {
        states.setRefresh(view, listener);
    }

    protected void setLoadTrigger(View view, OnLoadTriggerListener listener) {
        setupRefresh(view, listener);
    }

    protected void setLoadTriggerListener(View view, OnLoadTriggerListener listener) {
        setupRefresh(view, listener);
    }

    protected void bindLoadTrigger(View view, OnLoadTriggerListener listener) {
        setupRefresh(view, listener);
    }

    protected void setReloadListener(View view, OnLoadTriggerListener listener) {
        setupRefresh(view, listener);
    }

    protected void initHeaderLoad(View view, OnLoadTriggerListener listener) {
        setupRefresh(view, listener);
    }

    // ---- permissions

    protected void checkPermissions(String[] permissions, final PermissionCallback callback) {
        PermissionUtil.getInstance().requestPermissions(getActivity(), permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onComplete() {
                callback.onResult(true);
            }

            @Override
            public void onDenied(String permission) {
                callback.onResult(false);
            }
        });
    }

    protected void checkPermission(String[] permissions, PermissionCallback callback) {
        checkPermissions(permissions, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults);
    }
}
