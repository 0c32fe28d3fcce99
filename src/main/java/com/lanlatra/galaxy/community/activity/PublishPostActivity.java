/*
 * Composes a post from a title, body text, up to ten images and a set of tags, and hands it to a
 * bound background service. Images come from an image picker, or from a camera capture that the
 * system crop tool then crops. Both the camera and the crop write a file named after the current
 * size of publishList, so the list must not change between capture, crop and the crop result. On
 * publish, each image with a local path is sent to the service with request code 260 and counted
 * in pendingUploads. With no images, publishPost sends the post at once with code 241. publishList
 * and tagList feed the adapter, updateSubmitState (which enables the publish button), and the back
 * and close checks that ask for exit confirmation.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.ActivityServiceConnection;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.util.PictureStorage;
import com.lanlatra.galaxy.common.util.RequestParams;
import com.lanlatra.galaxy.community.adapter.PublishAdapter;
import com.lanlatra.galaxy.community.bean.Image;
import com.lanlatra.galaxy.community.bean.Publish;
import com.lanlatra.umwidget.PhotoCapture;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Besides clicks, it handles taps on list items and the result of the Moments share; the share
 * callbacks only log.
 */
public class PublishPostActivity extends BaseWhiteActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {
  /**
   * Request codes for startActivityForResult; onActivityResult matches each one.
   */
  private static final int REQUEST_CAPTURE = 1;
  private static final int REQUEST_PICK_IMAGE = 2;
  private static final int REQUEST_CROP = 3;
  private static final int REQUEST_RESERVED_FOUR = 4;
  private static final int REQUEST_RESERVED_FIVE = 5;
  private static final int REQUEST_EDIT_IMAGE = 6;
  private static final int REQUEST_EXIT_CONFIRM = 7;
  private static final int REQUEST_TAGS = 8;

  /**
   * Cap on publishList. Picker results are trimmed to the room that is left, and the picture and
   * camera buttons refuse once the cap is reached.
   */
  private static final int MAX_IMAGES = 10;
  /**
   * %d takes publishList.size(); with 3 items, the next capture and crop both use
   * post_picture_3.jpg.
   */
  private static final String PICTURE_NAME_FORMAT = "post_picture_%d.jpg";
  private static final String NEWS_URL_FORMAT = "http://m.postsite.example/news/%s.html";
  /**
   * Identifies this activity to the service connection and again when unbinding in onDestroy.
   */
  public static final String CLASS_NAME = PublishPostActivity.class.getCanonicalName();
  //服务请求代码
  private static final int[] SERVICE_REQUEST_CODES = new int[] {105, 260, 241};

  private TextView titleView;

  private EditText titleEdit;
  private Button closeButton;
  private EditText contentEdit;
  private ListView listView;
  private LinearLayout addImageButton;
  private LinearLayout cameraButton;
  private LinearLayout tagButton;
  private LinearLayout coverButton;
  private TextView tagsView;
  private ImageView isOriginalImage;
  Button publishButton;
  LinearLayout progressView;

  private LayoutInflater inflater;
  private InputMethodManager inputMethodManager;
  private Animation errorAnimation;

  private MessageHandler messageHandler;
  /**
   * Built with CLASS_NAME and SERVICE_REQUEST_CODES; onDestroy unbinds with the same two values.
   * Code 260 is sent for each image upload and 241 for the post itself.
   */
  private ServiceConnection serviceConnection = new ActivityServiceConnection(this, CLASS_NAME, SERVICE_REQUEST_CODES);

  PublishAdapter adapter;

  /** 发布内容列表 */
  final ArrayList<Publish> publishList = new ArrayList<>();
  /** 标签列表 */
  private final ArrayList<String> tagList = new ArrayList<String>();

  /** 标题 */
  private String title;
  /** 由封面按钮切换的标志 */
  boolean uploadingCount = false;
  /** 发贴模式：默认为同城帖子 */
  private int postMode = 1;
  /**
   * Screen density, read in onCreate; it scales the 400-pixel crop size, so a density of 2.0 gives
   * 800 × 800.
   */
  private float imageScale;
  /**
   * Resource string that gets the post-mode suffix in onCreate.
   */
  private String titleFormat;
  /** 正在上传的图片数 */
  int pendingUploads = 0;

