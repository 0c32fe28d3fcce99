/*
 * Screen for adding a follow-up note to the building whose id arrives in the intent: a text with
 * @-mentions, up to nine pictures and a location. Pictures come from the camera or a multi-picker,
 * are uploaded one by one through OssUploadManager, and each upload's state is kept in
 * uploadUrlMap, which both hides a picture's cover overlay when its upload ends and blocks
 * submitting while any upload is pending. Network work goes through EventBus: the screen posts a
 * ParamsResult with a code, and the matching Response2 arrives in onEventMainThread. Code 2041 is
 * posted first, when views are built, and its response fills OssUploadManager's static credential
 * fields. Code 2037 submits the note; on success the screen may build a share of the new
 * follow-up, then finishes.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.block.LocationPickerDialog;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.service.OssUploadManager;
import com.lanlatra.lib.api.ApiConfig;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.OssToken;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.style.view.CustomGridView;
import com.lanlatra.umwidget.BottomSheetDialogs;
import com.lanlatra.umwidget.PhotoCapture;
import com.lanlatra.umwidget.adapter.LocalImageAdapter;
import com.lanlatra.umwidget.listener.ListenerHolder;
import com.lanlatra.umwidget.imagepicker.helper.ImagePicker;
import com.lanlatra.umwidget.view.AtFriendsDialog;
import com.lanlatra.umwidget.view.CustomEditText;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 添加跟进
 */

public class SiteAddFollowActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        OssUploadManager.UploadCallback, LocalImageAdapter.OnImageDeleteListener, OSSCompletedCallback {

    //楼盘id
    private String buildingId;
    protected Location currentLocation;
    private String currentCity;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Candidate places handed to the location picker dialog; hasLocation also needs more than one
     * entry here before it skips a fresh location request.
     */
    protected List<AMapLocation>       nearbyLocations = new ArrayList<>();
    /**
     * Mentioned users in the order they were added; the dialog callbacks append to it, the
     * mention-removed listener drops from it, and buildAtListJson turns it into the submitted
     * atList.
     */
    protected ArrayList<ApiModels.UserInfo> atUsers = new ArrayList<>();
    private CustomEditText descriptionEditText;
    private TextView atFriendTv;
    private Dialog pickerDialog;
    private PhotoCapture cameraHelper;
    private TextView firstTv, secondTv,thirdTv;
    private LocalImageAdapter imageAdapter;
    /**
     * Paths from the latest gallery pick or camera shot, not the whole grid; deletions remove from
     * it, and its first entry becomes the share image after a successful submit.
     */
    private ArrayList<String> selectedImagePaths;
    /**
     * Upload state per local picture path: the string "null" while an upload is pending, the
     * returned object key once it succeeds. Failure and deletion remove the entry, so the picture
     * no longer blocks or joins the submit.
     */
    private Map<String, String> uploadUrlMap     = new HashMap<>();
    protected CustomGridView    imageGridView;
    private CheckBox shareToCircleCheck;
    protected TextView locationTextView;
    private LocationPickerDialog locationPickerDialog;
    private AtFriendsDialog atFriendsDialog;


    //监听@人员操作
    public interface ItemChangeListener<T> {

        void addItem(T item);

