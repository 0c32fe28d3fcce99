/*
 * Shows a group-buy event page and lets the user sign up for it. onCreate posts a request with
 * code 2060 on the EventBus. onEvent fills the time and address views from the comma-separated
 * reply and builds one MerchantGridFragment tab per category, after first adding a leading
 * category that merges all businesses. The activity also binds to MessageService:
 * ServiceConnectionImpl registers it with message 104 once connected, sendMessage forwards
 * requests, and ActivityHandler receives replies. Signing up is a chain: signUp sends 250, the 250
 * reply goes to handleSignUpResponse, which sends 208 with the user's details, and the 208 reply
 * ends as a toast.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.SetPhoneActivity;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.merchant.Business;
import com.lanlatra.lib.api.merchant.BusinessCategory;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.CustomFragmentPagerAdapter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.scrolllayout.PagerSlidingTabLayout;
import in.srain.cube.views.scrolllayout.ScrollableHelper;
import in.srain.cube.views.scrolllayout.ScrollableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class YiQiGroupActionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Sent as key_class_name, together with INTERESTED_MESSAGES, in both the register message
     * (104) and the unregister message (106).
     */
    public static final String CLASS_NAME = YiQiGroupActionActivity.class.getCanonicalName();

    private static final int BIND_FLAG = 0x01;

    // message ids this activity registers with the MessageService
    private static final int[] INTERESTED_MESSAGES = {105, 233, 208, 250};

    private SimpleDraweeView headerAdImage;
    private PagerSlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * After a successful 2060 reply this holds the returned list, with the merged category at
     * index 0; setupPager builds one tab per entry.
     */
    private ArrayList<BusinessCategory> groupList = new ArrayList<BusinessCategory>();
    /**
     * Filled from field 0 of the 2060 reply message and sent with the sign-up details in message
     * 208.
     */
    private String activityId;

    private TextView timeView;
    private TextView addressView;
    private LinearLayout joinLayout;
    private TextView joinButton;
    private TextView shareButton;
    private ScrollableLayout scrollableLayout;
    /**
     * Created in onCreate and wrapped by localMessenger; it runs on the thread that created it,
     * here the main thread.
     */
    private YiQiGroupActionActivity.ActivityHandler handler;

    private Dialog dialog;
    private String userName;
    private int cityId;
    private String mobile;
    private String community;
    private String timeText;
    private String addressText;
    private String shareUrl;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Used both as the header image source in createView and as the share image in onClick.
     */
    String bannerUrl = "http://images.example/icon/tuangouhuibanner.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for signUpInfoParams, which sends it as a string with the user's details.
        cityId = GalaxyAppliaction.getInstance().getCityId();
        setTitleStyle(0);
        getTitleView().setText("团购会");
        // The loading indicator stays up until onEvent receives a reply with code 2060.
        showLoading();
        ParamsResult paramsResult = new ParamsResult();
        // The same code is checked in onEvent to pick this reply out of all Response2 events.
        paramsResult.code = 2060;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getNextSingleSupplementInfo");
        params.put("cityId", String.valueOf(GalaxyAppliaction.getInstance().getCityId()));
        paramsResult.params = params;
        EventBus.getDefault().post(paramsResult);
        // The handler and localMessenger must exist before binding, because onServiceConnected
        // puts localMessenger into replyTo of the register message.
        handler = new YiQiGroupActionActivity.ActivityHandler(this);
        localMessenger = new Messenger(handler);
        bindMessageService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // Unregister before super.onDestroy so that the 106 message can still be sent while the
        // activity is alive; nothing is sent if the service never connected.
        unbindMessageService(serviceConnection, CLASS_NAME, INTERESTED_MESSAGES);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("TuanGouHuiXiangQing");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("TuanGouHuiXiangQing");
        super.onPause();
    }

    /**
     * Builds one MerchantGridFragment per groupList entry, passing the category as "merchant_list"
     * with type 1, and uses the category names as tab titles. For example, a reply with 3
     * categories gives 4 tabs, the first being the merged category. fragmentList.get(0) needs at
     * least one entry, which the category that onEvent inserts provides.
     */
    public void setupPager(
            final ViewPager viewPager,
            PagerSlidingTabLayout tabLayout,
            final ScrollableLayout scrollableLayout) {
        final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        List<String> titleList = new ArrayList<String>();
        int len = groupList.size();
        for (int index = 0; index < len; index++) {
            MerchantGridFragment merchantFragment = MerchantGridFragment.newInstance(this);
            Bundle fragArguments = new Bundle();
            fragArguments.putSerializable("merchant_list", groupList.get(index));
            fragArguments.putInt("type", 1);
            merchantFragment.setArguments(fragArguments);
            fragmentList.add(merchantFragment);
            titleList.add(groupList.get(index).name);
        }
        viewPager.setAdapter(new CustomFragmentPagerAdapter<Fragment>(getSupportFragmentManager(), fragmentList, titleList));
        // Each fragment must implement ScrollableHelper.ScrollableContainer or this cast throws
        // ClassCastException; the first page is made the scroll target before any page change is
        // reported.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.error("yi", "onPageSelected page:" + position);
                // Keeps the ScrollableLayout's scroll target on the visible page's grid, so that
                // header scrolling follows whichever tab is shown.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_add_order_layout, null);
        headerAdImage = (SimpleDraweeView) rootView.findViewById(R.id.header_ad_image);
        // Progressive rendering draws the banner in passes as it loads, and the request skips
        // Fresco's disk cache.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bannerUrl));
        builder.setProgressiveRenderingEnabled(true);
        builder.disableDiskCache();
        ImageRequest imageRequest = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeController controller = (PipelineDraweeController) controllerBuilder.setImageRequest(imageRequest).build();
        headerAdImage.setController(controller);
        scrollableLayout = (ScrollableLayout) rootView.findViewById(R.id.scrollable_layout);
        tabLayout = (PagerSlidingTabLayout) rootView.findViewById(R.id.pager_sliding_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_sliding_viewpager);
        // Called after scrollableLayout is assigned; the refresh check reads it on every pull.
        setupPullToRefresh(rootView);
        rootView.findViewById(R.id.yiqi_protect_server).setOnClickListener(this);
        rootView.findViewById(R.id.action_gap).setVisibility(View.VISIBLE);
        timeView = (TextView) rootView.findViewById(R.id.time);
        addressView = (TextView) rootView.findViewById(R.id.address);
        joinLayout = (LinearLayout) rootView.findViewById(R.id.join_yiqi_action_rl);
        timeView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.VISIBLE);
        joinLayout.setVisibility(View.VISIBLE);
        joinButton = (TextView) rootView.findViewById(R.id.join_yiqi_action);
        shareButton = (TextView) rootView.findViewById(R.id.share_yiqi_action);
        joinButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        return rootView;
    }

    private void setupPullToRefresh(View rootView) {
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_web_view_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when ScrollableLayout reports that it can take one, so
                // pulling inside a scrolled grid scrolls instead.
                return scrollableLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // No data is reloaded; the header simply closes 100 ms after the refresh begins.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.refreshComplete();
                    }
                }, 100);
            }
        });
        // The pull moves at 1/1.7 of the finger distance, and the refresh fires on release once
        // the pull passes 1.2 times the header height; the header stays visible during the
        // refresh.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void onEvent(Response2 event) {
        // Loading is hidden for any 2060 reply; only status 0 updates the page.
        if (event != null && event.code == 2060) {
            hideLoading();
            if (event.status == 0) {
                if (!TextUtils.isEmpty(event.message)) {
                    // The fields are positional: for a message such as "12,Sat 10:00,Hall
                    // A,…?id=7", activityId is "12", the time is "Sat 10:00", the address is "Hall
                    // A" and the share URL is "…?id=7".
                    String[] valuesArray = event.message.split(",");
                    activityId = valuesArray[0];
                    timeText = valuesArray[1];
                    addressText = valuesArray[2];
                    shareUrl = valuesArray[3];
                    timeView.setText(timeText);
                    addressView.setText(addressText);
                }
                groupList.clear();
                // The list from the reply becomes groupList; if the reply has null data, the pager
                // is not set up.
                groupList = (ArrayList<BusinessCategory>) event.data;
                if (groupList != null) {
                    // The synthetic category collects every business of every returned category
                    // and is inserted at index 0. For example, categories with 2 and 3 businesses
                    // give a first tab listing 5.
                    BusinessCategory businessCategory = new BusinessCategory();
                    ArrayList<Business> alllist = new ArrayList<Business>();
                    businessCategory.name = "全部";
                    for (BusinessCategory business : groupList) {
                        alllist.addAll(business.businesses);
                    }
                    businessCategory.businesses = alllist;
                    groupList.add(0, businessCategory);
                    setupPager(viewPager, tabLayout, scrollableLayout);
                }
            }
        }
    }

    @Override
    protected void onCustomMessage(int msgId, Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_yiqi_action:
                startSignUp();
                break;
            case R.id.share_yiqi_action:
                // Sharing does nothing until the 2060 reply has supplied a share URL.
                if (!TextUtils.isEmpty(shareUrl)) {
                    StringBuilder builder = new StringBuilder(shareUrl);
                    // The marker joins an existing query with "&" or starts one with "?". For
                    // example, "…/p?id=7" becomes "…/p?id=7&model=android" and "…/p" becomes
                    // "…/p?model=android".
                    if (shareUrl.contains("?")) {
                        builder.append("&model=android");
                    } else {
                        builder.append("?model=android");
                    }
                    ShareBean shareBean = new ShareBean();
                    shareBean.imageUrl = bannerUrl;
                    shareBean.targetUrl = builder.toString();
                    shareBean.title = "分享一个连接" + getString(R.string.lib_share_from_common);
                    shareBean.text = shareBean.title;
                    shareBean.description = shareBean.title;
                    share(shareBean);
                }
                break;
            case R.id.yiqi_protect_server:
                // The dialog is built once and reused, and is shown only if it is not already
                // showing.
                if (dialog == null)
                    dialog = createBottomDialog(this);
                if (dialog != null && !dialog.isShowing()) dialog.show();
                break;
        }
    }

    /**
     * Builds a Dialog from activity_add_order_bottom_dialog with the selectorDialog style, pinned
     * to the bottom of the screen at full width and wrapped height; the menu key dismisses it.
     */
    public static Dialog createBottomDialog(Context context) {
        // 自定义布局Layout
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.activity_add_order_bottom_dialog, null);
        // 确定Dialog样式
        Dialog dialog = new Dialog(context, R.style.selectorDialog);
        // 将自定义好的Layout，设置给Dialog
        dialog.setContentView(dialogContent);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                }
                // Returning false leaves the key to the Dialog's default handling, so the back key
                // still behaves as usual.
                return false;
            }

        });
        // 获取该Dialog的Window容器
        Window dialogWindow = dialog.getWindow();
        // 设置 Gravity
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置宽高
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * A logged-out user is sent to LoginActivity with request code 2, and onActivityResult resumes
     * the sign-up from there.
     */
    private void startSignUp() {
        if (GalaxyAppliaction.getInstance().isLogin()) {
            signUp();
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Request 2 resumes only if the user is now logged in. Request
        // 1 comes from SetPhoneActivity and resumes once key_weixin_phoneNum no longer holds its
        // "error" default. Either way signUp restarts the whole chain from message 250.
        if (requestCode == 2 && GalaxyAppliaction.getInstance().isLogin()) {
            signUp();
        } else if (requestCode == 1 && !PreferenceHelper.getInstance().getString("key_weixin_phoneNum", "error").equals("error")) {
            signUp();
        }
    }

    /**
     * Sends message 250 with the signUpParams string as key_params and the session parameters as a
     * Params parcelable under key_post_data. The loading indicator stays until the handler gets a
     * reply. If the send fails because the activity is unbound, the service is not connected or a
     * RemoteException occurs, loading is hidden and no analytics event is logged.
     */
    public void signUp() {
        showLoading();
        Bundle messageData = new Bundle();
        Params params = new Params();
        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        params.data.putAll(ApiParams.sessionParams(sessionCode));
        messageData.putString("key_params", ApiParams.toParamString(ApiParams.signUpParams()));
        messageData.putParcelable("key_post_data", params);
        if (!sendMessage(250, messageData)) {
            hideLoading();
            return;
        }
        MobclickAgent.onEvent(this, "TuanGouhui_BaoMing");
    }

    protected final void bindMessageService(ServiceConnection connection) {
        Intent intent = new Intent(this, MessageService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // bound is set as soon as the bind is requested, while remoteMessenger stays null until
        // onServiceConnected, so sendMessage checks both.
        bound = true;
    }

    /**
     * Sends the unregister message 106, carrying the same class name and ids as the register
     * message, before unbinding. A RemoteException is swallowed so that the unbind still happens.
     * Clearing bound makes a second call do nothing.
     */
    protected final void unbindMessageService(ServiceConnection connection, String className, int[] interestedMessages) {
        if (bound) {
            if (remoteMessenger != null) {
                Bundle args = new Bundle();
                args.putString("key_class_name", className);
                args.putIntArray("key_interested_messages", interestedMessages);
                Message msg = Message.obtain(null, 106);
                msg.setData(args);
                msg.replyTo = localMessenger;
                try {
                    remoteMessenger.send(msg);
                } catch (RemoteException ignored) {

                }
            }
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * Returns true only if the message was handed to the service's Messenger; no replyTo is set
     * here. A null data Bundle sends the message with only its what code.
     */
    public final boolean sendMessage(int what, Bundle data) {
        if (!bound || remoteMessenger == null) {
            return false;
        }
        try {
            Message msg = Message.obtain(null, what);
            if (data != null) msg.setData(data);
            remoteMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Parses the 250 reply. If error is 0, the user's name, mobile and community go out in message
     * 208. If error is 402, message 183 is sent with no data. Any other error hides loading and
     * shows a failure toast. Malformed JSON throws JSONException to the caller.
     */
    public void handleSignUpResponse(String signResponse) throws JSONException {
        JSONObject rootJsonObject = new JSONObject(signResponse);
        int error = rootJsonObject.getInt("error");
        String message = rootJsonObject.getString("message");
        if (error == 0) {
            JSONObject dataValueOBJ = rootJsonObject.getJSONObject("data");
            userName = dataValueOBJ.getString("userName");
            mobile = dataValueOBJ.getString("mobile");
            community = dataValueOBJ.getString("community");
            // The "error" default stands for a missing stored phone number.
            String weixinPhone = PreferenceHelper.getInstance().getString("key_weixin_phoneNum", "error");
            boolean isEmptyPhone = weixinPhone.equals("error");
            // For a WeChat login, the stored phone number replaces the mobile from the reply.
            // Without a stored number, the user is sent to SetPhoneActivity with request code 1,
            // and onActivityResult later restarts the sign-up.
            if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
                if (isEmptyPhone) {
                    hideLoading();
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    //用户信息写入
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("key_params", ApiParams.toParamString(ApiParams.signUpInfoParams(userName, weixinPhone, String.valueOf(cityId), activityId, community)));
                    sendMessage(208, resultBundle);
                }
            } else {
                //用户信息写入
                Bundle resultBundle = new Bundle();
                resultBundle.putString("key_params", ApiParams.toParamString(ApiParams.signUpInfoParams(userName, mobile, String.valueOf(cityId), activityId, community)));
                sendMessage(208, resultBundle);
            }
        } else if (error == 402) {
            sendMessage(183, (Bundle) null);
        } else {
            hideLoading();
            ToastUtil.show(this, getString(R.string.fail_sign_up));
        }
    }

    /**
     * Holds the class name and message ids to register. When connected, it wraps the binder in a
     * Messenger and sends 104 with replyTo set to localMessenger. When disconnected, it clears
     * remoteMessenger, so sendMessage returns false until the service reconnects; bound stays
     * true.
     */
    protected final class ServiceConnectionImpl implements ServiceConnection {

        private final String className;

        private final int[] interestedMessages;

        public ServiceConnectionImpl(String className, int[] interestedMessages) {
            this.className = className;
            this.interestedMessages = interestedMessages;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteMessenger = new Messenger(service);
            Bundle args = new Bundle();
            args.putString("key_class_name", className);
            args.putIntArray("key_interested_messages", interestedMessages);
            Message msg = Message.obtain(null, 104);
            msg.setData(args);
            msg.replyTo = localMessenger;
            try {
                remoteMessenger.send(msg);
            } catch (RemoteException ignored) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteMessenger = null;
        }
    }

    /**
     * Created when the instance is built, before onCreate binds with it; unbindService needs this
     * same object.
     */
    private ServiceConnection serviceConnection = new ServiceConnectionImpl(CLASS_NAME, INTERESTED_MESSAGES);

    protected Messenger localMessenger;

    /**
     * Non-null only from onServiceConnected until onServiceDisconnected clears it.
     */
    protected Messenger remoteMessenger = null;

    protected boolean bound;

    /**
     * Static, and holds the activity only weakly, so queued replies do not keep a destroyed
     * activity reachable; replies that arrive after the activity is collected are dropped.
     */
    private static final class ActivityHandler extends Handler {

        private final WeakReference<YiQiGroupActionActivity> activityRef;

        public ActivityHandler(YiQiGroupActionActivity activity) {
            this.activityRef = new WeakReference<YiQiGroupActionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final YiQiGroupActionActivity activity = activityRef.get();
            if (activity != null) {
                boolean success;
                String content;
                // Each handled reply carries key_status, telling whether the request succeeded,
                // and key_data, holding the response text.
                Bundle data = msg.getData();
                switch (msg.what) {
                    // A successful send hands the JSON to handleSignUpResponse, which decides
                    // whether loading stays up; a failed send ends the flow with a toast.
                    case 250:
                        success = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if (success) {
                            MobclickAgent.onEvent(activity, "TuGouHuiBaoMingSuccess");
                            try {
                                activity.handleSignUpResponse(content);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.error("yi", "content for [" + msg.what + "] " + content);
                        } else {
                            activity.hideLoading();
                            ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.fail_sign_up));
                        }
                        break;
                    case 208:
                        success = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        // The 208 reply ends the sign-up chain, so loading is hidden whatever the
                        // outcome. If error is 0 the toast shows the "data" string, otherwise it
                        // shows "message".
                        activity.hideLoading();
                        if (success) {
                            LogUtil.error("yi", "content for [" + msg.what + "] " + content);
                            try {
                                JSONObject resultJsonObject = new JSONObject(content);
                                int error = resultJsonObject.getInt("error");
                                String message = resultJsonObject.getString("message");
                                String resultContent = resultJsonObject.getString("data");
                                if (error == 0)
                                    ToastUtil.show(activity.getApplicationContext(), resultContent);
                                else
                                    ToastUtil.show(GalaxyAppliaction.getInstance(), message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else ToastUtil.show(GalaxyAppliaction.getInstance(), activity.getString(R.string.fail_sign_up));
                        break;
                    // Reply 234 is only logged.
                    case 234:
                        success = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if (success) {
                            LogUtil.error("yi", "content for [" + msg.what + "] " + content);
                        }
                        break;
                }
            }
        }
    }
}
