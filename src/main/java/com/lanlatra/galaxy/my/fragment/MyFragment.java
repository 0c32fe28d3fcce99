/*
 * Shows the user's profile page (avatar, name, a house summary, points, and post, follow and fan
 * counts) and routes taps to the matching screens, sending logged-out users to login for most of
 * them. Data arrives by two paths: numbered messages from a bound message service reach MyHandler
 * through the replyTo messenger, and Response2 events arrive through EventBus into onEvent. When
 * no user id is cached, queryUserInfo sends message 181, the handler turns 181 into a 250 request,
 * and the 250 reply stores the id and profile fields in preferences before calling queryUserInfo
 * again. That second call posts a code 2024 event, and the Response2 with code 2024 is rendered by
 * onEvent. Preferences are the shared state that all of these paths read and write. The service
 * binding and the preference listener last from onCreate to onDestroy, while the EventBus
 * subscription lasts only while the view exists.
 */
package com.lanlatra.galaxy.my.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.TopCenterTextView;
import com.lanlatra.galaxy.decoration.DecorationSiteActivity;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.view.MyOrderListActivity;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.message.activity.MessageCenterActivity;
import com.lanlatra.galaxy.my.activity.MyCollectionActivity;
import com.lanlatra.galaxy.my.activity.MyDetailInforActivity;
import com.lanlatra.galaxy.my.activity.MyLikeAcitivity;
import com.lanlatra.galaxy.my.activity.MyPageActivity;
import com.lanlatra.galaxy.my.activity.PointRuleActivity;
import com.lanlatra.galaxy.my.activity.SettingsActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.forum.HouseDescriptor;
import com.lanlatra.lib.api.model.user.ApiModels.UserDetail;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.UserAvatarStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every tappable view, and its own preference listener,
 * so that house-related preference writes rebuild the summary line.
 */
