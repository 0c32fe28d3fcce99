/*
 * Shows the service and privacy notice by loading a bundled HTML asset into a WebView below a
 * header titled with the service_privacy string.
 */
package com.lanlatra.galaxy.login.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;

/**
 * 【服务与隐私】的説明
 * 
 */
public class ServicePrivacyActivity extends BaseWhiteActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_privacy);
		initHeaderLayout("", getString(R.string.service_privacy), "");
		webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl("file:///android_asset/service_privacy.html");
	}

}
