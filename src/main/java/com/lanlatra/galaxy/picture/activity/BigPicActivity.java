/*
 * Shows a swipeable full-screen pager of pictures handed over in the launching Intent, and keeps
 * the title, tag text, like button and share data in fields that track the selected page. When the
 * user settles on the last page it requests the next page and appends the result to the same list
 * the adapter holds. Requests go out through sendMessage as a numeric what plus a "key_params"
 * query string to the bound messenger service. Replies come back to ActivityHandler, which
 * switches on the same numbers. A long press in the adapter opens a custom menu dialog that copies
 * the picture from Fresco's disk cache into external storage and registers it with MediaStore.
 * Back returns the possibly grown list and page number to the caller.
 */
package com.lanlatra.galaxy.picture.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.adapter.PhotoPagerAdapter;
import com.lanlatra.galaxy.picture.bean.BigPicture;
import com.lanlatra.galaxy.picture.bean.RenderingsMitoBean;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片查看页
 */
public class BigPicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,StringCallback {

    /**
     * Shared default for preference lookups, log tags and the initial value of the static
     * saved-path fields.
     */
    private static final String emptyString = "";
    /**
     * What codes registered with the service connection at bind and passed again at unbind; the
     * handler also handles 102 and 103, but those are sent by this activity's own save step, not
     * by the service.
     */
    private static final int[] messageWhats = {105, 203, 207, 250, 429, 438};

    /**
     * Passed together with messageWhats both when the connection is built and when unbinding, so
     * both calls name the same registration.
     */
    private static final String className = BigPicActivity.class.getCanonicalName();
    /**
     * Request code for SetPhoneActivity; onActivityResult acts on it only together with result
     * code 18.
     */
    private static int setPhoneRequestCode = 2;
    /**
     * Static, so every save overwrites these for all instances; savePicToGallery sets both before
     * copying and then uses them for the MediaStore row.
     */
    private static String savedFilePath = emptyString;
    private static String savedFileName = emptyString;
    /**
     * Resolved once at class load; concatenating "" turns the File into its path string, and saved
     * pictures are written straight into this directory.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory() + "";
    /**
     * 消息接口
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageWhats);
    /**
     * 消息Handlers
     */
    private ActivityHandler handler;

    private final ArrayList<BigPicture> pictures = new ArrayList<>();

    /**
     * 图片列表
     */
    private ArrayList<RenderingsMitoBean> renderings;
    /**
     * 保存顺序的数组
     */
    private ArrayList<Integer> positions = new ArrayList<>();

    /**
     * 适配器
     */
    private PhotoPagerAdapter picAdapter;
    /**
     * 第几张图片
     */
    private int currentPosition;

    /**
     * 图片id
     */
    private String picId;
    /**
     * 分享内容
     */
    private String shareContent;
    private String pageTitle;

    /**
     *  是否可以加载下一页
     */
    private boolean canLoadMore=true;

    /**
     * 当前页码
     */
    private int pageNumber;
    private int pageCount;
    /**
     * 用户手机号码
     */
    private String mobile;
    /**
     * 标签种类id
     */
    private String tagId;
    /**
     * 画廊id
     */
    private String galleryId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 用户社区名称
     */
    private String community;

    /**
     * Read once in onCreate with default 2 and sent as a string in every sign-up request.
     */
    private int cityId;
    /**
     * 已喜欢的文案
     */
    private String likedText;
    /**
     * 未喜欢的文案
     */
    private String unlikedText;

    /**
     * 底部布局
     */
    private RelativeLayout hiddenLayout;

    /**
     * 喜欢的按钮
     */
    private ImageView likeButton;

    /**
     * 咨询的按钮
     */
    private ImageView consultButton;
    /**
     * 分享的按钮
     */
    private ImageView shareImageView;
    private ImageView iconView;

    /**
     * 图片名称
     */
    private TextView titleText;
    /**
     * tab
     */
    private TextView tabText;
    private TextView subtitleText;
    /**
     * 图片的viewpager
     */
    private ViewPager picPager;


    /**
     * 分享按钮
     */
    private ImageButton shareButton;
    /**
     * 返回按钮
     */
    private ImageButton backButton;

    /**
     * 申请按钮
     */
    private DrawableCenterTextView applyButton;

    /**
     * 申请dialog
     */
    private android.support.v7.app.AlertDialog.Builder applyDialog;
    /**
     * 签名dialog
     */
    private android.support.v7.app.AlertDialog.Builder signDialog;
    /**
     * 免费dialog
     */
    private android.support.v7.app.AlertDialog.Builder freeDialog;
    /**
     * 无网的viewstub
     */
    private ViewStub noNetStub;
    /**
     * 无网的布局
     */
    private View noNetView;
    /**
     * 重新加载
     */
    private DrawableCenterTextView refreshButton;

    /**
     * 分享的标题
     */
    private String shareTitle;
    /**
     * 分享图片的链接地址
     */
    private String shareUrl;

    /**
     * 标志是否第一次加载
     */
    private boolean firstLoad;
    /**
     * 标签数组
     */
    private String[] tagNames;

    /**
     * 标签的builder
     */
    private final ArrayList<StringBuilder> tagBuilders = new ArrayList<StringBuilder>();
    /**
     * 加载中的viewstub
     */
    private ViewStub loadingStub;
    /**
     * 加载中的布局
     */
    private View loadingView;
    /**
     * 加载中的圆形指示
     */
    private ProgressBar loadingProgress;

