/*
 * Shows a ViewPager of fragments from RenderingsFragmentAdapter under a SmartTabLayout strip, with
 * a back button that finishes the activity. It also keeps a tag list cached in preferences under
 * key_xiaoguotu_biaoqian_fenlei. When that key holds the default "error", it binds a messenger
 * service and sends request 267 with gallery-brand params. A reply whose error field is non-zero
 * is retried up to three times. MessageHandler holds the activity weakly, passes 267 replies to
 * handleResponse and turns code 105 into requestTagList. The isError flag decides whether any
 * request is sent at all.
 */
package com.lanlatra.galaxy.picture.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.picture.adapter.RenderingsFragmentAdapter;
import com.lanlatra.galaxy.picture.bean.PictureExtra;
import com.lanlatra.lib.log.LogUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * effect drawing main class
 *
 */
public class RenderingsMitoActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private static final String TAG = RenderingsMitoActivity.class.getCanonicalName();

    /**
     * Codes given to both the service connection and doUnbindService; they are the two codes
     * MessageHandler handles.
     */
    private static final int[] MESSAGE_CODES = {
            105,
            267
    };

    public static final int STATE_IDLE = 1;
    public static final int STATE_ACTIVE = 2;

    private Button backButton;
    private SmartTabLayout tabStrip;
    private ViewPager viewPager;
    private RenderingsFragmentAdapter pagerAdapter;
    private String cachedTags;
    private boolean isError;
    /**
     * Counts re-sent requests after failing replies; handleResponse caps it at 3.
     */
    private int retryCount = 0;
    private ServiceConnection serviceConnection = new
            MessengerServiceConnection(TAG, MESSAGE_CODES);

    private MessageHandler handler;
    private HashMap<String, PictureExtra> tagCache = new HashMap<String, PictureExtra>();




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_picture_layout);
        // Optional "from" extra, passed unchanged to the fragment adapter.
        String via = getIntent().getStringExtra("from");
        // A missing key yields the default "error", which marks the tag list as not cached yet.
        this.cachedTags = PreferenceHelper.getInstance().
                getString2("key_xiaoguotu_biaoqian_fenlei","error");
        LogUtil.error("yi","本地"+cachedTags);
        tagCache.clear();
        isError = "error".equals(this.cachedTags);
        handler = new MessageHandler(this);
        // Messenger wraps handler, so messages delivered to replyMessenger run in
        // MessageHandler.handleMessage.
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        // Requests the tags only when no cached copy exists; with a cached list, nothing is sent
        // at startup.
        if (isError) {
            Bundle request = new Bundle();
            request.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
            this.sendMessage(267, request);
        }
        tabStrip  = (SmartTabLayout)this.findViewById(R.id.renderings_title_tap_strip);
        viewPager = (ViewPager) this.findViewById(R.id.renderings_view_pager);
        pagerAdapter = new RenderingsFragmentAdapter(
                this.getSupportFragmentManager(),
                via);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabStrip.setViewPager(viewPager);
        backButton = (Button)this.findViewById(R.id.btn_act_pic_list_back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds with the same tag and codes used to set up the connection.
        doUnbindService(serviceConnection, TAG, MESSAGE_CODES);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_act_pic_list_back:
                this.finish();
                break;
        }
    }


    /**
     * Static, with a weak reference, so a pending message does not keep a finished activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<RenderingsMitoActivity> activityRef;

        public MessageHandler(RenderingsMitoActivity activity) {
            activityRef = new WeakReference<RenderingsMitoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RenderingsMitoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                case 267:
                    // A false key_status drops the reply without retrying. A JSONException from
                    // handleResponse is printed and also ends the cycle.
                    boolean result = data.getBoolean("key_status");
                    String json = data.getString("key_data");
                    if (result) {
                        try {
                            activity.handleResponse(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.error("yi", "++++++++content for [" + msg.what + "] " + json);
                    }
                    break;

                case 105:
                    // Re-sends the tag request, but only while the cached list is still missing.
                    if (activity.isError) {
                        activity.requestTagList();
                    }
                    break;
            }

        }
    }

    /**
     * Handle normal response
     */
    private void handleResponse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        int status = root.getInt("error");
        if (status == 0) {
            PreferenceHelper.getInstance().putValue("key_xiaoguotu_biaoqian_fenlei", json);
            refreshErrorState();
        } else if (retryCount < 3) {
            retryCount ++;
            Bundle request = new Bundle();
            request.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
            sendMessage(267, request);
        }
    }

    /**
     * Sends the gallery-brand request and does nothing once a tag list is cached.
     */
    public void requestTagList() {
        if (this.isError) {
            Bundle request = new Bundle();
            request.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildGalleryBrand()));
            sendMessage(267, request);
        }
    }

    /**
     * Reads back the stored text, trimmed. isError stays true only if that text is exactly
     * "error".
     */
    private void refreshErrorState() throws JSONException {
        String json = PreferenceHelper.getInstance().
                getString2("key_xiaoguotu_biaoqian_fenlei","error").trim();
        this.isError = "error".equals(json);
    }


}
