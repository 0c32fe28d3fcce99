/*
 * Web page fragment that loads the URL passed to newInstance into a WebView with a progress bar,
 * and hides the free_apply and free_red_bao_layout views. Of its arguments, only "webUrl" is read,
 * in initWebView, and onStartLoadUrl loads it when non-empty. onResume and onPause bracket the
 * "ZhuangXiuBaoJia" analytics page, and onResume also logs an event of that name each time.
 */
package com.lanlatra.galaxy.home.budget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.base.BaseWebFragment;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 装修报价
 */

public class WebPageFragment extends BaseWebFragment {

    private String webUrl;
    private ProgressBar progressBar;

    public static WebPageFragment newInstance(String key, String webUrl) {
        final WebPageFragment f = new WebPageFragment();
        final Bundle args = new Bundle();
        // "type" is stored but not read anywhere in this class.
        args.putString("type", key);
        args.putString("webUrl", webUrl);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void showMessage(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    protected boolean isNetworkAvailable() {
        return ConnectivityUtils.isNetworkConnected(getActivity());
    }

    @Override
    protected void onStartLoadUrl() {
        LogUtil.error("yi", "FreeActivity >> onStartLoadUrl >> webUrl : " + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            loadUrl(webUrl);
        }
    }

    @Override
    protected void initViews(View rootLayout) {
        // These stub ids must exist in fragment_decoration_price_layout.
        loadingStub = (ViewStub) rootLayout.findViewById(R.id.loading_view_stub);
        noNetStub = (ViewStub) rootLayout.findViewById(R.id.no_net_stub);
        noDataStub = (ViewStub) rootLayout.findViewById(R.id.no_data_stub);
    }

    @Override
    protected View createLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_decoration_price_layout, null, false);
    }

    @Override
    protected WebView initWebView(View rootLayout) {
        Bundle argumentsBundle = getArguments();
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pb_act_web);
        // Missing arguments give "", so onStartLoadUrl loads nothing.
        webUrl = argumentsBundle != null ? argumentsBundle.getString("webUrl") : "";
        webView = (WebView) rootLayout.findViewById(R.id.web_detail);

        TextView applyTv = (TextView) rootLayout.findViewById(R.id.free_apply);
        // Hides the apply control and the deposit panel found in this layout.
        applyTv.setVisibility(View.GONE);

        rootLayout.findViewById(R.id.free_red_bao_layout).setVisibility(View.GONE);
        return webView;
    }

    @Override
    protected void onProgressChanged(WebView view, int progress) {
        // Progress 100 hides the bar. Lower values show it again if hidden and update it.
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);

        }
        progressBar.setProgress(progress);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhuangXiuBaoJia");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhuangXiuBaoJia");
        // The event is logged on every resume, including each return to this screen, not just the
        // first display.
        MobclickAgent.onEvent(getActivity(), "ZhuangXiuBaoJia");
    }
}
