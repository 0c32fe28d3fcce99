/*
 * Shows one merchant's detail screen: name, address, a banner of pictures with indicator dots and
 * an optional group-buy panel. onCreate binds a messenger service through BaseActivity. A message
 * with code 105 makes MerchantHandler call requestDetail, which sends code 179 with the shop
 * query. A code-179 reply whose key_status is true has its key_data JSON passed to populateDetail,
 * which fills the views, rebuilds the pictures and dots, hides the loading view and starts banner
 * auto-scroll. Page events keep the dots in step and pause auto-scroll while the user drags, and
 * onDestroy stops the scroll chain and unbinds the service.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.adapter.BannerAdapter;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String tag = MerchantDetailActivity.class.getCanonicalName();
    /**
     * Message codes given to the service connection and to doUnbindService; MerchantHandler acts
     * on exactly these two codes and returns on any other.
     */
    private static final int[] handlerWhats = new int[] { 105, 179 };
    private TextView nameView;
    private TextView addressView;
    private DrawableCenterTextView telCounselButton;
    private DrawableCenterTextView secondaryButton;
    private ViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    /**
     * Same list instance that onCreate hands to BannerAdapter; populateDetail clears and refills
     * it in place rather than replacing it, then notifies the adapter.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private LinearLayout dotContainer;
    private LinearLayout groupContainer;
    private Button submitButton;
    /**
     * True while the user drags the banner; the auto-scroll runnable keeps rescheduling but skips
     * advancing the page while it is set.
     */
    private Boolean autoScrollPaused;
    private Runnable autoScrollRunnable;
    private MerchantHandler handler;
    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(tag, handlerWhats);
    private ViewStub loadingStub;
    private ViewStub noNetStub;
    private View loadingView;
    private View noNetView;
    private ProgressBar loadingBar;
    private DrawableCenterTextView refreshButton;
    private String merchantName;
    private String telephone;
    private TextView groupSignupView;
    private ImageView groupPostImage;
    private String merchantId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail);
        Intent intent = getIntent();
        // Read once here and used only when requestDetail builds the shop query.
        merchantId = intent.getStringExtra("id1");
        
        bannerAdapter = new BannerAdapter(imageUrls, getApplicationContext());
        
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        // The loading view appears at once and is hidden only by populateDetail after the merchant
        // data parses.
        showLoading();
        
        initHeaderLayout("", getString(R.string.merchant_detail), "");
        dotContainer = (LinearLayout) findViewById(R.id.ll_act_merchant_dot);
        groupContainer = (LinearLayout) findViewById(R.id.ll_act_merchant_group);
        
        groupSignupView = (TextView) findViewById(R.id.tv_act_merchant_group_baoming);
        groupPostImage = (ImageView) findViewById(R.id.iv_act_merchant_group_post);
        
        // The handler and messenger are created before binding, because the Messenger delivers
        // incoming messages to this handler's handleMessage.
        handler = new MerchantHandler(this);
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        autoScrollPaused = false;
        nameView = (TextView) findViewById(R.id.tv_act_merchant_name);
        addressView = (TextView) findViewById(R.id.tv_act_merchant_address);
        telCounselButton = (DrawableCenterTextView) findViewById(R.id.tv_act_merchant_tel_counseing);
        telCounselButton.setOnClickListener(this);
        bannerPager = (ViewPager) findViewById(R.id.vp_act_merchant_banner);
        bannerPager.addOnPageChangeListener(this);
        bannerPager.setAdapter(bannerAdapter);
    }
    
    @Override
    public void onResume() {
        MobclickAgent.onPageStart("FuJinShangJia_XiangQingYe");
        super.onResume();
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("FuJinShangJia_XiangQingYe");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the self-reposting runnable stops it from running against the pager after
        // destruction; unbinding passes the same tag and codes the connection was built with.
        if (autoScrollRunnable != null)
            bannerPager.removeCallbacks(autoScrollRunnable);
        doUnbindService(serviceConnection, tag, handlerWhats);
    }

    @Override
    public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
    }

    private int currentDot;
    private int lastDot;

    @Override
    public void onPageSelected(int position) {
        // The guard avoids a modulo by zero before any pictures are loaded. Positions grow by one
        // on each auto-scroll tick, so modulo maps them onto dots: with 3 images, position 7
        // lights dot 1 and the previously lit currentDot is dimmed.
        if (imageUrls.size() > 0) {
            ((ImageView) dotContainer.getChildAt(position % imageUrls.size())).setImageResource(R.drawable.circle_dot_white);
            ((ImageView) dotContainer.getChildAt(currentDot)).setImageResource(R.drawable.circle_dot_half_white);
            currentDot = position % imageUrls.size();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Idle falls through into settling, so both resume auto-scroll; only dragging pauses
            // it.
            case ViewPager.SCROLL_STATE_IDLE:
                autoScrollPaused = false;
            case ViewPager.SCROLL_STATE_SETTLING:
                autoScrollPaused = false;
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                autoScrollPaused = true;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_merchant_tel_counseing:
            	// Dials the hot line stored in preferences, falling back to the default number,
            	// rather than the merchant's tel field. ACTION_CALL places the call directly and
            	// needs the CALL_PHONE permission.
            	String telCounsel= PreferenceHelper.getInstance().getString("key_hot_line", "4000000000");
            	startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telCounsel)));
                break;
        }
    }
    
    private void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view is cached and reused on later
        // calls.
        if (loadingView == null)
            loadingView = loadingStub.inflate();
        if (loadingBar == null)
            loadingBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading() {
        // Checks the progress bar rather than the container, so nothing is hidden before
        // showLoading has run.
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
    
    private void requestDetail() {
        // With no network the loading view stays under the no-net view; its refresh button retries
        // through showLoading and this method.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showNoNet();
        } else {
            Bundle bundle = new Bundle();
            // Code 179 is the same code MerchantHandler treats as a detail response.
            bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildShopInfo(merchantId)));
            sendMessage(179, bundle);
            hideNoNet();
        }
    }
    
    private void showNoNet() {
        if (noNetView == null)
            noNetView = noNetStub.inflate();
        // The lookup and listener setup run only on the first show; later calls only make the view
        // visible.
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoading();
                    requestDetail();
                }
            });
        }
        noNetView.setVisibility(View.VISIBLE);
    }
    
    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive;
     * once the activity is collected, messages are ignored.
     */
    private static final class MerchantHandler extends Handler {
        private final WeakReference<MerchantDetailActivity> activityRef;

        public MerchantHandler(MerchantDetailActivity activity) {
            activityRef = new WeakReference<MerchantDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            String content;
            boolean status;
            MerchantDetailActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Code 105 triggers the detail request and then, like 179, falls through to
                    // the status check below. Its bundle is therefore also populated if it carries
                    // key_status true.
                    case 105:
                        activity.requestDetail();
                        break;
                    case 179:
                        break;
                    default:
                        return;
                }
                // Bundle.getBoolean returns false for a missing key, so replies without key_status
                // are dropped silently, with no toast.
                status = bundle.getBoolean("key_status");
                content = bundle.getString("key_data");
                if (status) {
                    activity.populateDetail(content);
                    LogUtil.e("yi", "++++++++content for ["
                            + msg.what + "] " + content);
                }
            }
        }
    }
    /**
     * The runnable re-posts itself every 4000 ms for as long as the pager lives; while paused it
     * skips the page change but keeps rescheduling. A new call replaces the previous chain.
     */
    private void startAutoScroll() {
        if (autoScrollRunnable != null)
            bannerPager.removeCallbacks(autoScrollRunnable);
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!autoScrollPaused)
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);

                bannerPager.postDelayed(this, 4000);
            }
        };
        bannerPager.postDelayed(autoScrollRunnable, 4000);

    }
    
    public void populateDetail(String content) {
        // The "no data" toast is only shown when the merchant data itself could not be shown
        boolean dataShown = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // These reads, like lat and lng below, only require the keys to be present. A missing
            // key throws JSONException, which skips every view update and shows the no-data toast.
            jsonObject.getInt("error");
            jsonObject.getString("message");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            merchantName = dataObject.getString("name");
            String address = dataObject.getString("addr");
            telephone = dataObject.getString("tel");
            String lat = dataObject.getString("lat");
            String lng = dataObject.getString("lng");
            JSONArray imageArray = dataObject.getJSONArray("pic");

            nameView.setText(merchantName);
            addressView.setText(address);
            // Clearing both the URLs and the dots first keeps one dot per image when data arrives
            // again; each new dot starts dimmed.
            imageUrls.clear();
            dotContainer.removeAllViews();
            for (int i = 0; i < imageArray.length(); i++) {
                String imageUrl = imageArray.getString(i);
                imageUrls.add(imageUrl);
                ImageView dot = new ImageView(this);
                dot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                dot.setPadding(10, 0, 0, 0);
                dot.setImageResource(R.drawable.circle_dot_half_white);

                dotContainer.addView(dot);
            }
            bannerAdapter.notifyDataSetChanged();
            // The first dot is lit and currentDot is reset to 0, so the next page change dims dot
            // 0.
            if (dotContainer.getChildCount() > 0)
                ((ImageView) dotContainer.getChildAt(0)).setImageResource(R.drawable.circle_dot_white);
            currentDot = 0;
            hideLoading();
            // dataShown is set before the group-buy section. A missing or malformed groupon object
            // is printed to the log, but no toast appears and the merchant data stays visible.
            dataShown = true;
            startAutoScroll();
            JSONObject groupObject = dataObject.getJSONObject("groupon");
            String groupOnId = groupObject.getString("groupOnId");
            if (groupOnId != null) {
                groupContainer.setVisibility(View.VISIBLE);
                groupSignupView = (TextView) findViewById(R.id.tv_act_merchant_group_baoming);
                
                groupPostImage = (ImageView) findViewById(R.id.iv_act_merchant_group_post);

                String groupTitle = groupObject.getString("title");
                String address2 = groupObject.getString("address");
                String time = groupObject.getString("date");
                int type = groupObject.getInt("status");
                
                String imgId = groupObject.getString("imgId");
                String url = groupObject.getString("url");
                groupPostImage.setImageURI(Uri.parse(url));
                String text = getString(R.string.merchant_al_baoming);
                String count = groupObject.getString("groupon_submit_count");
                // Fills the format placeholder in the merchant_al_baoming string with the submit
                // count.
                groupSignupView.setText(String.format(text, count));
                String bbsId = groupObject.getString("groupon_bbs_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!dataShown) {
                ToastUtil.show(MerchantDetailActivity.this, getString(R.string.no_data));
            }
        }
    }
}
