/*
 * Builds and runs a free new-home inspection page. The header shows three highlighted stat lines
 * and three round images, a two-image banner auto-advances every 4 seconds, and a list shows eight
 * problem groups, with sign-up and call buttons below. Requests go to a bound service through
 * sendMessage: a what code plus a Bundle holding a "key_params" query string and, for some
 * requests, "key_post_data". Replies come back on ActivityHandler under the same what code.
 * Sign-up runs either submitApply→429, or requestUserInfo→250→parseUserInfo→207, where a detour
 * through SetPhoneActivity returns via onActivityResult to send 207.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.common.view.MyListView;
import com.lanlatra.galaxy.home.adapter.InspectionGridAdapter;
import com.lanlatra.galaxy.home.adapter.InspectionProblemAdapter;
import com.lanlatra.galaxy.home.adapter.LoopBannerAdapter;
import com.lanlatra.galaxy.home.bean.PairBean;
import com.lanlatra.galaxy.home.bean.TextBundle;
import com.lanlatra.galaxy.login.activity.BindMobileActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.SetPhoneActivity;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@name:新房验房页面
 */
public class HomeInspectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,AdapterView.OnItemClickListener {

    //图片地址格式
    private static final String urlFormat2x = "http://img.example/app/images/yanfang/%s_2x.png";
    private static final String urlFormat15x = "http://img.example/app/images/yanfang/%s_1.5x.png";
    private static final String urlFormat3x = "http://img.example/app/images/yanfang/%s_3x.png";

    //用于activity的跳转后的返回
    private static int setPhoneRequestCode = 2;

    /**
     * The same key goes to MessengerServiceConnection here and to doUnbindService in onDestroy, so
     * binding and unbinding both refer to this class.
     */
    public static final String className = HomeInspectionActivity.class.getCanonicalName();
    /**
     * This instance initializer can read messageWhats even though it is declared below, because
     * static fields are set when the class loads, before any instance field.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageWhats);
    /**
     * Of these reply codes, 250, 207 and 429 have cases in ActivityHandler, and each is also the
     * what used by the matching outgoing sendMessage call.
     */
    private static final int[] messageWhats = new int[]{105, 250, 207, 429};

    private ActivityHandler handler;
    private View loadingView;
    private ViewStub loadingViewStub;
    /**
     * loadingView and loadingProgressBar stay null until the first showLoading call, which
     * inflates the stub.
     */
    private ProgressBar loadingProgressBar;

    //1.1 顶部的视图
    private ImageView circlePicOne;   //圆形头像1号
    private ImageView circlePicTwo;
    private ImageView circlePicThree;
    private TextView ownerApplyNumView;      //业主量
    private TextView inspectionItemView;
    private TextView standedInspectionView;

    //1.2 轮播视图及其适配器
    private ViewPager bannerPager;
    private LoopBannerAdapter bannerAdapter;
    private ArrayList<String> bannerUrls = new ArrayList<>();
    private LinearLayout dotLayout;
    /**
     * This is the dotLayout child that is currently white, kept at 0 or 1 by onPageSelected.
     */
    private int bannerDotIndex; //轮播图点所在索引

    //1.3 列表和适配器视图
    private MyListView problemListView;
    private InspectionProblemAdapter problemAdapter;
    private ArrayList<TextBundle> problemItems = new ArrayList<>();

    //1.4 格子布局
    private MyGridView gridView;
    private InspectionGridAdapter gridAdapter;
    private ArrayList<PairBean> gridItems; //还没有决定

    //1.5 按钮
    private DrawableCenterTextView telCounselingButton;
    private DrawableCenterTextView extraButton;
    private DrawableCenterTextView signUpButton;

    /**
     * Used as a scratch slot while initData builds the eight problem bundles, so afterwards it
     * points at the eighth one.
     */
    private TextBundle pageInfo; //内容组
    private String imageUrlFormat = null; //图片地址格式