    /**
     * 喜欢的动画
     */
    private ScaleAnimation likeAnimation;
    /**
     * Inflated in onCreate before initSaveMenu, which looks up the save and dismiss items inside
     * it.
     */
    private View menuView;
    /**
     * Set by onResult from the adapter's long press and used as the Fresco disk-cache key when
     * saving.
     */
    private String downloadUrl;
    private TextView saveMenuItem;
    private TextView dismissMenuItem;
    /**
     * Created up front in initSaveMenu; onMenuOpened only shows it again.
     */
    private AlertDialog menuDialog;

    private String pendingTextValue = emptyString;

    private String extraText;
    /**
     * Kept in a field so the runnable posted by the save click can read it.
     */
    private File picFile;
    /**
     * False only between a DRAGGING state and the next SETTLING or IDLE state;
     * onPageScrollStateChanged uses it to decide when to load more.
     */
    boolean isScrolling;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so onEvent can receive Response2 replies to the apply request;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_big_pic);

        likedText = getString(R.string.like_already);
        unlikedText = getString(R.string.like);

        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);


        Intent intent = this.getIntent();
        tagId = intent.getStringExtra("key_pic-tag_id");
        galleryId = intent.getStringExtra("key_pic_galler_id");
        // initViews indexes this list with currentPosition straight away, so the caller must pass
        // a non-null list holding at least currentPosition + 1 items.
        renderings = intent.getParcelableArrayListExtra("");

        // Defaults to the first picture and page 1; pageNumber counts pages already loaded, so the
        // first load-more asks for pageNumber + 1.
        currentPosition = intent.getIntExtra("key_item_position", 0);
        pageNumber = intent.getIntExtra("key_pic_page", 1);
        cityId = PreferenceHelper.getInstance().getInt2("key_city_local_id", 2);

        // Must run after renderings and currentPosition are read, because it fills the header from
        // renderings.get(currentPosition).
        initViews();
        firstLoad=true;

        // The handler and the Messenger wrapping it are created before binding, so replies from
        // the service have a target as soon as the connection is up.
        handler = new ActivityHandler(this);
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        // Scales from 1.0 to 1.3 about the view's centre; 200 ms with one reversed repeat makes a
        // single pulse that grows and shrinks back in about 400 ms.
        likeAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        likeAnimation.setDuration(200);

        likeAnimation.setRepeatCount(1);
        likeAnimation.setRepeatMode(Animation.REVERSE);
        likeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // menuView is inflated before initSaveMenu runs, because that method calls findViewById on
        // it.
        initApplyDialog();
        menuView = View.inflate(this, R.layout.menu_pic_save, null);
        initSaveMenu();

    }

    @Override
    public void onResume() {
        // Page tracking starts before super.onResume and ends in onPause before super.onPause, so
        // each visible stretch is reported as one page view.
        MobclickAgent.onPageStart("");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("");
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unbinds with the same class name and what list used when binding in onCreate.
        doUnbindService(serviceConnection, className, messageWhats);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SetPhoneActivity returns 18 with the phone under key_weixin_phoneNum; that returned
        // phone, not the stored one, goes into the sign-up request 207, so the result intent must
        // carry data.
        if (requestCode == setPhoneRequestCode && resultCode == 18) {
            String mobile = data.getStringExtra("key_weixin_phoneNum");

            Bundle param = new Bundle();
            param.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildRealSignup(userName, mobile, String.valueOf(cityId))));
            sendMessage(207, param);
        } else if (requestCode == 6 && resultCode == 19) {
            requestUserInfo();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of BACK is consumed; the press still goes to super, but the default
        // handling never sees the release, so the back key always leaves through finishWithResult
        // and the caller gets result 16 with the list.
        boolean flag = false;
        int action = event.getAction();
        int code = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP && code == KeyEvent.KEYCODE_BACK) {
            this.finishWithResult();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Goes through onApplyClick to showApplyDialog, which checks login itself.
            case R.id.btn_act_bigpic_apply:

                onApplyClick();

                break;

            case R.id.ibtn_act_bigpic_backs:

                this.finishWithResult();

                break;

            case R.id.ibtn_act_bigpic_share:
                // Falls back to the share_pic string when the current picture has no title;
                // shareUrl is the selected picture's url set by onPageSelected or initCurrentPage.
                if (TextUtils.isEmpty(shareTitle)) {
                    shareContent = getString(R.string.share_pic);
                } else {
                    shareContent = shareTitle;
                }
                shareOnlyPictureTo(shareContent, shareUrl);

                reportShare();

                break;
            case R.id.btn_act_bigpic_like:

                // The tag is the Boolean written by updateLikeButton or onPageSelected, and
                // initCurrentPage sets it at creation, so the unboxing cast always finds a value;
                // "1" is sent when the picture is currently liked, null otherwise, and the reply
                // arrives as 438.
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    showLoading();
                    boolean tag = (Boolean) v.getTag();

                    Bundle bundle = new Bundle();
                    bundle.putString("key_params",
                            ApiParams.toQueryString(ApiParams.buildGalleryCollectUpdate(tag?"1":null, picId, "0", GalaxyAppliaction.getInstance().getSessionCode())));
                    sendMessage(438, bundle);
                } else {

                    // A logged-out user is sent to LoginActivity without a result; the collection
                    // event below is recorded either way.
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(this, "Picture_Collection");
                break;


            case R.id.rl_parents:
                // Toggles the bottom bar; the same layout is handed to PhotoPagerAdapter in
                // initViews.
                if (hiddenLayout.getVisibility() == View.GONE) {
                    hiddenLayout.setVisibility(View.VISIBLE);
                } else {
                    hiddenLayout.setVisibility(View.GONE);
                }

                break;

            case R.id.share:
                // Same behaviour as the header share button: same fallback text, same URL, same
                // statistics.
                if (TextUtils.isEmpty(shareTitle)) {
                    shareContent = getString(R.string.share_pic);
                } else {
                    shareContent = shareTitle;
                }
                shareOnlyPictureTo(shareContent, shareUrl);

                reportShare();
                break;
            case R.id.zixun:
                // The stored mobile is always filled in; the stored name is added only when no
                // mobile is stored.
                com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                kfUser.mobile = PrefsHelper.getInstance(this).getString("key_user_mobile", emptyString);
                if (TextUtils.isEmpty(kfUser.mobile)) {
                    kfUser.name = PrefsHelper.getInstance(this).getString("key_user_name", emptyString);
                }
                // On success the chat opens through Navigator; on failure the error is only logged
                // and no chat opens.
                com.valvavia.cyvelix.KfUserSetup.setUp(this, kfUser, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String uid) {
                        LogUtil.error(emptyString, "initKFUser onSuccess " + uid);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(BigPicActivity.this);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        LogUtil.error(emptyString, "initKFUser onFailure " + errorMessage);
                    }
                });
                break;

            case R.id.menu_save:
                // Looks up Fresco's main disk cache with the long-pressed URL; null means nothing
                // is stored on disk under that key, and then the method shows a toast and stops
                // without closing the menu.
                FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(downloadUrl));
                if (resource == null) {
                    ToastUtil.showToast(this, emptyString);
                    break;
                }
                picFile = resource.getFile().getAbsoluteFile();

                // The runnable is posted to the main-thread handler, so the copy runs on the UI
                // thread after this click returns; 102 and 103 are queued and handled only after
                // savePicToGallery returns, 102 first and then 103.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String body = emptyString;
                        try {
                            Message message = handler.obtainMessage();
                            message.what = 102;
                            handler.sendMessage(message);

                            // The name is the current epoch milliseconds followed by ".png", so
                            // two saves in the same millisecond would use one file name.
                            savePicToGallery(picFile, System.currentTimeMillis() + ".png");

                            body = emptyString;
                        } catch (IOException e) {
                            e.printStackTrace();
                            body = emptyString;
                        }
                        Message message = handler.obtainMessage();
                        message.obj = body;
                        message.what = 103;
                        handler.sendMessage(message);
                    }
                });

                // 保存后继续执行，关闭菜单

            case R.id.menu_dismiss:

                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }

                break;

            default:
                break;


        }
    }

    /**
     * EventBus subscriber for apply replies; only events with code 2065, the code stamped on the
     * ParamsResult posted by showApplyDialog, are handled and all others are ignored.
     */
    @Subscribe
    public void onEvent(Response2 event) {
        if (event != null && event.code == 2065) {
            hideLoading();
            if (event.status == 0) {

                ToastUtil.show(this, "");
            } else if (event.status == 5) {
                ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
            } else {
                ToastUtil.show(this, event.message);
            }
        }
    }

    /**
     * 上报分享统计
     */
    private void reportShare() {
        // String.valueOf turns a null picId into "null"; for picId "42" the event value is
        // "meitu_42".
        HashMap<String, String> map = new HashMap<String, String>();
        String description = String.valueOf(picId);
        map.put("type", "meitu");
        map.put("value", "meitu_".concat(description));
        MobclickAgent.onEvent(this, "Social_Share", map);
    }

    /**
     * 存储图片到相册
     */
    public void savePicToGallery(File picFile, String name) throws IOException {

        // mkdir creates only this single directory level when it is missing.
        File rootDir = new File(externalStorageDir);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        // Written directly under the external storage root with the given name; an existing file
        // with that name is overwritten by the FileOutputStream.
        File saveFile = new File(externalStorageDir, name);
        // Set before the copy, so the static fields already hold the new path even if the copy
        // throws.
        savedFilePath = saveFile.getAbsolutePath();
        savedFileName = name;

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(picFile));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));

        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;
        // read returns -1 at end of file and write uses only the bytes read, so a 2500-byte file
        // is copied as 1024, 1024 and 452.
        while ((size = bis.read(buf)) != -1)
            bos.write(buf, 0, size);
        bos.flush();
        bos.close();
        bis.close();

        // 将图片登记到系统媒体库
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, savedFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DESCRIPTION, emptyString);
        // DATA points MediaStore at the file just written; the insert only registers a row for it,
        // and the returned Uri is not kept.
        values.put(MediaStore.Images.Media.DATA, savedFilePath);
        LogUtil.error(emptyString, "saveFilePath " + savedFilePath + ", saveFileName " + savedFileName);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * 菜单打开时显示保存菜单dialog
     *
     * @return 返回false，不显示系统菜单
     */

    @Override

    public boolean onMenuOpened(int featureId, Menu menu) {
        // menuDialog is always built in initSaveMenu during onCreate, so the first branch runs
        // only if that did not happen; returning false keeps the system options panel from
        // appearing, so only this dialog shows.
        if (menuDialog == null) {
            menuDialog = new AlertDialog.Builder(this).setView(menuView).show();
        } else {
            menuDialog.show();
        }
        return false;
    }
    /**
     * 创建选项菜单时调用
     *
     * @param menu 要返回的Menu
     * @return 如果为false，则不会显示菜单
     */

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Without at least one item the options menu has nothing to open, so openOptionsMenu in
        // onResult would not lead to onMenuOpened.
        menu.add("menu");//必须创建一项
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Guards against positions past the list, for example while an appended page is still
        // being reported to the adapter.
        if (renderings == null || renderings.size() <= position) {
            return;
        }
        RenderingsMitoBean renderingsMitoBean = renderings.get(position);


        picId = renderingsMitoBean.picId;

        LogUtil.error(emptyString, "onPageSelected >> position : " + position + "renderingsMitoBean.titile : " +
                renderingsMitoBean.title + " ; like : " + renderingsMitoBean.liked);

        // Counted on every selection, so swiping back to a picture increments its count again.
        renderingsMitoBean.seenCount = renderingsMitoBean.seenCount + 1;

        likeButton.setImageResource(renderingsMitoBean.liked == 1 ? R.drawable.zan_already_new : R.drawable.zan_new_black_bg);
        // Writes the same Boolean tag that updateLikeButton writes, which the like click unboxes.
        likeButton.setTag(renderingsMitoBean.liked == 1 ? true : false);

        tabText.setText(renderingsMitoBean.tags);
        titleText.setText(renderingsMitoBean.title);
        shareTitle = renderingsMitoBean.title;
        shareUrl = renderingsMitoBean.url;

        // Stored last; the 438 reply reads it when it arrives, so it names the page selected at
        // that moment.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        switch (arg0) {
            case ViewPager.SCROLL_STATE_IDLE:
                LogUtil.error(emptyString, "onPageScrollStateChanged >> vp_showPic.getCurrentItem() : " + picPager.getCurrentItem()
                        + " ; rendingsBeans.size() : " + renderings.size());
                // Triggers only when the state went from DRAGGING straight to IDLE, because
                // SETTLING and each IDLE set isScrolling to true; DRAGGING then SETTLING then IDLE
                // does nothing. canLoadMore then stays false until a 203 reply, or the end of
                // parseRenderings, resets it.
                if (picPager.getCurrentItem() == renderings.size() - 1 && !isScrolling  &&canLoadMore) {

                    // Incremented before the request; a failed 203 reply decrements it again, so a
                    // retry asks for the same page, for example 2 to 3 and back to 2.
                    pageNumber++;
                    // If there is no network, loadMore only shows the no-network view, and its
                    // refresh button retries with the same pageNumber.
                    loadMore();
                    canLoadMore=false;
                    showLoading();
                }
                isScrolling = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isScrolling = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isScrolling = true;
                break;
        }
    }

    /**
     * 长按图片保存时的回调
     * @param url
     */
    @Override
    public void onResult(String url) {
        // Called by PhotoPagerAdapter through setListener(this) with the long-pressed picture's
        // URL; openOptionsMenu then reaches onMenuOpened, which shows the save dialog.
        downloadUrl = url;
        LogUtil.error("setOnLongClickListener", "onSaveImage downloadUrl " + downloadUrl);
        openOptionsMenu();
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view and its progress bar are
        // cached and reused on later calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        // Tests the progress bar's visibility rather than the container's; before the first
        // showLoading loadingProgress is null and nothing happens.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 申请成功对话框
     */
    private void initApplyDialog() {
        // Not cancelable, and the button adds nothing beyond the default dismiss; each 207 reply
        // sets a message and calls show() on this builder, which builds and shows a new dialog.
        applyDialog = new android.support.v7.app.AlertDialog.Builder(this);
        applyDialog.setCancelable(false);
        applyDialog.setPositiveButton(getString(R.string.yf_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        applyDialog.create();
    }

    /**
     * 点击申请按钮
     */
    private void onApplyClick() {
        showApplyDialog();
    }

    private void initViews() {
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        hiddenLayout = (RelativeLayout) findViewById(R.id.hiden_view);


        likeButton = (ImageView) findViewById(R.id.btn_act_bigpic_like);
        likeButton.setOnClickListener(this);
        consultButton = (ImageView) findViewById(R.id.zixun);
        consultButton.setOnClickListener(this);
        shareImageView = (ImageView) findViewById(R.id.share);
        shareImageView.setOnClickListener(this);


        tabText = (TextView) findViewById(R.id.tv_act_bigpic_tab);

        titleText = (TextView) findViewById(R.id.tv_act_bigpic_title);
        // Fills the header for the starting picture straight from the list, so the page must exist
        // before the pager is set up.
        RenderingsMitoBean renderingsBean = renderings.get(currentPosition);

        tabText.setText(renderingsBean.tags);
        titleText.setText(renderingsBean.title);
        shareTitle=renderingsBean.title;
        picId=renderingsBean.picId;
        shareUrl=renderingsBean.url;

        picPager = (ViewPager) findViewById(R.id.vp_act_bigpic_show_img);
        // Receives hiddenLayout, which is why that view is looked up before the adapter is built;
        // later appends to renderings reach the adapter because it holds this same list.
        picAdapter = new PhotoPagerAdapter(renderings,getApplicationContext(),hiddenLayout);
        picAdapter.setListener(this);


        picPager.setAdapter(picAdapter);


        // The listener is added before setCurrentItem so a selection the pager reports for the
        // start position is handled.
        picPager.addOnPageChangeListener(this);
        picPager.setCurrentItem(currentPosition);

        LogUtil.error(emptyString, "initView >> currentPosition : " + currentPosition);

        // Fills the same fields directly, so the header, like button and share data are set
        // whether or not the pager reports a selection for the start position.
        initCurrentPage(currentPosition);

        LogUtil.error("TAG",currentPosition+"ppp");

        //返回键
        backButton = (ImageButton) findViewById(R.id.ibtn_act_bigpic_backs);
        backButton.setOnClickListener(this);


        //分享按钮
        shareButton = (ImageButton) findViewById(R.id.ibtn_act_bigpic_share);
        shareButton.setOnClickListener(this);

        applyButton = (DrawableCenterTextView) findViewById(R.id.btn_act_bigpic_apply);
        applyButton.setOnClickListener(this);
    }


    /**
     * 初始化当前页面
     */
    public void initCurrentPage(final int position) {

        // Unlike onPageSelected, it sets the like button through updateLikeButton; otherwise it
        // updates the same fields, including the seen count.
        LogUtil.error(emptyString, "initPageNotChange >> position : " + position + " ; rendingsBeans.size() : " + renderings.size());
        if (renderings == null || position >= renderings.size()) {
            return;
        }

        RenderingsMitoBean renderingsMitoBean = renderings.get(position);
        picId = renderingsMitoBean.picId;
        renderingsMitoBean.seenCount = renderingsMitoBean.seenCount + 1;


        LogUtil.error(emptyString, "initPageNotChange >> renderingsMitoBean.like : " + renderingsMitoBean.liked + " ;renderingsMitoBean.title :  " + renderingsMitoBean.title);
        updateLikeButton(renderingsMitoBean.liked ==1?true:false);

        tabText.setText(renderingsMitoBean.tags);
        titleText.setText(renderingsMitoBean.title);

        shareTitle = renderingsMitoBean.title;
        shareUrl = renderingsMitoBean.url;

        currentPosition = position;

    }

    /**
     * 获取更多
     */
    private void loadMore() {
        // Checks connectivity before building the request; with no network it shows the retry view
        // and sends nothing.
        if (!ConnectivityUtils.isConnected(this)) {
            showNoNet();
            return;
        }
        Bundle bundle = new Bundle();
        String userSession = GalaxyAppliaction.getInstance().getSessionCode();
        bundle.putString("key_params",
                ApiParams.toQueryString(ApiParams.buildImageList(tagId, pageNumber, 10, galleryId, userSession)));
        sendMessage(203, bundle);

        // Hidden only after the request is sent, so a retry from the no-network view clears it
        // once it goes out.
        hideNoNet();

    }

    /**
     * 网络连接失败时，显示无网的viewStub
     */
    private void showNoNet() {
        if (noNetView == null) {
            // Inflated on first use; the refresh listener is attached only once, and each tap
            // calls loadMore again.
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    /**
     * 没网隐藏
     */
    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * 检查登录并获取数据
     */
    private void checkLoginAndRequest() {
        // Logged-out users go to LoginActivity with request code 6, and onActivityResult continues
        // with requestUserInfo when it returns 19.
        if (GalaxyAppliaction.getInstance().isLogin()) {
            requestUserInfo();
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 6);
        }
    }

    /**
     * 获取用户登录信息
     */
    public void requestUserInfo() {
        showLoading();
        Bundle param = new Bundle();
        Params params = new Params();
        String userSession = GalaxyAppliaction.getInstance().getSessionCode();
        // The session is sent as post data in a Params parcelable under key_post_data, while the
        // query string carries the user-info call; the reply comes back as 250 and goes to
        // handleUserInfo.
        params.values.putAll(ApiParams.buildSessionOnly(userSession));
        param.putString("key_params", ApiParams.toQueryString(ApiParams.buildUserInfo()));
        param.putParcelable("key_post_data", params);
        sendMessage(250, param);
    }

    /**
     * 处理用户信息
     *
     * @param data
     * @throws org.json.JSONException
     */
    public void handleUserInfo(final String data) throws JSONException {
        // getInt and getString throw JSONException for missing keys; the 250 case in
        // ActivityHandler catches and prints it.
        JSONObject jsonObject = new JSONObject(data);
        int error = jsonObject.getInt("error");
        String message = jsonObject.getString("message");
        if (error == 0) {
            JSONObject userData = jsonObject.getJSONObject("data");
            userName = userData.getString("userName");
            mobile = userData.getString("mobile");
            community = userData.getString("community");

            // "error" is the sentinel default, so isStringError is true when no phone number has
            // been stored.
            String weixinPhone = PreferenceHelper.getInstance().getString2("key_weixin_phoneNum", "error");
            boolean isStringError = weixinPhone.equals("error");

            // WeChat-login users without a stored phone are first sent to SetPhoneActivity, and
            // onActivityResult sends the sign-up with the returned number; otherwise the sign-up
            // 207 goes out at once. The loading view on these paths is hidden by the 207 reply.
            if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
                if (isStringError) {
                    startActivityForResult(new Intent(this, SetPhoneActivity.class), setPhoneRequestCode);
                } else {
                    Bundle param = new Bundle();
                    param.putString("key_params",
                            ApiParams.toQueryString(ApiParams.buildRealSignup(userName, weixinPhone, String.valueOf(cityId))));
                    sendMessage(207, param);
                }
            } else {
                Bundle param = new Bundle();
                param.putString("key_params",
                        ApiParams.toQueryString(ApiParams.buildRealSignup(userName, mobile, String.valueOf(cityId))));
                sendMessage(207, param);
            }
        } else if (error == 402) {
            // 402 also sends message 183 with no data to the service before showing the failure
            // toast.
            sendMessage(183, null);
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), getString(R.string.fail_shenqing));
        } else {
            hideLoading();
            ToastUtil.showToast(getApplicationContext(), getString(R.string.fail_shenqing));
        }
    }


    /**
     * 解析图片列表，解析异常时提示无数据
     */
    public final void parseRenderings(final String data) {
        try {
            try {
                List<RenderingsMitoBean> rendingMiscs = new ArrayList<RenderingsMitoBean>();
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("error");
                // Non-zero error codes skip parsing and show the no-pictures toast below.
                if (code == 0) {

                    JSONObject objectData = jsonObject.getJSONObject("data");
                    objectData.optString("totalCount");
                    JSONArray picJsonArray = objectData.getJSONArray("list");
                    int count = picJsonArray.length();
                    for (int i = 0; i < count; i++) {

                        LogUtil.error("TAG", "" + count);
                        JSONObject rendingObj = picJsonArray.getJSONObject(i);
                        String id = rendingObj.getString("");
                        String title = rendingObj.getString("title");
                        String url = rendingObj.getString("url");

                        String likeNum = rendingObj.getString("like_num");
                        JSONArray tags = rendingObj.getJSONArray("tag");
                        StringBuilder tagBuilder = new StringBuilder();
                        // Each tag name gets "# " in front with no separator, so tags A and B
                        // become "# A# B".
                        for (int j = 0; j < tags.length(); j++) {
                            JSONObject tagObject = tags.getJSONObject(j);
                            String tagName = tagObject.getString("name");
                            tagBuilder.append("# ").append(tagName);
                        }
                        RenderingsMitoBean rendingsMisc = new RenderingsMitoBean();
                        rendingsMisc.picId =  id;

                        rendingsMisc.title = title;
                        rendingsMisc.url = url;
                        rendingsMisc.tags = tagBuilder.toString();
                        // A like_num of 0 is replaced by a random value from 1 to 100:
                        // Math.random() * 100 lies in [0, 100), the cast gives 0 to 99, plus 1
                        // gives 1 to 100. A non-numeric value throws NumberFormatException, which
                        // reaches the outer catch.
                        if(Integer.parseInt(likeNum)==0){
                            rendingsMisc.likeCount = String.valueOf((int)(Math.random()*100)+1);
                        }else{
                            rendingsMisc.likeCount = likeNum;
                        }
                        // Seen count is random from 500 to 999 for every parsed picture, whatever
                        // the server sent.
                        rendingsMisc.seenCount = (int)(Math.random()*500)+500;

                        rendingMiscs.add(rendingsMisc);

                    }
                    canLoadMore=true;
                    // Appended to the same list the adapter holds, so notifyDataSetChanged exposes
                    // the new pages after the existing ones.
                    this.renderings.addAll(rendingMiscs);
                    LogUtil.error("TAG",this.renderings.size()+"ccc");
                    picAdapter.notifyDataSetChanged();
                    hideLoading();
                    return;

                }
                canLoadMore=true;
                ToastUtil.showToast(this, getString(R.string.no_aq_pic));
                hideLoading();
                return;
            } catch (JSONException e) {
                // A JSONException is only logged, then control falls through to the no-data toast
                // at the end of the method.
                LogUtil.error(emptyString,emptyString,e);
            }
        } catch (Throwable e) {
            // Any other throwable, such as a NumberFormatException from like_num, shows the
            // no-data toast and is rethrown, so the reset of canLoadMore below is skipped.
            ToastUtil.showToast(this, getString(R.string.no_data));
            throw e;
        }
        // Reached only after a JSONException; load-more is allowed again and the loading view
        // hidden.
        canLoadMore=true;
        hideLoading();
        ToastUtil.showToast(this, getString(R.string.no_data));
    }

    /**
     * 传递数据至前一个页面
     */
    private void finishWithResult() {
        // Reuses the launching intent and adds the possibly longer list and the last loaded page,
        // so the caller can continue from where this screen stopped.
        Intent intent = getIntent();
        intent.putIntegerArrayListExtra("sean_pos", positions);
        intent.putExtra("", renderings);
        intent.putExtra("key_pic_page", pageNumber);
        setResult(16, intent);
        finish();
    }

    /**
     * 更新喜欢按钮
     */
    private void updateLikeButton(final boolean islike) {
        LogUtil.error(emptyString, "BigPicActivity >> islike : " + islike);
        likeButton.setImageResource(islike ? R.drawable.zan_already_new : R.drawable.zan_new_black_bg);
        // The Boolean tag is what the like click reads back to decide which value to send.
        likeButton.setTag(islike);
    }

    /**
     * 通知列表更新喜欢状态
     *
     * @param status
     * @param newList
     * @param position
     */
    private void sendUpdateListMessage(final boolean status, final String newList, final int position) {
        LogUtil.error(emptyString, "sendMsgForUpdateListUI >> status : " + status + " ; data : " + newList + " ; position : " + position);
        Bundle message = new Bundle();
        message.putBoolean("key_status", status);
        message.putString("key_data", newList);
        message.putInt("key_item_position", position);
        // 442 is not in messageWhats, so this activity receives nothing back for it; it hands the
        // raw like reply and the picture position on to the service.
        sendMessage(442, message);
    }


    /**
     * 初始化保存到手机的菜单dialog
     */
    private void initSaveMenu() {
        // The dialog and its window attributes are set up once here and reused by onMenuOpened.
        menuDialog = new AlertDialog.Builder(this).create();
        menuDialog.setView(menuView);
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_MENU) {
                    dialogInterface.dismiss();
                }
                // Returning false leaves the key event unconsumed after dismissing on MENU, so the
                // dialog closes and normal key handling continues.
                return false;
            }
        });
        saveMenuItem = (TextView) menuView.findViewById(R.id.menu_save);
        dismissMenuItem = (TextView) menuView.findViewById(R.id.menu_dismiss);
        saveMenuItem.setOnClickListener(this);
        dismissMenuItem.setOnClickListener(this);
        saveMenuItem.setVisibility(View.VISIBLE);

        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = GalaxyAppliaction.getInstance().getScreenWidth();
        // The offset is the screen height minus 151 dp in pixels; for a 1920-pixel screen at
        // density 3.0 that is 1920 - 453 = 1467.
        params.y = (int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151.0F * GalaxyAppliaction.getInstance().getDensity());
        window.setAttributes(params);
    }

    /**
     * 显示申请dialog
     */
    private void showApplyDialog() {
        // Logged-out users only get LoginActivity; the confirm dialog is shown only when logged
        // in.
        MobclickAgent.onEvent(getApplicationContext(), "");
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            final Dialog dialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

            TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
            titleTextView.setText("");
            TextView tipTextView = (TextView) dialog.findViewById(R.id.dialog_msg);
            tipTextView.setText(R.string.join_yiqi_aciton);

            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Pre-order details saved from an earlier form come first; the account's name
                    // and mobile fill in only where those are empty, and the mobile only if it
                    // passes isMobileNumber.
                    String userName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                    String phoneNum = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);

                    String realName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                    String realPhone =  PreferenceHelper.getInstance().getString2("key_user_mobile", null);

                    if(TextUtils.isEmpty(userName) && !TextUtils.isEmpty(realName))
                        userName = realName;
                    if(TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(realPhone)&&StringUtils.isMobileNumber(realPhone))
                        phoneNum = realPhone;

                    // When a name or a valid phone is still missing, a form prefilled with
                    // whatever was found is shown instead of posting, and the confirm handler
                    // returns.
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phoneNum) || !StringUtils.isMobileNumber(phoneNum)) {
                        final Dialog dialog = DialogUtil.showDialogWithStyle(BigPicActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);
                        final EditText nameEdit = ((EditText) dialog.findViewById(R.id.free_dialog_name));
                        final EditText phoneEdit = ((EditText) dialog.findViewById(R.id.free_dialog_phone));
                        if(!TextUtils.isEmpty(userName)){
                            nameEdit.setText(userName);
                        }
                        if(!TextUtils.isEmpty(phoneNum)){
                            phoneEdit.setText(phoneNum);
                        }
                        ((TextView) dialog.findViewById(R.id.free_apply)).setText("");
                        ((TextView) dialog.findViewById(R.id.free_apply)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String nameValue = nameEdit.getText().toString();
                                String phoneValue = phoneEdit.getText().toString();

                                //创建或者刷新用户的预约信息
                                PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                                PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
                                LogUtil.error(emptyString,"phoneValue : " + phoneValue + " ; nameValue : " + nameValue);

                                if (TextUtils.isEmpty(nameValue)) {
                                    ToastUtil.show(BigPicActivity.this, "姓名不能为空");
                                } else if (!StringUtils.isMobileNumber(phoneValue)) {
                                    ToastUtil.show(BigPicActivity.this, "手机号码不正确");
                                } else {
                                    // Code 2065 ties this request to the Response2 handled in
                                    // onEvent; channelKey carries the picture currently shown.
                                    final ParamsResult paramsResult = new ParamsResult();
                                    paramsResult.code = 2065;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("name",nameValue);
                                    map.put("mobile",phoneValue);
                                    map.put("channelFirst","App");
                                    map.put("channelSecond","");
                                    map.put("channelKey",picId);
                                    map.put("cityName",GalaxyAppliaction.getInstance().getSelectedCityName());
                                    paramsResult.params = map;
                                    dialog.dismiss();
                                    EventBus.getDefault().post(paramsResult);
                                }
                            }
                        });
                        ((TextView) dialog.findViewById(R.id.free_dialog_title)).setText("");
                        return;
                    }


                    // Posted directly when both name and a valid phone were found, with the same
                    // fields as the form path.
                    final ParamsResult paramsResult = new ParamsResult();
                    paramsResult.code = 2065;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name",userName);
                    map.put("mobile",phoneNum);
                    map.put("channelFirst","App");
                    map.put("channelSecond","");
                    map.put("channelKey",picId);
                    map.put("cityName",GalaxyAppliaction.getInstance().getSelectedCityName());
                    paramsResult.params = map;
                    EventBus.getDefault().post(paramsResult);


                }
            });
        }
    }


    /**
     * Static with a WeakReference, so queued messages do not keep a finished activity in memory;
     * messages arriving after it has been collected are dropped.
     */
    private static final class ActivityHandler extends Handler {

        private final WeakReference<BigPicActivity> activityRef;

        public ActivityHandler(BigPicActivity activity) {
            activityRef = new WeakReference<BigPicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BigPicActivity activity = activityRef.get();
            if (activity != null) {

                Bundle extras = msg.getData();
                boolean status;
                String data;
                switch (msg.what) {
                    // Picture-list reply: success parses and appends; failure rolls pageNumber
                    // back, hides loading and allows another load-more.
                    case 203:
                        status = extras.getBoolean("key_status");
                        data = extras.getString("key_data");
                        if(status){
                            activity.parseRenderings(data);
                        }else{
                            activity.pageNumber--;
                            activity.hideLoading();
                            activity.canLoadMore=true;
                        }


                        break;
                        // Sign-up reply: the "data" string is shown on code 0 and the server
                        // message otherwise; isFinishing keeps the dialog from being shown on a
                        // closing activity.
                        case 207:
                            status = extras.getBoolean("key_status");
                            data = extras.getString("key_data");
                            if (status) {
                                MobclickAgent.onEvent(activity, "ApplicationDesignSuccess");

                                LogUtil.info(emptyString, "content for [" + msg.what + "] " + data);

                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int code = jsonObject.getInt("error");
                                    String message = jsonObject.getString("message");
                                    String sign = jsonObject.getString("data");
                                    activity.hideLoading();

                                    if (!activity.isFinishing()) {
                                        if (code == 0) {
                                            activity.applyDialog.setMessage(sign);
                                            activity.applyDialog.show();
                                        } else {
                                            activity.applyDialog.setMessage(message);
                                            activity.applyDialog.show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                activity.hideLoading();
                                ToastUtil.showToast(activity, activity.getString(R.string.fail_shenqing));
                            }
                            break;
                    // User-info reply; success goes to handleUserInfo, which may send a sign-up
                    // 207 or open SetPhoneActivity.
                    case 250:
                        status = extras.getBoolean("key_status");
                        data = extras.getString("key_data");

                        if (status) {
                            try {
                                activity.handleUserInfo(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.error(emptyString, "content for [" + msg.what + "] " + data);
                        } else {
                            activity.hideLoading();
                            ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.fail_shenqing));
                        }
                        break;

                    // Handled with its own success toast and the same 402 handling as
                    // handleUserInfo, including message 183.
                    case 429:
                        status = extras.getBoolean("key_status");
                        data = extras.getString("key_data");
                        if (status) {
                            activity.hideLoading();
                            LogUtil.error(emptyString, "content for [" + msg.what + "] " + data);
                            if (data != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int error = jsonObject.getInt("error");
                                    String message = jsonObject.optString("message");
                                    if (error == 0) {
                                        ToastUtil.showToast(activity,activity.getString(R.string.sqsji_success));

                                    } else if (error == 402) {
                                        activity.sendMessage(183, null);
                                        activity.hideLoading();
                                        ToastUtil.showToast(activity,activity.getString(R.string.fail_shenqing));
                                    } else {
                                        ToastUtil.showToast(activity, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    // Like reply: loading is hidden first whatever the outcome; the button changes
                    // only when the reply has code 0 and a data object, and then iscollect 1 means
                    // liked. With no data object nothing is shown even on error.
                    case 438:
                        boolean result = extras.getBoolean("key_status");
                        final String content = extras.getString("key_data");
                        activity.hideLoading();
                        if (result) {
                            if (!TextUtils.isEmpty(content)) {
                                LogUtil.error(emptyString, "Constants.Message.MSG_LIKE_PICTURE >> content : " + content);
                                try {
                                    JSONObject dataObject = new JSONObject(content);
                                    int code = dataObject.getInt("error");
                                    String msg2 = dataObject.optString("message");
                                    JSONObject jsonObject = dataObject.optJSONObject("data");
                                    if (jsonObject != null) {
                                        int iscollect = jsonObject.optInt("iscollect");
                                    LogUtil.error(emptyString, "Constants.Message.MSG_LIKE_PICTURE >> islike : " + iscollect);
                                    if (code == 0) {
                                        activity.updateLikeButton(iscollect ==1?true:false);
                                        // Forwards the whole reply with the position selected when
                                        // the reply arrives.
                                        activity.sendUpdateListMessage(result, dataObject.toString(), activity.currentPosition);
                                    } else {
                                        ToastUtil.show(activity, "主人，喜欢失败了，稍后再试试吧！");
                                    }
                                    }


                                } catch (Exception e) {
                                    LogUtil.error(emptyString, emptyString, e);
                                }
                            }
                        }
                        break;

                    // 102 and 103 come from the save runnable posted by the save menu item, not
                    // from the service.
                    case 102:
                        activity.showLoading();
                        break;
                    case 103:
                        activity.hideLoading();
                        String content1 = (String) msg.obj;
                        ToastUtil.showToast(activity,"" + content1);
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
