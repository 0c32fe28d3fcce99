/*
 * Shows one picture album as a list of its images under a title header, with a full-screen pager
 * popup for browsing them and bottom actions for like, consult, share and sign-up. Network work
 * goes through a bound service: onCreate binds with a Messenger wrapping ActivityHandler, the
 * handler answers code 105 by calling loadDetail, and each request is a sendMessage carrying a
 * "key_params" query string whose reply comes back under the same code with "key_status" and
 * "key_data". Sign-up has two routes: one through the service (250 user info, then 207 signup),
 * and one through EventBus (a ParamsResult with code 2065 answered by a Response2). A callback
 * from the pager adapter stores an image path and opens a menu dialog whose save item copies the
 * cached file into the gallery. The lazily inflated loading overlay and no-network view are shared
 * by all these flows.
 */
package com.lanlatra.galaxy.picture.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.login.activity.BindMobileActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.adapter.PopupPhotoPagerAdapter;
import com.lanlatra.galaxy.picture.adapter.SpecialContentAdapter;
import com.lanlatra.galaxy.picture.bean.PictureDetail;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题: 作品详情
 * 描述: 主要用于显示作品的详情信息
 */

public class PicSpecialDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, StringCallback {
    /**
     * Passed as the tag to the service connection on bind and to doUnbindService on unbind.
     */
    private static final String TAG = PicSpecialDetailActivity.class.getCanonicalName();
    /**
     * Reply codes handed to the service connection on bind and on unbind; ActivityHandler has a
     * case for each, though 429 only breaks out to the shared sign-up result step.
     */
    private static final int[] MESSAGE_CODES = {105, 206, 207, 250, 429, 437};
    /**
     * Built eagerly so the same connection object is used for doBindService in onCreate and
     * doUnbindService in onDestroy.
     */
    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(TAG, MESSAGE_CODES);
    /**
     * Reused for every successful 207 sign-up reply, with only the message text changed. It is not
     * cancelable, so the user must press its single button, which also hides the loading overlay.
     */
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private ActivityHandler handler;
    private ScaleAnimation likeAnimation;
    private View headerView;
    private View popupView;
    private TextView totalNumText;
    private TextView currentNumText;
    private TextView titleText;
    private String specialId;
    private ImageView consultView;
    private ImageView shareView;
    private String shareTitle;
    private String shareDesc;
    /**
     * One path per image, index-aligned with the "images" array of the last parsed response; it
     * stays null when that array is empty.
     */
    private String[] imageUrls;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Path of the first image in the album, used as the share picture.
     */
    private String shareImageUrl;
    /**
     * Null until the first successful detail parse; onItemClick does nothing while it is null, so
     * taps before loading finishes are ignored.
     */
    private PopupPhotoPagerAdapter pagerAdapter;
    private SpecialContentAdapter listAdapter;
    private ViewPager picViewPager;
    private String likeText;
    private String likeAlreadyText;
    /**
     * Its tag holds a Boolean with the current like state, kept in step with the icon by
     * updateLikeState and read back in onClick.
     */
    private ImageView likeView;
    private DrawableCenterTextView refreshButton;
    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar progressBar;
    private ViewStub noNetStub;
    private View noNetView;
    /**
     * List position of this album in the calling screen, -1 when the intent lacks it; echoed back
     * unchanged in the 441 list-update message.
     */
    private int itemPosition;

    private DrawableCenterTextView applyButton;

    /**
     * Set by onResult and used as the Fresco disk-cache key when the save menu item is pressed.
     */
    private String imagePath; //待保存的图片地址
    private String userName;
    private String userMobile;
    private String community;//小区
    private int cityId;
    /**
     * Request code for SetPhoneActivity; onActivityResult only acts on it together with result
     * code 18.
     */
    private static int SET_PHONE_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy and is what lets onEvent receive
        // Response2 replies to the sign-up event.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_pic_special_detail);
        noNetStub = (ViewStub) findViewById(R.id.act_special_no_net_stub);
        likeText = getString(R.string.like);
        likeAlreadyText = getString(R.string.like_already);
        // Read before the views exist because it is only needed later, when a like reply is
        // forwarded through sendListUpdate.
        itemPosition = getIntent().getIntExtra("key_item_position", -1);