public class MyFragment extends BaseMessageFragment implements View.OnClickListener,
        PreferenceHelper.PreferenceChangeListener {
    /**
     * Used as the connection tag when binding and unbinding, and as the "key_class_name" value in
     * the 181 request bundle, so it must stay the same for the fragment's whole life.
     */
    public final static String TAG = MyFragment.class
            .getCanonicalName();
    /**
     * Built in onCreate and wrapped by the replyTo messenger, so service replies are handled on
     * this handler's thread.
     */
    private MyHandler handler;
    private Button settingButton;
    private Button feedbackButton;
    private Button orderButton;
    private Button likeButton;

    private TextView pointRuleView;

    private TopCenterTextView postView;
    private TopCenterTextView focusView;
    private TopCenterTextView funView;
    private TopCenterTextView messageView;

    /**
     * Set to true only when message 105 is handled.
     */
    private boolean initialized = false;

    /**
     * 注册的消息
     */
    private static final int[] MESSAGE_CODES = new int[]{
            105,
            181, 250,
            182, 400, 183,
            268, 403, 256,};

    /**
     * Registers the MESSAGE_CODES list under TAG, so the message service routes those codes back
     * to this fragment. The same TAG and list are passed to unregisterAndUnbind in onDestroy.
     */
    private ServiceConnection serviceConnection = new FragmentMessengerConnection(
            TAG, MESSAGE_CODES);

    /**
     * Obtained in onCreate. refreshSiteMenu uses it to decide whether the site entry is shown.
     */
    private DiscountCore discountCore;
    private SimpleDraweeView avatarView;
    private ViewFlipper loginFlipper;
    private TextView loginButton;
    private TextView usernameView;
    private TextView houseInfoView;
    private TextView pointView;
    private Button collectButton;
    private RelativeLayout myInfoLayout;
    private ImageView messageCenterIcon;
    private ImageView messagePrompt;
    private ViewStub loadingStub;
    private View loadingView;
    private View siteLayout;
    /**
     * Loaded once in onCreate from string arrays. buildHouseInfo indexes both arrays 1-based with
     * the stored "key_house_type" and "key_house_style" values.
     */
    private String[] houseLayoutValues;
    private String[] houseStyles;
    /**
     * Filled by onEvent from the code 2024 response and passed as extras to MyPageActivity. They
     * stay 0 until a response arrives.
     */
    private int funCount, followCount, postCount;

    /**
     * The handler and replyTo messenger are created before bindMessageService, so replies have a
     * target as soon as the connection is up. The house arrays are read here, so they exist before
     * any view or preference callback calls buildHouseInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new MyHandler(this);
        replyTo = new Messenger(handler);
        bindMessageService(getActivity(), serviceConnection);
        discountCore = PayServiceLocator.getService(getActivity());
        PreferenceHelper.getInstance().registerListener(this);

        Resources resources = getResources();
        houseLayoutValues = resources.getStringArray(R.array.house_layout_value);
        houseStyles = resources.getStringArray(R.array.house_style);
    }

    /**
     * Registering here and unregistering in onDestroyView limits onEvent to the time when the
     * views it writes to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Inflates the layout and wires every clickable view to onClick. For a logged-in user it then
     * fills the header from cached preferences, so something shows before the network refresh in
     * onResume finishes.
     */
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_my_layout,
                container, false);

        loadingStub = fragment.findViewById(R.id.stub_loading);
        myInfoLayout = fragment
                .findViewById(R.id.ll_fgmy_my_infor);
        myInfoLayout.setOnClickListener(this);
        siteLayout = fragment.findViewById(R.id.btn_site_layout);
        siteLayout.setOnClickListener(this);
        fragment.findViewById(R.id.btn_help).setOnClickListener(this);
        likeButton = fragment
                .findViewById(R.id.btn_fgmy_mlike);
        likeButton.setOnClickListener(this);
        orderButton = fragment
                .findViewById(R.id.btn_fgmy_order);
        orderButton.setOnClickListener(this);
        collectButton = fragment
                .findViewById(R.id.btn_fgmy_collect);
        collectButton.setOnClickListener(this);
        settingButton = fragment
                .findViewById(R.id.btn_fgmy_setting);
        settingButton.setOnClickListener(this);
        feedbackButton = fragment
                .findViewById(R.id.btn_fgmy_feedback);
        feedbackButton.setOnClickListener(this);
        usernameView = fragment.findViewById(R.id.tv_fgmy_username);
        houseInfoView = fragment.findViewById(R.id.tv_fgmy_use_tab);
        messagePrompt = (ImageView) fragment.findViewById(R.id.msg_prompt);
        messageCenterIcon = (ImageView) fragment.findViewById(R.id.action_message_center);
        messageCenterIcon.setOnClickListener(this);
        avatarView = (SimpleDraweeView) fragment
                .findViewById(R.id.iv_fgmy_head_pic);

        // 积分显示
        pointView = fragment
                .findViewById(R.id.tv_fgmy_point);

        pointRuleView = fragment.findViewById(R.id.tv_fgmy_point_rule);
        pointRuleView.setOnClickListener(this);

        myInfoLayout = fragment
                .findViewById(R.id.ll_fgmy_my_infor);
        myInfoLayout.setOnClickListener(this);

        loginFlipper = (ViewFlipper) fragment
                .findViewById(R.id.view_flipper);
        loginButton = fragment.findViewById(R.id.action_login);
        loginButton.setOnClickListener(this);

        postView = (TopCenterTextView) fragment
                .findViewById(R.id.ll_fgmy_post);
        postView.setOnClickListener(this);
        focusView = (TopCenterTextView) fragment
                .findViewById(R.id.ll_fgmy_focus);
        focusView.setOnClickListener(this);
        funView = (TopCenterTextView) fragment
                .findViewById(R.id.ll_fgmy_fun);
        funView.setOnClickListener(this);

        LogUtil.error("yi", "initContentView >> GalaxyAppliaction.getApplication().isLogin() : " + GalaxyAppliaction.getInstance().isLogin());

        // Restores the cached session code into the application, so that later requests built from
        // getSessionCode, such as the 181 request, carry it.
        if (GalaxyAppliaction.getInstance().isLogin()) {
            String sessionCode = PreferenceHelper.getInstance().getString2("key_session_code", null);
            GalaxyAppliaction.getInstance().setSessionCode(sessionCode);
            String name = PreferenceHelper.getInstance().getString2("key_user_name", null);
            // A user name that is a mobile number is shown masked. The 250 and 400 handlers use
            // the same rule.
            if (StringUtils.isMobileNumber(name)) {
                name = StringUtils.maskMobile(name);
            }
            usernameView.setText(name);
            String avatar = PreferenceHelper.getInstance().getString2("key_user_avatar", null);
            LogUtil.error("yi", "initContentView >> ResponseEvent.TYPE_SERVER_GET_USER_INFO >> avatar: " + avatar);
            if (!TextUtils.isEmpty(avatar)) {
                LogUtil.error("yi", "homeFrament----> ava===before--->" + avatar);
                ImagePipeline imagePipeline;
                imagePipeline = Fresco.getImagePipeline();
                Uri load = Uri.parse(avatar);
                // The cached copy is removed from both the memory and disk caches before loading.
                // An avatar replaced on the server under the same URL is then fetched again
                // instead of served stale.
                imagePipeline.evictFromMemoryCache(load);
                imagePipeline.evictFromDiskCache(load);
                avatarView.setImageURI(load);
            }

            updateHouseInfo();
        }
        // Child 1 of the flipper is the logged-in header and child 0 holds the login button. The
        // same mapping is used in resetViews and in the 250 handler.
        loginFlipper.setDisplayedChild(GalaxyAppliaction
                .getInstance().isLogin() ? 1 : 0);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The analytics page start here pairs with the page end in onPause. Logged-in users get a
     * profile and site-menu refresh on every resume. Logged-out users keep whatever the views last
     * showed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.error("yi", "MyFragment >> onResume >> GalaxyAppliaction.getApplication().isLogin() : ." + GalaxyAppliaction.getInstance().isLogin());
        MobclickAgent.onPageStart("PersonalCenter"); // 统计页面
        if (GalaxyAppliaction.getInstance().isLogin()) {
            queryUserInfo();
            refreshSiteMenu();
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and later calls only
     * make it visible.
     */
    protected void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the stub was never inflated. The loading view is shown only on the no-uid
     * path of queryUserInfo and hidden in onEvent for code 2024.
     */
    protected void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the sum of the two point sources and caches it under "Key_Point_Name". When both
     * inputs are 0, the cached total is shown instead. For example, 30 and 120 display and store
     * 150, while 0 and 0 show whatever was last stored, or 0 if nothing was.
     */
    private void setPointText(int userPointFromMobile, int userPointFormDiscuze) {
        LogUtil.error("yi", "setPointText >> userPointFromMobile : " + userPointFromMobile + " ;  userPointFormDiscuze : " + userPointFormDiscuze);
        if (userPointFromMobile == 0 && userPointFormDiscuze == 0) {
            int pointer = PreferenceHelper.getInstance().getInt2("Key_Point_Name", 0);
            pointView.setText(getString(R.string.point, pointer));
        } else {
            int pointText = userPointFormDiscuze + userPointFromMobile;
            pointView.setText(getResources().getString(
                    R.string.point, pointText));
            PreferenceHelper.getInstance().putValue("Key_Point_Name", pointText);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, so every resume and pause forms one
        // matched pair.
        MobclickAgent.onPageEnd("PersonalCenter"); // 保证 onPageEnd 在onPause 事件中执行
    }


    /**
     * Undoes both registrations made in onCreate. This is the last point where the service can
     * deliver messages to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAndUnbind(getActivity(), serviceConnection, TAG, MESSAGE_CODES);
        PreferenceHelper.getInstance().unregisterListener(this);
    }

    /**
     * Most entries check isLogin and open LoginActivity when the user is logged out. Login,
     * settings, help and point rules open without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_login: {
                MobclickAgent.onEvent(getActivity(), "DianJiLogin");// 登录
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.action_message_center: {
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent msgIntent = new Intent(getActivity(), MessageCenterActivity.class);
                    startActivity(msgIntent);
                } else {
                    Intent loIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loIntent);
                }
            }
            break;
            case R.id.btn_fgmy_collect:
                // 我的收藏
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "MyCollection");// 我的收藏
                    Intent intentl = new Intent(getActivity(),
                            MyCollectionActivity.class);
                    startActivity(intentl);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.btn_fgmy_feedback:
                // 反馈意见
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intentl = new Intent();
                    intentl.setClass(getActivity(), PrePostFeedActivity.class);
                    // The feedback type is passed as the enum's ordinal, so the receiving screen
                    // must map the int back through the same enum order.
                    intentl.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal());//普通反馈
                    startActivity(intentl);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.btn_fgmy_mlike:
                // 我赞过的
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "MyCollection");// 我的收藏
                    Intent intentl = new Intent(getActivity(),
                            MyLikeAcitivity.class);
                    startActivity(intentl);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.btn_fgmy_order:
                // 我的订单
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intentol = new Intent();
                    intentol.setClass(getActivity(), MyOrderListActivity.class);
                    intentol.putExtra("back_title", "个人中心");
                    startActivity(intentol);

                } else {
                    Intent intentl = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intentl);
                }
                break;
            case R.id.btn_fgmy_setting: {
                // 设置
                Intent intent1 = new Intent(getActivity(),
                        SettingsActivity.class);
                startActivity(intent1);
            }
            break;
            // Opens the help page in WebActivity. The cached session code is appended as the
            // sessionToken query parameter only when it is non-empty, so a logged-out user gets
            // the bare URL.
            case R.id.btn_help: {
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                webIntent.putExtra(ExtraKeys.AppConfig.EXTRA_TITLE, "一起帮");
                StringBuilder sbHelp = new StringBuilder("https://help.example/client/index?source=app");
                String userToken = PreferenceHelper.getInstance()
                        .getString2("key_session_code", "");
                if (!TextUtils.isEmpty(userToken)) {
                    sbHelp.append("&sessionToken=").append(userToken);
                }

                webIntent.putExtra(ExtraKeys.AppConfig.EXTRA_WEB_TYPE, ExtraKeys.AppConfig.WEB_TYPE_HELP);
                webIntent.putExtra(ExtraKeys.AppConfig.EXTRA_WEB_FLAG, 100);
                webIntent.putExtra("key_web_url", sbHelp.toString());
                startActivity(webIntent);
            }
            break;
            // The user id for the site screen comes from PrefsHelper's "api_uid" key, not from
            // PreferenceHelper's "key_user_id" used elsewhere. The buildingId is passed as "-1".
            case R.id.btn_site_layout:
                // 个人中心进入首页施工节点
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intentl = new Intent(getActivity(),
                            DecorationSiteActivity.class);

                    String userId = PrefsHelper.getInstance(getActivity()).getString(
                            "api_uid", "");
                    intentl.putExtra("userId", userId);
                    intentl.putExtra("back_title", "个人中心");
                    intentl.putExtra("buildingId", "-1");
                    startActivity(intentl);
                } else {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // MyPageActivity gets a tab index: 0 for posts, 1 for follows, 2 for fans. All three
            // counts are passed with it, so every tab receives the same values last loaded by
            // onEvent.
            case R.id.ll_fgmy_focus:
                // 关注
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            MyPageActivity.class);
                    intent.putExtra("key_index", 1);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FOLLOW_COUNT, followCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FUN_COUNT, funCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_POST_COUNT, postCount);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.ll_fgmy_fun:
                // 粉丝
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            MyPageActivity.class);
                    intent.putExtra("key_index", 2);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FOLLOW_COUNT, followCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FUN_COUNT, funCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_POST_COUNT, postCount);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.ll_fgmy_my_infor:
                // 我的资料
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intentmyif = new Intent(getActivity(),
                            MyDetailInforActivity.class);
                    startActivity(intentmyif);
                } else {
                    Intent intentl = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intentl);
                }
                break;
            case R.id.ll_fgmy_post:
                // 帖子
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            MyPageActivity.class);
                    intent.putExtra("key_index", 0);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FOLLOW_COUNT, followCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_FUN_COUNT, funCount);
                    intent.putExtra(ExtraKeys.AppConfig.EXTRA_POST_COUNT, postCount);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            // Point rules open without a login check.
            case R.id.tv_fgmy_point_rule:
                // 积分规则
                startActivity(new Intent(getActivity(), PointRuleActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Any of the four house keys rebuilds the summary line from preferences. Other keys are
     * ignored, and the key is compared with equals, so it must not be null.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtil.error("yi", "MyFragment onSharedPreferenceChanged changed: " + key);
        if (key.equals("key_house_type")) {
            updateHouseInfo();
        } else if (key.equals("key_house_style")) {
            updateHouseInfo();
        } else if (key.equals("key_house_area")) {
            updateHouseInfo();
        } else if (key.equals("key_house_budget")) {
            updateHouseInfo();
        }
    }

    /**
     * Handles only code 2024, the user-detail reply. The loading view is hidden first, so it
     * closes even when status is non-zero or the reply is dropped.
     */
    @Subscribe
    public void onEvent(Response2 response) {
        if (response != null) {
            switch (response.code) {
                case 2024: {
                    hideLoading();
                    UserDetail userDetail = null;
                    int userPointFromDiscuze = 0;
                    if (response.status == 0) {
                        // A non-zero status skips all view updates, but the point text is still
                        // refreshed from cached and stored values at the end.
                        userDetail = (UserDetail) response.data;
                        long oldUid = PreferenceHelper
                                .getInstance().getLong2("key_user_id", -1L);
                        // A reply for a different uid than the one cached is discarded. Returning
                        // here also skips the point update. When no uid is cached yet (-1), any
                        // reply is accepted.
                        if (oldUid != -1 && userDetail != null && !TextUtils.equals(String.valueOf(oldUid), userDetail.uid)) {
                            return;
                        }
                        if (response.data != null) {
                            if (!TextUtils.isEmpty(userDetail.points)) {
                                // When userDetail.points is empty, the forum-side points stay 0
                                // and do not count toward setPointText.
                                userPointFromDiscuze = Integer.valueOf(userDetail.points);
                            }
                            // The uid from the reply becomes the cached user id, which
                            // queryUserInfo and requestPermissionAndSync read later.
                            PreferenceHelper.getInstance().putValue("key_user_id", Long.valueOf(userDetail.uid));
                            LogUtil.error("yi", "ResponseEvent.TYPE_SERVER_GET_USER_INFO >> userDetail.avtUrl : " + userDetail.avatarUrl);
                            if (!TextUtils.isEmpty(userDetail.avatarUrl)) {
                                PreferenceHelper.getInstance().putValue("key_user_avatar", userDetail.avatarUrl);
                                ImagePipeline imagePipeline;

                                imagePipeline = Fresco.getImagePipeline();
                                Uri load = Uri.parse(userDetail.avatarUrl);
                                imagePipeline.evictFromMemoryCache(load);
                                imagePipeline.evictFromDiskCache(load);
                                avatarView.setImageURI(load);
                            }

                            usernameView.setText(userDetail.userName);

                            // A house descriptor from the server is shown directly. Otherwise the
                            // summary is rebuilt from the locally stored house preferences.
                            HouseDescriptor houseDescrptor = userDetail.houseInfo;
                            if (houseDescrptor != null) {
                                if (houseInfoView != null) {
                                    houseInfoView.setText(houseDescrptor.toString());
                                }
                            } else {
                                updateHouseInfo();
                            }

                            // Each count is parsed for the intent extras and also shown as the
                            // label, a space, then the raw count string.
                            funCount = Integer.valueOf(userDetail.funCount);
                            SpannableString funStr = new SpannableString(new StringBuilder().append(getString(R.string.fun)).append(" ").append(userDetail.funCount).toString());
                            // The size and bold spans start at offset 3, so they cover exactly the
                            // count only when the label is two characters long. For example, a
                            // two-character label plus " " plus "12" spans indices 3 to 5.
                            funStr.setSpan(new RelativeSizeSpan(1.1f), 3, funStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            funStr.setSpan(new StyleSpan(Typeface.BOLD), 3, funStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            funView.setText(funStr);

                            followCount = Integer.valueOf(userDetail.followCount);
                            SpannableString followStr = new SpannableString(new StringBuilder().append(getString(R.string.attention)).append(" ").append(userDetail.followCount).toString());
                            followStr.setSpan(new RelativeSizeSpan(1.1f), 3, followStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            followStr.setSpan(new StyleSpan(Typeface.BOLD), 3, followStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            focusView.setText(followStr);

                            postCount = Integer.valueOf(userDetail.postCount);
                            SpannableString postStr = new SpannableString(new StringBuilder().append(getString(R.string.owner_post)).append(" ").append(userDetail.postCount).toString());
                            postStr.setSpan(new RelativeSizeSpan(1.1f), 3, postStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            postStr.setSpan(new StyleSpan(Typeface.BOLD), 3, postStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            postView.setText(postStr);

                        }
                    }
                    // Mobile-side points come from preferences. They are combined with the forum
                    // points parsed above, or 0 if that step was skipped.
                    int userPointFromMobile = PreferenceHelper.getInstance().getInt2("key_user_pointer_from_mobile", 0);
                    setPointText(userPointFromMobile, userPointFromDiscuze);
                }
                break;
            }

        }
    }

    /**
     * Runs only when the network is available. With a cached uid, it posts a code 2024
     * ParamsResult after the phone-state permission check. Without one, it shows the loading view
     * and starts the 181 to 250 service exchange, whose reply stores the uid and calls this method
     * again.
     */
    private void queryUserInfo() {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            final long uid = PreferenceHelper.getInstance().getLong2("key_user_id", -1L);
            LogUtil.error("yi", "MyFragment >> queryUesrInfo >> uid : " + uid);
            if (uid != -1) {
                // The request is posted whether or not the permission is granted. The result only
                // sets "haspermission" to "yes" or "no".
                checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        ParamsResult event = new ParamsResult();
                        event.code = 2024;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("uid", String.valueOf(uid));
                        if (granted) {
                            params.put("haspermission", "yes");
                        } else {
                            params.put("haspermission", "no");
                        }
                        event.params = params;
                        EventBus.getDefault().post(event);
                    }
                });
            } else {
                // The loading view shown here is hidden by onEvent for code 2024.
                showLoading();
                sendMessage(181, null);
            }
        }
    }

    /**
     * Hides the site entry on error or a false result. On true, it shows the entry and syncs the
     * user's name and avatar through requestPermissionAndSync.
     */
    private void refreshSiteMenu() {
        // 设置站点菜单
        discountCore.checkSiteMenu(new Callbacks.Callback<Boolean>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                siteLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Boolean result) {
                LogUtil.error("yi", "showMySisteMenu >> result : " + result);
                siteLayout.setVisibility(result ? View.VISIBLE : View.GONE);
                if (result) {
                    requestPermissionAndSync();
                }
            }
        });
    }

    /**
     * Guarded because a preference change or message can arrive before createContentView has run.
     */
    private final void updateHouseInfo() {
        if (houseInfoView != null) {
            houseInfoView.setText(buildHouseInfo());
        }
    }

    /**
     * Joins layout, area, budget, style and stage, each part followed by "、" except the stage.
     * With the defaults (layout 2, area 100, budget 10, style 1) and no matching stage, the result
     * is houseLayoutValues[1] + "、100.0平、10.0万、" + houseStyles[0] + "、". Floats are appended in
     * Java's form, for example "100.0".
     */
    private String buildHouseInfo() {
        StringBuilder sbHouseInfo = new StringBuilder();
        int layout = PreferenceHelper.getInstance().getInt2("key_house_type", 2);
        // Stored values are 1-based. 0, negatives and values past the array length are skipped
        // instead of indexing out of bounds.
        if (layout > 0 && layout <= houseLayoutValues.length) { // 户型
            sbHouseInfo.append(houseLayoutValues[layout - 1]).append("、");
        }

        float area = PreferenceHelper.getInstance().getFloat2("key_house_area", 100f);
        float budget = PreferenceHelper.getInstance().getFloat2("key_house_budget", 10f);
        // Zero or negative area and budget are left out of the summary.
        if (area > 0.0f) {// 面积
            sbHouseInfo.append(area).append("平、");
        }
        if (budget > 0.0f) {// 预算
            sbHouseInfo.append(budget).append("万、");
        }
        int style = PreferenceHelper.getInstance().getInt2("key_house_style", 1);
        if (style > 0 && style <= houseStyles.length) {// 风格
            sbHouseInfo.append(houseStyles[style - 1]).append("、");
        }

        int stage = GalaxyAppliaction.getInstance().getStage();
        // The stage name is appended only when ProcessBean.findByStage finds a process for the
        // application's current stage.
        ProcessBean process = ProcessBean.findByStage(getActivity(), stage);
        if (process != null) {// 阶段
            sbHouseInfo.append(process.processName);
        }
        LogUtil.error("yi", "updateHouseInfo >>>>>>>>>>>>>layout : " + layout);
        String text = sbHouseInfo.toString();
        int length = text.length();
        // Returns null when nothing was appended, so the TextView is cleared. Otherwise it returns
        // the whole text.
        return length > 0 ? text.substring(0, length) : null;

    }

    /**
     * Clears the profile header and sets the three counters back to plain labels with no counts.
     * The flipper follows the current login state, so a logged-out user sees the login button
     * again.
     */
    private final void resetViews() {
        avatarView.setImageURI(Uri
                .parse("res://com.lanlatra.galaxy/2131231096"));
        usernameView.setText(null);
        houseInfoView.setText(null);

        postView.setText(getString(R.string.owner_post));
        focusView.setText(getString(R.string.focus));
        funView.setText(getString(R.string.fun));

        boolean isLogin = GalaxyAppliaction.getInstance().isLogin();
        loginFlipper.setDisplayedChild(isLogin ? 1 : 0);
    }

    /**
     * Static, and holds the fragment only through a WeakReference. Queued messages therefore do
     * not keep a destroyed fragment alive, and messages that arrive after collection are dropped.
     */
    private final static class MyHandler extends Handler {
        private final WeakReference<MyFragment> outerRef;

        public MyHandler(MyFragment fragment) {
            outerRef = new WeakReference<MyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFragment fragment = outerRef.get();
            if (fragment != null) {
                Bundle data = msg.getData();

                switch (msg.what) {
                    // Marks the service connection as ready. For a logged-in user it starts the
                    // first profile query.
                    case 105:
                        fragment.initialized = true;
                        if (GalaxyAppliaction.getInstance().isLogin()) {
                            fragment.queryUserInfo();
                        }
                        break;
                    // Builds the user-info request. The session code goes into a parcelable Params
                    // as post data, and the query string comes from ApiParams.buildUserInfo. The
                    // request is sent as message 250, tagged with this fragment's TAG.
                    case 181: {
                        Bundle checkData = new Bundle();
                        checkData.putString("key_class_name", TAG);
                        Params params = new Params();
                        params.values.putAll(ApiParams.buildSessionOnly(GalaxyAppliaction
                                .getInstance().getSessionCode()));
                        checkData.putString("key_params", ApiParams
                                .toQueryString(ApiParams.buildUserInfo()));
                        checkData.putParcelable("key_post_data", params);
                        fragment.sendMessage(
                                250, checkData);
                    }
                    break;
                    // These codes reset the header through resetViews.
                    case 182:
                    case 183:
                    case 220:
                        fragment.resetViews();
                        break;
                    // Parses the user-info reply as a JSON object with "error", "message" and
                    // "data". Only error 0 updates the cache and views. A non-zero error shows the
                    // server message, and a failed or empty reply shows a network-failure toast.
                    case 250: {
                        boolean result = data.getBoolean("key_status");
                        String jsonresult = data.getString("key_data");
                        if (result) {
                            if (StringUtils.isNotEmpty(jsonresult)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonresult);
                                    // getInt, getString, getJSONObject, getDouble and
                                    // Integer.decode throw on missing or malformed fields. The
                                    // catch below then only logs, and nothing from this reply is
                                    // stored.
                                    int errorCode = jsonObject.getInt("error");
                                    String message = jsonObject.getString("message");
                                    if (errorCode == 0) {
                                        JSONObject dataobj = jsonObject.getJSONObject("data");
                                        LogUtil.error("yi", "Constants.Message.MSG_YONGHU_XIANGGUAN_XINXI >> jsonObject : " + dataobj.toString());
                                        String nickname = dataobj.optString("userName");
                                        String user_name = nickname;
                                        String user_touxiang = dataobj
                                                .optString("avatar");
                                        String mobile = dataobj
                                                .optString("mobile");
                                        String stageStr = dataobj.getString("stage");
                                        int stage = -1;
                                        if (!TextUtils.isEmpty(stageStr)) {
                                            stage = Integer.decode(stageStr);
                                        }
                                        String community = dataobj
                                                .optString("community");
                                        int layout = dataobj.getInt("layout");
                                        float area = (float) dataobj
                                                .getDouble("area");
                                        float budget = (float) dataobj
                                                .getDouble("budget");
                                        int style = dataobj.getInt("style");
                                        String post = dataobj.getString("forumCount");
                                        int pointFromDiscuz = 0;
                                        if (!TextUtils.isEmpty(post)) {
                                            pointFromDiscuz = Integer.decode(post);
                                        }
                                        int digestCount = dataobj.getInt("digestCount");
                                        // 个人中心帖子数量
                                        int postCount = dataobj.getInt("postCount");

                                        long uid = dataobj.optLong("uid");
                                        LogUtil.error("yi", "MyFragment >> Constants.Key.KEY_USER_MOBILE : " + mobile);
                                        // The profile is cached in preferences before the views
                                        // change, because queryUserInfo, createContentView and
                                        // onEvent read these keys.
                                        PreferenceHelper.getInstance().putValue("key_user_name", user_name);
                                        // 只记录真实的手机号码
                                        PreferenceHelper.getInstance().putValue("key_user_mobile", StringUtils.isMobileNumber(mobile) ? mobile : "");
                                        PreferenceHelper.getInstance().putValue("key_user_community", community);
                                        PreferenceHelper.getInstance().putValue("key_digest_count", digestCount);
                                        // These keys are the ones onPreferenceChanged watches, so
                                        // writing them can rebuild the house summary through the
                                        // listener.
                                        PreferenceHelper.getInstance().putValue("key_house_type", layout);
                                        PreferenceHelper.getInstance().putValue("key_house_area", area);
                                        PreferenceHelper.getInstance().putValue("key_house_budget", budget);
                                        PreferenceHelper.getInstance().putValue("key_house_style", style);
                                        // Storing the uid here lets the queryUserInfo call below
                                        // take the code 2024 path instead of sending 181 again.
                                        PreferenceHelper.getInstance().putValue("key_user_id", uid);
                                        fragment.sendMessage(404, null);
                                        fragment.usernameView.setText(StringUtils.isMobileNumber(user_name) ? StringUtils.maskMobile(user_name) : user_name);
                                        LogUtil.error("TAGH", "tou" + user_touxiang);

                                        fragment.queryUserInfo();

                                        fragment.loginFlipper.setDisplayedChild(GalaxyAppliaction
                                                .getInstance().isLogin() ? 1 : 0);
                                    } else {
                                        // A non-zero error code shows the server's message text.
                                        StringUtils.showToast(
                                                fragment.getActivity(), message);
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                }

                            } else {
                                // A successful status with an empty body is reported the same way
                                // as a failed request.
                                StringUtils.showToast(fragment.getActivity(), "获取个人信息失败，请检查网络");
                            }
                        } else {
                            StringUtils.showToast(fragment.getActivity(), "获取个人信息失败，请检查网络");
                        }

                        break;
                    }

                    // Both codes rebuild the house summary from preferences.
                    case 256:
                    case 403:
                        fragment.updateHouseInfo();
                        break;
                    // Shows the cached user name again, masked when it is a mobile number.
                    case 400: {
                        String username = PreferenceHelper
                                .getInstance().getString2("key_user_name", null);
                        fragment.usernameView.setText(StringUtils.isMobileNumber(username) ? StringUtils.maskMobile(username) : username);
                    }
                    break;
                    // Handles an avatar-change reply. When "data.str" is non-empty, the cache
                    // entry for the stored "key_user_avatar" URL is evicted through
                    // UserAvatarStore, and that same stored URL is loaded again. The view then
                    // fetches a fresh copy instead of the cached one.
                    case 268: {
                        boolean result = data.getBoolean("key_status");
                        String jsonresult = data.getString("key_data");
                        if (result && StringUtils.isNotEmpty(jsonresult)) {
                            try {

                                JSONObject jsonObject = new JSONObject(
                                        jsonresult);
                                int errorCode = jsonObject.getInt("error");
                                String message = jsonObject
                                        .getString("message");
                                if (errorCode == 0) {
                                    JSONObject dataobj = jsonObject
                                            .getJSONObject("data");
                                    String iconUrl = dataobj.getString("str");
                                    LogUtil.error("yi", "MyFragment >>  str  : " + iconUrl);
                                    if (!TextUtils.isEmpty(iconUrl)) {
                                        String tmpIconUrl = PreferenceHelper.getInstance().getString2("key_user_avatar", null);
                                        LogUtil.error("yi", "MyFragment >>  localAvatar  : " + tmpIconUrl);
                                        // 先删除缓存
                                        if (!TextUtils.isEmpty(tmpIconUrl)) {
                                            Uri uri = Uri.parse(tmpIconUrl);
                                            UserAvatarStore.evictCache(uri);
                                        }
                                        // Both eviction and reload depend on a stored avatar URL.
                                        // Without one, the avatar view is left unchanged.
                                        if (!TextUtils.isEmpty(tmpIconUrl)) {
                                            fragment.avatarView.setImageURI(Uri.parse(tmpIconUrl));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error("yi", "can not parse json: " + e.getMessage());
                            }

                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posts a code 2067 ParamsResult with the cached uid, name and avatar, whether or not the
     * phone-state permission is granted. The uid is "-1" when none is cached, and missing name or
     * avatar values are sent as empty strings.
     */
    private void requestPermissionAndSync() {
        checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2067;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(PreferenceHelper.getInstance().getLong2("key_user_id", -1L)));
                if (granted) {
                    params.put("haspermission", "yes");
                } else {
                    params.put("haspermission", "no");
                }
                // The cached user name is sent as both the nickName and realName parameters.
                params.put("nickName", PreferenceHelper.getInstance().getString2("key_user_name", ""));
                params.put("realName", PreferenceHelper.getInstance().getString2("key_user_name", ""));
                params.put("avatar", PreferenceHelper.getInstance().getString2("key_user_avatar", ""));
                event.params = params;
                EventBus.getDefault().post(event);
            }
        });
    }
}