    /**
     * Read once in onCreate and sent as a string in every real sign-up request.
     */
    private int cityId;
    /**
     * userName, userMobile and community are filled only by a successful parseUserInfo; the
     * request-code-2 branch of onActivityResult uses userName from that earlier parse.
     */
    private String userName;
    private String userMobile;
    private String community;
    /**
     * The 207 reply handler shows this builder only when it is non-null, and only
     * checkLoginAndApply assigns it.
     */
    private AlertDialog.Builder dialog;

    //文字高亮处理后的文本
    private SpannableString ownerApplyText;
    private SpannableString inspectionItemText;
    private SpannableString standedInspectionText;
    /**
     * Written by onPageScrollStateChanged and read by the auto-scroll runnable; both run on the
     * main thread.
     */
    private Boolean autoScrollPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_inspection);
        //注册和绑定服务
        handler = new ActivityHandler(this);
        // Wrapping the handler means any reply sent to this Messenger runs
        // ActivityHandler.handleMessage on the main thread.
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        //获取当前城市，默认为2
        cityId = PreferenceHelper.getInstance().getInt("key_city_local_id",2);

        // The density picks the 1.5x, 2x or 3x image set; for example, 2.0 falls between 1.8 and
        // 2.4 and selects the _2x.png format. This must run before initData and initViews, which
        // pass imageUrlFormat to String.format.
        float desityDpi = GalaxyAppliaction.getInstance().getDensity();

        //取得需要跟随dpi设置的图片后缀。
        if (desityDpi < 1.8) {
            imageUrlFormat = urlFormat15x;
        }
        if (desityDpi > 1.8 && desityDpi < 2.4){
            imageUrlFormat = urlFormat2x;
        }
        if (desityDpi > 2.4) {
            imageUrlFormat = urlFormat3x;
        }

        // The order matters: initData builds the span texts, URLs and problem adapter, initViews
        // attaches them, and startAutoScroll needs the bannerPager that initViews finds.
        initData();
        initViews();
        startAutoScroll();
    }

    @Override
    public void onResume() {
        // onPageStart here and onPageEnd in onPause use the same page name, so each visible period
        // is timed as one page view.
        MobclickAgent.onPageStart("MianFeiYanFang_LieBiaoYe"); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MianFeiYanFang_LieBiaoYe");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds with the same connection, key and codes that were used to register in onCreate.
        doUnbindService(serviceConnection,className,messageWhats);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 with result 18 comes back from SetPhoneActivity, opened by parseUserInfo,
        // carrying the phone to sign up with. Request code 3 with result 19 comes back from the
        // login screen opened by checkLoginAndApply and restarts the user-info fetch.
        if (requestCode == setPhoneRequestCode
                && resultCode == 18) {
            String weixinPhone = data.getStringExtra("key_weixin_phoneNum");
            Bundle param = new Bundle();
            // The extra's phone replaces the account mobile, while the name and city come from the
            // earlier parseUserInfo and onCreate.
            param.putString("key_params",ApiParams.toQueryString(ApiParams.buildRealSignup(userName,weixinPhone,String.valueOf(cityId))));
            sendMessage(207,param);
        } else if (requestCode == 3 && resultCode == 19) {
            requestUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The sign-up button always goes through submitApply, which needs no user-info fetch.
            case R.id.tv_act_inspection_baoming:
                //报名
                    submitApply();
                break;
            case R.id.tv_act_inspection_tel_counseing:
                //拨打电话
                String hotTel = PreferenceHelper.getInstance().getString("key_hot_line", "4000000000");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotTel));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is reduced mod 2 to one of the two dots, matching the two banner
        // URLs; for example, position 5 lights dot 1. The previously lit dot is then dimmed and
        // the new index saved.
        dotLayout.getChildAt(position%2).setBackgroundResource(R.drawable.circle_dot_white);
        dotLayout.getChildAt(bannerDotIndex).setBackgroundResource(R.drawable.circle_dot_half_white);
        bannerDotIndex = position%2;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Pausing lasts only while a finger drags the pager; both idle and settling clear it,
            // so the next 4-second tick can advance again.
            case ViewPager.SCROLL_STATE_DRAGGING:
                //拖动时暂停自动滚动
                autoScrollPaused = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                autoScrollPaused = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                autoScrollPaused = false;
                break;
        }

    }

    private void initData(){

        ownerApplyText = new SpannableString(getString(R.string.yf_sp_01));
        inspectionItemText = new SpannableString(getString(R.string.yf_sp_02));
        standedInspectionText = new SpannableString(getString(R.string.yf_sp_03));

        // The spans cover characters 2–3 of the first string and 1–2 of the other two, at 1.2×
        // size in the accent colour. The string resources must be at least 4 and 3 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        ownerApplyText.setSpan(new RelativeSizeSpan(1.2f),2,4,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ownerApplyText.setSpan(new ForegroundColorSpan(Color.parseColor("#febd58")), 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        inspectionItemText.setSpan(new RelativeSizeSpan(1.2f),1,3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        inspectionItemText.setSpan(new ForegroundColorSpan(Color.parseColor("#febd58")), 1, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        standedInspectionText.setSpan(new RelativeSizeSpan(1.2f),1,3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        standedInspectionText.setSpan(new ForegroundColorSpan(Color.parseColor("#febd58")),1,3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Exactly two banner images are loaded, which is what the mod-2 dot logic in
        // onPageSelected relies on.
        bannerUrls.add(String.format(imageUrlFormat,"01"));
        bannerUrls.add(String.format(imageUrlFormat,"02"));

        // Each of the eight bundles holds a string-array of items, a title and an image URL
        // numbered 06 to 13. The add order is the order the rows appear in the list.
        pageInfo = new TextBundle();
        String[] pbOneItems = getResources().getStringArray(R.array.yf_pb_one);
        pageInfo.items = pbOneItems;
        pageInfo.first = getString(R.string.yf_pb_one);
        pageInfo.second = String.format(imageUrlFormat,"06");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbTwoItems = getResources().getStringArray(R.array.yf_pb_two);
        pageInfo.items = pbTwoItems;
        pageInfo.first = getString(R.string.yf_pb_two);
        pageInfo.second = String.format(imageUrlFormat,"07");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbThreeItems = getResources().getStringArray(R.array.yf_pb_three);
        pageInfo.items = pbThreeItems;
        pageInfo.first = getString(R.string.yf_pb_three);
        pageInfo.second = String.format(imageUrlFormat,"08");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbFourItems = getResources().getStringArray(R.array.yf_pb_four);
        pageInfo.items = pbFourItems;
        pageInfo.first = getString(R.string.yf_pb_four);
        pageInfo.second = String.format(imageUrlFormat,"09");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbFiveItems = getResources().getStringArray(R.array.yf_pb_five);
        pageInfo.items = pbFiveItems;
        pageInfo.first = getString(R.string.yf_pb_five);
        pageInfo.second = String.format(imageUrlFormat,"10");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbSixItems = getResources().getStringArray(R.array.yf_pb_six);
        pageInfo.items = pbSixItems;
        pageInfo.first = getString(R.string.yf_pb_six);
        pageInfo.second = String.format(imageUrlFormat,"11");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbSevenItems = getResources().getStringArray(R.array.yf_pb_seven);
        pageInfo.items = pbSevenItems;
        pageInfo.first = getString(R.string.yf_pb_seven);
        pageInfo.second = String.format(imageUrlFormat,"12");
        problemItems.add(pageInfo);

        pageInfo = new TextBundle();
        String[] pbEightItems = getResources().getStringArray(R.array.yf_pb_eight);
        pageInfo.items = pbEightItems;
        pageInfo.first = getString(R.string.yf_pb_eight);
        pageInfo.second = String.format(imageUrlFormat,"13");
        problemItems.add(pageInfo);

        // The adapter is built here over the filled list, before initViews attaches it to
        // problemListView.
        problemAdapter = new InspectionProblemAdapter(problemItems,this);
    }

    /**初始化所有的控件 */
    private void initViews() {
        String s = "";
        initHeaderLayout(s,getString(R.string.inspection),s);

        loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);

        //设置圆形头像
        circlePicOne = (SimpleDraweeView)findViewById(R.id.iv_act_inspection_circle_pic01);
        circlePicTwo = (SimpleDraweeView)findViewById(R.id.iv_act_inspection_circle_pic02);
        circlePicThree = (SimpleDraweeView)findViewById(R.id.iv_act_inspection_circle_pic03);
        // The casts require these layout views to be SimpleDraweeView. Images 03–05 use the same
        // density-selected format as the banner.
        circlePicOne.setImageURI(Uri.parse(String.format(imageUrlFormat, "03")));
        circlePicTwo.setImageURI(Uri.parse(String.format(imageUrlFormat,"04")));
        circlePicThree.setImageURI(Uri.parse(String.format(imageUrlFormat,"05")));

        //设置业主人数
        ownerApplyNumView = (TextView)findViewById(R.id.tv_act_inspection_owner_apply_num);
        inspectionItemView = (TextView)findViewById(R.id.tv_act_inspection_inspection_item);
        standedInspectionView = (TextView)findViewById(R.id.tv_act_inspection_standed_inspection);
        ownerApplyNumView.setText(ownerApplyText);
        inspectionItemView.setText(inspectionItemText);
        standedInspectionView.setText(standedInspectionText);

        //设置按钮事件
        signUpButton = (DrawableCenterTextView)findViewById(R.id.tv_act_inspection_baoming);
        telCounselingButton = (DrawableCenterTextView)findViewById(R.id.tv_act_inspection_tel_counseing);
        signUpButton.setOnClickListener(this);
        telCounselingButton.setOnClickListener(this);

        //设置轮播图事件
        bannerPager = (ViewPager)findViewById(R.id.vp_act_inspection_banner);
        // The application context is passed so the adapter does not hold this activity.
        bannerAdapter = new LoopBannerAdapter(bannerUrls,getApplicationContext());
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.addOnPageChangeListener(this);
        dotLayout = (LinearLayout)findViewById(R.id.ll_act_instraction_dot);
        // Dot 0 is lit to match the pager's initial page 0, before any onPageSelected call.
        dotLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_dot_white);
        bannerDotIndex = 0;

        //设置listview
        problemListView = (MyListView)findViewById(R.id.lv_act_inspection_eight_problem);
        problemListView.setAdapter(problemAdapter);
        problemListView.setOnItemClickListener(this);
    }

    /** 显示loading视图 */
    private void showLoading() {
        if (loadingView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and later calls
            // just make it visible again.
            loadingView = loadingViewStub.inflate();
        }
        if (loadingProgressBar == null) {
            loadingProgressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /** 加载中...隐藏 */
    private void hideLoading() {
        // Before the first showLoading the progress bar is null, so this does nothing; that makes
        // it safe to call on reply paths that never showed loading.
        if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    //每隔4秒scroll一下
    private void startAutoScroll() {
        // The runnable reposts itself every 4000 ms whether or not the banner is paused; pausing
        // only skips the one-page advance on that tick.
        bannerPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!autoScrollPaused) {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                }
                bannerPager.postDelayed(this,4000);
            }
        },4000);
    }

    /** 申请免费验房 */
    private void checkLoginAndApply() {

        // The non-cancelable dialog's only button closes it, since AlertDialog buttons dismiss the
        // dialog by default. Its message is filled in later by the 207 reply handler.
        dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.yf_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create();
        //判断是否已经登录
        if (GalaxyAppliaction.getInstance().isLogin()) {
            requestUserInfo();  //登录的话就请求个人信息
        } else {
            // Request code 3 matches the onActivityResult branch, which calls requestUserInfo when
            // login returns result 19.
            Intent intent = new Intent(this,LoginActivity.class); //未登录就登录。
            startActivityForResult(intent,3);
        }
    }

    private void submitApply() {
        // When logged in, the 429 request posts the session data. Otherwise login opens without a
        // result callback, so the user must tap sign-up again after logging in.
        if (GalaxyAppliaction.getInstance().isLogin()) {
            Bundle bundle = new Bundle();
            Params params = new Params();
            String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
            params.map.putAll(ApiParams.buildTypeSession(677,sessionCode));
            bundle.putString("key_params",ApiParams.toQueryString(ApiParams.buildSignupAuth()));
            bundle.putParcelable("key_post_data",params);
            sendMessage(429,bundle);
        } else {
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
        }
    }
    /** 请求个人信息 */
    public void requestUserInfo() {

        // The loading view stays up through the chained 207 request and is hidden by whichever
        // reply or parse branch finishes the flow.
        showLoading();  //显示加载视图
        Bundle bundle = new Bundle();
        Params params = new Params();
        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        params.map.putAll(ApiParams.buildSessionOnly(sessionCode));
        bundle.putString("key_params",ApiParams.toQueryString(ApiParams.buildUserInfo()));
        bundle.putParcelable("key_post_data",params);
        sendMessage(250,bundle);
    }

    /** 处理请求到的个人信息 */
    public void parseUserInfo(String content) {
        // parsed stays false only when a JSONException is thrown, including from the data fields.
        // The finally block then adds the service-failure toast on top of hiding the loading view.
        boolean parsed = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            final int error = jsonObject.getInt("error");
            final String message = jsonObject.getString("message");

            if (error == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                userName = data.getString("userName");
                userMobile = data.getString("mobile");
                community = data.getString("community");

                // The "error" fallback marks that no phone is stored. A WeChat login without a
                // stored phone detours to SetPhoneActivity; otherwise sign-up uses the stored
                // phone. Account logins use the profile's mobile.
                String weixinPhone = PreferenceHelper.getInstance().getString("key_weixin_phoneNum", "error");
                Boolean flag = weixinPhone.equals("error");
                //判断是否通过微信登录
                if (GalaxyAppliaction.getInstance().isWechatLogin()) {
                    if (flag) {  //需要绑定手机号码
                        //设置手机号码
                        hideLoading();
                        Intent intent = new Intent(this, SetPhoneActivity.class);
                        // The result returns through onActivityResult with request code 2, which
                        // sends the 207 sign-up itself.
                        startActivityForResult(intent, setPhoneRequestCode);
                    } else {  //直接申请免费验房
                        Bundle bundle = new Bundle();
                        bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildRealSignup(userName, weixinPhone, String.valueOf(cityId))));
                        sendMessage(207, bundle);
                    }
                } else { //账号
                    Bundle bundle = new Bundle();
                    bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildRealSignup(userName, userMobile, String.valueOf(cityId))));
                    sendMessage(207, bundle);
                }
            } else if (error == 402) {
                sendMessage(183, null);
                hideLoading();
                ToastUtil.show(this.getApplicationContext(), getString(R.string.fail_shenqing));
            } else {
                hideLoading();
                //出现文字不宜显示的就用本地
                ToastUtil.show(this.getApplicationContext(), getString(R.string.fail_shenqing));
            }
            // This is reached after every error-code branch, so only a parse failure produces the
            // second, service-failure toast.
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
        }finally{
            //解析失败时提示
            if (!parsed) {
                ToastUtil.show(this.getApplicationContext(),getString(R.string.fail_shenqing_due_to_svc));
            }
        }
    }

    //绑定手机
    public void openBindMobile() {
        // The stored open id, or "0" if none is stored, is passed to BindMobileActivity under
        // "key_id".
        String wechatOpenId = PreferenceHelper.getInstance().getString("key_weixin_openid", "0");
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setClass(this, BindMobileActivity.class);
        it.putExtra("key_id", wechatOpenId);
        startActivity(it);
    }

    //处理服务返回的消息
    private static final class ActivityHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while replies are still queued;
         * messages that arrive after that are ignored.
         */
        private final WeakReference<HomeInspectionActivity> activityRef;

        public ActivityHandler(HomeInspectionActivity activity) {
            this.activityRef = new WeakReference<HomeInspectionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HomeInspectionActivity activity = activityRef.get();
            if (activity != null) {
                // Every reply bundle carries a "key_status" boolean for transport success and the
                // raw JSON text under "key_data".
                final Bundle data = msg.getData();
                switch (msg.what) {
                    case 207:
                        // A 207 success hides the loading view and shows the dialog with "data"
                        // when error is 0, or with the server's "message" otherwise.
                        final boolean status_order = data.getBoolean("key_status");
                        final String content_order = data.getString("key_data");

                        if (status_order) {
                            activity.hideLoading();

                            boolean parsed = false;
                            try {
                                JSONObject jsonObject = new JSONObject(content_order);
                                final int error = jsonObject.getInt("error");
                                final String message = jsonObject.getString("message");
                                // getString throws when "message" is absent, or "data" on success.
                                // That skips the dialog and shows the service-failure toast instead.
                                final String msgData = error == 0 ? jsonObject.getString("data") : null;

                                if (error == 0) {
                                    // If dialog was never built, the parse still counts as
                                    // successful, so nothing at all is shown.
                                    if (activity.dialog != null) {
                                        activity.dialog.setMessage(msgData);
                                        activity.dialog.show();
                                    }
                                } else {
                                    if (activity.dialog != null) {
                                        activity.dialog.setMessage(message);
                                        activity.dialog.show();
                                    }
                                }
                                parsed = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally{
                                //解析失败时提示
                                if (!parsed) {
                                    ToastUtil.show(activity.getApplicationContext(),activity.getString(R.string.fail_shenqing_due_to_svc));
                                }
                            }

                            LogUtil.error("yi", "content for [" + msg.what + "] " + content_order);

                        }else{
                            activity.hideLoading();
                            ToastUtil.show(activity.getApplicationContext(),activity.getString(R.string.fail_shenqing));
                        }
                        break;
                    case 250:
                        // parseUserInfo hides the loading view itself on each branch except the
                        // one that chains the 207 request.
                        final boolean status = data.getBoolean("key_status");
                        final String content = data.getString("key_data");
                        if (status) {
                            activity.parseUserInfo(content);
                            LogUtil.error("yi", "content for [" + msg.what + "] " + content);
                        } else {
                            activity.hideLoading();
                            ToastUtil.show(activity.getApplicationContext(),activity.getString(R.string.fail_shenqing));
                        }
                        break;
                    case 429:
                        // optString is used here so a missing "message" does not throw. A null
                        // content only hides the loading view and shows nothing.
                        final boolean status_xf = data.getBoolean("key_status");
                        final String content_xf = data.getString("key_data");
                        if (status_xf) {
                            activity.hideLoading();
                            LogUtil.error("yi", "content for [" + msg.what + "] " + content_xf);
                            if (content_xf != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content_xf);
                                    final int error = jsonObject.getInt("error");
                                    final String message = jsonObject.optString("message");
                                    if (error == 0) {
                                        ToastUtil.show(activity, activity.getString(R.string.sqsji_success));
                                    } else if (error == 402) {
                                        activity.sendMessage(183, null);
                                        activity.hideLoading();
                                        ToastUtil.show(activity, activity.getString(R.string.fail_shenqing));
                                    } else {
                                        ToastUtil.show(activity, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.show(activity, activity.getString(R.string.fail_shenqing_due_to_svc));
                                }
                            }
                        } else {
                            // The loading view is not hidden here, since submitApply never shows
                            // it.
                            ToastUtil.show(activity, activity.getString(R.string.fail_shenqing));
                        }
                        break;
                }
            }
        }
    }
}
