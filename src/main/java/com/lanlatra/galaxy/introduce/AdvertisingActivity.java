/*
 * Shows a full-screen ad image for a stored number of seconds, then moves on to MainActivity. A
 * delayed Runnable performs the timed jump. The skip button and a tap on the image leave early,
 * and they remove that Runnable first so MainActivity is not started a second time. A tap on the
 * image also opens WebActivity with the stored banner address. onDestroy clears whatever is still
 * queued on the shared Handler.
 */
package com.lanlatra.galaxy.introduce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdvertisingActivity extends Activity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertising_layout);
        // Seconds to keep the ad visible; 3 when the key is absent.
        int interval = PrefsHelper.getInstance(this).getInt("interval", 3);

        final String bannerUrl = PrefsHelper.getInstance(this).getString("bannerUrl", null);
        LogUtil.error("yi", "Advertising >> bannerUrl : " + bannerUrl);
        ImageView skip = (ImageView) findViewById(R.id.skip);

        // Shared by the timer and both click paths, which remove it before finishing so the
        // delayed jump cannot start another MainActivity.
        final Runnable jumpRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(AdvertisingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AdvertisingActivity.this, MainActivity.class);
                startActivity(intent);
                handler.removeCallbacks(jumpRunnable);
                finish();
            }
        });
        // Seconds become milliseconds, e.g. the default 3 gives a 3000 ms delay.
        handler.postDelayed(jumpRunnable, Integer.valueOf(interval) * 1000);
        String avdImgUrl = PrefsHelper.getInstance(this).getString("avdImgUrl", null);
        // With no stored image address the image view stays unset and unclickable, and only the
        // timer or the skip button leave this screen.
        if (!TextUtils.isEmpty(avdImgUrl)) {
            SimpleDraweeView advView = (SimpleDraweeView) findViewById(R.id.advertising_img);
            advView.setImageURI(Uri.parse(avdImgUrl));
            advView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty banner address makes the tap do nothing, and the timer keeps
                    // running.
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        Intent intent = new Intent();
                        intent.setClass(AdvertisingActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Started after MainActivity, so the web page sits on top and going back
                        // from it lands on MainActivity.
                        Intent intent1 = new Intent();
                        intent1.setClass(AdvertisingActivity.this, WebActivity.class);
                        intent1.putExtra("key_web_url", bannerUrl);
                        startActivity(intent1);
                        handler.removeCallbacks(jumpRunnable);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every queued callback, covering an exit by other means before the
        // timer fires.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
