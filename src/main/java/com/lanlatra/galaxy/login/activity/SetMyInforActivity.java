/*
 * Collects a nickname and an optional new avatar, sends both through a bound message service, and
 * handles the replies. onCreate builds a MyInforHandler, wraps it in a Messenger and binds a
 * connection registered for the codes in HANDLER_WHAT_CODES. The avatar path runs
 * ChangeAvatarActivity, then the camera or the gallery picker, then a crop activity, then
 * compressAvatar, all on one shared file. applyAvatarUpload sends that file only after both the
 * avatarLoaded flag (set by message 105) and the avatarSaved flag are set. The OK button sends the
 * nickname as message 218, and the activity finishes once the handler sees that update succeed.
 */
package com.lanlatra.galaxy.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.task.AvatarUploadTask;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discuz.activity.ImagePickerActivity;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.lanlatra.galaxy.my.activity.ChangeAvatarActivity;
import com.lanlatra.galaxy.my.activity.ChangeNickNameActivity;
import com.lanlatra.lib.log.UserAvatarStore;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.umwidget.PhotoCapture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 设置用户信息
 */
public class SetMyInforActivity extends BaseWhiteFragmentActivity implements View.OnClickListener {

    /**
     * Inflated the first time showLoading runs, so loadingView stays null until then.
     */
    private ViewStub loadingStub;
    private View loadingView;

    /**
     * Played on the nickname field when the trimmed nickname is empty.
     */
    private Animation shakeAnimation;

    private ImageView headPicView;
    private EditText nickNameEdit;
    private TextView okButton;

    // 头像的改变都是异步操作
    private boolean avatarLoaded = false;
    /**
     * avatarLoaded is set only by message 105, and avatarSaved only after compressAvatar rewrites
     * the file. applyAvatarUpload needs both, then clears avatarSaved so the same file is not sent
     * twice.
     */
    private boolean avatarSaved = false;
    private boolean pendingFlag = false;

    private boolean avatarUpdated = false;

    /**
     * Set only when the nickname reply reports error 0. finishIfDone checks nothing else before
     * closing the screen.
     */
    private boolean nickNameUpdated = false;

    private static final String CLASS_NAME = SetMyInforActivity.class.getCanonicalName();
    /**
     * Codes registered with the service connection in onCreate and unregistered in onDestroy. The
     * handler acts on 105, 218 and 268, and requestUserInfo sends 400.
     */
    private static final int[] HANDLER_WHAT_CODES = {
            105
            , 400
            , 268
            , 218
    };

    private String avatarUrl;
    private String nickName;

    /**
     * Decoded by compressAvatar, shown as the local preview by applyAvatarUpload, and recycled in
     * onDestroy.
     */
    private Bitmap avatarBitmap;

    // 选择头像方式
    private static final int REQUEST_AVATAR_PICK = 0x00;
    // 拍照获取的用户头像
    private static final int REQUEST_CAMERA = 0x01;
    // 从相册选择
    private static final int REQUEST_GALLERY = 0x02;
    // 剪切文件
    private static final int REQUEST_CROP = 0x03;

    /**
     * One file under the storage directory serves as camera output, crop input and output,
     * compression target and upload source. Each step overwrites it in place.
     */
    private static final String AVATAR_FILE_NAME = "user_avatar.jpg";

    private LinearLayout headerLayout;

