/*
 * Shows and edits the signed-in user's profile: avatar, nickname, mobile number, community, start
 * date and a one-line house summary, all first read from PreferenceHelper and refreshed on resume,
 * on preference changes or when a launched screen returns. Changing the avatar runs a chain of
 * screens through onActivityResult: a source chooser, then the camera or an image picker, then the
 * system crop, then saveAvatar, all writing and reading the single local file user_avatar.jpg. The
 * upload only starts once a saved file and an incoming message 105 both exist, and it is sent to a
 * bound service as message 268. ActivityHandler receives the service's replies (105, 268, 400) and
 * updates the views.
 */
package com.lanlatra.galaxy.my.activity;

import android.Manifest;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.task.AvatarUploadTask;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discuz.activity.ImagePickerActivity;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.lanlatra.galaxy.home.activity.SetHouseInfoActivity;
import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.UserAvatarStore;
import com.lanlatra.umwidget.PhotoCapture;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 完善个人信息
 */
public class MyDetailInforActivity extends BaseWhiteActivity implements View.OnClickListener,
        PreferenceHelper.PreferenceChangeListener  {

    /**
     * Log tag passed to every LogUtil.error call here.
     */
    private static final String TAG = "yi";
    /**
     * One file name, under ToastUtil.getFileDir, that serves as camera output, crop output,
     * re-encoded avatar and upload source, so each step of the avatar flow finds the previous
     * step's result at the same path.
     */
    private static final String USER_AVATAR = "user_avatar.jpg";
    private static final String className = MyDetailInforActivity.class.getCanonicalName();
    /** 本类中关注的消息列表. */
    private static final int messageCodes[] = { 105, 400, 268 };
    /**
     * Built with the class name and the message codes; onDestroy passes the same pair to
     * doUnbindService, so both must stay in step.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className,
            messageCodes);
    
    /**
     * Request codes passed to startActivityForResult; each must be distinct because
     * onActivityResult dispatches on the value alone.
     */
    private static final int requestAvatarPick = 0;
    
    private static final int requestCapture = 1;
    
    private static final int requestImagePick = 2;
    
    private static final int requestCrop = 3;
    
    private static final int requestCommunity = 4;
    
    private static final int requestStartDate = 5;
    

    /**
     * Also wrapped in replyMessenger during onCreate, so messages the service sends back arrive on
     * this handler.
     */
    private ActivityHandler handler;

    /**
     * Resource arrays indexed by the stored 1-based house type and style, so a stored value n
     * reads entry n - 1.
     */
    private String[] houseLayouts;
    private String[] houseStyles;
    
    private SimpleDraweeView headpicView;
    private LinearLayout headpicLayout;
    private LinearLayout nicknameLayout;
    private TextView nicknameView;
    private LinearLayout phoneLayout;
    private TextView phoneView; // 显示手机号
    private LinearLayout passwordLayout;
    private Button passwordButton;
    private LinearLayout labelLayout; // 显示户型信息
    private TextView labelView;
    private LinearLayout villageLayout; // 显示小区信息
    private TextView villageView;
    private LinearLayout startDateLayout; // 显示开工日期
    private TextView startDateView;
    private LinearLayout labelChangeLayout;
    
    /**
     * Format string filled with year, 1-based month and day.
     */
    private String dateFormat;

    /**
     * When true the change-password row is hidden.
     */
    private boolean weixinLogin;
    
    private int houseType;
    private int houseStyle;
    private float houseArea;
    private float houseBudget;
    private int stage;
    /**
     * -1 in any of year, month or day means no start date is stored; the date is shown only when
     * all three are set.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    /**
     * Bitmap decoded in saveAvatar; it is kept in a field so onDestroy can recycle it.
     */
    private Bitmap avatarBitmap;
    // avatar
    private String avatarUrl;
    private String userName;
    private String mobile;
    private String community;
    
    /**
     * Two gates for uploadAvatar: one set by message 105, one set after a successful save, so the
     * upload runs when whichever arrives second calls uploadAvatar.
     */
    private boolean avatarUploadRequested = false;
    private boolean avatarSaved = false;

    /**
     * Reads the cached profile from preferences, binds the service and the preference listener,
     * then fills each row. Empty avatar URLs and communities leave the layout's defaults in place,
     * and the house summary is left for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail_infor);
        handler = new ActivityHandler(this);
        // The reply messenger has to exist before doBindService so the service connection can hand
        // it over.
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        PreferenceHelper.getInstance().registerListener(this);
        dateFormat = getResources().getString(R.string.year_month_day);

        // Null defaults: the TextUtils.isEmpty checks below then skip setting the avatar and
        // community.
        avatarUrl = PreferenceHelper.getInstance().getString2("key_user_avatar", null);
        userName = PreferenceHelper.getInstance().getString2("key_user_name", null);
        mobile = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
        community = PreferenceHelper.getInstance().getString2("key_user_community", null);
        weixinLogin = PreferenceHelper.getInstance().getBoolean2("key_weixin_login", false);
        houseType = PreferenceHelper.getInstance().getInt2("key_house_type", 0);
        houseStyle = PreferenceHelper.getInstance().getInt2("key_house_style", 0);
        houseArea = PreferenceHelper.getInstance().getFloat2("key_house_area", 0.0f);
        houseBudget = PreferenceHelper.getInstance().getFloat2("key_house_budget", 0.0f);
        stage = PreferenceHelper.getInstance().getInt2("key_stage", 0);
        year = PreferenceHelper.getInstance().getInt2("key_year", -1);
        month = PreferenceHelper.getInstance().getInt2("key_month", -1);
        day = PreferenceHelper.getInstance().getInt2("key_day", -1);
        houseLayouts = getResources().getStringArray(R.array.house_layout_value);
        houseStyles = getResources().getStringArray(R.array.house_style);

        LogUtil.error(TAG, "MyDetailInforActivity >> mMobile : " + mobile +" ; mAvatar : " + avatarUrl);
        
        initHeaderLayout("", getString(R.string.my_infor), "");
        headpicLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_headpic);
        headpicLayout.setOnClickListener(this);
        headpicView = (SimpleDraweeView)findViewById(R.id.iv_ac_myinfor_headpic);
        if(!TextUtils.isEmpty(avatarUrl)){
            headpicView.setImageURI(Uri.parse(avatarUrl));
        }
        
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_nickname);
        nicknameLayout.setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.tv_ac_myinfor_nickname);
        // The nickname is passed through formatNickname only when shouldFormat accepts it;
        // otherwise it is shown as stored.
        nicknameView.setText(ToastUtil.shouldFormat(userName)?ToastUtil.formatNickname(userName) : userName);
        
        phoneLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_phone_num);
        phoneLayout.setOnClickListener(this);
        phoneView = (TextView) findViewById(R.id.tv_ac_myinfor_phonenum);
        phoneView.setText(ToastUtil.formatMobile(mobile));
        
        passwordLayout = (LinearLayout) findViewById(R.id.change_password_view);
        passwordLayout.setVisibility(weixinLogin?View.GONE : View.VISIBLE);
        passwordButton = (Button) findViewById(R.id.btn_change_password);
        passwordButton.setOnClickListener(this);
        
        
        labelLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_label_change); // 户型信息
        labelLayout.setOnClickListener(this);
        labelView = (TextView) findViewById(R.id.tv_ac_myinfor_labe);
        
        villageLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_village);
        villageLayout.setOnClickListener(this);
        villageView = (TextView) findViewById(R.id.tv_ac_myinfor_village);
        if(!TextUtils.isEmpty(community)){
            villageView.setText(community);
        }
        
        startDateLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_start_date);
        startDateLayout.setOnClickListener(this);
        startDateView = (TextView)findViewById(R.id.tv_ac_myinfor_start_date);
        
        // Month is stored 0-based, so a stored month of 0 shows as 1.
        if(year != -1 && month != -1 && day != -1){
            startDateView.setText(String.format(dateFormat, year, month + 1, day));
        }
        
        labelChangeLayout = (LinearLayout) findViewById(R.id.ll_ac_myinfor_label_change);
        labelChangeLayout.setOnClickListener(this);
        
    }
    
    /**
     * Rebuilds the house summary on every resume, so edits made in SetHouseInfoActivity, which is
     * started without a result, appear on return.
     */
    @Override
    public void onResume(){
        // 更新当前的户型信息
        updateHouseInfo();
        MobclickAgent.onPageStart("PersonalInformation");
        super.onResume();
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PersonalInformation");
        super.onPause();
    }

    /**
     * Undoes the service binding and listener registration from onCreate; without unregistering,
     * PreferenceHelper would still call onPreferenceChanged on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService(serviceConnection, className, messageCodes);
        PreferenceHelper.getInstance().unregisterListener(this);
        
        // The recycled check allows a null or already-recycled bitmap.
        if(avatarBitmap != null && !avatarBitmap.isRecycled()){
            avatarBitmap.recycle();
        }
    }
    
    /**
     * Opens the editor for the tapped row. Only avatar, community and start date are started for a
     * result; nickname and house info come back through message 400 and through preferences and
     * onResume instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_change_password :  // 修改密码
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ac_myinfor_headpic : // 修改头像
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // SINGLE_TOP keeps a repeated tap from stacking a second chooser when one is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(this, ChangeAvatarActivity.class);
                startActivityForResult(intent, requestAvatarPick);
                break; 
            case R.id.ll_ac_myinfor_nickname : 
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, ChangeNickNameActivity.class);
                // 用户的昵称
                intent.putExtra("key_user_name", userName);
                // No result is read back; the nickname shown changes only when message 400
                // re-reads it from preferences or the activity is recreated.
                startActivity(intent);
                break;
            case R.id.ll_ac_myinfor_village : 
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, ChangeCommunityActivity.class);
                intent.putExtra("key_user_community", community);
                startActivityForResult(intent, requestCommunity);
                break;
            case R.id.ll_ac_myinfor_start_date :
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, ChangeStartTimeActivity.class);
                startActivityForResult(intent, requestStartDate);
                break;

            case R.id.ll_ac_myinfor_label_change : // 户型信息
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(this, SetHouseInfoActivity.class);
                // Four boolean extras read by SetHouseInfoActivity; their effect is decided there.
                intent.putExtra("stage_request_server", true);
                intent.putExtra("stage_show_action", true);
                intent.putExtra("stage_show_dialog", true);
                intent.putExtra("stage_show_skip", true);
                startActivity(intent);
                MobclickAgent.onEvent(this, "XiuGaiLiuCheng");
                break;
            default:
                break;
        }
    }
    
    /**
     * Drives the avatar chain and takes in community and date results. Avatar flow:
     * requestAvatarPick, then requestCapture or requestImagePick, then requestCrop, then
     * saveAvatar. The picker can also divert to the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error(TAG, "onActivityResult >> requestCode : " + requestCode + " ; resultCode : " + resultCode);
        Intent intent = null;
        switch (requestCode) {
            // 修改头像
            case requestAvatarPick:
                if (resultCode == RESULT_OK) {
                    // Mode 0 launches the camera and mode 1 the image picker; -1 or any other
                    // value does nothing. data is read without a null check, so a RESULT_OK reply
                    // must carry an intent.
                    int mode = data.getIntExtra("key_mode", -1);
                    switch (mode) {
                        case 0:
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes straight into user_avatar.jpg through a shareable
                            // URI, so requestCapture only needs to crop that same file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this, new File(
                                    ToastUtil.getFileDir(this), USER_AVATAR)));
                            startActivityForResult(intent, requestCapture);
                            break;
                        case 1:
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setClass(this, ImagePickerActivity.class);
                            // key_mode 0 is handed to ImagePickerActivity as its mode.
                            intent.putExtra("key_mode", 0);
                            startActivityForResult(intent, requestImagePick);
                            break;
                        default:
                            break;
                    }
                }
                
                break;

            case requestCapture:
                if(resultCode == RESULT_OK){
                    // Crops the file the camera just wrote; the crop output goes back to the same
                    // path.
                    cropPhoto(PhotoCapture.shareUri(this, new File(ToastUtil.getFileDir(this), USER_AVATAR)));
                }
                
                break;

            case requestImagePick:
                LogUtil.error(TAG, "resultCode : " + resultCode);
                if (resultCode == RESULT_OK) {
                    int rc = data.getIntExtra("key_result_code", -1);
                    LogUtil.error(TAG, "rc : " + rc);
                    // A result code of 2 from the picker means take a photo instead, handled
                    // exactly like mode 0 above; any other value crops the chosen image, and a
                    // missing image stops the flow.
                    if(rc == 2){
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this, new File(
                                ToastUtil.getFileDir(this), USER_AVATAR)));
                        startActivityForResult(intent, requestCapture);
                    }else{
                        Image image = data.getParcelableExtra("key_image");
                        if(image != null){
                            cropPhoto(image.uri);
                        }
                    }
                    
                }
                break;

            case requestCrop:
                // Crop writes to EXTRA_OUTPUT with return-data false, so the returned intent
                // carries no image; saveAvatar reads the file.
                if (resultCode == RESULT_OK && data != null) {
                    saveAvatar();
                }
                break;
            case requestCommunity:
                if(resultCode == RESULT_OK && data != null){
                    // An empty or missing community keeps the old text and field value.
                    String comm = data.getStringExtra("key_user_community");
                    if(!TextUtils.isEmpty(comm)){
                        villageView.setText(comm);
                        community = comm;
                    }
                }
                break;
            case requestStartDate:
                if(resultCode == RESULT_OK){
                    // The start-date screen returns no extras; the new date is read back from
                    // preferences, and it is displayed only when all three parts are set.
                    year = PreferenceHelper.getInstance().getInt2("key_year", -1);
                    month = PreferenceHelper.getInstance().getInt2("key_month", -1);
                    day = PreferenceHelper.getInstance().getInt2("key_day", -1);
                    
                    if(year != -1 && month != -1 && day != -1){
                        startDateView.setText(String.format(dateFormat, year, month + 1, day));
                    }
                }
                
                break;

            default:
                break;
        }
    }

    
    /**
     * Each tracked key reloads its own field, then updateHouseInfo rebuilds the summary, which
     * re-reads all five values anyway. Other keys are ignored.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("key_stage")) {
            stage = PreferenceHelper.getInstance().getInt2("key_stage", 0);
            updateHouseInfo();
        } else if (key.equals("key_house_type")) {
            houseType = PreferenceHelper.getInstance().getInt2("key_house_type", 0);
            updateHouseInfo();
        } else if (key.equals("key_house_style")) {
            houseStyle = PreferenceHelper.getInstance().getInt2("key_house_style", 0);
            updateHouseInfo();
        } else if (key.equals("key_house_area")) {
            houseArea = PreferenceHelper.getInstance().getFloat2("key_house_area", 0.0f);
            updateHouseInfo();
        } else if (key.equals("key_house_budget")) {
            houseBudget = PreferenceHelper.getInstance().getFloat2("key_house_budget", 0.0f);
            updateHouseInfo();
        } 
    }
    
    /**
     * Builds the house summary as slash-separated parts: layout, area with 平, budget with 万,
     * style, process name. The trailing slash is then dropped. With nothing stored, the defaults
     * below give houseLayouts[1]/100.0平/10.0万/houseStyles[0], plus a process name if a stage
     * resolves.
     */
    private final void updateHouseInfo(){
        stage = PreferenceHelper.getInstance().getInt2("key_stage", 0);
        LogUtil.error(TAG, "MyDetailInforActivity >>  updateHouseInfo >> mStage : " + stage);
        // These defaults (2, 1, 100, 10) differ from the zeros used in onCreate, so a missing key
        // still yields a summary here.
        houseType = PreferenceHelper.getInstance().getInt2("key_house_type", 2);
        houseStyle = PreferenceHelper.getInstance().getInt2("key_house_style", 1);
        houseArea = PreferenceHelper.getInstance().getFloat2("key_house_area", 100.0f);
        houseBudget = PreferenceHelper.getInstance().getFloat2("key_house_budget", 10.0f);
        StringBuilder sb = new StringBuilder();
        // Out-of-range types, such as 0 or one past the array length, are skipped rather than
        // indexing outside the array.
        if (houseType > 0 && houseType <= houseLayouts.length) {
            sb.append(houseLayouts[houseType - 1]).append("/");
        }

        // Floats append with a decimal, so an area of 100 shows as 100.0.
        if (houseArea > 0.0f) {
            sb.append(houseArea).append("平/");
        }

        if (houseBudget > 0.0f) {
            sb.append(houseBudget).append("万/");
        }

        if (houseStyle > 0 && houseStyle <= houseStyles.length) {
            sb.append(houseStyles[houseStyle - 1]).append("/");
        }

        // Falls back to the application's stage when none is stored; if that is also 0 or less, no
        // process part is added.
        if (stage <= 0) {
            stage = GalaxyAppliaction.getInstance().getStage();
        }
        
        if (stage > 0) {
            ProcessBean pb = ProcessBean.findByStage(this, stage);
            if(pb != null){
                sb.append(pb.processName).append("/");
            }
            
        }
        
        String lable = sb.toString();
        int len = lable.length();

        // Every appended part ends with a slash, so cutting the last character removes the
        // trailing one. An empty builder shows the default house_infor text.
        if (len > 0) {
            labelView.setText(lable.substring(0, len - 1));
        } else {
            labelView.setText(R.string.house_infor);
        }
    }
    
    

    /**
     * 裁切图片，重命名为user_avatar.jpg
     * 
     * @param uri
     */
    private final void cropPhoto(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 200 by 200, written as JPEG to
        // user_avatar.jpg.
        LogUtil.error(TAG, "cropPhoto : " + uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data false the result is only written to EXTRA_OUTPUT, which avoids passing
        // the bitmap through the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                PhotoCapture.shareUri(this, new File(ToastUtil.getFileDir(this), USER_AVATAR)));
        // A provider URI needs these grants; they go with the data URI, which after the camera is
        // this same output file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCrop);
    }
    
    /**
     * 保存头像
     */
    private final void saveAvatar() {
        // Decodes the cropped file and writes it back to the same path as JPEG at quality 90. A
        // missing file, a failed decode or a failed write all log and return before avatarSaved is
        // set, so no upload follows.
        File file = new File(ToastUtil.getFileDir(this), USER_AVATAR);
        if (file.exists() && file.isFile()) {
            avatarBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (avatarBitmap == null) {
                LogUtil.error(TAG, "can not decode " + USER_AVATAR);
                return;
            }
            // 保存
            FileOutputStream out = null;
            // Opening the stream truncates the file, which is why the bitmap is decoded fully
            // before this point.
            try {
                out = new FileOutputStream(file);
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }catch(FileNotFoundException x){
                LogUtil.error(TAG, "can not save " +  USER_AVATAR);
                return;
            }catch(IOException x){
                LogUtil.error(TAG, "can not save " +  USER_AVATAR);
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException x) {}
            }
            
            // Set only after a completed write; uploadAvatar then sends right away if message 105
            // has already arrived, otherwise it waits for it.
            avatarSaved = true;
            // 上传
            uploadAvatar();
        } else {
            LogUtil.error(TAG, "can not find " + USER_AVATAR);
            return;
        }
    }
    
    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // 收到消息105且头像已保存后才上传
        if(!avatarUploadRequested || !avatarSaved){
            // Returns quietly when either gate is missing; the later of the two events calls this
            // method again.
            return;
        }
        // 显示头像
        File file = new File(ToastUtil.getFileDir(this), USER_AVATAR);
        // Shows the local file at once, before the server replies.
        if (file != null && file.exists()) {
            LogUtil.error(TAG, "uploadAvatar >> avatar : " + file.toString());
            headpicView.setImageURI(Uri.parse(file.toURI().toString()));
        }
        
        // 向服务器提交
        // 更换头像
        Bundle beadpicData = new Bundle();
        // Bundle for the service: encoded request parameters, session code and the absolute file
        // path to upload.
        beadpicData.putString("key_params", ApiParams.toQueryString(ApiParams
                .buildAddBbsHeadImage()));
        beadpicData.putString("key_session_code", GalaxyAppliaction.getInstance()
                .getSessionCode());
        beadpicData.putString("key_file_name",
                file.getAbsolutePath());
        // The reply comes back to ActivityHandler as message 268.
        sendMessage(268, beadpicData);
        // Clearing this means a second 105 will not resend the same file; only a new save re-arms
        // the upload. avatarUploadRequested stays set, so later saves upload right away.
        avatarSaved = false;

    }
    
    /**
     * 处理本Activity的消息.
     */
    private final static class ActivityHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; once it
         * is gone, handleMessage drops them.
         */
        private final WeakReference<MyDetailInforActivity> activityRef;

        public ActivityHandler(MyDetailInforActivity activity) {
            activityRef = new WeakReference<MyDetailInforActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are ignored.
            MyDetailInforActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                boolean status = false;
                String content = null;
                switch (msg.what) {
                    // 修改头像
                    case 268 :  
                        // key_status tells whether the request produced a reply; key_data holds
                        // the JSON text.
                        status = bundle.getBoolean("key_status");
                        content = bundle.getString("key_data");
                        if(status){
                            LogUtil.error(TAG, "content for [" + msg.what + "] " + content);
                            
                            // Valid content is handled fully inside this block and returns; only a
                            // false status or invalid content reaches the generic failure toast
                            // below.
                            if(ToastUtil.isValidData(content)) {
                                try {
                                    JSONObject json = new JSONObject(content);
                                    int error = json.getInt("error");
                                    String result = json.getString("message");

                                    // error 0 means success; any other value shows the server's
                                    // message as a toast.
                                    if (error == 0) {
                                        JSONObject data = json.getJSONObject("data");
                                        String str = data.getString("str");
                                        LogUtil.error(TAG, "MyDetailInfoActivity >>  MSG_XIUGAI_TOUXIANG >> str : " + str);
                                        // The returned address is stored through UserAvatarStore
                                        // even when empty; it is only shown when non-empty.
                                        UserAvatarStore.store(Uri.parse(str));
                                        if(!TextUtils.isEmpty(str)){
                                            activity.headpicView.setImageURI(Uri.parse(str));
                                        }
                                        // After the server accepts the avatar, the local
                                        // user_avatar.jpg is handed to AvatarUploadTask.
                                        new AvatarUploadTask(new File(ToastUtil.getFileDir(activity), USER_AVATAR)).start();
                                        
                                    }else{
                                        ToastUtil.showToast(activity, result);
                                    }
                                } catch (Exception e) {
                                    LogUtil.error(TAG,"can not parse json: " + e.getMessage());
                                    ToastUtil.showToast(activity, "修改头像失败，请重试");
                                }
                                // Skips the generic failure toast, since success or a specific
                                // message has already been handled.
                                return;
                            }
                        }
                        ToastUtil.showToast(activity, "修改头像失败，请重试");
                        break;
                    case 400:   // 修改昵称
                            // Reloads the nickname from preferences rather than from the message,
                            // using the same formatting rule as onCreate.
                            activity.userName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                            activity.nicknameView.setText(ToastUtil.shouldFormat(activity.userName)?ToastUtil.formatNickname(activity.userName):activity.userName);
                        break;
                    case 105 :
                        // Opens the first gate, then tries the upload, which proceeds only if a
                        // saved avatar is waiting.
                        activity.avatarUploadRequested = true;
                        activity.uploadAvatar();
                        break;

                    default :
                        break;
                }
            }
        }
    };

    /**
     * Requests READ_PHONE_STATE, then posts the user's profile on the default EventBus as a
     * ParamsResult with code 2067. The callback posts whether or not the permission was granted,
     * and records the outcome as haspermission yes or no.
     */
    private void reportUserInfo(){
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE},new PermissionResultCallback(){
            @Override
            public void onPermissionResult(boolean hasPermission) {
                ParamsResult result = new ParamsResult();
                result.code = 2067;
                HashMap<String,String> params = new HashMap<>();
                // A missing user id is sent as the string -1.
                params.put("uid",String.valueOf(PreferenceHelper.getInstance().getLong2("key_user_id",-1L)));
                params.put("haspermission",hasPermission? "yes":"no");
                // nickName and realName both come from the same key_user_name value, defaulting to
                // an empty string.
                params.put("nickName",PreferenceHelper.getInstance().getString2("key_user_name",""));
                params.put("realName",PreferenceHelper.getInstance().getString2("key_user_name",""));
                params.put("avatar",PreferenceHelper.getInstance().getString2("key_user_avatar",""));
                result.params = params;
                EventBus.getDefault().post(result);
            }
        });
    }
}
