/*
 * Runs the compose screen for a new forum post, a reply or an order review: a title field (hidden
 * for replies and reviews), a body with @-mentions, and attached images. Picked or captured images
 * are queued by a delayed handler message, compressed, and posted on the EventBus as code 2020;
 * result events fill uploadedUrls, where the string "null" marks an upload still in flight, and
 * submission waits until no entry is pending. A reply is sent straight to the bus as code 2016,
 * while other types open CustomPostFeedActivity with all collected data as extras. For types other
 * than reply and review, onDestroy writes the draft to preferences and the next onCreate offers it
 * back through a restore dialog; success events clear it and finish.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.adapter.ImageAdapter;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.Options.Option;
import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.umwidget.PhotoCapture;
import com.lanlatra.umwidget.imagepicker.helper.ImagePicker;
import com.lanlatra.umwidget.listener.ListenerHolder;
import com.lanlatra.umwidget.view.AtFriendsDialog;
import com.lanlatra.umwidget.view.CustomEditText;
import com.umeng.analytics.MobclickAgent;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrePostFeedActivity extends BaseActivity implements View.OnClickListener {

    private CustomEditText contentEdit;
    private TextView contentNumberView;
    private Dialog pickerDialog;
    private View addPicView;
    private LinearLayout atLayout;
    private View gapView;
    private ImageAdapter imageAdapter;
    private ListView imageListView;

    /**
     * Bundle key for the body text kept across activity recreation.
     */
    private static final String EDIT_CONTENT_KEY = "edit_content_key";

    /**
     * Camera helper; gets this activity in onResume and drops it in onDestroy, so it is only bound
     * while the screen is alive.
     */
    PhotoCapture photoHelper = new PhotoCapture();
    /**
     * 图片附件列表
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * at好友弹框
     */
    private AtFriendsDialog atFriendDialog;

    /**
     * Mentioned users. May be replaced from preferences in onCreate, is written to the draft in
     * onDestroy, and is sent as the atfriend_list extra on submit.
     */
    protected ArrayList<UserInfo> atUsers = new ArrayList<UserInfo>();
    /**
     * Filled from a code 1001 response event and forwarded only when non-null.
     */
    protected ArrayList<Option> topicList = null;

    /**
     * Ordinal of ExtraKeys.FeedType from the intent, -1 when absent; it picks the header text,
     * whether the title shows, whether drafts are kept and which submit path runs.
     */
    private int feedType;
    private String topicId;
    private String topicName;
    /**
     * The "" defaults are overwritten in onCreate, where getStringExtra returns null for a missing
     * extra.
     */
    private String tid = "";
    private String pid = "";

    private EditText titleEdit;

    private String fid = "";

    /**
     * -1 when the intent has no order_id; forwarded only for the review type.
     */
    private long orderId;

    /**
     * When true, onDestroy saves a draft. It is set false for replies and reviews and after a
     * successful submit event, so a finished post is not stored again.
     */
    private boolean saveDraft = true;

    /**
     * Read from preferences in onCreate but put into the fields only if the user picks restore in
     * the dialog.
     */
    private String draftTitle = "";
    private String draftContent = "";
    /**
     * Dismissed if still showing before a draft dialog opens.
     */
    private Dialog pendingDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registered here and unregistered at the end of onDestroy; the activity gets upload,
        // submit and topic results only through these events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.comm_pre_post_feed_layout);

        topicId = getIntent().getStringExtra("current_topicid");
        topicName = getIntent().getStringExtra("current_topicname");

        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
        fid = getIntent().getStringExtra("fid");
        // A missing extra gives -1.
        orderId = getIntent().getLongExtra("order_id", -1);

        feedType = getIntent().getIntExtra("feed_type", -1);
        // initViews branches on feedType, so the extras must be read before it.
        initViews();

        // Replies and reviews never store or restore drafts, so setup ends here for them.
        if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal())
        {
            saveDraft = false;
            return;
        }

        // onDestroy writes has_feed = 1 only when it actually saved something; any other value
        // means there is no draft to offer.
        int has = PreferenceHelper.getInstance().getInt2("has_feed", -1);
        if(has !=  1) return;

        draftTitle = PreferenceHelper.getInstance().getString2("feed_title", "");
        draftContent = PreferenceHelper.getInstance().getString2("feed_content", "");

        // Both loaders return null when nothing is stored; loadUploadedImages also appends every
        // stored path to imagePaths.
        atUsers = loadAtUsers();
        uploadedUrls = loadUploadedImages();

        // With nothing stored at all, the nulls become empty collections and no dialog appears;
        // otherwise each null is replaced and the user is asked whether to use the draft.
        if(TextUtils.isEmpty(draftTitle) && TextUtils.isEmpty(draftContent) && atUsers == null && uploadedUrls == null)
        {
            atUsers = new ArrayList<UserInfo>();
            uploadedUrls = new HashMap<String, String>();
        } else
        {
            if(uploadedUrls == null) uploadedUrls = new HashMap<String, String>();
            if(atUsers == null) atUsers = new ArrayList<UserInfo>();

            showDraftRestoreDialog();
        }
    }

    /**
     * Maps a local image path to its server URL. A "null" string value means the upload has
     * started but no result has arrived; uploadImages, isUploadComplete and getUploadedImageUrls
     * all rely on that marker.
     */
    private Map<String, String> uploadedUrls = new HashMap<String, String>();

    @Override
    protected void onResume() {
        // Page tracking starts here and ends in onPause, so each visible period counts once.
        MobclickAgent.onPageStart("Feed_Detail");
        super.onResume();
        // Rebound on every resume because onDestroy clears the helper's activity reference.
        photoHelper.setActivity(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Feed_Detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each key is removed before it is written, so a value from an older draft cannot outlive
        // a now-empty field. Title, content or images set saveDraftFlag; mentions alone do not, so
        // a body-less draft with only mentions is cleared entirely.
        if(saveDraft == true)
        {
            boolean saveDraftFlag = false;
            PreferenceHelper.getInstance().removeValue("feed_title");
            if(titleEdit != null)
            {
                String draft = titleEdit.getText().toString();
                if(!TextUtils.isEmpty(draft)) {saveDraftFlag = true; PreferenceHelper.getInstance().putValue("feed_title", draft);}
            }

            PreferenceHelper.getInstance().removeValue("feed_content");
            if(contentEdit != null)
            {
                String draft = contentEdit.getText().toString();

                if(!TextUtils.isEmpty(draft)) {saveDraftFlag = true; PreferenceHelper.getInstance().putValue("feed_content", draft);}
            }

            String atUsersString = atUsersToJson(atUsers);
            PreferenceHelper.getInstance().removeValue("feed_at_user");
            if(!TextUtils.isEmpty(atUsersString))
                PreferenceHelper.getInstance().putValue("feed_at_user", atUsersToJson(atUsers));

            // Each stored entry holds the path and its current URL, in imagePaths order, so a
            // restored draft shows images in the same order.
            String imageString = imagesToJson(imagePaths);
            PreferenceHelper.getInstance().removeValue("feed_images");
            LogUtil.error("yi", "imageString " + imageString);
            if(!TextUtils.isEmpty(imageString)) { saveDraftFlag = true; PreferenceHelper.getInstance().putValue("feed_images", imageString);}

            // The editor's length, cursor and position-to-user map are saved alongside, so the
            // restore dialog can give CustomEditText its mention state back before restoring the
            // text.
            if(saveDraftFlag) {
                PreferenceHelper.getInstance().putValue("has_feed", 1);
                PreferenceHelper.getInstance().putValue("lastTextLength", contentEdit.lastTextLength);
                PreferenceHelper.getInstance().putValue("curTextLength", contentEdit.curTextLength);
                PreferenceHelper.getInstance().putValue("mCursorIndex", contentEdit.cursorIndex);
                PreferenceHelper.getInstance().putValue("lastTextLength", contentEdit.lastTextLength);

                PreferenceHelper.getInstance().putValue("atUserMap", atUserMapToJson(contentEdit.atUserMap));
            }
            else
            {
                clearDraft();
            }
        }
        else if(feedType != ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal()) {
            clearDraft();
        }
        // The photo helper and event subscription are released after super.onDestroy, once the
        // draft handling above has finished.
        super.onDestroy();
        photoHelper.clearActivity();
        EventBus.getDefault().unregister(this);
    }

    private TextView infoView;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Closes the keyboard of the focused view before finishing.
        case R.id.header_left_textview:
            hideKeyboard(getCurrentFocus().getWindowToken());
            PrePostFeedActivity.this.finish();
            break;

        case R.id.header_right_textview:

            // Submit is refused while any image upload is still pending.
            boolean uploadState = isUploadComplete();
            LogUtil.error("yi", "header_right_textview checkUploadState state " + uploadState);
            if(uploadState == false)
            {
                ToastUtil.show(this, "稍等一下，图片仍在上传，感谢您的耐心！");
                break;
            }

            String content = "";
            boolean all_has = false;
            // Replies and reviews have the title hidden, so a fixed title is written to pass the
            // empty-title check, and all_has lowers the body minimum to one character. For a
            // review the next block overwrites that title.
            if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) {
                titleEdit.setText("示例社区");
                all_has = true;
            }

            if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal())
            {
                titleEdit.setText("订单评价");
                all_has = true;
            }

            String title = "";
            if(titleEdit != null)
            {
                title = titleEdit.getText().toString();
            }
            if(TextUtils.isEmpty(title))
            {
                ToastUtil.showShort(this, "请输入贴子标题, 最多输入20个字");
                break;
            }

            if(contentEdit != null)
            {
                content = contentEdit.getText().toString();
            }
            // An empty body shows the minimum that applies to the feed type and stops.
            if(TextUtils.isEmpty(content)) {
                if(all_has) {
                    if (content.length() <= 0)
                    {
                        ToastUtil.showShort(this, "最少输入1个字");
                    }
                } else if (content.length() < 10)
                {
                    ToastUtil.showShort(this, "最少输入10个字");
                }
                break;
            }

            // Example for a normal post: 9 characters is rejected, 10 passes, and 2001 is caught
            // by the next check.
            if(!all_has && content.length() < 10)
            {
                ToastUtil.showShort(this, "最少输入10个字");
                break;
            }
            if(content.length() > 2000)
            {
                ToastUtil.showShort(this, "最多输入2000个字");
                break;
            }

            // A reply is posted directly as a ParamsResult with code 2016. It carries the escaped
            // body, the comma-joined uploaded URLs, pid, tid and whether the phone-state
            // permission was granted; a refused permission is only reported, not blocking. The
            // outcome returns as a Response2 with code 2016.
            if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal()) {
                checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        ParamsResult paramsResult = new ParamsResult();
                        paramsResult.code = 2016;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("message", StringUtils.escape(contentEdit.getText().toString()));
                        params.put("imgs", getUploadedImageUrls());
                        params.put("pid", pid);
                        params.put("tid", tid);
                        params.put("haspermission", result ? "yes" : "no");
                        paramsResult.params = params;
                        EventBus.getDefault().post(paramsResult);
                    }
                });

                break;
            }

            // Other types hand everything to CustomPostFeedActivity. This screen stays open and
            // finishes only when a code 1000 or a successful 2014 event arrives.
            Intent intent = new Intent(this, CustomPostFeedActivity.class);
            LogUtil.error("yi", "content " + content);
            LogUtil.error("yi", "content length" + content.length());
            intent.putExtra("feed_content", content);
            intent.putExtra("feed_subject", title);
            intent.putStringArrayListExtra("image_list", imagePaths);
            intent.putExtra("atfriend_list", atUsers);
            if (topicList != null) {
                intent.putExtra("topic_list", topicList);
            }
            // 当前选中的话题ID
            intent.putExtra("current_topicid", topicId);
            intent.putExtra("current_topicname", topicName);
            // Re-read from the intent, giving the same value as feedType.
            intent.putExtra("feed_type", getIntent().getIntExtra("feed_type", -1));
            intent.putExtra("selected_images", getUploadedImageUrls());
            intent.putExtra("fid", fid);

            if(feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal())
                intent.putExtra("order_id", orderId);

            startActivity(intent);
            break;
        // Buttons of the picker dialog. third_tv is registered but falls through to default.
        case R.id.dissmiss_tv:
            pickerDialog.dismiss();
            break;
        case R.id.first_tv:
            photoHelper.takePhoto();
            pickerDialog.dismiss();
            break;
        case R.id.second_tv:
            openImagePicker();
            pickerDialog.dismiss();
            break;
        default:
            break;
        }
    }

    private void openImagePicker() {
        // Asks for storage read permission, but opens the picker whether or not it was granted,
        // passing the current adapter items as the existing selection.
        checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean result) {
                ImagePicker picker = new ImagePicker();
                picker.open(PrePostFeedActivity.this, (ArrayList<String>) imageAdapter.getItems());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and super.onActivityResult is called only on this
        // branch.
        if (resultCode == Activity.RESULT_OK) {
            // A gallery result replaces the shown list with the picked paths, then message 100
            // starts their upload two seconds later.
            if (requestCode == ExtraKeys.REQUEST_PICK_IMAGE) {
                if (data != null && data.getExtras() != null) {
                    imageAdapter.getItems().clear();
                    ImagePicker picker = new ImagePicker();
                    List<String> result = picker.getPickedImages(data);
                    imagePaths = new ArrayList<String>();
                    imagePaths.addAll(result);
                    setImageList(result);

                    {
                        Message aMessage = new Message();
                        aMessage.what = 100;
                        aMessage.obj = imagePaths;

                        mainHandler.sendMessageDelayed(aMessage, 2000);
                    }
                }
            } else if(requestCode == 123 && photoHelper.getPhotoPath() != null) {
                photoHelper.scanMedia();
                List<String> temp = imageAdapter.getItems();

                // The "add_image_path_sample" placeholder is taken out first so it does not use
                // one of the nine slots. Example: with nine real photos the new one is refused
                // with a toast.
                temp.remove("add_image_path_sample");

                if (temp.size() < 9){
                    temp.add(photoHelper.getPhotoPath());

                    ensureImageLimit(temp);
                } else {
                    ToastUtil.show(PrePostFeedActivity.this, "照片数量超过限制");
                }

                imageAdapter.notifyDataSetChanged();

                // imagePaths is reset to just the new photo, so only that photo is queued for
                // upload; the adapter still holds the full list.
                imagePaths = new ArrayList<String>();
                imagePaths.add(photoHelper.getPhotoPath());

                {
                    Message aMessage = new Message();
                    aMessage.what = 100;
                    aMessage.obj = imagePaths;

                    mainHandler.sendMessageDelayed(aMessage, 2000);
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private TextView cameraView, albumView, thirdView;

    private void initViews() {
        initHeaderLayout("","发贴","完成");

        mHeadLeftView.setOnClickListener(this);
        mHeadRightView.setOnClickListener(this);
        mHeadLeftView.setTextColor(getResources().getColor(R.color.my_top_bg));
        mHeadRightView.setTextColor(getResources().getColor(R.color.my_top_bg));
        mHeadRightView.setVisibility(View.VISIBLE);

        titleEdit = (EditText) PrePostFeedActivity.this
                .findViewById(R.id.comm_post_feed_title_et);

        contentEdit = (CustomEditText) PrePostFeedActivity.this
                .findViewById(R.id.umeng_comm_post_msg_edittext);

        contentNumberView = (TextView) PrePostFeedActivity.this.findViewById(R.id.tv_content_number);

        contentEdit.setFocusableInTouchMode(true);
        titleEdit.setFocusableInTouchMode(true);

        // Keeps the counter in step with the body: each change formats the current length into the
        // context_number string.
        contentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null)
                {
                    contentNumberView.setText(String.format(getString(R.string.context_number), s.length()));
                }
            }

        });

        // Caps the title at charMaxNum characters. beforeTextChanged stores the Editable itself,
        // so its length here is already the new one. Example: typing a 36th character at the end
        // gives editStart 36; delete(35, 36) drops it, and setText runs the watcher again at
        // length 35, which passes.
        titleEdit.addTextChangedListener(new TextWatcher(){
            private CharSequence temp;  //监听前的文本
            private int editStart;      //光标开始位置
            private int editEnd;        //光标结束位置
            private final int charMaxNum = 35;  //规定输入的最大值

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 记录光标位置
                editStart = titleEdit.getSelectionStart();
                editEnd = titleEdit.getSelectionEnd();

                if(temp.length() > charMaxNum)          //判断输入数是否超过规定最大值
                {
                    ToastUtil.show(PrePostFeedActivity.this, "您输入的字数已经超过了限制！");
                    // Removes the character just before the cursor, then puts the text and cursor
                    // back.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;      //获取光标位置
                    titleEdit.setText(s);                 //将新的字符串设置
                    titleEdit.setSelection(tempSelection);   //将光标移到输入位置
                }
            }
        });

        // 直接回复和评论不要title
        if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal())
        {
            if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal())
            {
                mHeadMiddleView.setText("回贴");
                contentEdit.setHint("回贴...");
            }
            else
            {
                mHeadMiddleView.setText("评价");
                contentEdit.setHint("评价...");
            }
            titleEdit.setVisibility(View.GONE);

            contentEdit.requestFocus();
        } else
        {
            titleEdit.setVisibility(View.VISIBLE);
            // An unknown type such as -1 keeps the header text set by initHeaderLayout.
            if(feedType ==  ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()) mHeadMiddleView.setText("发贴");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) mHeadMiddleView.setText("发贴-晒单");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()) mHeadMiddleView.setText("发贴-装修日记");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) mHeadMiddleView.setText("发贴-投诉表扬");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()) mHeadMiddleView.setText("发贴-品类选购");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) mHeadMiddleView.setText("发贴-品牌热议");
            else if(feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) mHeadMiddleView.setText("评价");

            titleEdit.requestFocus();
        }

        imageListView = (ListView) PrePostFeedActivity.this
                .findViewById(R.id.umeng_comm_prev_images_gv);
        // 初始化Adapter
        initImageAdapter();

        addPicView = PrePostFeedActivity.this.findViewById(R.id.add_content_pic);
        // 添加图片监听
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null-checked because pickerDialog is created further down in this method.
                if (pickerDialog != null) {
                    pickerDialog.show();
                }
            }
        });
        // 初始化 @好友 按钮
        atLayout = (LinearLayout) PrePostFeedActivity.this
                .findViewById(R.id.add_content_at_ll);
        gapView = PrePostFeedActivity.this.findViewById(R.id.add_content_gap);

        // Mentions are hidden for replies and reviews; the click listener below is still attached.
        if(feedType == ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal())
        {
            atLayout.setVisibility(View.GONE);
            gapView.setVisibility(View.GONE);
        }
        atLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAtFriendDialog();
            }
        });

        // 初始化Dialog
        pickerDialog = ToastUtil.createDialog(PrePostFeedActivity.this);
        cameraView = (TextView) pickerDialog.findViewById(R.id.first_tv);
        albumView = (TextView) pickerDialog.findViewById(R.id.second_tv);
        thirdView = (TextView) pickerDialog.findViewById(R.id.third_tv);
        cameraView.setText("相机");
        albumView.setText("相册");
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
        pickerDialog.findViewById(R.id.dissmiss_tv).setOnClickListener(this);

        contentEdit.setResultListener(new ListenerHolder.ResultListener() {
            @Override
            public void onAdd(Object user) {
                onRemove((UserInfo)user);
            }

            @Override
            public void onRemove(Object user) {
                onAdd((UserInfo)user);
            }

            public void onAdd(UserInfo userInfo) {

            }

            public void onRemove(UserInfo userInfo) {
                // atUsers is what gets saved in the draft and sent on submit, so entries removed
                // here drop out of both.
                atUsers.remove(userInfo);
            }

        });

        // The keyboard opens for the title when the screen first appears.
        showKeyboard(titleEdit);
    }

    private void initImageAdapter() {
        imageAdapter = new ImageAdapter(PrePostFeedActivity.this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                   int position, long id) {
                // Only the placeholder item reacts to taps, by opening the picker; taps on real
                // images do nothing.
                if ("add_image_path_sample".equals(imageAdapter.getImagePath(position))) {
                    openImagePicker();
                }
            }
        });
    }

    /**
     * Gallery-result variant that refreshes the adapter from the picked images without queueing
     * uploads. An exception from clearing the items is swallowed so the refresh still runs.
     */
    private void handlePickerResult(int requestCode, Intent data) {
        if (requestCode == ExtraKeys.REQUEST_PICK_IMAGE) {
            if (data != null && data.getExtras() != null) {
                try {
                    imageAdapter.getItems().clear();
                } catch (Exception e) {
                }
                ImagePicker picker = new ImagePicker();
                List<String> result = picker.getPickedImages(data);
                setImageList(result);
            }
        }
    }

    /**
     * Created on the main thread, so delayed messages run there; what 100 carries the list of
     * paths to upload.
     */
    MainHandler mainHandler = new MainHandler();

    @SuppressLint("HandlerLeak")
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:
                uploadImages((List<String>) msg.obj);
                break;
            case 101:
                String path = (String)msg.obj;
                break;
            default:
                break;
            }
        }
    };

    private void setImageList(List<String> list) {
        // The list must be an ArrayList at runtime or this cast throws. imagePaths then refers to
        // this same list object.
        imagePaths = (ArrayList<String>)list;

        ensureImageLimit(imagePaths);

        imageAdapter.setItems(imagePaths);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Camera handling for request code 123 using the path scanMedia returns. It toasts when nine
     * images are already present, then refreshes the list through setImageList without queueing an
     * upload.
     */
    protected void handleCameraCapture(int requestCode) {
        if (requestCode == 123) {
            String result = photoHelper.scanMedia();
            List<String> temp = imageAdapter.getItems();

            temp.remove("add_image_path_sample");

            if (temp.size() < 9) {
                temp.add(result);

                ensureImageLimit(temp);
            } else {
                ToastUtil.show(PrePostFeedActivity.this,
                        getString(R.string.comm_image_overflow));
            }

            setImageList(temp);
        }
    }

    private void ensureImageLimit(List<String> temp) {
        if(temp.size() < 9)
        {
        }
    }

    private void showAtFriendDialog() {
        // Built once and reused, while the callback is replaced on every open.
        if (atFriendDialog == null) {
            atFriendDialog = new AtFriendsDialog(PrePostFeedActivity.this,
                    R.style.umeng_comm_dialog_fullscreen);
        }
        atFriendDialog.setOwnerActivity(PrePostFeedActivity.this);
        atFriendDialog.setCallback(new ListenerHolder.DataCallback<UserInfo>() {

            @Override
            public void onSelected(UserInfo user) {
                if (user != null) {
                    // Example: a 295-character body plus the 5-character name "abcde" reaches 300,
                    // so the user is refused with a toast.
                    if (isContentTooLong(user.userName)) {
                        Toast.makeText(
                                PrePostFeedActivity.this,
                                getString(R.string.umeng_comm_overflow_tips),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // A bare '@' the user typed at the end is removed before the mention is
                        // inserted, and insertAtUsers gets the whole mention list, not just the
                        // new user.
                        removeTrailingChar('@');
                        atUsers.add(user);
                        contentEdit.insertAtUsers(atUsers);
                    }
                }

            }

            public void onError(int errCode, String message) {

            }

            public void onDismiss() {

            }
        });
        atFriendDialog.show();

    }

    private boolean isContentTooLong(String str) {
        // A null name counts as zero length, so only the body length is checked.
        return str != null ? str.length() + contentEdit.getText().length() >= 300
                : contentEdit.getText().length() >= 300;
    }

    private void removeTrailingChar(char ch) {
        // The Editable is changed in place, so the field updates without setText.
        Editable str = contentEdit.getText();
        if (str.length() > 0 && str.charAt(str.length() - 1) == ch) {
            str.delete(str.length() - 1, str.length());
        }
    }

    /**
     * Each path with no entry or an empty one is marked "null", meaning pending, and only paths
     * still marked "null" are sent. Example: a path already mapped to a URL is skipped, while a
     * new path becomes "null" and is uploaded. A path still "null" from an earlier request is sent
     * again.
     */
    public void uploadImages(List<String> imagePaths) {
        ToastUtil.show(this, "图片开始上传，请耐心等待一会儿");
        for (String origin_file_path : imagePaths) {
            if(TextUtils.isEmpty(uploadedUrls.get(origin_file_path)))
                uploadedUrls.put(origin_file_path, "null");

            if (!"null".equals(uploadedUrls.get(origin_file_path))) continue;

            uploadImage(origin_file_path);
            LogUtil.error("yi", "uploadImages path " + origin_file_path);
        }

    }

    public void uploadImage(final String origin_file_path)
    {
        // Compresses the image and posts code 2020 with the original and compressed paths and the
        // permission flag. The result event keys its URL by the original path.
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean result) {
                String imgPath = compressImage(new File(origin_file_path));

                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2020;
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("haspermission", result? "yes":"no");
                params.put("origin_file_path", origin_file_path);
                params.put("compress_file_path", imgPath);

                paramsResult.params = params;
                EventBus.getDefault().post(paramsResult);
            }
        });
    }

    public String compressImage(File imageFile)
    {
        try {
            // Scales to fit 1024x1024 at quality 75 and returns the path of the compressed copy.
            return new Compressor(this)
                    .setMaxWidth(1024).setMaxHeight(1024)
                    .setQuality(75)
                    .compressToFile(imageFile).getAbsolutePath();
        } catch (IOException e) {
            // Compressor 2 reports a failed write; the original file is uploaded then.
            return imageFile.getAbsolutePath();
        }
    }

    private String atUsersToJson(ArrayList<UserInfo> atUsers)
    {
        // Returns "" for no mentions, which onDestroy treats as nothing to write. An entry that
        // fails JSON building is skipped.
        if(atUsers == null || atUsers.isEmpty()) return "";

        JSONArray array = new JSONArray();

        for (UserInfo info : atUsers)
        {
            JSONObject atObj = new JSONObject();
            try
            {
                atObj.put("user_name", info.userName);
                atObj.put("user_id", info.userId);

                array.put(atObj);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    /**
     * Same JSON shape as imagesToJson, but built from the map's keys, so its order follows the
     * map.
     */
    private String uploadedImagesToJson(Map<String, String> uploadedUrls)
    {
        if(uploadedUrls == null || uploadedUrls.isEmpty()) return "";

        JSONArray array = new JSONArray();

        for (Iterator<String> iter = uploadedUrls.keySet().iterator(); iter.hasNext();)
        {
           String key = iter.next();

            JSONObject atObj = new JSONObject();
            try
            {
                atObj.put("file_path", key);
                atObj.put("file_url", uploadedUrls.get(key));
                array.put(atObj);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    private String imagesToJson(ArrayList<String> imagePaths)
    {
        // Returns "" for no images, which onDestroy treats as nothing to store and which does not
        // count toward saveDraftFlag.
        if(imagePaths == null || imagePaths.isEmpty()) return "";

        JSONArray array = new JSONArray();

        for (String obj : imagePaths)
        {
            JSONObject imgObj = new JSONObject();
            try
            {
                LogUtil.error("yi", "listImagesToString file_path " + obj);
                imgObj.put("file_path", obj);
                imgObj.put("file_url", uploadedUrls.get(obj));
                array.put(imgObj);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    private ArrayList<UserInfo> loadAtUsers()
    {
        String atUsersString = PreferenceHelper.getInstance().getString2("feed_at_user", "");
        // Returns null when nothing is stored, which onCreate uses to tell "no draft" apart from
        // an empty list.
        if(TextUtils.isEmpty(atUsersString)) return null;

        ArrayList<UserInfo> newAtUsers = new ArrayList<UserInfo>();
        try
        {
            JSONArray array = new JSONArray(atUsersString);
            UserInfo userInfo;
            JSONObject jsonAppInfo;
            for (int i = 0, size = array.length(); i < size; i++) {
                jsonAppInfo = array.optJSONObject(i);
                if (jsonAppInfo != null) {
                    userInfo = new UserInfo();
                    // getString throws on a missing key, which ends the loop; entries read before
                    // that are still returned.
                    userInfo.userId = jsonAppInfo.getString("user_id");
                    userInfo.userName = jsonAppInfo.getString("user_name");

                    newAtUsers.add(userInfo);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return newAtUsers;
    }

    private Map<String, String> loadUploadedImages()
    {
        // Stays null for an empty string or an empty array, matching the null check in onCreate.
        Map<String, String> uploadedUrls = null;

        String imagesString = PreferenceHelper.getInstance().getString2("feed_images", "");

        if(TextUtils.isEmpty(imagesString)) return uploadedUrls;
        LogUtil.error("yi", "getImagesFromString imagesString " + imagesString);

        try
        {
            JSONArray array = new JSONArray(imagesString);
            if(array.length() > 0) uploadedUrls = new HashMap<String, String>();
            JSONObject jsonAppInfo;

            for (int i = 0, size = array.length(); i < size; i++) {
                jsonAppInfo = array.optJSONObject(i);
                if (jsonAppInfo != null) {
                    uploadedUrls.put(jsonAppInfo.getString("file_path"), jsonAppInfo.getString("file_url"));
                    // Side effect: stored paths are also appended to imagePaths, which the restore
                    // dialog later shows through setImageList.
                    imagePaths.add(jsonAppInfo.getString("file_path"));

                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return uploadedUrls;
    }

    // 已上传图片的地址，以逗号分隔
    private String getUploadedImageUrls()
    {
        // Example: paths a, b, c mapped to u1, "null", u3 build ",u1,u3", and dropping the first
        // character gives "u1,u3". Pending or missing URLs are left out, and the order follows
        // imagePaths.
        StringBuffer urls = new StringBuffer("");
        if(imagePaths != null && !imagePaths.isEmpty())
        {
            for (String obj : imagePaths)
            {
                String url = uploadedUrls.get(obj);
                if(TextUtils.isEmpty(url) || "null".equals(url)) continue;

                urls.append("," + uploadedUrls.get(obj));
            }

            if(urls.length() > 0)
                urls.deleteCharAt(0);
        }
        return urls.toString();
    }

    private String atUserMapToJson(Map<Integer, UserInfo> userMap)
    {
        // Stores each text position with only the user name; user IDs are not kept, so restored
        // entries carry names only.
        if(userMap == null || userMap.isEmpty()) return "";

        JSONArray array = new JSONArray();

        Iterator iter = userMap.keySet().iterator();

        while (iter.hasNext())
        {
            Integer pos = (Integer) iter.next();

            JSONObject atObj = new JSONObject();
            try
            {
                atObj.put("position", pos);
                atObj.put("username", userMap.get(pos).userName);
                array.put(atObj);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    private ConcurrentHashMap<Integer,UserInfo> loadAtUserMap()
    {
        // Null when nothing is stored or the array is empty; the restore dialog then keeps the
        // editor's own map.
        ConcurrentHashMap<Integer,UserInfo> atUserMap = null;
        String atuserMapString = PreferenceHelper.getInstance().getString2("atUserMap", "");

        if(TextUtils.isEmpty(atuserMapString)) return atUserMap;

        try
        {
            JSONArray array = new JSONArray(atuserMapString);
            UserInfo userInfo;

            if(array.length() > 0) atUserMap = new ConcurrentHashMap<Integer,UserInfo>();

            JSONObject jsonAppInfo;

            for (int i = 0, size = array.length(); i < size; i++) {
                jsonAppInfo = array.optJSONObject(i);
                if (jsonAppInfo != null) {

                    userInfo = new UserInfo();
                    userInfo.userName = jsonAppInfo.getString("username");
                    atUserMap.put(jsonAppInfo.getInt("position"), userInfo);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return atUserMap;
    }

    private void showDraftRestoreDialog()
    {
        if(pendingDialog != null)
            if(pendingDialog.isShowing() == true)
                pendingDialog.dismiss();

        // setContentView comes after show() so the custom layout replaces the content AlertDialog
        // installs when shown. Touches outside the dialog do not close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setContentView(R.layout.activity_alert_dialog);
        TextView noBtn = (TextView) dialog.findViewById(R.id.action_no);
        noBtn.setText("丢弃草稿");
        TextView yesBtn = (TextView) dialog.findViewById(R.id.action_yes);
        yesBtn.setText("使用草稿");
        TextView tvContent = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        tvContent.setText("是否使用草稿箱内容");

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Discarding also empties the in-memory image, URL and mention lists loaded in
                // onCreate.
                clearDraft();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                // Only the title is set directly. The body goes through restoreContent together
                // with atUsers, after the editor's cursor state and mention map are put back.
                if(!TextUtils.isEmpty(draftTitle)) titleEdit.setText(draftTitle);
                if(!TextUtils.isEmpty(draftContent)) {  }

                // Shows the images that loadUploadedImages appended to imagePaths.
                setImageList(imagePaths);

                contentEdit.curTextLength = PreferenceHelper.getInstance().getInt2("curTextLength", 0);
                contentEdit.cursorIndex = PreferenceHelper.getInstance().getInt2("mCursorIndex", 0);
                contentEdit.lastTextLength = PreferenceHelper.getInstance().getInt2("lastTextLength", 0);

                ConcurrentHashMap<Integer,UserInfo> atUserMap = loadAtUserMap();

                // The editor's map is replaced only when a non-empty map was stored.
                if(atUserMap != null && !atUserMap.isEmpty()) contentEdit.atUserMap = atUserMap;

                LogUtil.error("yi", "mContent " + draftContent);

                contentEdit.restoreContent(atUsers, draftContent);
            }
        });
    }

    private void clearDraft()
    {
        // Removes every preference key onDestroy can write and empties the in-memory lists, so a
        // later onDestroy has nothing left over to store.
        PreferenceHelper.getInstance().removeValue("has_feed");
        PreferenceHelper.getInstance().removeValue("feed_title");
        PreferenceHelper.getInstance().removeValue("feed_content");
        PreferenceHelper.getInstance().removeValue("feed_at_user");
        PreferenceHelper.getInstance().removeValue("feed_images");

        if(imagePaths != null) imagePaths.clear();
        if(uploadedUrls != null) uploadedUrls.clear();
        if(atUsers != null) atUsers.clear();

        draftTitle = "";
        draftContent = "";

        PreferenceHelper.getInstance().removeValue("lastTextLength");
        PreferenceHelper.getInstance().removeValue("curTextLength");
        PreferenceHelper.getInstance().removeValue("mCursorIndex");
        PreferenceHelper.getInstance().removeValue("lastTextLength");

        PreferenceHelper.getInstance().removeValue("atUserMap");
    }

    /**
     * Same flow as showDraftRestoreDialog.
     */
    private void showDraftRestoreDialogLegacy()
    {
        if(pendingDialog != null)
            if(pendingDialog.isShowing() == true)
                pendingDialog.dismiss();

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setContentView(R.layout.activity_alert_dialog);
        TextView noBtn = (TextView) dialog.findViewById(R.id.action_no);
        noBtn.setText("丢弃草稿");
        TextView yesBtn = (TextView) dialog.findViewById(R.id.action_yes);
        yesBtn.setText("使用草稿");
        TextView tvContent = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        tvContent.setText("是否使用草稿箱内容");

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                clearDraft();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                if(!TextUtils.isEmpty(draftTitle)) titleEdit.setText(draftTitle);
                if(!TextUtils.isEmpty(draftContent))
                {
                }

                setImageList(imagePaths);

                contentEdit.curTextLength = PreferenceHelper.getInstance().getInt2("curTextLength", 0);
                contentEdit.cursorIndex = PreferenceHelper.getInstance().getInt2("mCursorIndex", 0);
                contentEdit.lastTextLength = PreferenceHelper.getInstance().getInt2("lastTextLength", 0);

                ConcurrentHashMap<Integer,UserInfo> atUserMap = new ConcurrentHashMap<Integer,UserInfo>();
                atUserMap = loadAtUserMap();

                if(atUserMap != null && !atUserMap.isEmpty()) contentEdit.atUserMap = atUserMap;

                LogUtil.error("yi", "mContent " + draftContent);

                contentEdit.restoreContent(atUsers, draftContent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the body text is kept across recreation, and only when it is not empty.
        String content = contentEdit.getText().toString();
        if(!TextUtils.isEmpty(content)) outState.putString(EDIT_CONTENT_KEY, content);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so a saved body replaces whatever onCreate put in the field.
        String content = savedInstanceState.getString(EDIT_CONTENT_KEY);
        if(!TextUtils.isEmpty(content)) contentEdit.setText(content);
    }

    @Subscribe
    public void onEvent(Response2 response)
    {
        // Code 1000, or 2014 with status 0, means the post succeeded: draft saving is switched
        // off, the draft is wiped and the screen closes.
        if(response != null && response.code == 1000)
        {
            saveDraft = false;
            clearDraft();
            finish();
            return;
        } else if(response.code == 1001)
        {
            topicList = (ArrayList<Option>) response.data;
        }
        else if(response != null && response.code == 2014)
        {
            if(response.status == 0)
            {
                saveDraft = false;
                clearDraft();
                finish();
            }else {
                ToastUtil.show(this, response.message);
            }

        } else if(response.code == 2020)
        {
            if(response.status == 0)
            {
                // A successful upload's data has the form "originPath,message,url". Example:
                // "a.jpg,ok,u1" maps a.jpg to u1 and toasts "ok". Any split that does not give
                // exactly three parts is ignored, so the entry stays "null".
                String uploadResult = (String) response.data;
                String[] results = uploadResult.split(",");
                if(results != null && results.length == 3)
                {
                    LogUtil.debug("yi", "PrePostFeedActivity TYPE_SERVER_UPLOAD_IMG result " + results[0] + ", result1 " + results[1]);

                    uploadedUrls.put(results[0], results[2]);
                    ToastUtil.show(this, results[1]);
                }
            } else {
                // On failure, data is the original path; removing it means it no longer blocks
                // isUploadComplete.
                String key = (String) response.data;
                ToastUtil.show(this, "图片:" + key + " 上传失败");
                uploadedUrls.remove(key);
            }
            if(isUploadComplete() == true) ToastUtil.show(this, "图片上传成功");
        } else if(response.code == 2016)
        {
            // Saving is switched off for any reply result. On success the result code is 22 before
            // finishing.
            saveDraft = false;
            if(response.status == 0)
            {
                ToastUtil.show(this, "回复成功");
                setResult(22);
                finish();
            } else
                ToastUtil.show(this, "" + response.message);
        }
    }

    @Subscribe
    public void onEvent(ParamsResult event)
    {
        // This class also posts ParamsResult events (2016, 2020), but only 2021 is acted on here:
        // it drops that image's URL entry so the image no longer counts as pending or uploaded.
        if(event != null && event.code == 2021)
        {
            String image_path = event.params.get("image_path");
            uploadedUrls.remove(image_path);
        }
    }

    private boolean isUploadComplete()
    {
        boolean result = true;

        // A null map counts as complete. Example: {a → u1, b → "null"} returns false until b's
        // result arrives.
        if(uploadedUrls != null) {
            if(uploadedUrls.containsValue("null")) {
                LogUtil.error("yi", "checkUploadState url has null");
                return false;
            }

            for (String url : uploadedUrls.keySet())
            {
                LogUtil.error("yi", "checkUploadState url " + url);

                if("null".equals(url)) return false;
            }

        }

        return result;
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event)
    {
        boolean result = false;

        // Returns true when the touch y is at or above the view's top edge in window coordinates.
        // A null view or one that is not an EditText gives false.
        if (v != null && (v instanceof EditText))
        {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            result =!( event.getY() > top);
        }
        return result;

    }

    private void hideKeyboard(IBinder windowToken) {
        // Does nothing without a window token.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard(final View v) {
        if (v != null) {
            // Focus is requested first because showSoftInput acts on the view that holds focus.
            v.requestFocus();

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }
}
