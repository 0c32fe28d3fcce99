package com.lanlatra.lib.api.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * What the API screens show around the content their subclasses create (layout lib_api_states):
 * a loading spinner, a message (empty list, network error) that may retry when tapped, and pull
 * to refresh, off until a screen asks for it.
 */
class ScreenStates {

    private final PtrClassicFrameLayout refreshLayout;
    private final FrameLayout contentLayout;
    private final View loadingView;
    private final TextView messageView;

    ScreenStates(View root) {
        refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.lib_api_refresh);
        contentLayout = (FrameLayout) root.findViewById(R.id.lib_api_content);
        loadingView = root.findViewById(R.id.lib_api_loading);
        messageView = (TextView) root.findViewById(R.id.lib_api_message);
        refreshLayout.setEnabled(false);
    }

    void setContent(View content) {
        if (content != null) {
            contentLayout.addView(content);
        }
    }

    void setLoading(int visibility) {
        loadingView.setVisibility(visibility);
    }

    void showMessage(String text, final ScreenCallbacks.OnLoadTriggerListener retry) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        messageView.setOnClickListener(retry == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.onRefresh();
            }
        });
    }

    void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    /**
     * A pull starts a refresh only while target is scrolled to its top.
     */
    void setRefresh(final View target, final ScreenCallbacks.OnLoadTriggerListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, target, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onRefresh();
            }
        });
    }

    void refreshComplete() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }
}
