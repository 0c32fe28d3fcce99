/*
 * Builds a reply of text plus up to ten images and sends it through a bound service. Images enter
 * the list from the picker, or from the camera followed by a square crop, and each photo file is
 * named after the list's current size. Submitting sends one upload request (command 260) for each
 * image that has a file name; if none is sent, it sends the reply itself (command 242). replyTo
 * wraps ReplyHandler, and ReplyDataObserver is registered on the adapter. Back and the exit button
 * both open a confirmation screen before the activity closes.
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.common.base.activity.ServiceBinding;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.util.PictureStorage;
import com.lanlatra.galaxy.common.util.RequestParams;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.community.adapter.PublishAdapter;
import com.lanlatra.galaxy.community.bean.Image;
import com.lanlatra.galaxy.community.bean.Publish;
import com.lanlatra.umwidget.PhotoCapture;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 发表新回复
 * 
 */
public class ReplyPostrActivity extends BaseWhiteFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Returned to the caller when the user confirms leaving; its value 0 equals RESULT_CANCELED.
	 */
	private static final int RESULT_NONE = 0;

	private static final int REQUEST_CAMERA = 1; // 调用系统相机
	private static final int REQUEST_PICK = 2; // 图库或者拍照
	private static final int REQUEST_CROP = 3; // 裁剪

	private static final int REQUEST_4 = 4;
	private static final int REQUEST_5 = 5;

	private static final int REQUEST_EDIT = 6; // 编辑图片
	private static final int REQUEST_EXIT = 7; // 退出确认
	private static final int REQUEST_8 = 8;

	/**
	 * The name comes from the index the new image will take, so with three images listed the file
	 * is post_picture_3.jpg. publishList must not change between capture, crop and the crop
	 * result, or they point at different files.
	 */
	private static final String POST_PICTURE_NAME_FORMAT = "post_picture_%d.jpg";

	public static final String className = ReplyPostrActivity.class
			.getCanonicalName();

	/**
	 * Handed to ServiceBinding when binding and to disconnectService on destroy; this class itself
	 * sends 242 for the reply and 260 for each image upload.
	 */
	private static final int[] serviceCommands = { 105, 126, 242, 260 };

	private static final String NEWS_URL_FORMAT = "http://m.portal.example/news/%s.html";

	/**
	 * Checked before opening the picker and again when picked images are added.
	 */
	private static final int MAX_IMAGES = 10; // 最多可添加的图片数量

	private Button exitButton; // 退出当前页面
	Button submitButton; // 提交发表
	EditText contentEdit; // 正文

	private DrawableCenterTextView addImageButton; // 添加图片按钮
	private ReplyHandler handler;

	private LayoutInflater inflater;
	/**
	 * Display density, used only to size the crop output.
	 */
	private float scale; // 屏幕密度值
	private InputMethodManager inputManager;
	private ListView listView;
	private ImageView imageView;
	private TextView titleText; // 标题栏文字

	LinearLayout progressLayout;

	private String title; // 被回复者的名字
	private int userId;

	PublishAdapter adapter; // 适配器

	private ServiceConnection serviceConnection = new ServiceBinding(
			this, this.className, serviceCommands);
	/**
	 * Holds one entry per attached image and is shared with the adapter; its size also picks the
	 * next picture file name.
	 */
	final ArrayList<Publish> publishList = new ArrayList<Publish>();
	/**
	 * Incremented once per upload request sent; onClick compares it before and after its loop to
	 * learn whether any upload went out.
	 */
	int uploadCount = 0; 
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		adapter = new PublishAdapter(this, publishList);

		titleText = (TextView) findViewById(R.id.top_bar_title_text);
		titleText.setText("回复：" + title);

		progressLayout = (LinearLayout) findViewById(R.id.pic_progress);
		exitButton = (Button) findViewById(R.id.top_bar_exit_button);
		exitButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.top_bar_submit_button);
		submitButton.setOnClickListener(this);
		scale = GalaxyAppliaction.getInstance().getDensity();

		View headerView = inflater.inflate(
				R.layout.header_activity_community_publish_map, null, false);
		contentEdit = (EditText) headerView
				.findViewById(R.id.publish_map_title);
		listView = (ListView) findViewById(R.id.publish_listview);
		// The header holding the text field becomes list position 0, which is why onItemClick
		// subtracts one.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		addImageButton = (DrawableCenterTextView) findViewById(R.id.add_image_button);
		addImageButton.setOnClickListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit is enabled only while the trimmed text is non-empty: "  " keeps it
				// disabled and "a" enables it. The isEnabled checks skip setting a state that is
				// already set.
				if (s.toString().trim().length() > 0
						&& !submitButton.isEnabled()) {
					submitButton.setEnabled(true);
				} else if (s.toString().trim().length() == 0
						&& submitButton.isEnabled()) {
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private final void cropImage(Uri uri) {
		// Asks a crop activity for a 1:1 image written to the same post_picture file the camera
		// used, with no bitmap returned; the result arrives as REQUEST_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output size scales with screen density as an int extra. At density 2.0 this asks
		// for 800 by 800.
		intent.putExtra("outputX", (int) (scale * 400.0F));
		intent.putExtra("outputY", (int) (scale * 400.0F));
		intent.putExtra("scale", true);
		// 是否返回缩略图
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		// The output file is the one for the current list size, which REQUEST_CROP later looks
		// for.
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				PhotoCapture.shareUri(this, new File(PictureStorage.getPictureDir(this), String.format(
						POST_PICTURE_NAME_FORMAT, publishList.size()))));
		// A provider URI needs these grants; they go with the data URI, which is this same output
		// file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 提交回复
	 */
	final void submitReply() {
		// Joins the trimmed text with each image's non-empty postText in list order, with no
		// separator: text "hi" with postTexts "A", "" and "B" gives "hiAB".
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append(contentEdit.getText().toString().trim());

		for (Publish publish : publishList) {
			if (TextUtils.isEmpty(publish.image.postText)) {
				continue;
			} else {
				contentBuilder.append(publish.image.postText);
			}
		}

		Bundle data = new Bundle();
		Params postData = new Params();
		LogUtil.e("reply", userId+"//"+contentBuilder.toString());
		// The request fields go into Params under key_post_data and the method string under
		// key_params, then the bundle is sent as command 242.
		postData.values.putAll(RequestParams.replyPostData(userId,
				contentBuilder.toString(), GalaxyAppliaction.getInstance().getSessionCode()));
		data.putString("key_params",
				RequestParams.buildParams(RequestParams.replyPostMethod()));
		data.putParcelable("key_post_data", postData);
		sendServiceRequest(242, data);
		
		MobclickAgent.onEvent(this, "ReplayTieZi");
	}

	/**
	 * 显示是否退出页面确认窗
	 */
	private final void openExitConfirm() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// SINGLE_TOP keeps a repeated request from stacking a second confirmation on one already
		// at the top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, PublishPostExitActivity.class);
		startActivityForResult(intent, REQUEST_EXIT);
	}

	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// Only the key-up of Back is consumed here, and it opens the confirmation instead of
		// reaching super; the key-down and all other keys pass to super.
		int keyCode = event.getKeyCode(), action = event.getAction();
		if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			openExitConfirm();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path;
		File file;
		Image img;
		Publish publish;

		switch (requestCode) {
		case REQUEST_EDIT: // 编辑图片
			if (resultCode == RESULT_OK) {
				// Copies text and image into the existing entry at key_index, so its other fields
				// such as checked stay as they were.
				int index = data.getIntExtra("key_index", -1);
				publish = data.getParcelableExtra("key_data");

				if (publish != null) {
					Publish old = publishList.get(index);
					old.text = publish.text;
					old.image = publish.image;
					adapter.notifyDataSetChanged();
				}
			}

			break;
		case REQUEST_EXIT: // 退出确认
			if (resultCode == RESULT_OK) {
				// Hides the soft keyboard before finishing; the manager, focused view and token
				// can each be null, so each is checked.
				if (inputManager != null && inputManager.isActive()) {
					View focusView = getCurrentFocus();// 获取当前获得焦点的View

					if (focusView != null) {
						IBinder token = focusView.getWindowToken();

						if (token != null) {
							inputManager.hideSoftInputFromWindow(token, 0);
						}
					}
				}

				// If the dialog returns RESULT_CANCELED, nothing happens and the activity stays
				// open.
				setResult(RESULT_NONE);
				finish();
			}

			break;
		case REQUEST_CAMERA: // 调用系统相机拍照完毕
			if (resultCode == RESULT_OK) {
				// 裁剪图片
				Uri uri = PhotoCapture.shareUri(this, new File(
							PictureStorage.getPictureDir(this),
						String.format(POST_PICTURE_NAME_FORMAT, publishList.size())));
				cropImage(uri);
			}

			break;
		case REQUEST_PICK: // 从相册选取或者调用系统相机拍照
			if (resultCode == RESULT_OK && data != null) {
				// The picker reports either code 2, meaning take a photo, or a list of chosen
				// images under key_images.
				int result = data.getIntExtra("key_result_code", -1);

				switch (result) {
				case 2: // 拍照
					// Camera output goes to post_picture_<size>.jpg; on success the REQUEST_CAMERA
					// case passes that file to the crop.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							PhotoCapture.shareUri(this, new File(PictureStorage
									.getPictureDir(this), String
									.format(POST_PICTURE_NAME_FORMAT,
											publishList.size()))));
					startActivityForResult(intent,
							REQUEST_CAMERA);
					break;
				default:
					ArrayList<Parcelable> images = data
							.getParcelableArrayListExtra("key_images");

					if (images != null) {
						// 超出部分丢弃不要
						int len = MAX_IMAGES - publishList.size();
						len = len < images.size() ? len : images.size();

						for (int i = 0; i < len; i++) {
							img = (Image) images.get(i);
							publish = new Publish();
							publish.image = img;
							publishList.add(publish);
						}

						adapter.notifyDataSetChanged();
					}

					break;
				}
			}

			break;
		case REQUEST_CROP: // 裁剪完毕
			// An image is added only if the crop produced the expected file; otherwise the list is
			// left unchanged.
			if (resultCode == RESULT_OK && data != null && PictureStorage.getPictureDir(this) != null) {
				path = PictureStorage.getPictureDir(this).getAbsolutePath();
				file = new File(path, String.format(POST_PICTURE_NAME_FORMAT,
						publishList.size()));

				if (file.exists() && file.isFile()) {
					Uri uri = Uri.fromFile(file);
					// Built from the picture directory, the file's path and length, and a file URI
					// of it.
					img = new Image((int) (TimeUtil.now() / 1000), path,
							file.getAbsolutePath(), file.length(), null, uri,
							0);
					publish = new Publish();
					publish.image = img;
					publishList.add(publish);
					adapter.notifyDataSetChanged();
				}
			}

			break;
		}
	}

	@Override
	public void onClick(View view) {
		Publish publish;
		Bundle data;

		switch (view.getId()) {
		case R.id.top_bar_submit_button:
			// Hides the keyboard with the same null checks as the exit path.
			if (inputManager != null && inputManager.isActive()) {
				View focusView = getCurrentFocus();// 获取当前获得焦点的View

				if (focusView != null) {
					IBinder token = focusView.getWindowToken();

					if (token != null) {
						inputManager.hideSoftInputFromWindow(token, 0);
					}
				}
			}

			// A disabled button gets no clicks, so a second tap cannot send again while requests
			// run; progress is shown meanwhile.
			if (submitButton.isEnabled()) {
				submitButton.setEnabled(false);
			}

			if (progressLayout.getVisibility() != View.VISIBLE) {
				progressLayout.setVisibility(View.VISIBLE);
			}
			
			// Each image is uploaded through command 260, with key_index so the reply can be
			// matched to its entry. With images, submitReply is not called here; it is called
			// directly only when the list is empty or no upload was sent.
			int len = publishList.size();
			
			if (len > 0) {
				int sentBefore = uploadCount;
				for (int i = 0; i < len; i++) {
					publish = publishList.get(i);
					
					// Entries without a file name are marked uploadState -1 and skipped; each
					// entry whose upload is sent is marked 0.
					if (publish.image == null || TextUtils.isEmpty(publish.image.fileName)) {
						publish.image.uploadState = -1;
						
						continue;
					}
					
					data = new Bundle();
					data.putString("key_params", RequestParams.buildParams(RequestParams.uploadPictureMethod()));
					data.putString("key_session_code", GalaxyAppliaction.getInstance().getSessionCode());
					data.putInt("key_index", i);
					data.putString("key_file_name", publish.image.fileName);
					sendServiceRequest(260, data);
					publish.image.uploadState = 0;
					uploadCount++;
				}
				// If every entry was skipped, no upload went out, so the reply is sent at once
				// with only text and postText.
				if (uploadCount == sentBefore) {
					submitReply();
				}
			} else {
				submitReply();
			}
			
			break;
		case R.id.add_image_button:
			// The picker opens only under the cap; at 10 images a toast is shown instead.
			if (publishList.size() < MAX_IMAGES) {
				// 从相册选取或者拍照
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setClass(this, ImagePickerActivity.class);
				startActivityForResult(intent, REQUEST_PICK);
			} else {
				Toast.makeText(this, R.string.hint_max_images,
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.top_bar_exit_button:
			openExitConfirm();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_reply_post);
		handler = new ReplyHandler(this);
		// replyTo, held by the base class, is set to a Messenger over ReplyHandler before
		// connectService is called.
		replyTo = new Messenger(handler);
		connectService(serviceConnection);

		Intent intent = getIntent();
		title = intent.getStringExtra("key_name");
		// Keeps only the first space-separated word of the trimmed name for the title: "ab cd"
		// becomes "ab".
		title = title.trim().split(" ")[0];
		// Defaults to 0 when the caller passes no key_user_id; submitReply sends this id.
		userId = intent.getIntExtra("key_user_id", 0);
		initViews();
		// adapter is created in initViews, so the observer can only be registered after it.
		adapter.registerDataSetObserver(dataObserver);
	}

	/**
	 * Field initializers run at construction, so dataObserver is already set when onCreate
	 * registers it.
	 */
	private DataSetObserver dataObserver = new ReplyDataObserver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds with the same class name and command list used for binding, then detaches the
		// observer from the adapter.
		disconnectService(serviceConnection, className, serviceCommands);
		adapter.unregisterDataSetObserver(dataObserver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header takes position 0, so list entry i sits at position i + 1; the header and
		// out-of-range positions are ignored.
		int index = position - 1;

		if (index >= 0 && index < publishList.size()) {
			Publish publish = publishList.get(index);
			// XOR with 1 toggles checked between 0 and 1.
			publish.checked = publish.checked ^ 0x01;

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("HuiTie");
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so contentEdit exists; saved entries are appended to publishList,
		// the same list the adapter shows.
		if (savedInstanceState != null) {
			String text = savedInstanceState.getString("key_text");

			if (!TextUtils.isEmpty(text)) {
				contentEdit.setText(text);
			}

			ArrayList<Parcelable> items = savedInstanceState
					.getParcelableArrayList("key_images");
			publishList.addAll((ArrayList<Publish>) (Object) items);
			savedInstanceState.clear();
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("HuiTie");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Text is saved trimmed and only when non-empty; the image list is always saved under
		// key_images, which onRestoreInstanceState reads back.
		String text = contentEdit.getText().toString().trim();

		if (!TextUtils.isEmpty(text)) {
			outState.putString("key_text", text);
		}

		outState.putParcelableArrayList("key_images",
				publishList);
	}
}
