package com.lanlatra.galaxy.common.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlatra.galaxy.R;

/**
 * Base of the screens that show one web page: the subclass reads its intent, sets its layout and
 * gives its WebView and stubs; the page is loaded when the network is up, otherwise the
 * no-network stub and a message are shown. The loading stub shows from loadWebUrl until the page
 * has finished; page titles reach onTitle.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    protected WebView mWebView;
    protected ViewStub mLoadingViewStub, mNoNetStub, mNoDateStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentParam();
        mWebView = onCreateWebView();
        initViewStub();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onWebViewProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
            }
        });
        if (isNetworkAvabile()) {
            onStartLoadUrl();
        } else {
            mNoNetStub.setVisibility(View.VISIBLE);
            showToast(getString(R.string.network_unavailable));
        }
    }

    protected abstract void initIntentParam();

    /**
     * Sets the content view and returns the page's WebView.
     */
    protected abstract WebView onCreateWebView();

    /**
     * Finds mLoadingViewStub, mNoNetStub and mNoDateStub in the layout.
     */
    protected abstract void initViewStub();

    protected abstract void onStartLoadUrl();

    protected abstract void onWebViewProgressChanged(WebView view, int newProgress);

    protected abstract boolean isNetworkAvabile();

    protected abstract void showToast(String msg);

    protected void onTitle(String title) {
    }

    /** Loads url; the loading stub is left to the subclass (FreeActivity inflates it itself). */
    protected void loadWebUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void showLoadingView() {
        mLoadingViewStub.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingView() {
        mLoadingViewStub.setVisibility(View.GONE);
    }
}