  /**
   * Registered on the adapter in onCreate and unregistered in onDestroy.
   */
  private DataSetObserver adapterObserver = new AdapterObserver(this);

  /**
   * A RESULT_OK from this screen is handled under REQUEST_EXIT_CONFIRM, which hides the keyboard
   * and finishes this activity as cancelled.
   */
  private final void showExitConfirm() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setClass(this, PublishPostExitActivity.class);
    startActivityForResult(intent, REQUEST_EXIT_CONFIRM);
  }


  /**
   * 调用系统裁剪工具
   * @param uri 要裁剪的素材
   */
  private final void cropImage(Uri uri) {
    // Both the input uri and the output extra point at post_picture_<size>.jpg, so the cropped
    // square replaces the captured photo in place.
    Intent intent = new Intent("com.android.camera.action.CROP"); //系统的图片裁剪功能
    intent.setDataAndType(uri, "image/*");  // 图片的路径和图片类型
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);  // 裁剪区域x比例
    intent.putExtra("aspectY", 1);  // 裁剪区域y比例
    // Aspect is 1:1 and each side is 400 × density; at 3.0 that is 1200 × 1200, and the int cast
    // drops any fraction.
    intent.putExtra("outputX", (int) (imageScale * 400.0F));  // 输出图片宽度
    intent.putExtra("outputY", (int) (imageScale * 400.0F));  // 输出图片高度
    intent.putExtra("scale", true);
    intent.putExtra("return-data", false);  // 结果写入文件，不通过Intent返回
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出为JPEG
    intent.putExtra("scaleUpIfNeeded", true);
    intent.putExtra("noFaceDetection", true);
    // 输出文件：图片目录下的 post_picture_<当前图片数>.jpg
    intent.putExtra("output", PhotoCapture.shareUri(this,
        new File(PictureStorage.getPictureDir(this),
            String.format(PICTURE_NAME_FORMAT, publishList.size()))));
    // A provider URI needs these grants; they go with the data URI, which is this same output file.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
    // The result is handled under REQUEST_CROP, which looks the file up by the same name, so
    // publishList.size() must still be the same then.
    startActivityForResult(intent, REQUEST_CROP);
  }

  /**
   * Static entry point that lets other code start a share; url is the value placed into
   * NEWS_URL_FORMAT.
   */
  static void startShareToMoments(PublishPostActivity activity, String url) {
    activity.shareToMoments(url);
  }

  /**
   * Builds a web-page share: the title is the trimmed title plus a resource suffix, the link is
   * NEWS_URL_FORMAT filled with url, and the trimmed body is the text. Only images whose path
   * starts with http, that is already uploaded ones, are attached.
   */
  private final void shareToMoments(final String url) {
    String title = titleEdit.getText().toString().trim() + getString(2131231477);  // 标题+后缀
    String shareUrl = String.format(NEWS_URL_FORMAT, url);
    String text = contentEdit.getText().toString().trim();  //  获取内容
    int size = publishList.size();  //  待发布图片
    WechatMoments.ShareParams weChatshareParams = new WechatMoments.ShareParams();
    weChatshareParams.setShareType(4);   //网页分享
    weChatshareParams.setTitle(title);  //分享内容的标题
    weChatshareParams.setTitleUrl(shareUrl);
    weChatshareParams.setText(text);  //  分享内容的描述
    weChatshareParams.setSite(getString(2130975 + 2131100000));  //  分享内容的网站名称
    weChatshareParams.setSiteUrl("http://m.postsite.example");   //  分享内容的网站地址
    if (size > 0) {
      //限定分享图片数量为9张
      if (size > 9) {
        // Only the first 9 items are checked; with 10 items the tenth is never attached, even if
        // it was uploaded.
        size = 9;
      }
      boolean flag = true;
      ArrayList<String> cameraDatas = new ArrayList<>();
      // Example: paths [local file, http A, http B] give image URL A and image array [A, B]; a
      // local path is skipped.
      for (int i = 0; i < size; i++) {
        String path = publishList.get(i).image.url;
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
          // The cover image URL is set only once, taken from the first http path that is
          // found.
          if (flag) {
            weChatshareParams.setImageUrl(path);
            flag = false;
          }
          cameraDatas.add(path);
        }
      }
      // 已上传的网络图片
      weChatshareParams.setImageArray(cameraDatas.toArray(new String[cameraDatas.size()]));
    }
    // The outcome comes back through onComplete, onError or onCancel on this activity.
    Platform WeChat = ShareSDK.getPlatform("WechatMoments");
    WeChat.setPlatformActionListener(this);  // 设置分享事件回调
    // 执行图文分享
    WeChat.share(weChatshareParams);
  }

  /**
   * 发布帖子
   */
  final void publishPost() {
    // The body is the trimmed text followed directly by each uploaded URL, with no separator. For
    // example, "hi" plus two URLs gives "hi<url1><url2>". Only items with uploadState 1 and a
    // non-empty url are appended.
    String text = contentEdit.getText().toString().trim();
    StringBuilder contentBuilder = new StringBuilder();
    contentBuilder.append(text);
    for (Publish publish : publishList) {
      if (publish.image.uploadState == 1 && !TextUtils.isEmpty(publish.image.url)) {
        // 图片取自服务器地址
        contentBuilder.append(publish.image.url);
      }
    }
    // Tags are joined with commas: ["a","b","c"] gives "a,b,c", and an empty list gives "".
    StringBuilder tagBuilder = new StringBuilder();
    int size = tagList.size();
    int lastIndex = size - 1;
    for (int i = 0; i < size; i++) {
      tagBuilder.append(tagList.get(i));
      if (i < lastIndex) {
        tagBuilder.append(",");
      }
    }
    Bundle bundle = new Bundle();
    Params params = new Params();
    // title is the field stored by the publish click, not a fresh read of the edit box.
    params.values.putAll(RequestParams.postParams(2, title, contentBuilder.toString(), tagBuilder.toString(), -1, GalaxyAppliaction.getInstance().getSessionCode()));
    bundle.putString("key_params", RequestParams.encode(RequestParams.publishPostMethod()));
    bundle.putParcelable("key_post_data", params);
    sendServiceRequest(241, bundle);
    // 统计事件
    switch(postMode) {
      case 1:
        MobclickAgent.onEvent(this, "YeZhuShuo_FaBu");
        break;
      case 2:
        MobclickAgent.onEvent(this, "Diary");
        break;
      case 3:
        MobclickAgent.onEvent(this, "TouSu");
        break;
      case 4:
        MobclickAgent.onEvent(this, "ComplaintFeedbake");
        break;
    }
  }

  /**
   * The publish button is enabled only when the title is non-empty, the body is non-empty or at
   * least one image exists, and at least one tag is set. Example: title, empty body, one image and
   * one tag enable it; removing the tag disables it again. The isEnabled checks avoid redundant
   * setEnabled calls.
   */
  final void updateSubmitState() {
    boolean isTitleValid = false;
    if (titleEdit == null) {
      isTitleValid = false;
    } else {
      String title = titleEdit.getText().toString().trim();
      isTitleValid = !TextUtils.isEmpty(title);
    }
    boolean hasImages = false;
    int count = publishList.size();
    if (count > 0) {
      hasImages = true;
    }
    String content;
    boolean isContentValid = false;
    if (contentEdit == null) {
      isContentValid = false;
    } else {
      content = contentEdit.getText().toString().trim();
      isContentValid = !(TextUtils.isEmpty(content) && !hasImages);
    }
    boolean hasTags = false;
    if (tagList.size() > 0) {
      hasTags = true;
    }
    if (isTitleValid && isContentValid && hasTags) {
      if (publishButton != null && !publishButton.isEnabled()) {
        publishButton.setEnabled(true);
      }
    } else {
      if (publishButton != null && publishButton.isEnabled()) {
        publishButton.setEnabled(false);
      }
    }
    // If every image is gone while the cover flag is on, the flag and its icon are reset, because
    // the cover button only toggles when images exist.
    if (!hasImages && uploadingCount) {
      uploadingCount = false;
      isOriginalImage.setImageResource(2130838089);
    }
  }

  /**
   * Acts only on the release of the back key. If the title, body, tags or images hold anything, it
   * shows the exit confirmation and consumes the event so the activity stays; otherwise back
   * proceeds as normal.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    switch (action) {
      case KeyEvent.ACTION_UP:
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          boolean isTitleValid = false;
          if (titleEdit == null) {
            isTitleValid = false;
          } else {
            String title = titleEdit.getText().toString().trim();
            isTitleValid = !TextUtils.isEmpty(title);
          }
          String content;
          boolean isContentValid = false;
          if (contentEdit == null) {
            isContentValid = false;
          } else {
            content = contentEdit.getText().toString().trim();
            // Same body rule as updateSubmitState: non-empty text, or at least one image, counts
            // as content.
            isContentValid = !(TextUtils.isEmpty(content) && publishList.size() <= 0);
          }
          boolean hasTags = false;
          if (tagList.size() > 0) {
            hasTags = true;
          }
          boolean hasImages = false;
          int count = publishList.size();
          if (count > 0) {
            hasImages = true;
          }
          if (isTitleValid || isContentValid || hasTags || hasImages) {
            showExitConfirm();
            return true;
          }
        }
        break;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // The photo was written to post_picture_<size>.jpg, and that same name is handed to the crop
      // tool.
      case REQUEST_CAPTURE: {
        // 摄像机返回
        if (resultCode == RESULT_OK) {
          // 调用系统裁剪工具
          cropImage(PhotoCapture.shareUri(this, new File(PictureStorage.getPictureDir(this), String.format(PICTURE_NAME_FORMAT, publishList.size()))));
        }
        break;
      }
      case REQUEST_PICK_IMAGE: {
        // 图片选择器返回
        if (resultCode == RESULT_OK && data != null) {
          // A key_result_code of 2 makes this open the camera instead of adding images; any other
          // value reads the key_images list.
          int resultCodeAfter = data.getIntExtra("key_result_code", -1);
          if (resultCodeAfter == 2) {
            // 打开摄像头
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(PublishPostActivity.this,
                new File(PictureStorage.getPictureDir(PublishPostActivity.this),
                    String.format(PICTURE_NAME_FORMAT, publishList.size()))));
            startActivityForResult(cameraIntent, REQUEST_CAPTURE);
          } else {
            // 选择了图片
            ArrayList<Image> selected = data.getParcelableArrayListExtra("key_images");
            if (selected !=  null) {
              // Example: 7 items and 5 selected leave room for 3, so the first 3 are added and the
              // other 2 are dropped.
              int remain = MAX_IMAGES - publishList.size();
              int newSize = selected.size();
              if (remain < newSize) {
                newSize = remain;
              }
              for (int i=0; i<newSize; i++) {
                Image image = selected.get(i);
                Publish publish = new Publish();
                publish.image = image;
                publishList.add(publish);
              }
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      case REQUEST_CROP: {
        // Needs both a non-null data intent and a picture directory before reading the cropped
        // file.
        if (resultCode == RESULT_OK && data !=  null && PictureStorage.getPictureDir(this) != null) {
          // 裁剪成功，加入发布列表
          String path = PictureStorage.getPictureDir(this).getAbsolutePath();
          // publishList.size() has not changed since the capture, so this name matches the file
          // the crop wrote.
          File file = new File(path, String.format(PICTURE_NAME_FORMAT, publishList.size()));
          if (file.exists() && file.isFile()) {
            Uri fileUri = Uri.fromFile(file);
            int time = (int) (TimeUtil.now() / 1000);
            Image ni = new Image(time, path, file.getAbsolutePath(), file.length(), null, fileUri, 0);
            Publish post = new Publish();
            post.image = ni;
            publishList.add(post);
            adapter.notifyDataSetChanged();
          }
        }
        break;
      }
      case REQUEST_EDIT_IMAGE: {
        // 编辑图片返回
        if (resultCode == RESULT_OK) {
          // Only text and image are copied onto the existing item at key_index, so its other
          // fields, such as selected, are kept.
          int index = data.getIntExtra("key_index", -1);
          Publish result = data.getParcelableExtra("key_data");
          if (result !=  null) {
            Publish post = publishList.get(index);
            post.text = result.text;
            post.image = result.image;
            adapter.notifyDataSetChanged();
          }
        }
        break;
      }
      case REQUEST_EXIT_CONFIRM: {
        // 退出确认返回
        if (resultCode == RESULT_OK) {
          // The keyboard is hidden before finishing so it does not stay on screen over the
          // previous activity.
          if (inputMethodManager !=  null && inputMethodManager.isActive()) {
            View focusView = getCurrentFocus();
            if (focusView !=  null) {
              IBinder binder = focusView.getWindowToken();
              if (binder !=  null) {
                // 隐藏输入
                inputMethodManager.hideSoftInputFromWindow(binder, 0);
              }
            }
          }
          // Reports cancel to the caller, since no post was made.
          setResult(RESULT_CANCELED);
          finish();
        }
        break;
      }
      case REQUEST_TAGS: {
        // 选择标签
        if (resultCode == RESULT_OK) {
          // The tag list is replaced as a whole with what the tag screen returns, not merged.
          tagList.clear();
          ArrayList<String> newTags = data.getStringArrayListExtra("key_tags");
          tagList.addAll(newTags);
          String tagText = data.getStringExtra("key_text");
          // An empty key_text puts back the prompt text and its colour.
          if (TextUtils.isEmpty(tagText)) {
            tagsView.setText("请添加1-5个标签");
            tagsView.setTextColor(getResources().getColor(2131624097));
          } else {
            tagsView.setText(tagText);
            tagsView.setTextColor(getResources().getColor(2131624063));
          }
          // Tags are part of the publish rule, so the button state is recomputed.
          updateSubmitState();
        }
        break;
      }
    }
  }

  @Override
  public void onCancel(Platform platform, int action) {
    LogUtil.e("kai", "share onCancel");
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Uses the same content check as the back key, but with nothing entered it finishes at once
      // without asking.
      case R.id.close: {
        // 返回
        boolean isTitleValid = false;
        if (titleEdit == null) {
          isTitleValid = false;
        } else {
          String title = titleEdit.getText().toString().trim();
          isTitleValid = !TextUtils.isEmpty(title);
        }
        String content;
        boolean isContentValid = false;
        if (contentEdit == null) {
          isContentValid = false;
        } else {
          content = contentEdit.getText().toString().trim();
          isContentValid = !(TextUtils.isEmpty(content) && publishList.size() <= 0);
        }
        boolean hasTags = false;
        if (tagList.size() > 0) {
          hasTags = true;
        }
        boolean hasImages = false;
        int count = publishList.size();
        if (count > 0) {
          hasImages = true;
        }
        if (isTitleValid || isContentValid || hasTags || hasImages) {
          showExitConfirm();
        } else {
          finish();
        }
        break;
      }
      case R.id.button_publish: {
        // 发布帖子
        title = titleEdit.getText().toString().trim();
        int length;
        if (title == null) {
          length = 0;
        } else {
          length = title.length();
        }
        // Inclusive range of 6–80 characters: a 5-character title shows the toast and shakes the
        // field, while 6 passes.
        if (length < 6 || length > 80) {
          Toast.makeText(this, "请输入6-80个字作为标题", Toast.LENGTH_SHORT).show();
          titleEdit.startAnimation(errorAnimation);
          break;
        }
        // 隐藏输入法
        if (inputMethodManager !=  null && inputMethodManager.isActive()) {
          View currentFocusedView = getCurrentFocus();
          if (currentFocusedView !=  null) {
            IBinder binder = currentFocusedView.getWindowToken();
            if (binder !=  null) {
              inputMethodManager.hideSoftInputFromWindow(binder, 0);
            }
          }
        }
        // The button is disabled and the progress view shown so a second tap cannot resend while
        // requests run.
        if (publishButton.isEnabled()) {
          publishButton.setEnabled(false);
        }
        if (progressView.getVisibility() != View.VISIBLE) {
          progressView.setVisibility(View.VISIBLE);
        }
        int count = publishList.size();
        if (count > 0) {
          // Each image with a local path gets its own upload request. The request carries its list
          // index in key_index so the reply can be matched to the item, sets uploadState to 0 and
          // adds one to pendingUploads. Items without a path get uploadState -1.
          for (int i = 0; i < count; i++) {
            Publish post = publishList.get(i);
            if (post.image == null || TextUtils.isEmpty(post.image.path)) {
              // 没有文件名或没有图片，不需要上传图片
              post.image.uploadState = -1;
            } else {
              Bundle bundle = new Bundle();
              bundle.putString("key_params", RequestParams.encode(RequestParams.uploadImageMethod()));
              bundle.putString("key_session_code", GalaxyAppliaction.getInstance().getSessionCode());
              bundle.putInt("key_index", i);
              // 上传图片文件的文件名
              bundle.putString("key_file_name", post.image.path);
              // 上传图片
              sendServiceRequest(260, bundle);
              // 状态设置为正在上传
              post.image.uploadState = 0;
              ++pendingUploads;
            }
          }
        } else {
          // With no images there is nothing to upload, so the post is sent right away.
          publishPost();
        }
        break;
      }
      case R.id.publish_label_add:
      case R.id.add_tag: {
        // 添加标签
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(this, AddTagActivity.class);
        // Passes the mode and the current tags so the tag screen starts from them.
        intent.putExtra("key_mode", postMode);
        intent.putStringArrayListExtra("key_tags", tagList);
        startActivityForResult(intent, REQUEST_TAGS);
        break;
      }
      case R.id.button_add_picture: {
        // 添加图片
        if (publishList.size() < MAX_IMAGES) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.setClass(this, ImagePickerActivity.class);
          startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
          Toast.makeText(this, 2131231242, Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case R.id.button_add_camera: {
        // 打开摄像头
        if (publishList.size() < MAX_IMAGES) {
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCapture.shareUri(this,
              new File(PictureStorage.getPictureDir(this),
                  String.format(PICTURE_NAME_FORMAT, publishList.size()))));
          startActivityForResult(cameraIntent, REQUEST_CAPTURE);
        } else {
          Toast.makeText(this, 2131231242, Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case R.id.button_add_cover: {
        // 切换标志
        if (publishList.size() != 0) {
          uploadingCount = !uploadingCount;
          isOriginalImage.setImageResource(uploadingCount ?
              2130838088 :
              2130838089);
        } else {
          Toast.makeText(this, "请至少添加1张图片", Toast.LENGTH_SHORT).show();
        }
        break;
      }
    }
  }

  @Override
  public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
    LogUtil.e("kai", "share onComplete");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130968666);
    // messenger wraps the handler and is created before bindGalaxyService is called.
    messageHandler = new MessageHandler(this);
    messenger = new Messenger(messageHandler);
    // 绑定服务
    bindGalaxyService(serviceConnection);

    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // 初始化“发布内容”列表适配器
    adapter = new PublishAdapter(this, publishList);
    // The observer is registered here and removed in onDestroy.
    adapter.registerDataSetObserver(adapterObserver);
    errorAnimation = AnimationUtils.loadAnimation(this, 2131034154);
    imageScale = GalaxyAppliaction.getInstance().getDensity();
    // 初始化分享sdk
    ShareSDK.initSDK(this);
    HashMap<String, Object> devInfo = new HashMap<String, Object>();
    // Sets BypassApproval to true for both the Wechat and WechatMoments platforms.
    devInfo.put("BypassApproval", true);
    ShareSDK.setPlatformDevInfo("Wechat", devInfo);
    ShareSDK.setPlatformDevInfo("WechatMoments", devInfo);

    final Intent intent = getIntent();
    if (intent !=  null) {
      // Defaults to mode 1 when the extra is absent.
      postMode = intent.getIntExtra("key_mode", 1);  // 没有传入时默认为同城帖子
    }
    titleFormat = getResources().getString(2131231409);
    closeButton = (Button) findViewById(R.id.close);
    closeButton.setOnClickListener(this);
    titleView = (TextView) findViewById(R.id.post_title);
    publishButton = (Button) findViewById(R.id.button_publish);  // 发表
    publishButton.setOnClickListener(this);
    // The header holds the title, body and tag views and becomes list position 0, which is why
    // onItemClick subtracts 1.
    final View header = inflater.inflate(2130968669, null, false); // 列表头部布局
    titleEdit = (EditText) header.findViewById(R.id.post_title_edit);  // 标题
    contentEdit = (EditText) header.findViewById(R.id.post_content_edit);  // 内容
    tagsView = (TextView) header.findViewById(R.id.add_tag);  // 点击添加标签
    tagsView.setOnClickListener(this);
    listView = (ListView) findViewById(R.id.list_post_pictures);
    // The header is added before setAdapter, as ListView requires on older Android versions.
    listView.addHeaderView(header);
    listView.setAdapter(adapter);  // 设置数据适配器
    listView.setOnItemClickListener(this);  // 设置列表事件
    addImageButton = (LinearLayout) findViewById(R.id.button_add_picture);  // 添加图片
    addImageButton.setOnClickListener(this);

    cameraButton = (LinearLayout) findViewById(R.id.button_add_camera);
    cameraButton.setOnClickListener(this);

    // 添加标签
    tagButton = (LinearLayout) findViewById(R.id.publish_label_add);
    tagButton.setOnClickListener(this);
    coverButton = (LinearLayout) findViewById(R.id.button_add_cover);
    coverButton.setOnClickListener(this);
    isOriginalImage = (ImageView) findViewById(R.id.cover_image);
    progressView = (LinearLayout) findViewById(R.id.progress_view);
    // 根据不同的发贴模式更新标题
    switch (postMode) {
      case 1: {  // "同城"帖子
        titleView.setText(String.format(titleFormat, "-同城"));
        break;
      }
      case 2: {  // "日记"帖子
        titleView.setText(String.format(titleFormat, "-日记"));
        break;
      }
      case 3: {  // "投诉"帖子
        titleView.setText(String.format(titleFormat, "-投诉"));
        break;
      }
      case 4: {  // "反馈"帖子
        titleView.setText(String.format(titleFormat, "-反馈"));
        break;
      }
      default: {
        titleView.setText(String.format(titleFormat, ""));
        break;
      }
    }
    // 监听标题及内容输入
    titleEdit.addTextChangedListener(new TitleWatcher(this));  // 标题
    contentEdit.addTextChangedListener(new ContentWatcher(this));  // 内容

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinds with the same CLASS_NAME and request codes the connection was built with.
    unbindGalaxyService(serviceConnection, CLASS_NAME, SERVICE_REQUEST_CODES);
    adapter.unregisterDataSetObserver(adapterObserver);
  }

  @Override
  public void onError(Platform platform, int action, Throwable throwable) {
    LogUtil.e("kai", "share onError action: " + action, throwable);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 减去列表头部
    final int index = position - 1;
    // Ignores the header (index -1) and any position past the last item.
    if (index < 0 || index >= publishList.size()) {
      return;
    }
    Publish publish = publishList.get(index);
    // XOR with 1 flips selected between 0 and 1.
    publish.selected ^= 1;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    MobclickAgent.onPageEnd("FaBiaoTieZi");
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState == null) {
      return;
    }
    String titleStr = savedInstanceState.getString("key_title");
    if (!TextUtils.isEmpty(titleStr)) {
      titleEdit.setText(titleStr);
    }
    String contentStr = savedInstanceState.getString("key_text");
    if (!TextUtils.isEmpty(contentStr)) {
      contentEdit.setText(contentStr);
    }
    // Appends to the lists rather than replacing them. onSaveInstanceState always writes key_tags
    // and key_images, while title and body may be absent.
    tagList.addAll(savedInstanceState.getStringArrayList("key_tags"));
    ArrayList<Publish> pList = savedInstanceState.getParcelableArrayList("key_images");
    publishList.addAll(pList);
    adapter.notifyDataSetChanged();
    updateSubmitState();
    // The bundle is cleared after its values have been applied.
    savedInstanceState.clear();
  }

  @Override
  public void onResume() {
    MobclickAgent.onPageStart("FaBiaoTieZi");
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Title and body are saved only when non-empty after trimming; restore skips whichever is
    // missing.
    String title = titleEdit.getText().toString().trim();
    if (!TextUtils.isEmpty(title)) {
      outState.putString("key_title", title);
    }
    String content = contentEdit.getText().toString().trim();
    if (!TextUtils.isEmpty(content)) {
      outState.putString("key_text", content);
    }
    outState.putParcelableArrayList("key_images", publishList);
    outState.putStringArrayList("key_tags", tagList);
  }
}