        void removeItem(T item);
    }


    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = getLayoutInflater().inflate(R.layout.app_site_activity_add_follow,null);
        initViews(view);
        headerTitleTv.setText("");
        headerRightTv.setText("");
        // Submit action: refuses while uploads are pending, otherwise shows the loading dialog and
        // posts request 2037, whose reply is handled in onEventMainThread, which dismisses the
        // dialog.
        headerRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False while any picture still holds the "null" marker or an empty value; with no
                // pictures at all the map is empty and the check passes.
                boolean state = checkUploadState();
                LogUtil.error("","header_right_textview checkUploadState state "+ state);
                //检测上传状态
                if (!state) {
                    ToastUtil.show(SiteAddFollowActivity.this, "稍等一下，图片仍在上传，感谢您的耐心！");
                    return;
                }
                showLoadingDialog();
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2037;
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("buildingId",buildingId);
                paramMap.put("message",descriptionEditText.getText().toString());
                // Mentioned users go as a JSON array string, so an exception while building it
                // sends an empty string instead.
                paramMap.put("atList",buildAtListJson());
                // The picture field is the concatenation of the uploaded object keys the adapter
                // holds as tags, joined with an empty separator.
                paramMap.put("imgSrc",joinValues(imageAdapter.getImageTags()));
                paramsResult.params = paramMap;
                EventBus.getDefault().post(paramsResult);
            }
        });
        return view;
    }

    @Override
    protected void handleResult(int type, Object param) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHelper = new PhotoCapture();
        cameraHelper.setActivity(this);
        // Read once here; both the submit request and the @-friends dialog's keyword use this id,
        // and a missing extra leaves it null.
        buildingId = getIntent().getStringExtra("buildingId");
        LogUtil.error("","SiteAddFollowActivity >> mBuildingId : " +buildingId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity reference given to the camera helper in onCreate.
        cameraHelper.clearActivity();
    }

    @Override
    public void onClick(View view) {
        // Handles the mention and location links plus the picture-source sheet; the sheet's
        // buttons dismiss it after starting camera or gallery.
        switch (view.getId()) {
            case R.id.at_friend_tv:     //@ 某人
                showAtFriendDialog();
                break;
            case R.id.comm_select_location_tv:  //选择位置
                showLocationDialog();
                break;
            case R.id.dissmiss_tv:  //取消
                pickerDialog.dismiss();
                break;
            case R.id.first_tv: //拍照选取
                cameraHelper.takePhoto();
                pickerDialog.dismiss();
                break;
            case R.id.second_tv:    //图库选取
                openImagePicker();
                pickerDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.error("","imgUrl====ok==>;");
        // Cancelled camera or picker results change nothing, so the grid and upload map stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if(requestCode==ExtraKeys.REQUEST_IMAGE_PICK){
            if (data != null && data.getExtras() != null) {
                // The picker returns the full selection, including pictures already in the grid,
                // so the grid is rebuilt from its result rather than appended to.
                imageAdapter.getItems().clear();
                List<String> pathList = new ImagePicker().getResults(data);
                // The picker hands back the add tile it was given with the pictures; it is no file to upload.
                pathList.remove("add_image_path_sample");
                selectedImagePaths = new ArrayList<String>();
                selectedImagePaths.addAll(pathList);
                // Puts the add tile back at index 0 when fewer than nine pictures were chosen,
                // then hands the list to the adapter.
                addImages(pathList);

                Message msg = new Message();
                // Every new path is marked pending at once, so submit is blocked during the
                // two-second wait before uploading starts; paths that already hold an object key
                // keep it and are not uploaded again.
                for (String path : selectedImagePaths) {
                    if (TextUtils.isEmpty(uploadUrlMap.get(path))) {
                        if (!"add_image_path_sample".equals(path)) {
                            uploadUrlMap.put(path, "null");
                        }
                    }
                }
                msg.what = 100;
                msg.obj = selectedImagePaths;
                // Message 100 makes uiHandler call uploadImages with these paths two seconds
                // later.
                uiHandler.sendMessageDelayed(msg, 2000);

            }
        }else if(requestCode==123 && cameraHelper.getPhotoPath() != null){
            // Camera branch: the shot is added to the grid in place, since the camera yields one
            // picture and earlier pictures stay.
            cameraHelper.scanMedia();
            List<String> datas = imageAdapter.getItems();
            // The add tile is removed first so the nine-picture limit counts real pictures only;
            // for example eight pictures plus the tile become eight, the shot makes nine, and no
            // tile is put back.
            datas.remove("add_image_path_sample");
            if (datas.size() < 9) {
                datas.add(cameraHelper.getPhotoPath());
                // 设置添加图标位于第一项
                ensureSampleFirst(datas);
            } else {
                ToastUtil.show(this, "照片数量超过限制");
            }
            imageAdapter.notifyDataSetChanged();

            // Only the new shot is queued for upload; the grid's earlier pictures keep their
            // entries in the upload map.
            selectedImagePaths = new ArrayList<String>();
            selectedImagePaths.add(cameraHelper.getPhotoPath());
            Message msg = new Message();
            for (String path : selectedImagePaths) {
                if (TextUtils.isEmpty(uploadUrlMap.get(path))) {
                    if (!"add_image_path_sample".equals(path)) {
                        uploadUrlMap.put(path, "null");
                    }
                }
            }
            msg.what = 100;
            msg.obj = selectedImagePaths;
            uiHandler.sendMessageDelayed(msg, 2000);
        }
        LogUtil.error("", "onActivityResult end");
    }

    /**
     * Looks up the file-system path of a media content URI through the DATA column; an empty
     * result leaves the path null.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    /**
     * Created as a field of the activity, so it runs on the main thread; upload callbacks post
     * here so grid views are touched only from that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Deferred upload of the paths queued by onActivityResult.
                case 100:
                    List<String> selectedPaths = (List<String>) msg.obj;
                    uploadImages(selectedPaths);
                    break;
                // Upload finished for the path in obj: walk the grid's child views to find the one
                // whose picture view is tagged with that path and hide its cover overlay.
                case 101:
                    String path = (String) msg.obj;
                    TextView coverView = null;
                    View sampleView;
                    int gvItemCount = imageGridView.getCount();
                    for (int i = 0; i < gvItemCount; i++) {
                        sampleView = getChildView(i);
                        String tagObject = (String) sampleView.findViewById(R.id.comm_image_selected)
                                .getTag(R.id.comm_image_selected);
                        if (path.equals(tagObject)) {
                            coverView = (TextView) sampleView.findViewById(R.id.comm_image_cover);
                            LogUtil.error("", "onSuccessUpload setVisibility" + Thread.currentThread().getId());
                            coverView.setVisibility(View.GONE);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 接口返回信息
     */
    @Subscribe
    public void onEventMainThread(Response2 event) {
        // Responses for both codes this screen posts come through here; other codes are ignored.
        if (event != null) {
            LogUtil.error("","SiteAddFollowActivity >> onEventMainThread >> event.eventType : " + event.code);
            switch (event.code) {
                case 2037:
                    dismissLoadingDialog();
                    // Status 0 means the follow-up was stored; any other status shows the server
                    // message and leaves the screen open so the user can retry.
                    if(event.status==0){
                        ToastUtil.show(this, "添加跟进成功");
                        //动态同步到圈子模块
                        if (shareToCircleCheck.isChecked()) {
                            // An empty stored token is taken to mean no login, so sharing is
                            // replaced by opening the login screen.
                            String userToken = PrefsHelper.get(this).getString("api_token","");
                            if (!TextUtils.isEmpty(userToken)) {
                                //已登录
                                String trackId = (String)event.data;
                                LogUtil.error("","trackId=====>"+trackId);
                                ShareBean shareBean = new ShareBean();
                                shareBean.text = trackId;
                                shareBean.shareIcon = R.drawable.app_share_icon;
                                // Uses the local path of the first picture from the latest pick or
                                // shot, not an uploaded key.
                                if(selectedImagePaths!=null&&!selectedImagePaths.isEmpty()){
                                    shareBean.imageUrl = selectedImagePaths.get(0);
                                }
                                String nickName = PrefsHelper.get(this).getString("key_nick_name", "");
                                int jobType = PrefsHelper.get(this).getInt("key_boss_id", 0);
                                String api_uid = PrefsHelper.get(this).getString("api_uid","");
                                String jobName="";
                                if (1701 == jobType) {
                                    jobName = "";
                                } else if (1702 == jobType) {
                                    jobName = "";
                                } else if (1703 == jobType) {
                                    jobName = "";
                                } else if (1704 == jobType) {
                                    jobName = "";
                                } else if (1705 == jobType) {
                                    jobName = "";
                                }
                                // The title adds the role name in brackets only when the stored
                                // role id matched one of the listed values and gave a non-empty
                                // name.
                                if (!TextUtils.isEmpty(jobName)) {
                                    shareBean.title = "" + nickName + "(" + jobName + "";
                                }else{
                                    shareBean.title = "" + nickName + "";
                                }
                                shareBean.circleTitle = descriptionEditText.getText().toString();
                                shareBean.description = descriptionEditText.getText().toString();
                                // The share link is built from the API base URL with the follow-up
                                // id and the current user id as both sponsor and relay.
                                String targetUrl = ApiConfig.getBaseUrl()+"/share/templates/jiazhuangShare.html?trackId="+ trackId
                                        +"&sponsorId="+api_uid+"&relayId="+api_uid;

                                if (TextUtils.isEmpty(targetUrl)) {
                                    shareBean.targetUrl = "";
                                }else {
                                    shareBean.targetUrl = targetUrl;
                                }
                                share(shareBean);
                            }else{
                                // The login screen is opened with a flag asking it to finish,
                                // while this screen finishes right below.
                                Intent intent = new Intent();
                                intent.setClass(this,LoginActivity.class);
                                intent.putExtra("intent_key_finish",true);
                                startActivity(intent);
                            }
                        }
                        // Finishes after any successful submit, whether or not sharing ran.
                        this.finish();
                    }else{
                        ToastUtil.show(this,event.message);
                    }
                    break;
                // Reply to the request posted in initViews; OssUploadManager's static credential
                // fields are filled from it.
                case 2041:
                    OssToken token = (OssToken)event.data;
                    OssUploadManager.accessKeyId = token.accessKeyId;
                    OssUploadManager.accessKeySecret = token.accessKeySecret;
                    OssUploadManager.expiration = token.expiration;
                    OssUploadManager.securityToken = token.securityToken;
                    break;
            }
        }
    }

    /**
     * Gate for the submit button, built on the markers that uploadImages, onSuccess2, onFailure2
     * and delete keep in uploadUrlMap.
     */
    private boolean checkUploadState(){
        if(uploadUrlMap != null){
            if(uploadUrlMap.containsValue("null")){
                LogUtil.error("","checkUploadState url has null");
                return false;
            }else{
                // A second pass over every entry catches empty values and a literal "null" key,
                // which the containsValue check above does not.
                Set set = uploadUrlMap.keySet();
                LogUtil.error("","checkUploadState url has go "+set.size());
                Iterator it =set.iterator();
                while(it.hasNext()){
                    String key = (String)it.next();
                    LogUtil.error("","checkUploadState url " + key);
                    LogUtil.error("","checkUploadState url value; " + uploadUrlMap.get(key));
                    //当值为空的时候，直接返回false
                    if(TextUtils.isEmpty(uploadUrlMap.get(key))){
                        return false;
                    }
                    //当key为"null"的时候，直接返回false
                    if("null".equals(key)){
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Binds the views, builds the picture sheet and grid, asks for upload credentials and starts
     * locating when no location is held yet.
     */
    private void initViews(View v) {
        descriptionEditText = (CustomEditText) v.findViewById(R.id.follow_desc_input);
        // Keeps atUsers in step with mentions deleted from the text; added mentions are already
        // put into atUsers by the dialog callbacks.
        descriptionEditText.setResultListener(new ListenerHolder.ResultListener<ApiModels.UserInfo>() {
            @Override
            public void onMentionRemoved(ApiModels.UserInfo mention) {
                removeUser(mention);
            }

            @Override
            public void onMentionAdded(ApiModels.UserInfo mention) {
                addUser(mention);
            }

            void addUser(ApiModels.UserInfo mention) {
            }

            void removeUser(ApiModels.UserInfo mention) {
                atUsers.remove(mention);
            }
        });
        descriptionEditText.setFocusableInTouchMode(true);
        descriptionEditText.requestFocus();
        atFriendTv = (TextView)v.findViewById(R.id.at_friend_tv);
        atFriendTv.setOnClickListener(this);
        imageGridView = (CustomGridView)v.findViewById(R.id.comm_prev_images_gv);
        // Bottom sheet reused for every tap on the add tile; its first and second buttons start
        // camera and gallery in onClick.
        pickerDialog = BottomSheetDialogs.createBottomSheet(this);
        firstTv = (TextView) pickerDialog.findViewById(R.id.first_tv);
        secondTv = (TextView) pickerDialog.findViewById(R.id.second_tv);
        thirdTv = (TextView) pickerDialog.findViewById(R.id.third_tv);
        firstTv.setOnClickListener(this);
        secondTv.setOnClickListener(this);
        thirdTv.setOnClickListener(this);
        pickerDialog.findViewById(R.id.dissmiss_tv).setOnClickListener(this);
        firstTv.setText("");
        secondTv.setText("");
        setupImageGrid();
        // Posted before any picture can be chosen, so the reply can set the upload credentials
        // ahead of the first upload.
        ParamsResult paramsResult = new ParamsResult();
        paramsResult.code = 2041;
        paramsResult.params = new HashMap<>();
        EventBus.getDefault().post(paramsResult);

        locationTextView = (TextView)v.findViewById(R.id.comm_select_location_tv);
        locationTextView.setOnClickListener(this);
        shareToCircleCheck = (CheckBox)v.findViewById(R.id.cb_act_site_add_follow_share_to_circle);
        shareToCircleCheck.setOnCheckedChangeListener(this);

        // Runs after locationTextView is bound, because it writes to that view.
        requestLocationIfNeeded();
    }

    /**
     * 设置选图
     */
    private void setupImageGrid(){
        //初始化gridview
        imageAdapter = new LocalImageAdapter(this);
        // The placeholder string marks the add tile; any code that counts or uploads pictures
        // removes it first.
        imageAdapter.getItems().add(0,"add_image_path_sample");
        imageAdapter.setListener(this);
        imageGridView.setSelector(new ColorDrawable(0));
        imageGridView.setAdapter(imageAdapter);
        // Only the add tile reacts to taps; tapping a picture does nothing here.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Object object = imageAdapter.getItem(position);
                if ("add_image_path_sample".equals(object)) {
                    if (pickerDialog != null) {
                        pickerDialog.show();
                    }
                }
            }
        });
    }

    //弹出@ 的对话框
    private void showAtFriendDialog() {
        // The dialog is built once and reconfigured on every open, so its callbacks always point
        // at this screen's current state.
        if (atFriendsDialog == null) {
            atFriendsDialog = new AtFriendsDialog(this, R.style.comm_dialog_fullscreen,buildingId, 2);
        }
        atFriendsDialog.setFollowType(2);
        atFriendsDialog.setOwnerActivity(this);
        atFriendsDialog.setKeyword(buildingId);
        // Single pick: refused when the name would push the text to the 300-character limit;
        // otherwise the typed '@' is removed and the user added.
        atFriendsDialog.setCallback(new ListenerHolder.DataCallback<ApiModels.UserInfo>() {
            @Override
            public void onSuccess(ApiModels.UserInfo data) {
                LogUtil.error("", "setDataListener onSuccess user " + data);
                if (data != null) {
                    if (exceedsLimit(data.name)) {
                        ToastUtil.show(SiteAddFollowActivity.this, "抱歉,已超过字符上限~");
                    } else {
                        removeTrailingChar('@');
                        atUsers.add(data);
                        descriptionEditText.setAtUsers(atUsers);
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {

            }

            @Override
            public void onStart() {

            }
        });
        // Multi pick: users already mentioned are dropped from the list before it is appended, so
        // nobody is mentioned twice this way.
        atFriendsDialog.setListCallback(new ListenerHolder.DataCallback<List<ApiModels.UserInfo>>() {
            @Override
            public void onSuccess(List<ApiModels.UserInfo> data) {
                LogUtil.error("", "setAllDataListener onSuccess users " + data);
                if (data != null) {
                    removeTrailingChar('@');
                    // removeAll compares with equals, so duplicates are only caught if UserInfo
                    // defines equality for the same user.
                    data.removeAll(atUsers);
                    atUsers.addAll(data);
                    descriptionEditText.setAtUsers(atUsers);
                }
            }

            @Override
            public void onFailure(int status, String msg) {

            }

            @Override
            public void onStart() {

            }
        });
        atFriendsDialog.show();

    }

    /**
     * 计算输入的字符
     */
    private boolean exceedsLimit(String name) {
        // A null or empty name counts as zero characters.
        int len = 0;
        if (!TextUtils.isEmpty(name)) {
            len = name.length();
        }
        // True at 300 or more: a 5-character name with 295 characters already typed gives 300 and
        // is refused, with 294 typed it gives 299 and passes.
        return len + descriptionEditText.getText().length() >= 300;
    }

    /**
     * Deletes the last character only when it equals ch, so "hi @" becomes "hi " and text ending
     * in anything else stays unchanged.
     */
    private void removeTrailingChar(char ch) {
        Editable e = descriptionEditText.getText();
        if (e.length() > 0) {
            char ending = e.charAt(e.length() - 1);
            if (ending == ch) {
                e.delete(e.length() - 1, e.length());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Swaps both the left and the right icons of the share checkbox to match its state; the
        // share itself happens only after a successful submit.
        if (isChecked) {
            shareToCircleCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_press,0,R.drawable.ic_cb_press,0);
        } else {
            shareToCircleCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_nor,0,R.drawable.ic_cb_nor,0);
        }
    }

    //组装@人员
    private String buildAtListJson() {
        // Yields "[]" when nobody is mentioned; for two users it yields two objects, each with the
        // user id under an empty key and the name under "name".
        String atListJson = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject jo = null;
            for (ApiModels.UserInfo user : atUsers) {
                jo = new JSONObject();
                jo.put("", user.userId);
                jo.put("name", user.name);
                array.put(jo);
            }
            atListJson = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return atListJson;
    }

    /**
     * Concatenates all map values in the map's iteration order with no separator; a null map or an
     * exception gives an empty string.
     */
    private String joinValues(Map<String, String> imageMap) {
        String jsonString = "";
        try {
            if (imageMap != null) {
                Collection<String> params = imageMap.values();
                Iterator<?> it = params.iterator();
                jsonString = StringUtils.join(it, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    //多图选择
    private void openImagePicker() {
        // Passes the grid's current items, add tile included, which is why the result handlers
        // remove the tile from what comes back.
        new ImagePicker().pick(this,
                (ArrayList<String>) imageAdapter.getItems());
    }

    /**
     * Same rebuild as the picker branch of onActivityResult, but uploads at once; uploadImages
     * marks each path pending itself.
     */
    private void handlePickedImages(int requestCode, Intent data) {
        if (requestCode == ExtraKeys.REQUEST_IMAGE_PICK) {
            if (data != null && data.getExtras() != null) {
                imageAdapter.getItems().clear();
                List<String> pathList = new ImagePicker().getResults(data);
                // The picker hands back the add tile it was given with the pictures; it is no file to upload.
                pathList.remove("add_image_path_sample");
                selectedImagePaths = new ArrayList<String>();
                selectedImagePaths.addAll(pathList);
                addImages(pathList);
                uploadImages(selectedImagePaths);

            }
        }
    }

    /**
     * Mutates the given list by inserting the add tile before the adapter takes it.
     */
    private void addImages(List<String> imageSrcList) {
        // 设置添加图标位于第一项
        ensureSampleFirst(imageSrcList);
        imageAdapter.replaceItems(imageSrcList);
    }

    /**
     * 拍照后回调
     * @param requestCode
     */
    protected void handleCameraResult(int requestCode) {
        /**
         * 只是用来作为拍照后返回
         */
        if (requestCode == 123) {
            // Same grid update as the camera branch of onActivityResult, but uses the path that
            // scanMedia returns and uploads immediately.
            String photoPath = cameraHelper.scanMedia();
            List<String> datas = imageAdapter.getItems();
            datas.remove("add_image_path_sample");
            if (datas.size() < 9) {
                datas.add(photoPath);
                // 设置添加图标位于第一项
                ensureSampleFirst(datas);
            } else {
                ToastUtil.show(this, "照片数量超过限制");
            }
            imageAdapter.notifyDataSetChanged();
            selectedImagePaths = new ArrayList<>();
            selectedImagePaths.add(photoPath);
            uploadImages(selectedImagePaths);
        }
    }
    /**
     * Keeps the add tile at index 0 only while the grid holds fewer than nine pictures, so a full
     * grid offers no way to add more.
     */
    private void ensureSampleFirst(List<String> datas) {
        // 设置添加图标位于第一项
        if (datas.size() < 9) {
            datas.add(0, "add_image_path_sample");
        }
    }
    /**
     * 上传图片到OSS
     * @param selectedPaths
     */
    public void uploadImages(List<String> selectedPaths) {
        // Skips paths that already hold an object key, so passing the whole selection again does
        // not re-upload finished pictures.
        for (final String path : selectedPaths) {
            // Both a missing entry and the "null" marker mean not yet uploaded; the marker is set
            // before the call so submit stays blocked until the callback.
            if (TextUtils.isEmpty(uploadUrlMap.get(path))||"null".equals(uploadUrlMap.get(path)) ) {
                uploadUrlMap.put(path,"null");
                File file = new File(path);
                String fileName = file.getName();
                OssUploadManager manager = OssUploadManager.getInstance(this);
                manager.uploadFile(fileName, path, this, 0, 1);
            }

        }
    }

    //上传完毕后回调
    @Override
    public void onSuccess2(String obj, String pathObject, int position,int index) {
        // Upload success: the path gets its object key, which clears its pending state for
        // checkUploadState and becomes part of the submitted picture field.
        LogUtil.error("", "onSuccessUpload objKey " + obj + ", path " + pathObject);
        uploadUrlMap.put(pathObject, obj);
        // The adapter gets the whole map again so its tags, read by joinValues at submit, include
        // the new key.
        imageAdapter.setImageTags(uploadUrlMap);
        // 上传成功，隐藏遮罩
        Message message = uiHandler.obtainMessage();
        message.what = 101;
        message.obj = pathObject;
        uiHandler.sendMessage(message);
    }

    //上传失败回调
    @Override
    public void onFailure2(final String obj, String pathObject, int position,int index) {
        // obj is the picture's path (pathObject the error). Dropping its pending "null" marker
        // stops checkUploadState from waiting on an upload that will not finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadUrlMap.remove(obj);
                ToastUtil.show(SiteAddFollowActivity.this, "图片:" + obj + " 上传失败");
            }
        });
    }

    //上传进度回调
    @Override
    public void onProgress2(int current, int max,int position) {

    }

    /**
     * This activity is the callback passed to deleteObject in the delete dialog; both outcomes are
     * only logged.
     */
    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        LogUtil.debug("","onSuccess");
    }

    /**
     * A failed remote delete is only logged; the picture has already left the grid and the upload
     * map.
     */
    @Override
    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
        // Request exception
        if (clientException != null) {
            // Local exception, such as a network exception
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            // Service exception
            LogUtil.error("","ErrorCode---->"+serviceException.getErrorCode());
            LogUtil.error("","RequestId------->"+serviceException.getRequestId());
            LogUtil.error("","HostId------>"+serviceException.getHostId());
            LogUtil.error("","RawMessage----->"+serviceException.getRawMessage());
        }
    }
    /**
     * Index is a child position of the grid's view group, as used by the overlay lookup in
     * uiHandler.
     */
    private   View getChildView(int index) {
        return imageGridView.getChildAt(index);
    }

    @Override
    public void onDelete(int position) {
        showDeleteDialog(position);
    }

    /**
     * After confirmation the picture leaves the grid, the upload map, the latest selection and the
     * adapter tags, and its remote object is deleted when a key was recorded.
     */
    protected void showDeleteDialog(final int position) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setMessage("确认删除这张图片?")
                .setPositiveButton("",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Path and key are read before the item is removed, because
                                // position no longer points at it afterwards.
                                String path = (String) imageAdapter.getItem(position);
                                String objKey = uploadUrlMap.get(path);
                                imageAdapter.getItems().remove(position);
                                uploadUrlMap.remove(path);
                                selectedImagePaths.remove(path);
                                imageAdapter.setImageTags(uploadUrlMap);
                                // Deleting from a full grid of nine, which has no add tile, brings
                                // the tile back at index 0.
                                if (!imageAdapter.getItems().contains("add_image_path_sample")) {
                                    imageAdapter.getItems().add(0, "add_image_path_sample");
                                }
                                imageAdapter.notifyDataSetChanged();
                                LogUtil.error("", "showDeleteItemDialog objKey " + objKey + ", path " + path);
                                // Pictures without an entry have no recorded key, so no remote
                                // delete is requested for them.
                                if (!TextUtils.isEmpty(objKey)) {
                                    OssUploadManager manager = OssUploadManager.getInstance(SiteAddFollowActivity.this);
                                    manager.deleteObject(objKey, SiteAddFollowActivity.this);
                                }
                            }
                        }
                );
        deleteDialog.setNegativeButton("", null);
        deleteDialog.create().show();
    }

    //展示高德地图的对话框
    private void showLocationDialog() {
        // Built once and reused; each open passes the current nearby places and a fresh callback.
        if (locationPickerDialog == null) {
            locationPickerDialog = new LocationPickerDialog(this, R.style.comm_dialog_fullscreen);
        }
        locationPickerDialog.setOwnerActivity(this);
        locationPickerDialog.setLocation(null, nearbyLocations);
        locationPickerDialog.setCallback(new ListenerHolder.DataCallback<AMapLocation>() {
            @Override
            public void onSuccess(AMapLocation data) {
                // Picks without an address are ignored, so the shown address and stored location
                // stay as they were.
                if (data != null && !TextUtils.isEmpty(data.getAddress())) {
                    currentLocation = data;
                    currentCity = data.getCity();
                    locationTextView.setText(data.getAddress());
                }
            }

            @Override
            public void onFailure(int status, String msg) {

            }

            @Override
            public void onStart() {

            }
        });
        locationPickerDialog.show();
    }
    /**
     * Needs both a current location and more than one nearby place; otherwise
     * requestLocationIfNeeded locates again.
     */
    private boolean hasLocation() {
        return currentLocation != null && nearbyLocations.size() > 1;
    }
    protected void requestLocationIfNeeded() {
        if (!hasLocation()) {
            // The address view is reset until the location callback writes the new address.
            locationTextView.setText("");
            //定位
            startLocation();
        }
    }
    //开始定位
    private void startLocation() {
        // One-shot locating: the listener destroys the client after its first callback, so the
        // one-second interval set below never yields a second update.
        locationClient = new AMapLocationClient(this);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
// 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

// 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                LogUtil.error("","CustomPostFeedActivity onLocationChanged");
                if (aMapLocation != null) {
                    // A null result keeps any earlier location, but the client is still torn down.
                    currentLocation = aMapLocation;
                    currentCity = aMapLocation.getCity();
                    locationTextView.setText(aMapLocation.getAddress());
                }
                if(locationClient!=null){
                    locationClient.onDestroy();
                    locationClient=null;
                    locationOption=null;
                }
            }
        });
        // Address lookup is needed because the callback shows getAddress in the location view.
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(true);
// 设置定位间隔,单位毫秒
        locationOption.setInterval(1000);

// 设置定位参数
        locationClient.setLocationOption(locationOption);
        // Runs asynchronously; currentLocation stays as before until onLocationChanged fires.
        locationClient.startLocation();
    }
}
