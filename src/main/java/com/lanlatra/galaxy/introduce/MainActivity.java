/*
 * Builds the app's main screen: four tab fragments in a FragmentTabHost, a floating post menu
 * shown only while tab index 1 is selected, and the services, receivers and listeners started in
 * onCreate. It talks to a bound message service through Messengers: sendMessage sends numbered
 * requests, and WeakMainHandler handles the replies, writing user profile fields to
 * PreferenceHelper or clearing the login session. Requests for unread counts, an OSS token and
 * device info are posted as ParamsResult events on EventBus, and Response2 events with the same
 * codes are handled in onEvent. A single AMap location fix picks the current city and stores it,
 * with the coordinates, in preferences and in the application object. Each registration made in
 * onCreate (service binding, broadcast receiver, EventBus, location client) is released in
 * onDestroy, so the two methods must be changed together.
 */
package com.lanlatra.galaxy.introduce;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.common.view.CustomFloatLayerView;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.discuz.block.DiscuzTabFragment;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.galaxy.home.budget.HomeFragment;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.message.fragment.MsgCenterFragment;
import com.lanlatra.galaxy.my.fragment.MyFragment;
import com.lanlatra.galaxy.service.OssUploadManager;
import com.lanlatra.lib.api.bean.message.UnreadCounts;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.OssToken;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PermissionUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements AMapLocationListener ,UmengDownloadListener, UmengUpdateListener {

    public static final String CLASS_NAME = MainActivity.class.getCanonicalName();
    /**
     * Message codes given to the service connection; the same array is passed to doBindService's
     * connection and to doUnbindService, so both must keep using this one array.
     */
    private static final int REQUEST_CODES[] = {
            105, 126, 245, 183, 202, 181, 250, 427, 220, 436
    };
    /**
     * Created with the class name and the code array, bound in onCreate and unbound in onDestroy
     * with the same arguments.
     */
    @SuppressWarnings(value = "all")
    private ServiceConnection serviceConnection = new MessengerServiceConnection(
            CLASS_NAME, REQUEST_CODES);
    /**
     * Time of the last back release that showed the exit toast; it starts at zero and is compared
     * against IdGenerator.now() in dispatchKeyEvent.
     */
    private long lastBackPressTime;
    private FragmentTabHost tabHost;
    /**
     * Badge view inside the message tab indicator; onEvent shows it when the unread total is above
     * zero and hides it otherwise.
     */
    private View msgPromptView;
    private LayoutInflater inflater;
    /**
     * Kept as a field because replyMessenger wraps it, so replies sent to that messenger are
     * handled by this handler.
     */
    private WeakMainHandler messageHandler;
    private String homeTabName;
    private String communityTabName;
    private String discoverTabName;
    private String myTabName;
    private String messageTabName;
    private String reservedText;
    private String placeholderText;

    /**
     * Floating menu that onTabChanged shows on tab index 1 and hides on every other tab; its four
     * buttons are wired in setupFloatLayerListeners.
     */
    private CustomFloatLayerView floatLayer;
    private AMapLocationClient   locationClient = null;
    private UserStateReceiver userStateReceiver;
    private IWXAPI wxApi;
    private DiscountCore discountManager;

    /**
     * Setup order matters here: EventBus is registered before any event is posted, the reply
     * handler exists before the service is bound, and tabHost.setup runs before any tab is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Needed so onEvent receives Response2 events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        UpdateConfig.setDebug(true);
        // Written as false on every creation of this screen.
        PreferenceHelper.getInstance().putValue("fiser_enter", false);
        // 注册推送
        // "通知栏消息提醒"的开关状态(默认打开)
        boolean isEnableNotification = PreferenceHelper.getInstance().getBoolean2(
                        "key_accept_push", true);
        // key_accept_push defaults to true, so push registration happens unless that preference
        // was turned off; both callbacks only log the result.
        if (isEnableNotification) {
            XGPushConfig.enableDebug(this, true);
            XGPushManager.registerPush(getApplicationContext(),
                    new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object o, int i) {
                            LogUtil.error("yi", "XGPushManager.registerPush >> onSuccess >> "
                                    + " o : " + o + " ; i :" + i);
                        }

                        @Override
                        public void onFail(Object o, int i, String s) {
                            LogUtil.error("yi", "XGPushManager.registerPush >> onFail >> "
                                    + " o : " + o + " ; i :" + i + " ; s : " + s);
                        }
                    });
        }

        floatLayer = (CustomFloatLayerView) findViewById(R.id.float_layer);

        // Automatic popups are off, so the update dialog appears only when onUpdateReturned finds
        // a newer version.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(this);
        UmengUpdateAgent.silentUpdate(this);
        UmengUpdateAgent.setDownloadListener(this);

        wxApi = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");
        wxApi.registerApp("WEIXIN_APP_ID_PLACEHOLDER");

        // Starts MessageService with type 102 before binding, so the service keeps running beyond
        // the binding.
        Intent intentService = new Intent(this, MessageService.class);
        intentService.putExtra("key_message_type", 102);
        startService(intentService);

        // replyMessenger is set before doBindService is called; any reply delivered to it runs in
        // WeakMainHandler on this thread.
        messageHandler = new WeakMainHandler(this);
        replyMessenger = new Messenger(messageHandler);

        doBindService(serviceConnection);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Set to true on every creation of this screen.
        PreferenceHelper.getInstance().putValue("is_first_loading", true);

        StringUtils.setChannel(StringUtils.getChannel(this));

        homeTabName = getResources().getString(R.string.main_tab_home);
        communityTabName = getResources().getString(R.string.main_tab_community);
        discoverTabName = "发现";
        myTabName = getResources().getString(R.string.main_tab_my);
        messageTabName = getResources().getString(R.string.main_tab_message);

        // 请求地图定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // The location client uses the application context and this activity as listener; it is
        // stopped in onDestroy.
        locationClient.setLocationListener(this);

        // Asks for one high-accuracy fix with address data, which onLocationChanged needs for
        // getCity; mock locations are not allowed.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        locationClient.setLocationOption(mLocationOption);
        LogUtil.error("yi", "startLocation ");
        locationClient.startLocation();

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments are placed into R.id.tab_content; setup must come before addTab.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tab_content);

        // Tabs are added in the order home, community, messages, my, giving indexes 0 to 3;
        // onTabChanged relies on index 1 and the notify launch relies on index 2.
        View homeTab = inflater.inflate(R.layout.main_tab_home, null, false);
        tabHost.addTab(tabHost.newTabSpec(homeTabName).setIndicator(homeTab),HomeFragment.class, null);

        View discTab = inflater.inflate(R.layout.main_tab_community, null, false);
        tabHost.addTab(tabHost.newTabSpec(communityTabName).setIndicator(discTab),
                DiscuzTabFragment.class, null);

        View msgTab = inflater.inflate(R.layout.main_tab_msg, null, false);
        tabHost.addTab(tabHost.newTabSpec(myTabName).setIndicator(msgTab),
                MsgCenterFragment.class, null);
        // Taken from the message tab's indicator so onEvent can toggle the unread badge.
        msgPromptView = msgTab.findViewById(R.id.msg_prompt);

        View myTab = inflater.inflate(R.layout.main_tab_my, null, false);
        tabHost.addTab(tabHost.newTabSpec(messageTabName).setIndicator(myTab), MyFragment.class, null);

        // Every tab switch re-runs the phone permission check, which does nothing unless the user
        // is logged in.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // tab被切换 ， 检查是否有电话权限
                requestPhonePermission();
                if(tabHost.getCurrentTab() == 1){
                    floatLayer.show();
                }else{
                    floatLayer.hideMenu();
                }
            }
        });

        setupFloatLayerListeners();

        // A launch with extra from=notify opens tab index 2, the message center; this is read only
        // here, not in onNewIntent.
        String action = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(action) && action.equals("notify")) {
            tabHost.setCurrentTab(2);
        }

        // setPackage limits the action to this app's own package, which Android 5.0 and later
        // require to start a service from an implicit intent.
        Intent intent = new Intent("com.iyiqi.galaxy.CoreService");
        intent.setPackage(getPackageName());
        startService(intent);

        // Listens for ACTION_USER_STATE, the same action registerDiscountCallback broadcasts on
        // status 3; unregistered in onDestroy.
        userStateReceiver = new UserStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExtraKeys.Actions.ACTION_USER_STATE);
        registerReceiver(userStateReceiver, filter);

        // A session already present at launch gets the discount callback and a permission check at
        // once; otherwise the check waits for a tab switch.
        if (GalaxyAppliaction.getInstance().isLogin()) {
            registerDiscountCallback();
            requestPhonePermission();
        }

        // Both requests go out as EventBus posts; their replies arrive in onEvent under codes 2041
        // and 2072.
        requestOssToken();

        // 发送设备的参数信息
        postDeviceInfo();

    }

    /**
     * 接收用户状态广播
     */
    private class UserStateReceiver extends BroadcastReceiver {

        /**
         * Any broadcast whose action matches ACTION_USER_STATE triggers requestUserData, which
         * re-checks the session against the server through message 220.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) &&
                        TextUtils.equals(action, ExtraKeys.Actions.ACTION_USER_STATE)) {
                    requestUserData();
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one; the notify tab
        // choice in onCreate is not run again.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        // The page name must match the one passed to onPageEnd in onPause so Umeng can pair the
        // start and end of the page view.
        MobclickAgent.onPageStart("HomePage ");
        //友盟统计
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("HomePage ");
        //友盟统计
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.error("yi", "MainActivity >>.    ..................onDestroy.....");
        super.onDestroy();
        // Releases, in turn, the service binding, the location client, the receiver and the
        // EventBus registration made in onCreate, then clears the denied-permission record.
        doUnbindService(serviceConnection, CLASS_NAME, REQUEST_CODES);
        locationClient.stopLocation();
        unregisterReceiver(userStateReceiver);
        EventBus.getDefault().unregister(this);
        PermissionUtil.clearDenied();
    }

    /**
     * Back exits only on a second release within 2000 ms: a release at 10000 shows the toast and
     * stores 10000, a release at 11500 finishes, while one at 13000 would toast again. The back
     * release is consumed and returns true; all other events, including back key down, go to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            long time = IdGenerator.now();
            if (time - lastBackPressTime > 2000) {
                StringUtils.toast(this, R.string.back_exit);
                lastBackPressTime = time;
            } else {
                finish();
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding only a weak reference, so queued replies do not keep a destroyed activity
     * alive; a message arriving after the activity is collected is logged and then dropped.
     */
    private static final class WeakMainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public WeakMainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            LogUtil.error("yi", "MainActivity >> handleMessage >> msg.what : " + msg.what);
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Answers code 105 by sending 202 with an empty bundle.
                    case 105: {
                        activity.sendMessage(202, new Bundle());
                        break;
                    }
                    // Builds a user info request from the current session code and sends it as
                    // 250; the reply comes back to case 250 below.
                    case 181: {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_class_name", CLASS_NAME);
                        Params params = new Params();
                        params.values.putAll(ApiParams.userInfoParams(GalaxyAppliaction.getInstance().getSessionCode()));
                        bundle.putString("key_params", ApiParams.encode(ApiParams.userInfoQuery()));
                        bundle.putParcelable("key_post_data", params);
                        activity.sendMessage(250, bundle);
                        break;
                    }
                    // Both codes clear the local login session without any server call.
                    case 182:
                    case 183:
                        activity.clearUserSession();
                        break;
                    // Reply to the 220 request from requestUserData. The session is cleared when
                    // error is 0 or 402: {"error":402,...} clears it, error 1 keeps it. getString
                    // throws when "message" is missing, so such a reply is logged and the session
                    // is kept.
                    case 220:
                        if (data != null) {
                            boolean success = data.getBoolean("key_status");
                            String content = data.getString("key_data");
                            if (success) {
                                LogUtil.info("yi", "content for [" + msg.what + "] " + content);
                                if (StringUtils.isNotEmpty(content)) {
                                    try {
                                        JSONObject root = new JSONObject(content);
                                        int error = root.getInt("error");
                                        String message = root.getString("message");
                                        if (error == 0 || error == 402) {
                                            activity.clearUserSession();
                                        }
                                    } catch (Exception e) {
                                        LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                    }
                                }
                            }
                        }
                        break;
                    // Reply to the 250 user info request. Every getString and getInt runs before
                    // the first preference write, so a missing required field throws, is logged,
                    // and nothing is stored. Of all the fields parsed, only name, avatar, mobile,
                    // community and digest count are written.
                    case 250: {
                        boolean success = data.getBoolean("key_status");
                        String content = data.getString("key_data");

                        if (success && StringUtils.isNotEmpty(content)) {
                            try {
                                JSONObject root = new JSONObject(content);
                                int code = root.getInt("error");
                                String message = root.getString("message");

                                if (code == 0) {
                                    JSONObject jData = root.getJSONObject("data");
                                    String userName = jData.optString("userName");
                                    String avatar = jData.optString("avatar");
                                    String mobile = jData.optString("mobile");
                                    String stageS = jData.getString("stage");
                                    int stage = 0;
                                    // An empty stage string stays 0; Integer.decode also reads
                                    // prefixes, so "12" gives 12 and "0x10" gives 16.
                                    if (!TextUtils.isEmpty(stageS)) {
                                        stage = Integer.decode(stageS);
                                    }
                                    String communityName = jData.optString("community");
                                    int layout = jData.getInt("layout");
                                    float area = (float) jData.getDouble("area");
                                    float budget = (float) jData.getDouble("budget");
                                    int styleId = jData.getInt("style");
                                    String forumCount = jData.getString("forumCount");
                                    int forumCountI = 0;
                                    if (!TextUtils.isEmpty(forumCount)) {
                                        forumCountI = Integer.decode(forumCount);
                                    }
                                    int digestCount = jData.getInt("digestCount");
                                    int postCount = jData.getInt("postCount");

                                    LogUtil.error("yi", "MainActivity >> Constants.Key.KEY_USER_MOBILE : " + mobile);
                                    PreferenceHelper.getInstance().putValue("key_user_name", userName);
                                    PreferenceHelper.getInstance().putValue("key_user_avatar", avatar);
                                    // A value that fails isMobileNumber is stored as an empty
                                    // string, so readers of key_user_mobile get either a valid
                                    // number or "".
                                    PreferenceHelper.getInstance().putValue("key_user_mobile",
                                            !StringUtils.isMobileNumber(mobile) ? "" : mobile);
                                    PreferenceHelper.getInstance().putValue("key_user_community", communityName);
                                    PreferenceHelper.getInstance().putValue("key_digest_count", digestCount);
                                    // Sent after the profile fields are written, so the message
                                    // goes out only when the reply was parsed without error.
                                    activity.sendMessage(404, null);
                                    LogUtil.error("TAGH", "tou" + avatar);
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                            }
                        }
                    }
                    break;
                    // push_agent true registers this device for push and false unregisters it.
                    case 436: {
                        if (data.getBoolean("push_agent")) {
                            XGPushManager.registerPush(activity.getApplicationContext());
                        } else {
                            XGPushManager.unregisterPush(activity.getApplicationContext());// 账号解绑定
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtil.error("yi", "onLocationChanged >>>>.......");
        if (aMapLocation != null) {
            LogUtil.error("yi", "onLocationChanged " + aMapLocation);
            // Only a fix with error code 0 is used; others are logged and ignored, leaving earlier
            // stored values in place.
            if (aMapLocation.getErrorCode() == 0) {
                String cityName = aMapLocation.getCity();
                // Falls back to city id 2 when the city name has no row in the local city table; a
                // null name falls back to a fixed default name first.
                int cityId = 2;
                if (cityName == null) {
                    cityName = "北京";
                }
                // replace removes every "市" in the name, so "上海市" becomes "上海" before it is
                // matched against ct_city_name.
                cityName = cityName.replace("市", "");
                ArrayList<City> cities = City.queryCities(this,
                        "ct_city_name = ?", new String[]{cityName}, null);
                if (cities != null && cities.size() != 0) {
                    City city = cities.get(0);
                    cityId = city.cityId;
                }

                // Looks up the city by the resolved id, so its hotline matches the stored
                // key_city_local_id.
                CityBean fav =
                        CityBean.queryCity(this,
                                "ch_tab_city_id=?",
                                new String[]{String.valueOf(cityId)}, null);

                PreferenceHelper.getInstance().putValue("key_hot_line", fav.hotline);

                PreferenceHelper.getInstance().putValue("key_city_local_id", cityId);
                PreferenceHelper.getInstance().putValue("key_current_city_name", cityName);

                // Coordinates are narrowed from double to float before being stored in preferences
                // and the application object.
                float latitude = (float) aMapLocation.getLatitude();
                float longitude = (float) aMapLocation.getLongitude();

                PreferenceHelper.getInstance().putValue("key_current_latitude", latitude);
                PreferenceHelper.getInstance().putValue("key_current_longitude", longitude);

                GalaxyAppliaction.getInstance().setLatitude(latitude);
                GalaxyAppliaction.getInstance().setLongitude(longitude);
                GalaxyAppliaction.getInstance().setSelectedCityId(cityId);
                // Code 129 is sent after all city and coordinate values are stored.
                MainActivity.this.sendMessage(129, null);
            }
        }
    }

    // 处理接口返回事件
    @SuppressWarnings("unchecked")
    @Subscribe
    public void onEvent(Response2 result) {
        // Dispatches on result.code: 2036 carries unread counts, 2041 an OSS token, and 2072 the
        // reply to postDeviceInfo.
        if (result != null) {
            if (result.code == 2036) {
                if (result.status == 0) {
                    // 成功
                    UnreadCounts unReadMsgCounts = (UnreadCounts) result.data;
                    if (unReadMsgCounts != null) {
                        // Empty count strings become "0" before parsing: with total "3" and cm ""
                        // the badge shows and cm is stored as 0. The total drives only the badge
                        // and is not stored.
                        String total = TextUtils.isEmpty(unReadMsgCounts.total) ? "0" : unReadMsgCounts.total;
                        String ck = TextUtils.isEmpty(unReadMsgCounts.ck) ? "0" : unReadMsgCounts.ck;
                        String cs = TextUtils.isEmpty(unReadMsgCounts.cs) ? "0" : unReadMsgCounts.cs;
                        String cm = TextUtils.isEmpty(unReadMsgCounts.cm) ? "0" : unReadMsgCounts.cm;
                        String cl = TextUtils.isEmpty(unReadMsgCounts.cl) ? "0" : unReadMsgCounts.cl;
                        int totalM = Integer.valueOf(total);
                        int ckM = Integer.valueOf(ck);
                        int csM = Integer.valueOf(cs);
                        int cmM = Integer.valueOf(cm);
                        int clM = Integer.valueOf(cl);
                        PreferenceHelper.getInstance().putValue(ExtraKeys.Unread.cm, cmM);
                        PreferenceHelper.getInstance().putValue(ExtraKeys.Unread.cs, csM);
                        PreferenceHelper.getInstance().putValue(ExtraKeys.Unread.ck, ckM);
                        PreferenceHelper.getInstance().putValue(ExtraKeys.Unread.cl, clM);
                        if (totalM > 0) {
                            msgPromptView.setVisibility(View.VISIBLE);
                        } else {
                            msgPromptView.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (result.code == 2041) {
                // Copies the token into OssUploadManager's static fields whenever data is
                // non-null; status is not checked for this code.
                if (result.data != null) {
                    OssToken ossToken = (OssToken) result.data;
                    LogUtil.error("yi", "OssToken : " + ossToken);
                    OssUploadManager.accessKeyId = ossToken.accessKeyId;
                    OssUploadManager.accessKeySecret = ossToken.accessKeySecret;
                    OssUploadManager.expiration = ossToken.expiration;
                    OssUploadManager.securityToken = ossToken.securityToken;
                }
            } else if (result.code == 2072 && result.status == 0) {
                // 成功
                String avdImgUrl = PrefsHelper.get(this).getString("avdImgUrl", null);
                // The ad image is fetched only when a URL is stored and the avd_img_exists flag is
                // not yet set, so once a download succeeds later device info replies skip it.
                boolean avdImgExists = PrefsHelper.get(this).getBoolean("avd_img_exists", false);
                if (!avdImgExists && !TextUtils.isEmpty(avdImgUrl)) {
                    // The fetch runs on a one-thread background executor; onNewResultImpl sets the
                    // flag and onFailureImpl only logs.
                    Fresco.getImagePipeline().fetchEncodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avdImgUrl)).build(), null)
                            .subscribe((DataSubscriber<CloseableReference<PooledByteBuffer>>) (DataSubscriber) new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            LogUtil.error("yi", "onNewResultImpl >> save >> avd_img_exists >> true");
                            PrefsHelper.get(MainActivity.this)
                                    .putValue("avd_img_exists", true);
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            LogUtil.error("yi", "download avd img error ......");
                        }
                    }, new DefaultExecutorSupplier(1).forBackgroundTasks());
                }
            }
        }
    }

    /**
     * Does nothing for logged-out users. Either answer posts a 2036 request carrying haspermission
     * yes or no, so every check is followed by an unread count request.
     */
    private void requestPhonePermission() {
        if (GalaxyAppliaction.getInstance().isLogin()) {
            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
                    new PermissionResultCallback() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            ParamsResult result1 = new ParamsResult();
                            result1.code = 2036;
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("haspermission", isGranted ? "yes" : "no");
                            result1.params = params;
                            EventBus.getDefault().post(result1);
                        }
                    });
        }
    }

    /**
     * Only status 0 is handled. The version string loses its dots and is compared as an integer:
     * "1.2.3" gives 123, so with versionCode 122 the dialog shows. "1.2.a" fails to parse and no
     * dialog is shown.
     */
    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0: // has update
                int versionCode = StringUtils.getVersionCode(this);
                if (updateInfo != null) {
                    String version1 = updateInfo.version;
                    LogUtil.error("yi", "version : " + version1);
                    String newVersion = version1.replace(".", "");
                    int newVersionCode;
                    try {
                        newVersionCode = Integer.valueOf(newVersion);
                    } catch (NumberFormatException e) {
                        LogUtil.error("yi", "can not parse version : " + version1);
                        break;
                    }
                    LogUtil.error("yi", "newVersionCode : " + newVersionCode +
                            " ; versionCode : " + versionCode);
                    if (newVersionCode > versionCode) {
                        // The dialog is given the application context rather than this activity.
                        UmengUpdateAgent.showUpdateDialog(
                                GalaxyAppliaction.getInstance().getApplicationContext(),
                                updateInfo);
                    } else {
                        LogUtil.error("yi", "no has new version");
                    }
                }
                break;
        }
    }

    @Override
    public void OnDownloadStart() {

    }

    /**
     * Progress is only logged; the start and end callbacks do nothing.
     */
    @Override
    public void OnDownloadUpdate(int i) {
        LogUtil.error("yi", "OnDownloadUpdate  >> i " + i);
    }

    @Override
    public void OnDownloadEnd(int i, String s) {

    }

    /**
     * Stores the DiscountCore in a field and adds a point through it; success shows a toast.
     */
    private void registerDiscountCallback() {
        discountManager = PayServiceLocator.getService(this);
        discountManager.addPoint(new Callbacks.Callback<PayRepository.EmptyResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(PayRepository.EmptyResult res) {
                StringUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.add_point));
            }

            @Override
            public void onError(int status, String msg) {
                // Status 3 broadcasts ACTION_USER_STATE, which UserStateReceiver answers with
                // requestUserData, then opens LoginActivity.
                if (3 == status) {
                    Intent intent = new Intent();
                    intent.setAction(ExtraKeys.Actions.ACTION_USER_STATE);
                    sendBroadcast(intent);
                    Intent intent2 = new Intent();
                    intent2.setClass(MainActivity.this,
                            LoginActivity.class);
                    startActivity(intent2);
                }
            }
        });
    }

    /**
     * Clears the login state in two places, the application object's flags and the stored
     * preference keys, then the pay service state. The keys must match those written elsewhere,
     * such as the ones case 250 stores.
     */
    private void clearUserSession() {
        GalaxyAppliaction.getInstance().setLogin(false);
        GalaxyAppliaction.getInstance().setWeixinLogin(false);
        GalaxyAppliaction.getInstance().setSessionCode(null);
        GalaxyAppliaction.getInstance().setUmengLogin(false);

        PreferenceHelper.getInstance().removeValue("umeng_is_login");
        PreferenceHelper.getInstance().removeValue("umeng_uid");
        PreferenceHelper.getInstance().removeValue("key_is_login");
        PreferenceHelper.getInstance().removeValue("key_weixin_login");
        PreferenceHelper.getInstance().removeValue("key_session_code");

        PreferenceHelper.getInstance().removeValue("key_user_id");
        PreferenceHelper.getInstance().removeValue("key_user_name");
        PreferenceHelper.getInstance().removeValue("key_user_avatar");
        PreferenceHelper.getInstance().removeValue("key_user_mobile");
        PreferenceHelper.getInstance().removeValue("key_stage");
        PreferenceHelper.getInstance().removeValue("key_user_community");
        PreferenceHelper.getInstance().removeValue("key_house_type");
        PreferenceHelper.getInstance().removeValue("key_house_area");
        PreferenceHelper.getInstance().removeValue("key_house_style");
        PreferenceHelper.getInstance().removeValue("key_house_budget");
        PreferenceHelper.getInstance().removeValue("key_forum_count");
        PreferenceHelper.getInstance().removeValue("key_digest_count");
        PreferenceHelper.getInstance().removeValue("key_post_count");
        PreferenceHelper.getInstance().removeValue("Key_Point_Name");
        PreferenceHelper.getInstance().removeValue("pre_order_user_name");
        PreferenceHelper.getInstance().removeValue("pre_order_phone_num");
        PayServiceLocator.getService(MainActivity.this).clear();
    }

    /**
     * Sends a check-login request built from the current session code as message 220;
     * WeakMainHandler case 220 handles the reply.
     */
    private void requestUserData() {
        Bundle bundle = new Bundle();
        Params postData = new Params();
        postData.values.putAll(ApiParams.checkLoginParams(GalaxyAppliaction.getInstance().getSessionCode()));
        bundle.putString("key_params", ApiParams.encode(ApiParams.checkLoginQuery()));
        bundle.putParcelable("key_post_data", postData);
        sendMessage(220, bundle);
    }

    // 设置浮动面板监听器
    private void setupFloatLayerListeners(){
        // The four buttons differ only in the feed type. Each hides the layer and posts
        // MSG_TYPE_POST_FEED 500 ms later with the type's ordinal in arg1; the login check happens
        // when uiHandler receives the message.
        floatLayer.addClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayer.hide();
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_TYPE_POST_FEED;
                msg.arg1 = ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal();
                uiHandler.sendMessageDelayed(msg, 500);
            }
        });

        floatLayer.addClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayer.hide();
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_TYPE_POST_FEED;
                msg.arg1 = ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal();
                uiHandler.sendMessageDelayed(msg, 500);
            }
        });
        floatLayer.addClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayer.hide();
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_TYPE_POST_FEED;
                msg.arg1 = ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal();
                uiHandler.sendMessageDelayed(msg, 500);
            }
        });
        floatLayer.addClickListener(3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayer.hide();
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_TYPE_POST_FEED;
                msg.arg1 = ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal();
                uiHandler.sendMessageDelayed(msg, 500);
            }
        });
    }

    // 请求最新的OssToken
    private void requestOssToken() {
        // Posts code 2041 with empty params; the token arrives in onEvent and is copied into
        // OssUploadManager.
        ParamsResult result1 = new ParamsResult();
        result1.code = 2041;
        HashMap<String, String> params = new HashMap<String, String>();
        result1.params = params;
        EventBus.getDefault().post(result1);
    }

    // 发送设备的参数信息
    private void postDeviceInfo() {
        // Sends screen size, density and phone model as code 2072; for a 1080x1920 screen at
        // densityDpi 480, density is 3.0. A successful reply lets onEvent start the ad image
        // download.
        ParamsResult result1 = new ParamsResult();
        result1.code = 2072;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("h", String.valueOf(metrics.heightPixels));
        params.put("w", String.valueOf(metrics.widthPixels));
        params.put("densityDpi", String.valueOf(metrics.densityDpi));
        params.put("density", String.valueOf(metrics.density));
        params.put("phoneModel", Build.MODEL);
        params.put("model", "android");
        result1.params = params;
        EventBus.getDefault().post(result1);
    }

    /**
     * The one uiHandler message type; arg1 carries the FeedType ordinal.
     */
    private static final int MSG_TYPE_POST_FEED = 0;

    /**
     * Created as the activity is built, so it uses the looper of the thread that creates the
     * activity; login is checked at delivery time, so a session lost within the 500 ms delay sends
     * the user to LoginActivity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_POST_FEED:
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        // feed_type carries the ordinal from arg1, so the FeedType enum order must
                        // match what PrePostFeedActivity expects.
                        Intent intent2 = new Intent(MainActivity.this, PrePostFeedActivity.class);
                        intent2.putExtra("feed_type", msg.arg1);
                        startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent2);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
