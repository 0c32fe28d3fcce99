package com.lanlatra.lib.api.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.event.Response2;

/**
 * Base of the fragments that show one web page: the subclass gives the layout, its stubs and its
 * WebView; the page is loaded when the network is up, otherwise the no-network stub and a message
 * are shown. The loading stub shows from loadUrl until the page has finished.
 */
public abstract class BaseWebFragment extends Fragment {

    protected WebView webView;
    protected ViewStub loadingStub, noNetStub, noDataStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = createLayout(inflater);
        initViews(rootLayout);
        webView = initWebView(rootLayout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BaseWebFragment.this.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        if (isNetworkAvailable()) {
            onStartLoadUrl();
        } else {
            noNetStub.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.network_unavailable));
        }
        return rootLayout;
    }

    protected abstract View createLayout(LayoutInflater inflater);

    /**
     * Finds loadingStub, noNetStub and noDataStub in the layout.
     */
    protected abstract void initViews(View rootLayout);

    protected abstract WebView initWebView(View rootLayout);

    protected abstract void onStartLoadUrl();

    protected abstract void onProgressChanged(WebView view, int progress);

    protected abstract void showMessage(String msg);

    protected abstract boolean isNetworkAvailable();

    /**
     * Called by subclasses that register themselves on EventBus.
     */
    public void onEvent(Response2 response) {
    }

    protected void loadUrl(String url) {
        showLoading();
        webView.loadUrl(url);
    }

    protected void showLoading() {
        loadingStub.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingStub.setVisibility(View.GONE);
    }
}
