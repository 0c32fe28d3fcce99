/*
 * Opens the link from the "url" intent extra inside a WebView under a themed top bar. A loading
 * dialog covers each page until progress reaches 100 or an error occurs. Clicked links stay in the
 * same WebView, and downloads are handed to whatever app handles an ACTION_VIEW of the URL. The
 * back key walks the page history before closing the screen. onCreate must read the URL before
 * initViews, which loads it, and applyConfig must run after initViews, which sets the views it
 * styles.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.config.ThemeDefaults;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ResourceHelper;

/**
 * 在WebView中打开传入的链接。
 *
 */
public class LinkUrlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to inflate the layout and to name it in missing-view reports.
     */
    private static final String layoutName = "kf5_activity_link_url";
    private ImageView returnButton;
    private RelativeLayout topLayout;
    private TextView titleView;
    private String url;

    private WebView webView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        int id;
        id = ResourceHelper.getLayoutId(layoutName);
        // With no layout found, only a toast is shown: no views are set up, no page is loaded and
        // the dialog is never shown.
        if (id > 0) {
            setContentView(id);
            url = getIntent().getStringExtra("url");
            // Dismissed by ProgressChromeClient at 100% or by LinkWebViewClient on an error.
            showDialog("正在加载...");
            initViews();
            applyConfig();
        } else {
            Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取各个view，并初始化各个view。
     */
    private void initViews() {
        // Lookups are nested, so the first missing id reports an error and skips every later view
        // and the page load. The later fields then stay null.
        int returnId = ResourceHelper.getViewId("kf5_return_img");
        if (returnId == 0) {
            ErrorReporter.reportMissingView(this, layoutName, "kf5_return_img", "ImageView");
        } else {
            returnButton = (ImageView) findViewById(returnId);
            returnButton.setOnClickListener(this);
            int topLayoutId = ResourceHelper.getViewId("kf5_top_layout");
            if (topLayoutId == 0) {
                ErrorReporter.reportMissingView(this, layoutName, "kf5_top_layout", "RelativeLayout");
            } else {
                topLayout = (RelativeLayout) findViewById(topLayoutId);
                int titleId = ResourceHelper.getViewId("kf5_title");
                if (titleId == 0) {
                    ErrorReporter.reportMissingView(context, layoutName, "kf5_title", "TextView");
                } else {
                    titleView = (TextView) findViewById(titleId);
                    int webViewId = ResourceHelper.getViewId("kf5_webview");
                    if (webViewId == 0) {
                        ErrorReporter.reportMissingView(this, layoutName, "kf5_webview", "WebView");
                    } else {
                        webView = (WebView) findViewById(webViewId);

                        // webView配置。
                        webView.setHorizontalScrollBarEnabled(false);
                        webView.setVerticalScrollBarEnabled(false);
                        WebSettings ws = webView.getSettings();

                        ws.setBuiltInZoomControls(false);

                        // Lets pages that use localStorage keep working.
                        ws.setDomStorageEnabled(true);// localstorage

                        ws.setDatabaseEnabled(true);
                        ws.setAppCacheEnabled(true);
                        ws.setLoadsImagesAutomatically(true);
                        ws.setPluginState(WebSettings.PluginState.ON);
                        // The clients are set before loadUrl so that the first load is already
                        // tracked by the dialog logic.
                        webView.setWebViewClient(new LinkWebViewClient());
                        webView.setWebChromeClient(new ProgressChromeClient());
                        webView.setDownloadListener(new DownloadStarter());
                        webView.loadUrl(url);
                    }
                }
            }
        }
    }

    /**
     * apply the interface configuration, such as the background color of the top layout and the color of title...etc.
     */
    private void applyConfig() {
        if (uiConfig != null) {
            // Each setting overrides the layout only when it differs from its "not set" value.
            // Those values are DEFAULT_COLOR, a height of 0 or less, a text color of -1, a text
            // size of 22 and a background of 0.
            if (uiConfig.getTopBarBackgroundColor() != ThemeDefaults.DEFAULT_COLOR) {
                topLayout.setBackgroundColor(uiConfig.getTopBarBackgroundColor());
            }
            int height = uiConfig.getTopBarHeight();
            if (height > 0) {
                // The full width stays and only the height changes, e.g. a height of 120 gives
                // MATCH_PARENT × 120 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                topLayout.setLayoutParams(params);
            }
            if (uiConfig.getTitleTextColor() != -1) {
                titleView.setTextColor(uiConfig.getTitleTextColor());
            }

            if (uiConfig.getTitleTextSize() != 22) {
                titleView.setTextSize(uiConfig.getTitleTextSize());
            }

            if (uiConfig.getReturnButtonBackground() != 0) {
                returnButton.setBackgroundResource(uiConfig.getReturnButtonBackground());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == returnButton) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the first page back closes the activity and consumes the key. Otherwise it goes
            // back one page.
            if (!webView.canGoBack()) {
                finish();
                return true;
            } else {
                webView.goBack();// 返回前一个页面
            }
        }
        // Other keys, and back after goBack, return false without calling super.
        return false;
    }


    /**
     * Dismisses the loading dialog once the page is fully loaded.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only exactly 100 counts as finished; intermediate progress keeps the dialog up.
            if (newProgress == 100) {
                dismissDialog();
            }
        }
    }

    /**
     * Loads clicked links inside this WebView.
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link shows a fresh dialog, which the progress or error callback later
            // dismisses.
            showDialog("请稍后...");
            view.loadUrl(url);
            // Returning true after loading the URL ourselves keeps navigation inside this WebView
            // instead of an external app.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Without this, a failed load that never reports 100% progress would leave the dialog
            // on screen.
            dismissDialog();
        }
    }

    private class DownloadStarter implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is used; user agent, disposition, MIME type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