    private ServiceConnection serviceConnection;

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep a destroyed
     * activity alive.
     */
    private SetMyInforActivity.MyInforHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_myinfor_layout);

        // The handler must exist before the Messenger that wraps it, and both must be set before
        // binding so replies have somewhere to go.
        handler = new SetMyInforActivity.MyInforHandler(this);
        replyTo = new Messenger(handler);
        serviceConnection = new BaseWhiteFragmentActivity.ActivityMessengerConnection(CLASS_NAME,
                HANDLER_WHAT_CODES);
        bindMessageService(serviceConnection);

        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Avatar URL stored by an earlier successful upload. When present it is shown straight
        // away as the current picture.
        avatarUrl = PreferenceHelper.getInstance().getString("key_user_avatar", null);

        // The right header text acts as a skip button: onClick just finishes, without sending
        // anything.
        setHeaderTexts("", getString(R.string.my_infor), "跳过");
        headerRightText.setOnClickListener(this);
        headerLayout = (LinearLayout) findViewById(R.id.ll_act_set_infor_upload_header);
        headerLayout.setOnClickListener(this);

        headPicView = (ImageView) findViewById(R.id.iv_ac_myinfor_headpic);

        if (!TextUtils.isEmpty(avatarUrl)) {
            headPicView.setImageURI(Uri.parse(avatarUrl));
        }

        okButton = (TextView) findViewById(R.id.set_my_infor_ok);
        okButton.setOnClickListener(this);
        // Starts disabled. The text watcher below enables it once the field has any text.
        okButton.setEnabled(false);

        nickNameEdit = (EditText) findViewById(R.id.tv_ac_myinfor_nickname);
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted before trimming, so a field of only spaces still enables the
                // button. onClick trims and rejects that case.
                if (s != null && s.toString().length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same class name and codes as the registration in onCreate, so this activity
        // stops receiving replies once it is destroyed.
        unregisterAndUnbind(serviceConnection, CLASS_NAME, HANDLER_WHAT_CODES);

        // 对象回收
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
    }

    /**
     * Shown when the server answers the nickname request with error 300. It offers the rejected
     * name with "-2" appended, for example "star" becomes "star-2".
     */
    private void showNickNameConflictDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.half_half_white);
        // 必须先show
        dialog.show();
        dialog.setContentView(R.layout.nick_name_already_exited_layout);

        // 自动设置一些昵称
        final String suggestedName = nickName + "-2";
        StringBuilder suggestBuilder = new StringBuilder("建议使用：");
        suggestBuilder.append("\"").append(suggestedName).append("\"");

        // Views are looked up through the dialog window because the layout was set on the dialog
        // after show, not on the activity.
        final TextView adjTextView = (TextView) dialog.getWindow().findViewById(R.id.tv_nick_name_adj);

        adjTextView.setText(suggestBuilder.toString());

        dialog.getWindow().findViewById(R.id.tv_nick_name_adj_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle macrameBundle = new Bundle();

                // Params
                Params params = new Params();
                // nickName is overwritten before sending, so a success reply stores the suggested
                // name, not the rejected one.
                nickName = suggestedName;
                // Builds the same request as the OK button, only with the suggested name.
                params.values.putAll(ApiParams.buildNewUserName(suggestedName, GalaxyAppliaction.getInstance()
                        .getSessionCode()));

                // Query 字符串
                macrameBundle.putString("key_params", ApiParams.toQueryString(ApiParams
                        .buildEditUserNameAuth()));
                macrameBundle.putParcelable("key_post_data", params);
                sendMessage(218, macrameBundle);
                // 上传头像
                applyAvatarUpload();
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.tv_nick_name_adj_cannel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_textview:
                finish();
                break;
            // Opens the separate nickname editor. No result is awaited.
            case R.id.ll_ac_myinfor_nickname:
                Intent editIntent = new Intent(Intent.ACTION_VIEW);
                editIntent.addCategory(Intent.CATEGORY_DEFAULT);
                editIntent.setClass(this, ChangeNickNameActivity.class);
                startActivity(editIntent);
                break;
            // 设置用户头像
            case R.id.ll_act_set_infor_upload_header:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(this, ChangeAvatarActivity.class);
                // The result's "key_mode" extra chooses the source in onActivityResult: 0 is the
                // camera, 1 is the gallery.
                startActivityForResult(intent, REQUEST_AVATAR_PICK);
                break;

            // 编辑昵称
            case R.id.set_my_infor_ok:
                // Trimmed before the check, for example "  " becomes "" and gets the toast and
                // shake instead of a request.
                nickName = nickNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast(this, "昵称不能空");
                    nickNameEdit.startAnimation(shakeAnimation);
                    return;
                }

                // The loading view stays up until a handler branch hides it or finishIfDone closes
                // the activity.
                showLoading();
                Bundle macrameBundle = new Bundle();

                // Params
                Params params = new Params();
                params.values.putAll(ApiParams.buildNewUserName(nickName, GalaxyAppliaction.getInstance()
                        .getSessionCode()));

                // Query 字符串
                macrameBundle.putString("key_params", ApiParams.toQueryString(ApiParams
                        .buildEditUserNameAuth()));
                macrameBundle.putParcelable("key_post_data", params);
                // Message 218 carries the auth query string and the posted username parameters.
                // The reply comes back to the handler's case 218.
                sendMessage(218, macrameBundle);
                // 上传头像
                applyAvatarUpload();

                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes chain into each other: pick leads to camera or gallery, both lead to crop,
        // and crop leads to compressAvatar.
        switch (requestCode) {
            case REQUEST_AVATAR_PICK:
                if (resultCode == RESULT_OK) {
                    // Defaults to -1 when the extra is missing, so neither source is launched.
                    final int mode = data.getIntExtra("key_mode", -1);
                    if (mode == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes straight into the shared avatar file through the URI
                        // from PhotoCapture.shareUri.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this, new File(ToastUtil.getStorageDir(this),
                                AVATAR_FILE_NAME)));
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else if (mode == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setClass(this, ImagePickerActivity.class);
                        intent.putExtra("key_mode", 0);
                        startActivityForResult(intent, REQUEST_GALLERY);
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The same URI is rebuilt because the photo went to the file named in
                    // EXTRA_OUTPUT, not into the result intent.
                    final Uri uri = PhotoCapture.shareUri(this, new File(ToastUtil.getStorageDir(this), AVATAR_FILE_NAME));
                    cropAvatar(uri);
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery picker can return code 2 to ask for the camera instead. Any
                    // other code means an Image was chosen and should be cropped.
                    int ret_code = data.getIntExtra("key_result_code", -1);
                    if (ret_code == 2) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this, new File(ToastUtil.getStorageDir(this),
                                AVATAR_FILE_NAME)));
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        Image image = data.getParcelableExtra("key_image");
                        if (image != null) {
                            cropAvatar(image.uri);
                        }
                    }
                }
                break;
            case REQUEST_CROP:
                // The crop writes its output to the file, so the intent only signals success. It
                // is still null-checked.
                if (resultCode == RESULT_OK && data != null) {
                    compressAvatar();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The ViewStub is inflated only the first time, and later calls reuse the cached view.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before any loading was shown, because a null view is skipped.
     */
    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    // 文件处理相关

    private final void cropAvatar(Uri mUri) {
        // Asks for a square 1:1 crop scaled to 200x200. With return-data false, the result goes to
        // EXTRA_OUTPUT rather than back as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // The output is the shared avatar file. For a camera photo, the crop therefore overwrites
        // its own source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this, new File(ToastUtil.getStorageDir(this), AVATAR_FILE_NAME)));
        // A provider URI needs these grants; they go with the data URI, which after the camera is
        // this same output file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Decodes the cropped file, then re-encodes it over itself as JPEG at quality 90. Every
     * failure returns before avatarSaved is set, so nothing is uploaded from a bad file.
     */
    private final void compressAvatar() {
        FileOutputStream os = null;
        File file = new File(ToastUtil.getStorageDir(this), AVATAR_FILE_NAME);
        if (file.exists() && file.isFile()) {
            // 压缩图片
            avatarBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (avatarBitmap == null) {
                LogUtil.error("yi", "can not decode user_avatar.jpg");
                return;
            }
            try {
                // The bitmap is fully decoded in memory before the file is reopened. Opening it
                // truncates the file, so writing over it loses nothing still needed.
                os = new FileOutputStream(file);
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
            } catch (FileNotFoundException e) {
                LogUtil.error("yi", "can not save user_avatar.jpg");
                return;
            } catch (IOException e) {
                LogUtil.error("yi", "can not save user_avatar.jpg");
                return;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            // Reached only after a successful write.
            avatarSaved = true;
            // 应用头像
            applyAvatarUpload();

        } else {
            LogUtil.error("yi", "can not find user_avatar.jpg");
        }
    }

    /**
     * Runs from compression, from message 105 and from both nickname submit paths. Only a call
     * with both flags set sends the upload.
     */
    private final void applyAvatarUpload() {
        if (avatarLoaded && avatarSaved) {
            // 直接在这里显示就可以
            File file = new File(ToastUtil.getStorageDir(this), AVATAR_FILE_NAME);

            // Shows the new picture locally before the server has answered.
            if (avatarBitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), avatarBitmap);
                headPicView.setImageDrawable(bd);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
            }

            // set user avatar
            Bundle macrameBundle = new Bundle();
            // Message 268 carries the auth query, the session code and the absolute file path. The
            // service reads the file from that path.
            macrameBundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildAddBbsHeadImage()));
            macrameBundle.putString("key_session_code", GalaxyAppliaction.getInstance().getSessionCode());
            macrameBundle.putString("key_file_name", file.getAbsolutePath());
            sendMessage(268, macrameBundle);

            // avatarLoaded stays true, so a later crop that sets avatarSaved again uploads
            // straight away.
            avatarSaved = false;
        }
    }

    /**
     * Only the nickname result can close the screen. An avatar result calls this too, but closes
     * it only if the nickname already succeeded.
     */
    public void finishIfDone() {
        if (nickNameUpdated) {
            hideLoading();
            finish();
        }
    }

    /**
     * Sent with no data.
     */
    private final void requestUserInfo() {
        sendMessage(400, null);
    }


    /**
     * 处理服务返回的消息
     */
    private static final class MyInforHandler extends Handler {

        private final WeakReference<SetMyInforActivity> activityWeakReference;

        public MyInforHandler(SetMyInforActivity activity) {
            this.activityWeakReference = new WeakReference<SetMyInforActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected. Then the message is dropped.
            final SetMyInforActivity activity = activityWeakReference.get();
            if (activity != null) {
                Bundle macrameBundle = msg.getData();
                switch (msg.what) {

                    // Marks the avatar side ready and tries the upload, which proceeds only if a
                    // compressed file is also waiting.
                    case 105:
                        activity.avatarLoaded = true;
                        activity.applyAvatarUpload();
                        break;

                    case 218: {
                        // Replies carry a success flag under "key_status" and the raw response
                        // under "key_data".
                        boolean success = macrameBundle.getBoolean("key_status");
                        String data = macrameBundle.getString("key_data");
                        if (success) {
                            LogUtil.info("yi", "content for [" + msg.what + "] " + data);
                            if (ToastUtil.isValidData(data)) {
                                JSONObject content;
                                try {
                                    content = new JSONObject(data);
                                    // A missing "error" or "message" key throws, which lands in
                                    // the catch below as a generic failure toast.
                                    int ret_code = content.getInt("error");
                                    String line_message = content.getString("message");
                                    if (ret_code == 0) {
                                        ToastUtil.showToast(activity, "成功修改昵称");
                                        // The stored name passes through ToastUtil.normalize when
                                        // needsNormalize says so, before it is saved in
                                        // preferences.
                                        if (ToastUtil.needsNormalize(activity.nickName)) {
                                            activity.nickName = ToastUtil.normalize(activity.nickName);
                                        }
                                        PreferenceHelper.getInstance().putValue("key_user_name",
                                                activity.nickName);
                                        //  获取用户人信息并且设置进去
                                        activity.requestUserInfo();
                                        // 昵称设置成功了
                                        activity.nickNameUpdated = true;
                                        activity.finishIfDone();
                                    } else if (ret_code == 300) {
                                        LogUtil.error("yi", "改用户名已经存在－－－－－》＋" + ret_code);
                                        activity.showNickNameConflictDialog();
                                        activity.hideLoading();
                                    } else {
                                        ToastUtil.showToast(activity, line_message);
                                        activity.hideLoading();
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                    ToastUtil.showToast(activity, "修改昵称失败，请稍后重试");
                                    activity.hideLoading();
                                }
                            } else {
                                ToastUtil.showToast(activity, "修改昵称失败，请稍后重试");
                                activity.hideLoading();
                            }
                        } else {
                            ToastUtil.showToast(activity, "修改昵称失败，请稍后重试");
                            activity.hideLoading();
                        }
                    }
                    break;
                    case 268: {
                        boolean success = macrameBundle.getBoolean("key_status");
                        String data = macrameBundle.getString("key_data");
                        if (success) {
                            LogUtil.error("yi", "content for [" + msg.what + "] " + data);
                            if (ToastUtil.isValidData(data)) {
                                JSONObject content;
                                try {
                                    content = new JSONObject(data);
                                    int ret_code = content.getInt("error");
                                    String line_message = content.getString("message");
                                    if (ret_code == 0) {
                                        // On success the new avatar URL comes from data.str in the
                                        // response.
                                        JSONObject object = content.getJSONObject("data");
                                        String ret_avatar_url = object.getString("str");
                                        // The previous URL is read before it is overwritten. Only
                                        // when one existed does this path mark the avatar updated
                                        // and try to finish.
                                        String avatarUrl = PreferenceHelper.getInstance()
                                                .getString("key_user_avatar", null);
                                        // 头像设置成功了
                                        if (!TextUtils.isEmpty(avatarUrl)) {
                                            activity.avatarUpdated = true;
                                            activity.finishIfDone();
                                        }
                                        if (!TextUtils.isEmpty(avatarUrl)) {
                                            // Removes both the old and the new URL from
                                            // UserAvatarStore, so later loads fetch the new
                                            // picture.
                                            UserAvatarStore.evict(Uri.parse(avatarUrl));
                                        }
                                        UserAvatarStore.evict(Uri.parse(ret_avatar_url));
                                        // 保存新的头像地址
                                        PreferenceHelper.getInstance().putValue("key_user_avatar", ret_avatar_url);
                                        // Runs after the new URL is saved, on the same shared file
                                        // that was just uploaded.
                                        AvatarUploadTask task = new AvatarUploadTask(new File(ToastUtil.getStorageDir
                                                (activity), AVATAR_FILE_NAME));
                                        task.start();
                                    } else {
                                        ToastUtil.showToast(activity, line_message);
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("yi", "can not parse json: " + e.getMessage());
                                    ToastUtil.showToast(activity, "修改头像失败，请重试");
                                    activity.hideLoading();
                                }
                            } else {
                                ToastUtil.showToast(activity, "修改头像失败，请重试");
                                activity.hideLoading();
                            }
                        } else {
                            ToastUtil.showToast(activity, "修改头像失败，请重试");
                            activity.hideLoading();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
