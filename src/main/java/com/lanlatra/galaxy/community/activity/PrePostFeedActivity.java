/*
 * Compose screen for a new post: the user types text, attaches images from the camera or the album
 * picker, and inserts @-mentions from a friend dialog. The header's right button checks for at
 * least 10 characters. It then forwards the text, image paths, mentioned users and the topic id
 * and name to CustomPostFeedActivity, and this screen stays open. The screen closes when a
 * FeedPostedEvent with action 1 arrives through EventBus. Typed text survives recreation through
 * the saved instance state.
 */
package com.lanlatra.galaxy.community.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.community.adapter.ImageGridAdapter;
import com.lanlatra.galaxy.community.event.FeedPostedEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.imagepicker.ImagePicker;
import com.umeng.comm.core.listeners.Listeners.DialogDataListener;
import com.umeng.comm.core.sdkmanager.ImagePickerManager;
import com.umeng.comm.core.utils.ToastMsg;
import com.umeng.comm.ui.dialogs.AtFriendDialog;
import com.umeng.comm.ui.presenter.impl.TakePhotoPresenter;
import com.umeng.comm.ui.widgets.FeedEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrePostFeedActivity extends BaseActivity implements View.OnClickListener {

    private TextView addPicView;
    private TextView addAtView;
    FeedEditText editText;

    private ListView imageListView;
    ImageGridAdapter imageAdapter;

    /**
     * Null until images are first set; afterwards it is the same list the adapter shows, forwarded
     * as the image_list extra.
     */
    private ArrayList<String> imagePaths;
    //用于@好友
    private AtFriendDialog atFriendDialog;
    TakePhotoPresenter takePhotoPresenter = new TakePhotoPresenter();
    /**
     * Every user picked in the @ dialog, in pick order, forwarded as the atfriend_list extra.
     */
    protected ArrayList<CommUser> atFriends = new ArrayList<CommUser>();
    /**
     * Read from the intent and passed through unchanged to CustomPostFeedActivity.
     */
    private String topicId, topicName;

    private static final String EDIT_CONTENT_KEY = "edit_content_key";
    Dialog pickerDialog;
    private TextView cameraView;
    private TextView albumView;
    private TextView thirdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. A FeedPostedEvent with action 1 closes
        // this screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.community_pre_post_feed_layout);
        topicId = getIntent().getStringExtra("current_topicid");
        topicName = getIntent().getStringExtra("current_topicname");
        initViews();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("Feed_Detail"); //统计页面
        super.onResume();
        // Attached on every resume and detached once, in onDestroy.
        takePhotoPresenter.attach(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Feed_Detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        takePhotoPresenter.detach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_textview:
                // Empty text and text under 10 characters get the same toast; for example, 9
                // characters are refused and 10 go through.
                if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {

                    String content = editText.getText().toString();
                    if (content.length() < 10) {
                        DialogUtil.showToast(this, "最少输入10个字");
                    } else {
                        Intent intent = new Intent(this, CustomPostFeedActivity.class);
                        intent.putExtra("feed_content", content);
                        // imagePaths may still be null here if no image was ever set.
                        intent.putStringArrayListExtra("image_list", imagePaths);
                        intent.putParcelableArrayListExtra("atfriend_list", atFriends);

                        intent.putExtra("current_topicid", topicId);
                        intent.putExtra("current_topicname", topicName);
                        startActivity(intent);
                    }
                } else {
                    DialogUtil.showToast(this, "最少输入10个字");
                }

                break;
            case R.id.first_tv:
                takePhotoPresenter.takePhoto();
                // Each picker choice closes the dialog after starting its action.
                pickerDialog.dismiss();
                break;
            case R.id.second_tv:
                pickImages();
                pickerDialog.dismiss();
                break;
            case R.id.dissmiss_tv:
                pickerDialog.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is processed. Each handler acts only on its own request code, so both are
        // called for every result.
        if (resultCode == RESULT_OK) {
            handlePickResult(requestCode, data);
            handleCameraResult(requestCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty text isn't saved, and onRestoreInstanceState then leaves the field as it is.
        String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            outState.putString(EDIT_CONTENT_KEY, content);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so editText already exists when the saved text is restored.
        super.onRestoreInstanceState(savedInstanceState);
        String content = savedInstanceState.getString(EDIT_CONTENT_KEY);
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
    }

    @Subscribe
    public void onEvent(FeedPostedEvent event) {
        LogUtil.debug("yi", "PrePostFeedActivity onEvent-->" + Thread.currentThread().getId());
        if(event != null && event.action == 1) {
            finish();
        }
    }

    private void initViews() {
        initHeaderLayout("", "发贴", "完成");
        // The right header view ('完成') sends its clicks to onClick.
        mHeadRightView.setOnClickListener(this);
        mHeadLeftView.setTextColor(getResources().getColor(R.color.my_top_bg));
        mHeadRightView.setTextColor(getResources().getColor(R.color.my_top_bg));
        editText = (FeedEditText) findViewById(R.id.umeng_comm_post_msg_edittext);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imageListView = (ListView) findViewById(R.id.umeng_comm_prev_images_gv);
        initImageGrid();
        addPicView = (TextView) findViewById(R.id.add_content_pic);
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickerDialog is read at click time, so creating it further down in initViews is
                // enough.
                pickerDialog.show();
            }
        });
        addAtView = (TextView) findViewById(R.id.add_content_at);
        addAtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAtFriendDialog();
            }
        });

        // The dialog's first and second entries become camera and album; onClick matches them by
        // id.
        pickerDialog = DialogUtil.createPickerDialog(this);
        cameraView = (TextView) pickerDialog.findViewById(R.id.first_tv);
        albumView = (TextView) pickerDialog.findViewById(R.id.second_tv);
        thirdView = (TextView) pickerDialog.findViewById(R.id.third_tv);

        cameraView.setText("相机");
        albumView.setText("相册");
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
        pickerDialog.findViewById(R.id.dissmiss_tv).setOnClickListener(this);
    }

    final void pickImages() {
        ImagePicker imagePicker = (ImagePicker) ImagePickerManager.getInstance().getCurrentSDK();
        // Passes the adapter's current list to the picker; the cast requires that list to be an
        // ArrayList.
        imagePicker.jumpToPickImagesPage(this, (ArrayList<String>) imageAdapter.getImages());
    }

    private void initImageGrid() {
        imageAdapter = new ImageGridAdapter(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void handlePickResult(int requestCode, Intent data) {
        // Acts only on the picker's request code when extras are non-null. The old selection is
        // cleared, with any exception ignored, and replaced by the parsed list.
        if (requestCode == Constants.PICK_IMAGE_REQ_CODE && data != null && data.getExtras() != null) {
            try {
                imageAdapter.getImages().clear();
            } catch (Exception e) {
            }
            List<String> selectedImages = ((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK())
                    .parsePickedImageList(data);
            setImages(selectedImages);
        }
    }

    private void setImages(List<String> images) {
        // imagePaths and the adapter share this list, so later camera additions show up in both;
        // the cast requires an ArrayList.
        imagePaths = (ArrayList<String>) images;
        checkImageCount(images);
        imageAdapter.setImages(images);
        imageAdapter.notifyDataSetChanged();
    }

    protected void handleCameraResult(int requestCode) {
        // Acts on request code 123. The photo's path is stored and the placeholder entry
        // add_image_path_sample is removed. The path is added only while fewer than 9 images are
        // present: 8 becomes 9, while at 9 a toast is shown and nothing is added.
        if (requestCode == 123) {
            String imgPath = takePhotoPresenter.updateImageToMediaLibrary();
            List<String> images = imageAdapter.getImages();
            images.remove("add_image_path_sample");
            if (images.size() < 9) {
                images.add(imgPath);
                checkImageCount(images);
            } else {
                ToastMsg.showShortMsgByResName("umeng_comm_image_overflow");
            }
            setImages(images);
        }
    }

    private void checkImageCount(List<String> images) {
        if (images.size() < 9) {
        }
    }

    /**
     * Creates the dialog once and reuses it; both listeners are set again on every call.
     */
    final void showAtFriendDialog() {
        if (atFriendDialog == null) {
            atFriendDialog = new AtFriendDialog(this, R.style.umeng_comm_dialog_fullscreen);
        }
        atFriendDialog.setOwnerActivity(this);
        atFriendDialog.setDataListener(new DialogDataListener<CommUser>() {
            @Override
            public void onComplete(CommUser commUser) {
                // The name plus one space is inserted only if it stays under mFeedLen, and a
                // trailing '@' is removed first. For example, "hi @" with the name "abc" becomes
                // "hi abc ", and the user is added to atFriends.
                String nameStr = commUser.name + " ";
                if (TextUtils.isEmpty(nameStr) || isFeedLengthReached(nameStr)) {
                    return;
                }
                deleteTrailingChar('@');
                editText.getText().append(nameStr);
                atFriends.add(commUser);
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        editText.setResultListener(new FeedEditText.FeedEditResultListener() {
            @Override
            public void onAtAccountCompleted(String accountStr) {
                if (atFriendDialog != null) {
                    // A mention typed directly in the editor runs a search in the dialog for that
                    // account name, with a space appended.
                    atFriendDialog.doSearch(accountStr + " ");
                }
            }
        });
        atFriendDialog.show();
    }
    private boolean isFeedLengthReached(String needInsertContent) {
        int needInsertStrLen = 0;
        if (!TextUtils.isEmpty(needInsertContent))
            needInsertStrLen = needInsertContent.length();
        // Treats the insert as reaching the limit when the current length plus the insert length
        // is at least mFeedLen. With a limit of 100, 95 + 4 = 99 fits, while 96 + 4 = 100 does
        // not.
        return editText.getText().length() + needInsertStrLen >= CommConfig.getConfig().mFeedLen;
    }
    private void deleteTrailingChar(char disChar) {
        Editable editable = editText.getText();
        // Only the last character is checked and removed; empty text is left untouched.
        if (editable.length() > 0) {
            if (editable.charAt(editable.length() - 1) == disChar) {
                editable.delete(editable.length() - 1, editable.length());
            }
        }
    }
}
