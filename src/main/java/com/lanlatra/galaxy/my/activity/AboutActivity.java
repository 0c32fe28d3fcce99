/*
 * Shows the about page: the layout is set, then the header gets the about-us title with empty left
 * and right text. The nested handler keeps the activity only through a weak reference, so it does
 * not hold it in memory. It reads the message data but acts on no message code.
 */
package com.lanlatra.galaxy.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;

import java.lang.ref.WeakReference;

/**
 *	关于页面
 */
public class AboutActivity extends BaseWhiteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	
		//初始化header
		initHeaderLayout("", getResources().getString(R.string.about_us),"");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private static final class AboutHandler extends Handler {

		private final WeakReference<AboutActivity> activity;

		public AboutHandler(AboutActivity activity) {
			this.activity = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutActivity activity = this.activity.get();
			if (activity != null) {
				msg.getData();
				switch (msg.what) {
				}
			}
		}
	}
}
