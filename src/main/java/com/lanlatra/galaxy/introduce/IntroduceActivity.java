/*
 * Entry screen that starts ApiService and then either sends the user to
 * StatisticsIntroduceActivity or shows a timed splash before MainActivity. The questionnaire is
 * shown while the stored skip count is below 3 and no submission has been recorded. Otherwise
 * showSplash asks Fresco whether the stored ad image is in the disk cache. A cached image is added
 * as a banner and the jump waits the stored interval; every other case waits 3000 ms. All splash
 * navigation goes through the Handler, which onDestroy sets to null; late cache callbacks check
 * for that before posting.
 */
package com.lanlatra.galaxy.introduce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.umeng.analytics.MobclickAgent;

public class IntroduceActivity extends Activity {
    private SimpleDraweeView adView;
    private RelativeLayout rootLayout;
    /**
     * what 1 is the timed jump to MainActivity; what 2 carries the banner address in obj. Each
     * case clears the queue before finishing, so no other queued jump runs afterwards.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(IntroduceActivity.this, MainActivity.class);
                    startActivity(intent);
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    break;
                case 2:
                    Intent intent1 = new Intent();
                    intent1.setClass(IntroduceActivity.this, MainActivity.class);
                    startActivity(intent1);
                    // Started after MainActivity so the web page is on top and back returns to
                    // MainActivity.
                    Intent intent2 = new Intent();
                    intent2.setClass(IntroduceActivity.this, WebActivity.class);
                    intent2.putExtra("key_web_url", msg.obj.toString());
                    startActivity(intent2);
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };

    private void startApiService() {
        LogUtil.error("yi", "startApiService");
        Intent intentApi = new Intent();
        intentApi.setClass(this, ApiService.class);
        startService(intentApi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_home);
        startApiService();
        ToastUtil.show(IntroduceActivity.this, "UMENG_CHANNEL");
        // The default of -1 makes a first launch count as below 3. StatisticsIntroduceActivity's
        // cancel button stores count+1 from a default of 0. Successive cancels therefore store 1,
        // 2 and 3, and the fourth launch reaches showSplash.
        int num = PrefsHelper.getInstance(IntroduceActivity.this).getInt("key_static_info_skip_num", -1);
        boolean isSubmitStaticInfo = PrefsHelper.getInstance(IntroduceActivity.this).getBoolean("key_static_info_submit", false);
        if (num < 3 && !isSubmitStaticInfo) {
            Intent intent = new Intent();
            intent.setClass(IntroduceActivity.this, StatisticsIntroduceActivity.class);
            startActivity(intent);
            // The event is still reported because finish() only schedules the end of the activity
            // and returns.
            finish();
            MobclickAgent.onEvent(IntroduceActivity.this, "ZhuangXiuXinXi");
        } else {
            showSplash();
        }
    }

    private void showSplash() {
        // With no stored image address the splash shows no banner and waits a flat 3000 ms.
        String avdImgUrl = PrefsHelper.getInstance(this).getString("avdImgUrl", null);
        if (!TextUtils.isEmpty(avdImgUrl)) {
            final Uri uri = Uri.parse(avdImgUrl);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<Boolean> dataSource = imagePipeline.isInDiskCache(uri);
            // Results are delivered on the UI thread through UiThreadImmediateExecutorService, so
            // showAdBanner can add views directly.
            dataSource.subscribe(new BaseDataSubscriber<Boolean>() {
                @Override
                protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                    Boolean b = dataSource.getResult();
                    LogUtil.error("yi", "isCache : " + b);
                    // handler is null after onDestroy; a cache answer arriving then is ignored.
                    if (handler == null) {
                        return;
                    }
                    // A null result counts as not cached, so the banner appears only for an image
                    // already on disk.
                    if (b != null && b) {
                        showAdBanner(uri);
                        handler.removeCallbacksAndMessages(null);
                        // The stored interval in seconds (default 3) becomes milliseconds.
                        // Clearing the queue first keeps a single pending jump.
                        handler.sendEmptyMessageDelayed(1, PrefsHelper.getInstance(IntroduceActivity.this).getInt("interval", 3) * 1000);
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Boolean> dataSource) {
                    if (handler == null) {
                        return;
                    }
                    // A failed cache query falls back to the same 3000 ms jump with no banner.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Routes to AdvertisingActivity when the ad image is on disk. It routes to MainActivity when
     * the image is not cached or no image address is stored.
     */
    private void checkAvdConfig() {
        String avdImgUrl = PrefsHelper.getInstance(this).getString("avdImgUrl", null);
        LogUtil.error("yi", "ResponseEvent.TYPE_SERVER_FEATCH_AVD_CONFIG >> avdImgUrl : " + avdImgUrl);

        if (!TextUtils.isEmpty(avdImgUrl)) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<Boolean> dataSource = imagePipeline.isInDiskCache(Uri.parse(avdImgUrl));
            dataSource.subscribe(new BaseDataSubscriber<Boolean>() {
                @Override
                protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                    Boolean b = dataSource.getResult();
                    LogUtil.error("yi", "isCache : " + b);
                    if (b != null && b) {
                        Intent intent = new Intent();
                        intent.setClass(IntroduceActivity.this, AdvertisingActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(IntroduceActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Boolean> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } else {
            Intent intent = new Intent();
            intent.setClass(IntroduceActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the newest launch intent.
        setIntent(intent);
    }

    private void placeholder() {
    }

    /**
     * Builds the banner in code. Its size comes from sp_ad_width and sp_ad_height, falling back to
     * full width and wrap-content height. It is centred horizontally in rootLayout.
     */
    private void showAdBanner(Uri avdImgUrl) {
        adView = new SimpleDraweeView(IntroduceActivity.this);
        int width = PrefsHelper.getInstance(IntroduceActivity.this).getInt("sp_ad_width", ViewGroup.LayoutParams.MATCH_PARENT);
        int height = PrefsHelper.getInstance(IntroduceActivity.this).getInt("sp_ad_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
        adView.setImageURI(avdImgUrl);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time; an empty address leaves the timed jump in place.
                String bannerUrl = PrefsHelper.getInstance(IntroduceActivity.this).getString("bannerUrl", "");
                if (!TextUtils.isEmpty(bannerUrl)) {
                    handler.removeCallbacksAndMessages(null);
                    // Replaces the pending message 1 with case 2, which receives the address in
                    // obj.
                    Message message = handler.obtainMessage(2, bannerUrl);
                    handler.sendMessage(message);
                }
            }
        });
        rootLayout.addView(adView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes straight to MainActivity; super.onKeyDown still handles the same event
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue stops any pending jump; the null handler is what the cache callbacks
        // test.
        handler.removeCallbacksAndMessages(null);
        adView = null;
        handler = null;
    }
}