        // The handler must exist before the Messenger that wraps it, and both must exist before
        // binding, since service replies are dispatched to this handler.
        handler = new ActivityHandler(this);
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        // Grows the view to 130% around its centre in 200 ms and, with one reversed repeat,
        // shrinks back, so a full play lasts 400 ms.
        likeAnimation = new ScaleAnimation(1.0f,
                1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        likeAnimation.setDuration(200);
        likeAnimation.setRepeatCount(1);
        likeAnimation.setRepeatMode(Animation.REVERSE);
        likeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Falls back to 2 when no local city id is stored; the value is sent as the city when
        // building signup parameters.
        cityId = PreferenceHelper.getInstance().getInt2("key_city_local_id", 2);

        Intent it = getIntent();
        specialId = it.getStringExtra("special_id");
        shareTitle = it.getStringExtra("share_title");
        shareDesc = it.getStringExtra("share_des");
        // The caller passes 1 for an album already liked; any other value, or a missing extra,
        // shows the un-liked icon.
        int iLike = it.getIntExtra("key_like", 0);
        initHeaderLayout("", getString(R.string.special_detail), "");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.special_pic_detail_head_layout, null);
        popupView = inflater.inflate(R.layout.pop_special_pic, null);

        // The popup covers the whole screen. A non-null background lets the outside-touch and
        // focus settings dismiss it on outside taps or back.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // The adapter is given picItems itself, so parseSpecialDetail only has to append to that
        // list and notify the adapter.
        listAdapter = new SpecialContentAdapter(picItems);
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        // The overlay stays up until hideLoading runs after the detail parse, a failed request or
        // a dialog button.
        showLoading();
        listView = (ListView) findViewById(R.id.lv_act_pic_special_content);
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts every image row to position index + 1, which onItemClick undoes.
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // Pager and counters live inside the popup layout, not the activity layout, so they are
        // looked up on popupView.
        picViewPager = (ViewPager) popupView.findViewById(R.id.vp_act_specpic_show_img);
        picViewPager.addOnPageChangeListener(this);

        currentNumText = (TextView) popupView.findViewById(R.id.tv_currentnum);
        totalNumText = (TextView) popupView.findViewById(R.id.tv_totolnum);

        mHeadLeftView.setOnClickListener(this);
        titleText = (TextView) headerView.findViewById(R.id.tv_act_pic_special_detail_title);
        applyButton = (DrawableCenterTextView) findViewById(R.id.ll_act_pic_special_apply_designer);
        applyButton.setOnClickListener(this);
        likeView = (ImageView) findViewById(R.id.ll_act_pic_special_like);
        likeView.setOnClickListener(this);
        consultView = (ImageView) findViewById(R.id.zixun);
        consultView.setOnClickListener(this);
        shareView = (ImageView) findViewById(R.id.share);
        shareView.setOnClickListener(this);
        // Called after likeView is found, because it sets both the icon and the tag read later by
        // the like click.
        updateLikeState(iLike == 1);

        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(PicSpecialDetailActivity.this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.yf_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideLoading();
            }
        });
        dialogBuilder.create();
        // menuView must be inflated before setupMenuDialog, which looks up the save and dismiss
        // items inside it.
        menuView = View.inflate(PicSpecialDetailActivity.this, R.layout.menu_pic_save, null);
        setupMenuDialog();
    }

    /**
     * Keeps the icon and the Boolean tag in step; the like click relies on the tag, so any other
     * change to the icon must also go through here.
     */
    private void updateLikeState(boolean islike) {
        LogUtil.error("", "PicSpecialDetailActivity >> islike : " + islike);
        likeView.setImageResource(islike ? R.drawable.zan_already_new : R.drawable.zan_normal_new);
        likeView.setTag(Boolean.valueOf(islike));
    }

    @Override
    public void onResume() {
        // Page timing for analytics starts here and ends with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("ZhuanTi_XiangQingYe"); //统计页面
        super.onResume();
        //在 onResume()方法中调用信鸽推出统计
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String content = click.getCustomContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject customContent = new JSONObject(content);
                    specialId = customContent.optString("special_id");
                    shareTitle = customContent.optString("share_title");
                } catch (JSONException e) {
                    LogUtil.error("", "", e);
                }
            }
            LogUtil.error("", "onResume >> XGPushClickedResult : " + click);
        }
    }

    @Override
    public void onPause() {
        // Closes the analytics page timing opened in onResume.
        MobclickAgent.onPageEnd("ZhuanTi_XiangQingYe"); //统计页面
        super.onPause();
        //在 onPause()方法中调用信鸽推出统计
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unbinding here mirror the register and bind done in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        doUnbindService(serviceConnection, TAG, MESSAGE_CODES);
    }

    private static final String EMPTY_TEXT = "";

    /**
     * Reports a share under type "album". For example, specialId "12" gives value "album_12";
     * String.valueOf turns a null id into "album_null".
     */
    private void reportShareEvent() {
        HashMap<String, String> map = new HashMap<String, String>();
        String sid = String.valueOf(specialId);
        map.put("type", "album");
        map.put("value", "album_" + sid);
        MobclickAgent.onEvent(this, "Social_Share", map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from SetPhoneActivity with result 18, the phone entered there is sent to signup
        // (207) together with the user name from the earlier user-info reply and the stored city
        // id.
        if (requestCode == SET_PHONE_REQUEST && resultCode == 18) {
            String phone = data.getStringExtra("key_weixin_phoneNum");
            Bundle arguments = new Bundle();
            HashMap<String, String> params = ApiParams
                    .buildRealSignup(userName, phone, String.valueOf(cityId));
            arguments.putString("key_params", ApiParams.toQueryString(params));
            sendMessage(207, arguments);
        } else if (requestCode == 5 && resultCode == 19) {
            fetchUserInfo();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is caught on key-up and consumed, so finishWithResult runs once per press instead
        // of the default back handling.
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        final boolean isActionUp = (action == KeyEvent.ACTION_UP);
        if (isActionUp && keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Handles the screen's buttons and also the save and dismiss items of the menu dialog,
        // which are registered to this listener in setupMenuDialog.
        switch (v.getId()) {
            case R.id.header_left_textview:
                finishWithResult();
                break;

            case R.id.zixun:
                // The chat user is identified by the stored mobile; the stored name is only sent
                // when no mobile is stored. The chat opens only from the setup success callback.
                com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                kfUser.mobile = PrefsHelper.getInstance(this).getString2("key_user_mobile", "");
                if (TextUtils.isEmpty(kfUser.mobile)) {
                    kfUser.name = PrefsHelper.getInstance(this).getString2("key_user_name", "");
                }
                com.valvavia.cyvelix.KfUserSetup.setUp(this, kfUser, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.error("", "initKFUser onSuccess " + msg);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(PicSpecialDetailActivity.this);
                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtil.error("", "initKFUser onFailure " + msg);
                    }
                });

                break;
            // The share icon and the header's right text start the same share and report the same
            // analytics event.
            case R.id.share:
                shareImageAndContent(shareTitle, EMPTY_TEXT, specialId, shareDesc, shareImageUrl);
                reportShareEvent();
                break;
            case R.id.header_right_textview:
                shareImageAndContent(shareTitle, EMPTY_TEXT, specialId, shareDesc, shareImageUrl);
                reportShareEvent();
                break;
            case R.id.ll_act_pic_special_apply_designer:  //报名
                applyDesigner(); //报名
                break;
            case R.id.ll_act_pic_special_like: //喜欢操作
                // Only logged-in users send a request; others are sent to login without a result.
                // The analytics event is sent in both cases.
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    showLoading();
                    // The tag is the current state, so "1" is sent for an album already liked and
                    // null otherwise; the 437 reply decides the new icon.
                    boolean isLike = (Boolean) v.getTag();
                    Bundle arguments = new Bundle();
                    arguments.putString("key_params", ApiParams.toQueryString(ApiParams.buildGalleryCollectUpdate(
                            isLike ? "1" : null,
                            specialId,
                            "1",
                            GalaxyAppliaction.getInstance().getSessionCode())));
                    sendMessage(437, arguments);
                } else {
                    Intent it = new Intent();
                    it.setClass(this, LoginActivity.class);
                    startActivity(it);
                }
                MobclickAgent.onEvent(this, "SpecialTopic_Collection"); //统计页面
                break;
            // Copies the image at imagePath from Fresco's disk cache into the gallery. If the path
            // is empty or not cached, a toast is shown and the menu stays open.
            case R.id.menu_save:
                if (!TextUtils.isEmpty(imagePath)) {
                    SimpleCacheKey cacheKey = new SimpleCacheKey(imagePath);
                    // The lookup only finds files already on disk, so an image still only in
                    // memory or never downloaded yields null.
                    FileBinaryResource binaryResource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                            .getMainFileCache().getResource(cacheKey);
                    if (binaryResource == null) {
                        ToastUtil.showToast(PicSpecialDetailActivity.this, "");
                        break;
                    }
                    // Kept in a field because the anonymous Runnable below reads it.
                    savedFile = binaryResource.getFile().getAbsoluteFile();

                    // The copy runs as a Runnable on the handler's thread, queueing 102 to show
                    // the overlay and 103 to hide it with a toast whether the copy succeeds or
                    // throws IOException.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg;
                            try {
                                msg = handler.obtainMessage();
                                msg.what = 102;
                                handler.sendMessage(msg);
                                saveImageToGallery(savedFile, System.currentTimeMillis() + ".png");
                                msg = handler.obtainMessage();
                                msg.obj = "";
                                msg.what = 103;
                                handler.sendMessage(msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                                msg = handler.obtainMessage();
                                msg.obj = "";
                                msg.what = 103;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else {
                    ToastUtil.showToast(PicSpecialDetailActivity.this, "");
                    break;
                }
            // The save branch has no break after posting, so it falls into this case and the menu
            // dialog is dismissed right after the save is scheduled.
            case R.id.menu_dismiss:
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                break;
        }
    }


    /**
     * Shared by the list adapter and the pager adapter, and only appended to by
     * parseSpecialDetail.
     */
    private final ArrayList<PictureDetail> picItems = new ArrayList<PictureDetail>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the popup pager on the tapped image. Because the header takes list position 0, the
        // first image row is position 1, which selects page 0 and shows "1" in the counter.
        if (null != pagerAdapter) {
            LogUtil.error("", "onItemClick position " + position);
            popupWindow.setAnimationStyle(R.style.AnimationPicSpecil);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            pagerAdapter.setPopupWindow(popupWindow);
            picViewPager.setCurrentItem(position - 1);
            currentNumText.setText("" + position);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The stub is inflated only on the first call; later calls just make the same view visible
     * again.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (progressBar == null) {
            progressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay only when the progress bar exists and is visible; before the first
     * showLoading it does nothing.
     */
    private void hideLoading() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network, shows the no-network view and sends nothing. Otherwise asks for the album
     * detail (206) with the screen width added to the parameters, and hides the no-network view.
     */
    private void loadDetail() {
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showNoNet();
            return;
        } else {
            Bundle arguments = new Bundle();
            String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
            HashMap<String, String> params = ApiParams.buildAlbumDetail(specialId, sessionCode);
            params.put("width", "" + GalaxyAppliaction.getInstance().getScreenWidth());
            arguments.putString("key_params", ApiParams.toQueryString(params));
            sendMessage(206, arguments);
            hideNoNet();
        }
    }

    /**
     * The view and its refresh listener are set up once; refresh shows the overlay and retries
     * loadDetail, which shows this view again if the network is still down.
     */
    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadDetail();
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
     * Result 17 returns the unchanged starting intent to the caller; both back and the header's
     * left view leave through here.
     */
    private void finishWithResult() {
        setResult(17, getIntent());
        finish();
    }

    /**
     * Sign-up goes straight to the confirmation dialog.
     */
    private void applyDesigner() {
        showApplyDialog();
    }

    /**
     * Logged-in users go on to fetchUserInfo; others open login for request 5, and a result of 19
     * then continues the flow in onActivityResult.
     */
    private void requestApply() {
        if (GalaxyAppliaction.getInstance().isLogin()) {
            fetchUserInfo();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 5);
            hideLoading();
        }
    }

    /**
     * Sends a user-info request (250) whose query string comes from buildUserInfo while the
     * session code travels in the posted Params; the reply continues in handleApplyInfo.
     */
    public void fetchUserInfo() {
        showLoading();
        Bundle arguments = new Bundle();
        Params params = new Params();
        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        HashMap<String, String> sessionParams = ApiParams.buildSessionOnly(sessionCode);
        params.map.putAll(sessionParams);
        arguments.putString("key_params", ApiParams.toQueryString(ApiParams.buildUserInfo()));
        arguments.putParcelable("key_post_data", params);
        sendMessage(250, arguments);

    }

    /**
     * Reads data.name as the title and one PictureDetail per entry of data.images. Any
     * JSONException stops parsing before picItems is touched, since items are collected in a local
     * list first; hideLoading runs either way.
     */
    private final void parseSpecialDetail(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject dataObj = json.getJSONObject("data");
            shareTitle = dataObj.optString("name");
            JSONArray array = dataObj.getJSONArray("images");
            ArrayList<PictureDetail> items = new ArrayList<PictureDetail>();
            int len = array.length();
            if (len > 0) {
                imageUrls = new String[len];
            }
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("");
                String path = object.getString("path");
                String like = object.getString("like_desc");
                String desc = object.getString("title");
                // The first image supplies the share picture and share description, replacing the
                // description passed in the intent.
                if (i == 0) {
                    shareImageUrl = path;
                    shareDesc = desc;
                }
                imageUrls[i] = path;
                PictureDetail item = new PictureDetail();
                item.name = id;
                item.likeDesc = like;
                item.path = path;
                item.source = desc;
                item.width = object.optInt("path_width");
                item.height = object.optInt("path_height");
                items.add(item);
            }
            // Items are appended, not replaced, so each successful parse adds to whatever the list
            // already holds.
            picItems.addAll(items);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
                // A new pager adapter is built on each parse; it gets this activity as its
                // listener, and its callback arrives in onResult.
                pagerAdapter = new PopupPhotoPagerAdapter(getApplicationContext(), picItems);
                if (picViewPager != null) {
                    picViewPager.setAdapter(pagerAdapter);
                    totalNumText.setText("" + picItems.size());
                    pagerAdapter.setListener(this); //返回listener设置
                }
            }
            titleText.setText(shareTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hideLoading();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Pages are 0-based while the counter is 1-based, so page 0 shows "1".
        currentNumText.setText("" + (arg0 + 1));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Keeps only a weak reference, so once the activity is gone, queued messages are dropped
     * instead of keeping it alive.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<PicSpecialDetailActivity> activityRef;

        public ActivityHandler(PicSpecialDetailActivity activity) {
            this.activityRef = new WeakReference<PicSpecialDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PicSpecialDetailActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // 102 and 103 come from the image save in onClick; 103 shows msg.obj in a
                    // toast.
                    case 102:
                        activity.showLoading();
                        return;
                    case 103:
                        activity.hideLoading();
                        ToastUtil.showToast(activity, "" + (String) msg.obj);
                        return;
                    // Code 105 triggers the first detail load, so the data request waits until
                    // this message arrives.
                    case 105:
                        activity.loadDetail();
                        return;
                    // A failed detail reply is ignored here, so the loading overlay stays until
                    // another call hides it.
                    case 206:
                        boolean status = data.getBoolean("key_status");
                        String content = data.getString("key_data");
                        if (status) {
                            activity.parseSpecialDetail(content);
                        }
                        return;
                    // On success, shows the reply's "data" text when error is 0 and its "message"
                    // otherwise, then breaks out to the shared result step after the switch. On
                    // failure, hides the overlay and toasts a failure.
                    case 207: //第二次请求
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if (status) {
                            MobclickAgent.onEvent(activity, "ApplicationDesignSuccess"); //统计页面

                            try {
                                JSONObject object = new JSONObject(content);
                                int error = object.getInt("error");
                                String message = object.getString("message");
                                String dataMsg = object.getString("data");
                                activity.hideLoading();
                                // The dialog is only shown while the activity is not finishing.
                                if (!activity.isFinishing()) {
                                    activity.hideLoading();
                                    if (error == 0) {
                                        activity.dialogBuilder.setMessage(dataMsg);
                                        activity.dialogBuilder.show();
                                    } else {
                                        activity.dialogBuilder.setMessage(message);
                                        activity.dialogBuilder.show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.error("", "content for [" + msg.what + "] " + content);
                            // 成功后继续走 switch 之后的结果处理
                            break;
                        } else {
                            activity.hideLoading();
                            ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.fail_shenqing));
                        }
                        return;
                    // After parsing the content as album detail, falls through into 250, so the
                    // same content is also passed to handleApplyInfo.
                    case 432:
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        if (status) {
                            activity.parseSpecialDetail(content);
                            LogUtil.error("", "++++++++content for [" + msg.what + "" + content);
                        }
                        // 继续按 250 处理
                    case 250:
                        // A successful user-info reply continues the sign-up in handleApplyInfo; a
                        // failed one ends it with the failure toast.
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");

                        if (status) {
                            activity.handleApplyInfo(content);
                            LogUtil.error("", "content for [" + msg.what + "] " + content);

                        } else {
                            activity.hideLoading();
                            ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.fail_shenqing));
                        }
                        return;
                    // Breaks to the shared result step after the switch, as a successful 207 reply
                    // does.
                    case 429:
                        break;

                    // The overlay is hidden first so it clears even when the reply is empty,
                    // unparsable or reports an error.
                    case 437:  //喜欢操作 刷新 ui
                        status = data.getBoolean("key_status");
                        content = data.getString("key_data");
                        activity.hideLoading();

                        if (status && !TextUtils.isEmpty(content)) {
                            LogUtil.error("", "Constants.Message.MSG_LIKE_SPECIAL >> content : " + content);
                            try {
                                JSONObject object = new JSONObject(content);
                                int error = object.getInt("error");
                                String message = object.optString("message");


                                JSONObject dataObj = object.optJSONObject("data");
                                if (dataObj != null) {
                                    int islike = dataObj.optInt("iscollect");
                                    LogUtil.error("", "Constants.Message.MSG_LIKE_SPECIAL >> islike : " + islike);
                                    if (error == 0) {
                                        // The icon follows the server's "iscollect" value, not a
                                        // local toggle, and the raw reply is forwarded so the
                                        // calling list can update the same row.
                                        activity.updateLikeState(TextUtils.equals(String.valueOf(islike), "1"));
                                        activity.sendListUpdate(status, object.toString(), activity.itemPosition);

                                    } else {
                                        ToastUtil.show(activity, "\u4e3b\u4eba\uff0c\u559c\u6b22\u5931\u8d25\u4e86\uff0c\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427\uff01");
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error("", "", e);
                            }
                        }
                        return;
                    default:
                        return;
                }

                // 报名结果处理
                boolean status = data.getBoolean("key_status");
                // Reached only through a break, meaning 429 or a successful 207. For 207 this
                // toast is shown on top of the dialog above: error 0 toasts success, 402 also
                // sends code 183 with no arguments, and any other error toasts the server message.
                String content = data.getString("key_data");
                if (status) {
                    activity.hideLoading();
                    LogUtil.error("", "content for [" + msg.what + "] " + content);
                    if (content != null) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int error = object.getInt("error");
                            String message = object.optString("message");
                            if (error == 0) {
                                ToastUtil.showToast(activity, activity.getString(R.string.sqsji_success));
                            } else if (error == 402) {
                                activity.sendMessage(183, null);
                                activity.hideLoading();
                                ToastUtil.showToast(activity, activity.getString(R.string.fail_shenqing));
                            } else {
                                ToastUtil.showToast(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }


    /**
     * Created in setupMenuDialog during onCreate, so the null check in onMenuOpened only matters
     * if that call is skipped.
     */
    private AlertDialog menuDialog;
    private TextView saveMenuItem;
    private TextView dismissMenuItem;
    private View menuView;


    /**
     * Handles the user-info reply. On error 0 it sends signup (207) with the user name and a phone
     * chosen by login type; error 402 sends code 183 and toasts a failure; other errors and
     * unparsable content also end with a failure toast.
     */
    private void handleApplyInfo(String content) {
        try {
            JSONObject object = new JSONObject(content);
            int error = object.getInt("error");
            String message = object.getString("message");
            if (error == 0) {
                final JSONObject data = object.getJSONObject("data");
                userName = data.getString("userName");
                userMobile = data.getString("mobile");
                // An empty server mobile falls back to the locally stored phone number, which may
                // itself be empty.
                if ("".equals(userMobile)) {
                    userMobile = PreferenceHelper.getInstance().getString2("key_phone_number", "");
                }
                community = data.getString("community");
                // "error" is the default that marks a missing stored phone, so isWeChatEmpty is
                // true only when no phone was ever saved under that key.
                String weChatPhone = PreferenceHelper.getInstance()
                        .getString2("key_weixin_phoneNum", "error");
                boolean isWeChatEmpty = weChatPhone
                        .equals("error");
                if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
                    // Without a stored phone, the user enters one in SetPhoneActivity, and
                    // onActivityResult sends the signup with it.
                    if (isWeChatEmpty) {
                        hideLoading();
                        Intent intent = new Intent(this, SetPhoneActivity.class);
                        startActivityForResult(intent, SET_PHONE_REQUEST);
                        return;
                    }

                    Bundle myArguments = new Bundle();
                    HashMap<String, String> params = ApiParams
                            .buildRealSignup(userName, weChatPhone, String.valueOf(cityId));
                    myArguments.putString("key_params", ApiParams.toQueryString(params));
                    sendMessage(207, myArguments);
                    return;


                } else {
                    Bundle myArguments = new Bundle();
                    HashMap<String, String> params = ApiParams
                            .buildRealSignup(userName, userMobile, String.valueOf(cityId));
                    myArguments.putString("key_params", ApiParams.toQueryString(params));
                    sendMessage(207, myArguments);
                }

            } else if (error == 402) {
                // Code 183 is sent without arguments before the failure toast.
                sendMessage(183, null);
                hideLoading();
                ToastUtil.showToast(getApplicationContext(), getString(R.string.fail_shenqing));

            } else {
                hideLoading();
                ToastUtil.showToast(getApplicationContext(), getString(R.string.fail_shenqing));

            }
        } catch (JSONException e) {
            // Also shows a toast here, pointing to a service-side cause.
            e.printStackTrace();
            ToastUtil.showToast(getApplicationContext(), getString(R.string.fail_shenqing_due_to_svc));
        }

    }

    /**
     * Opens BindMobileActivity for the stored openid, passing "0" when none is stored.
     */
    public void openBindMobile() {
        String userId = PreferenceHelper.getInstance()
                .getString2("key_weixin_openid", "0");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(this, BindMobileActivity.class);
        intent.putExtra("key_id", userId);
        startActivity(intent);
    }

    /**
     * The pager adapter's callback: the returned path becomes the image to save, and opening the
     * options menu leads to onMenuOpened, which shows the save dialog.
     */
    @Override
    public void onResult(final String response) {
        imagePath = response;
        openOptionsMenu();

    }

    /**
     * Only replies to the sign-up event (code 2065) are handled. Status 0 and 5 show fixed toasts,
     * and any other status shows the server message; each branch hides the overlay.
     */
    @Subscribe
    public void onEvent(Response2 response) {
        if (response != null) {
            if (response.code != 2065) return;

            switch (response.status) {
                case 0:
                    hideLoading();
                    ToastUtil.show(this, "");
                    break;
                case 5:
                    hideLoading();
                    ToastUtil.show(this, "\u60a8\u5df2\u7ecf\u62a5\u8fc7\u540d\u4e86\uff0c\u7a0d\u540e\u4f1a\u6709\u5de5\u4f5c\u4eba\u5458\u4e0e\u60a8\u8054\u7cfb\uff01");
                    break;
                default:
                    hideLoading();
                    ToastUtil.show(this, response.message);
                    break;
            }
        }
    }

    /**
     * Forwards a like reply to the service as code 441 with the caller's item position, which lets
     * the screen that opened this one update its row.
     */
    private void sendListUpdate(boolean status, String data, int postition) {
        LogUtil.error("", "sendMsgForUpdateListUI >> status : " + status + " ; data : " + data + " ; position : " + postition);
        Bundle myArguments = new Bundle();
        myArguments.putBoolean("key_status", status);
        myArguments.putString("key_data", data);
        myArguments.putInt("key_item_position", postition);
        sendMessage(441, myArguments);
    }


    /**
     * Replaces the system options panel with menuDialog; returning false keeps the system menu
     * from being shown.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (null == menuDialog) {
            menuDialog = new AlertDialog.Builder(this).setView(menuView).show();
        } else {
            menuDialog.show();
        }
        return false;
    }

    /**
     * Adds one item so the options menu is not empty when openOptionsMenu runs from onResult.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The menu dialog's window spans the screen width and is moved down by screen height minus 151
     * dp. For example, a 1920 px screen at density 3 gives y = 1920 - 453 = 1467.
     */
    private void setupMenuDialog() {
        menuDialog = new AlertDialog.Builder(this).create();
        menuDialog.setView(menuView);
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The menu key toggles the dialog closed; returning false leaves the key event to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        saveMenuItem = (TextView) menuView.findViewById(R.id.menu_save);
        dismissMenuItem = (TextView) menuView.findViewById(R.id.menu_dismiss);
        saveMenuItem.setOnClickListener(this);
        dismissMenuItem.setOnClickListener(this);
        saveMenuItem.setVisibility(View.VISIBLE);
        Window win = menuDialog.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.width = GalaxyAppliaction.getInstance().getScreenWidth();
        winParams.y = (int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151 * GalaxyAppliaction.getInstance().getDensity());
        win.setAttributes(winParams);


    }

    /**
     * Static, so the last saved path and name are shared by every instance of this activity.
     */
    private static String savedFilePath = "";
    private static String savedFileName = "";
    private File savedFile = null;


    /**
     * Copies the file into ToastUtil.savePath under the given name, then registers it in
     * MediaStore so the gallery lists it. An IOException from the copy propagates to the caller
     * before anything is inserted.
     */
    public void saveImageToGallery(File file, String name) throws IOException {

        // 首先保存图片
        File appDir = new File(ToastUtil.savePath);
        // mkdir creates only the last directory level, so the parent of savePath must already
        // exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The name is appended directly, so savePath is expected to end with a separator.
        File targetFile = new File(ToastUtil.savePath + name);
        savedFilePath = targetFile.getAbsolutePath();
        savedFileName = name;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
        // Copies in 1 KB chunks until read returns -1; the output is flushed before closing so
        // buffered bytes reach the file.
        byte[] b = new byte[1024];
        int len = 0;
        while ((len = bis.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        bos.flush();
        bos.close();
        bis.close();
        // 最后通知图库更新
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, savedFileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        values.put(MediaStore.Images.ImageColumns.DATA, savedFilePath);
        LogUtil.error("", "saveFilePath " + savedFilePath + ", saveFileName " + savedFileName);
        // The gallery entry points at the copied file through the DATA column.
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Users who are not logged in go to login and nothing else happens. Logged-in users see a
     * confirmation dialog whose confirm button gathers a name and phone and posts a sign-up event
     * with code 2065.
     */
    private void showApplyDialog() {
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent it = new Intent();
            it.setClass(PicSpecialDetailActivity.this, LoginActivity.class);
            startActivity(it);
            return;
        }

        final Dialog applyDialog = DialogUtil.showDialogWithStyle(PicSpecialDetailActivity.this, R.layout.dialog_feed_detail_activiyt_sign_confirm,
                R.style.selectorDialog);
        TextView dialogtitle = (TextView) applyDialog.findViewById(R.id.dialog_title);
        dialogtitle.setText("");
        TextView dialogmsg = (TextView) applyDialog.findViewById(R.id.dialog_msg);
        dialogmsg.setText(R.string.join_yiqi_aciton);
        applyDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDialog.dismiss();
            }
        });
        applyDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDialog.dismiss();
                //确定
                String name = PreferenceHelper.getInstance().getString2("pre_order_user_name", null); //预约见面的姓名
                String phone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null); //预约见面的电话

                // The name and phone saved from a past sign-up form take priority; the profile
                // name and mobile only fill in when those are empty, and the mobile only if it
                // passes isMobileNumber.
                String nameKey = PreferenceHelper.getInstance().getString2("key_user_name", null);
                String phoneKey = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(nameKey)) {
                    name = nameKey;
                }
                if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneKey) && StringUtils.isMobileNumber(phoneKey)) {
                    phone = phoneKey;
                }

                // A missing name, or a missing or invalid phone, opens a form prefilled with
                // whatever was found; otherwise the event is posted right away.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
                    final Dialog preFreeApplyDialog = DialogUtil.showDialogWithStyle(PicSpecialDetailActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);
                    final EditText nameText = (EditText) preFreeApplyDialog.findViewById(R.id.free_dialog_name);
                    final EditText phoneText = (EditText) preFreeApplyDialog.findViewById(R.id.free_dialog_phone);
                    if (!TextUtils.isEmpty(name)) {
                        nameText.setText(name);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        phoneText.setText(phone);
                    }

                    final TextView apply = (TextView) preFreeApplyDialog.findViewById(R.id.free_apply);
                    apply.setText("");
                    apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nameValue = nameText.getText().toString();
                            String phoneValue = phoneText.getText().toString();
                            // Entries are stored before validation, so even rejected values
                            // prefill the form next time.
                            PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                            PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
                            LogUtil.error("", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);

                            if (TextUtils.isEmpty(nameValue)) {
                                ToastUtil.show(PicSpecialDetailActivity.this, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                            } else {
                                if (!StringUtils.isMobileNumber(phoneValue)) {
                                    ToastUtil.show(PicSpecialDetailActivity.this, "\u624b\u673a\u53f7\u7801\u4e0d\u6b63\u786e");
                                } else {
                                    // The form is dismissed only once both fields pass, just
                                    // before the event is posted; the Response2 reply is handled
                                    // in onEvent.
                                    ParamsResult event = new ParamsResult();
                                    event.code = 2065;
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("name", nameValue);
                                    params.put("mobile", phoneValue);
                                    params.put("channelFirst", "App");
                                    params.put("channelSecond", "");
                                    params.put("channelKey", specialId);
                                    params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                                    event.params = params;
                                    preFreeApplyDialog.dismiss();
                                    EventBus.getDefault().post(event);
                                }
                            }
                        }
                    });

                    final TextView title = (TextView) preFreeApplyDialog.findViewById(R.id.free_dialog_title);
                    title.setText("");
                } else {
                    // Same event as the form path, built from the stored name and phone without
                    // showing the form.
                    ParamsResult event = new ParamsResult();
                    event.code = 2065;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("name", name);
                    params.put("mobile", phone);
                    params.put("channelFirst", "App");
                    params.put("channelSecond", "");
                    params.put("channelKey", specialId);
                    params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                    event.params = params;
                    EventBus.getDefault().post(event);
                }
            }
        });

    }
}
