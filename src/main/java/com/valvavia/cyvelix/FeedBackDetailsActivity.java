/*
 * Shows one feedback ticket's comment thread and lets the user reply with text and up to six
 * images. onCreate inflates the layout, opens the TicketCache and builds the views, and initViews
 * ends by fetching the first page of comments into the shared comments list that CommentAdapter
 * renders. Submitting either sends the reply at once or first uploads each selected file, reusing
 * tokens kept in uploadCache, and sends only after finishUpload has counted every file back. Each
 * reply is appended right away as a SENDING comment, and the server callback changes it to SUCCESS
 * or FAILED. A failed comment can be resent by long press.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.adapter.CommentAdapter;
import com.cyvelix.anim.ViewSlideAnimation;
import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;
import com.cyvelix.config.ThemeDefaults;
import com.cyvelix.config.UiConfig;
import com.cyvelix.config.UserManager;
import com.cyvelix.config.callback.BottomLayoutCallback;
import com.cyvelix.config.callback.BottomLayoutProvider;
import com.cyvelix.config.callback.ImageSourceCallback;
import com.cyvelix.db.TicketCache;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.CachedTicket;
import com.cyvelix.model.Comment;
import com.cyvelix.model.CommentStatus;
import com.cyvelix.model.parser.FieldParser;
import com.cyvelix.model.parser.JsonUtil;
import com.cyvelix.model.parser.TicketFieldParser;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.FileSizeUtils;
import com.cyvelix.utils.ImageUtils;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.utils.SdkPrefs;
import com.cyvelix.view.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity and activityConfig fields and the dialog and loading helpers used below are not
 * declared here, so they come from BaseActivity.
 */
public class FeedBackDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private CommentAdapter adapter;
	/**
	 * This is the same list instance handed to the adapter in initViews, so appending to it and
	 * then calling notifyDataSetChanged is how rows appear.
	 */
	private List<Comment> comments;
	private ListView listView;
	private TextView titleView, detailButton, submitButton, replaceTextView;
	private EditText contentEdit;
	private ImageView chooseImageButton, selectImageButton, backImageButton,
			returnImage;
	private RelativeLayout sendLayout, bottomLayout, topLayout,
			sendContentLayout;
	private LinearLayout imageLayout;
	/**
	 * nextPage starts at 1 for the first fetch and is then overwritten from each response's
	 * next_page, so it always names the page the next loadComments will request.
	 */
	private int nextPage = 1, previousPage, count;
	private int lastVisiblePosition;
	/**
	 * This is the target of the most recent camera request. onActivityResult reads it for request
	 * 200 and deletes it when that request is not RESULT_OK.
	 */
	private File cameraFile;
	private LinearLayout imageContainer;
	private UiConfig uiConfig;

	private BottomLayoutProvider bottomLayoutProvider;
	private TicketCache ticketCache;
	/**
	 * These are the local images shown as thumbnails in imageContainer. The select button caps
	 * them at six, and a reply response clears them.
	 */
	private List<File> selectedFiles = new ArrayList<File>();
	/**
	 * These attachments supply the tokens for the next reply. They are cleared before each upload
	 * round and again once sendFeedback has copied them into the request.
	 */
	private List<Attachment> uploads = new ArrayList<Attachment>();
	/**
	 * This maps attachments by file name only, so resubmitting the same files after a failed round
	 * reuses their tokens instead of uploading again. A later upload with the same name replaces
	 * the entry.
	 */
	private Map<String, Attachment> uploadCache = new TreeMap<String, Attachment>();
	/**
	 * These hold the count of files still unfinished in the current upload round and whether any
	 * of them failed. uploadSelectedFiles resets both before starting.
	 */
	private int pendingUploads;
	private boolean uploadFailed;

	/**
	 * The layout is resolved by name at runtime through ResourceHelper rather than by a generated
	 * id, and the name is also quoted in every missing-view report.
	 */
	private String layoutName = "kf5_activity_feed_back_details";

	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the activity. Upload
	 * callbacks reach the UI thread through it or through runOnUiThread before touching views.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Every message re-attaches the choose-image listener, which onClick detaches while an
			// upload round is running.
			chooseImageButton.setOnClickListener(FeedBackDetailsActivity.this);
			// The codes are 0 when no network is found, 3 when every selected file has a token,
			// and 5 with an upload response whose error field is non-zero. For 5, that JSON's
			// message field is shown in a dialog.
			switch (msg.what) {
			case 0:
				ErrorReporter.showToast(activity, "网络未连接，请检查网络");
				break;
			case 2:
				ErrorReporter.showToast(activity, getString(ResourceHelper.getStringId("kf5_upload_success")));
				break;
			case 3:
				sendFeedback();
				break;
			case 5:
				try {
					JSONObject jsonString = new JSONObject((String) msg.obj);
					showAlertDialog("温馨提示", jsonString.getString("message"), "确定", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resourceID = ResourceHelper.getLayoutId(layoutName);
		// A non-positive id is treated as a missing layout. In that case nothing else is set up
		// and only a toast is shown.
		if (resourceID > 0) {
			setContentView(resourceID);
			// The provider must be read before initViews, which checks it to choose between a
			// caller-supplied bottom bar and the built-in one.
			uiConfig = UserManager.getUiConfig();
			if (uiConfig != null)
				bottomLayoutProvider = uiConfig.getBottomLayoutProvider();

			// The cache is opened here and closed in onDestroy. Reply callbacks write the replied
			// ticket into it.
			ticketCache = new TicketCache(activity);
			ticketCache.open();
			initViews();
			// This runs after initViews because it restyles the views that method looks up.
			applyUiConfig();
		} else {
			ErrorReporter.showToast(activity,"名为："+layoutName+"的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * Overrides default styling from uiConfig and activityConfig, changing a property only when
	 * its value differs from what the code treats as the default. Those defaults are zero resource
	 * ids, the ThemeDefaults colours, and the fixed sizes 18 for content text, 22 for the title
	 * and 20 for the right button. Everything sits inside one try, so an exception from any view
	 * left null skips every later setting.
	 */
	private void applyUiConfig() {
		try {
			if (uiConfig != null) {
				if (uiConfig.isTitleVisible()) {
					if (!TextUtils.isEmpty(uiConfig.getTitleText()))
						titleView.setText(uiConfig.getTitleText());
				} else
					titleView.setVisibility(View.INVISIBLE);
				if (uiConfig.isDetailButtonVisible()) {
					if (!TextUtils.isEmpty(uiConfig.getDetailButtonText()))
						detailButton.setText(uiConfig.getDetailButtonText());
				} else
					detailButton.setVisibility(View.INVISIBLE);
				// A colour state list is applied only for a positive resource id that resolves to
				// a non-null list.
				if (uiConfig.getSubmitTextColorRes() > 0
						&& getResources().getColorStateList(uiConfig.getSubmitTextColorRes()) != null)
					submitButton.setTextColor(getResources().getColorStateList(
							uiConfig.getSubmitTextColorRes()));
				if (!TextUtils.isEmpty(uiConfig.getSubmitText()))
					submitButton.setText(uiConfig.getSubmitText());
				if (uiConfig.getSubmitBackgroundRes() != 0)
					submitButton.setBackgroundResource(uiConfig.getSubmitBackgroundRes());

				if (!TextUtils.isEmpty(uiConfig.getContentHint()))
					contentEdit.setHint(uiConfig.getContentHint());
				if (uiConfig.getContentTextColor() != ThemeDefaults.DEFAULT_TEXT_COLOR)
					contentEdit.setTextColor(uiConfig.getContentTextColor());
				if (uiConfig.getContentTextSize() != 18)
					contentEdit.setTextSize(uiConfig.getContentTextSize());
				if (uiConfig.getContentHintColor() != ThemeDefaults.DEFAULT_HINT_COLOR)
					contentEdit.setHintTextColor(uiConfig.getContentHintColor());
				if (uiConfig.getContentBackgroundRes() != 0)
					contentEdit.setBackgroundResource(uiConfig.getContentBackgroundRes());
				if (uiConfig.getChooseImageRes() != 0)
					chooseImageButton.setImageResource(uiConfig.getChooseImageRes());
				if (uiConfig.getSelectImageRes() != 0)
					selectImageButton.setImageResource(uiConfig.getSelectImageRes());
				if (uiConfig.getBackImageRes() != 0)
					backImageButton.setImageResource(uiConfig.getBackImageRes());

			}
			if (activityConfig != null) {
				if (activityConfig.getTopBarBackgroundColor() != ThemeDefaults.DEFAULT_BACKGROUND_COLOR)
					topLayout.setBackgroundColor(activityConfig.getTopBarBackgroundColor());
				int height = activityConfig.getTopBarHeight();
				if (height > 0) {
					// A positive height replaces the top bar's layout params entirely, with full
					// width and that height.
					topLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, height));
				}
				if (activityConfig.getTitleTextSize() != 22)
					titleView.setTextSize(activityConfig.getTitleTextSize());
				// -1 is treated as meaning no title colour was set.
				if (activityConfig.getTitleTextColor() != -1)
					titleView.setTextColor(activityConfig.getTitleTextColor());

				if (activityConfig.getRightTextColorRes() > 0
						&& getResources().getColorStateList(activityConfig.getRightTextColorRes()) != null)
					detailButton.setTextColor(getResources()
							.getColorStateList(activityConfig.getRightTextColorRes()));
				if (activityConfig.getRightTextSize() != 20)
					detailButton.setTextSize(activityConfig.getRightTextSize());

				if (activityConfig.getReturnImageRes() != 0)
					returnImage.setImageResource(activityConfig.getReturnImageRes());
				if (activityConfig.getRightBackgroundRes() != 0)
					detailButton.setBackgroundResource(activityConfig.getRightBackgroundRes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up each view by name through ResourceHelper, where an id of 0 means the name is
	 * missing. Each miss is reported and ends the method, so the views later in the sequence, the
	 * list setup and the first loadComments never happen.
	 */
	private void initViews() {
		int reId = ResourceHelper.getViewId("kf5_bottom_layout");
		if (reId == 0) {
			ErrorReporter.reportMissingView(activity, layoutName, "kf5_bottom_layout",
					"RelativeLayout");
			return;
		}
		bottomLayout = (RelativeLayout) findViewById(reId);

		// With a provider, the caller builds the bottom bar and hands back its EditText. The
		// built-in send, image and submit views then stay null, so the comparisons against them in
		// onClick never match a clicked view.
		if (bottomLayoutProvider != null) {
			bottomLayout.removeAllViews();
			bottomLayoutProvider.provideBottomLayout(activity, new BottomLayoutCallback() {

				@Override
				public void onLayoutCreated(View view, EditText editText) {
					bottomLayout.addView(view);
					contentEdit = editText;

				}

				@Override
				public void onChooseImage(int position) {
					Toast.makeText(activity, "去寻找图片", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onContentEmpty() {
					Toast.makeText(activity, "这里需要回复内容", Toast.LENGTH_SHORT).show();
				}

			});
		} else {
			// This is the built-in bottom bar. It is inflated into bottomLayout, and its children
			// are then found through the activity's own findViewById.
			View view = getLayoutInflater().inflate(
					ResourceHelper.getLayoutId("kf5_order_detail_bottom_layout"), null,
					false);

			bottomLayout.addView(view);

			int edID = ResourceHelper.getViewId("kf5_activity_feed_back_content");
			if (edID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_activity_feed_back_content", "EditText");
				return;
			}
			contentEdit = (EditText) findViewById(edID);
			// This makes the field focusable in touch mode again before the default touch handling
			// runs. Returning false lets the EditText still process the event.
			contentEdit.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!contentEdit.hasFocus()) {
						contentEdit.setFocusableInTouchMode(true);
					}
					return false;
				}
			});
			int sendID = ResourceHelper.getViewId("kf5_send_layout");
			if (sendID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName, "kf5_send_layout",
						"RelativeLayout");
				return;
			}
			sendLayout = (RelativeLayout) findViewById(sendID);

			int chooseID = ResourceHelper.getViewId("kf5_activity_feed_back_choice_img");
			if (chooseID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_activity_feed_back_choice_img", "ImageView");
				return;
			}
			chooseImageButton = (ImageView) findViewById(chooseID);
			chooseImageButton.setOnClickListener(this);

			int subID = ResourceHelper.getViewId("kf5_activity_feed_back_submit");
			if (subID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName, "kf5_activity_feed_back_submit",
						"TextView");
				return;
			}

			submitButton = (TextView) findViewById(subID);
			submitButton.setOnClickListener(this);

			int imageSelected = ResourceHelper
					.getViewId("kf5_image_container_layout");
			if (imageSelected == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_image_container_layout", "LinearLayout");
				return;
			}

			imageContainer = (LinearLayout) findViewById(imageSelected);
			imageContainer.setOnClickListener(this);

			int iID = ResourceHelper.getViewId("kf5_image_layout");
			if (iID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName, "kf5_image_layout", "LinearLayout");
				return;
			}
			imageLayout = (LinearLayout) findViewById(iID);
			imageLayout.setOnClickListener(this);

			int sID = ResourceHelper.getViewId("kf5_activity_feed_back_select_img");
			if (sID == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_activity_feed_back_select_img", "ImageView");
				return;
			}
			selectImageButton = (ImageView) findViewById(sID);
			selectImageButton.setOnClickListener(this);

			int backH = ResourceHelper.getViewId("kf5_activity_feed_back_back_img");
			if (backH == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_activity_feed_back_back_img", "ImageView");
				return;
			}
			backImageButton = (ImageView) findViewById(backH);
			backImageButton.setOnClickListener(this);
			int contentR = ResourceHelper.getViewId("kf5_send_content_layout");
			if (contentR == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_send_content_layout", "RelativeLayout");
				return;
			}
			sendContentLayout = (RelativeLayout) findViewById(contentR);
			int replaceR = ResourceHelper
					.getViewId("kf5_activity_feed_back_replace_tv");
			if (replaceR == 0) {
				ErrorReporter.reportMissingView(activity, layoutName,
						"kf5_activity_feed_back_replace_tv", "TextView");
				return;
			}
			replaceTextView = (TextView) findViewById(replaceR);

		}
		int retuR = ResourceHelper.getViewId("kf5_return_img");
		if (retuR == 0) {
			ErrorReporter.reportMissingView(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		returnImage = (ImageView) findViewById(retuR);

		returnImage.setOnClickListener(this);

		int listID = ResourceHelper.getViewId("kf5_activity_feed_back_details_listview");
		if (listID == 0) {
			ErrorReporter.reportMissingView(activity, layoutName,
					"kf5_activity_feed_back_details_listview", "ListView");
			return;
		}
		listView = (ListView) findViewById(listID);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Image loading pauses during a fling and resumes for any other scroll state.
				// Every scroll state change also hides the keyboard.
				if (scrollState == SCROLL_STATE_FLING)
					ImageLoader.getInstance().pause();
				else
					ImageLoader.getInstance().resume();
				ErrorReporter.hideSoftInput(activity, contentEdit);

				// Load the next page once the list has been scrolled to its end
				if (lastVisiblePosition == comments.size() - 2
						&& scrollState == SCROLL_STATE_IDLE) {
					// Page 1 is excluded so the page already fetched by initViews is not requested
					// again by scrolling.
					if (nextPage != TicketFieldParser.NO_VALUE && nextPage != 1) {
						loadComments();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Index of the second-to-last visible row. For example, firstVisibleItem 90 plus
				// visibleItemCount 12 minus 2 gives 100, which is size minus 2 for a list of 102
				// loaded comments and lets the idle check load the next page.
				lastVisiblePosition = firstVisibleItem + visibleItemCount - 2;

			}
		});

		// Only rows whose comment is in FAILED state offer a resend, but the long press is
		// consumed for every row.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Comment comment = adapter.getItem(position);
				if (comment.getStatus() == CommentStatus.FAILED) {
					FeedBackDetailsActivity.this.showConfirmDialog("温馨提示", "是否重新发送?",
							"取消", "重发", new DialogCallback() {

								@Override
								public void onConfirm() {
									// This rebuilds the same request body as sendFeedback:
									// content, uploads as a JSON array of the stored attachment
									// tokens, and the ticket id from the launching intent's id
									// extra.
									final Map<String, String> map = new ArrayMap<String, String>();
									map.put("content", comment.getContent());
									List<Attachment> attachments = comment
											.getAttachments();
									if (attachments.size() > 0) {
										JSONArray array = new JSONArray();
										int size = attachments.size();
										for (int i = 0; i < size; i++) {
											try {
												array.put(
														i,
														attachments.get(i)
																.getToken());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										map.put("uploads", array.toString());
									}

									map.put("ticket_id",
											getIntent().getStringExtra("id"));
									ApiClient.getInstance(activity).replyTicket(
											activity,
											map,
											new ApiCallback() {

												@Override
												public void onFailure(String response) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															comment.setStatus(CommentStatus.FAILED);
															adapter.notifyDataSetChanged();
														}
													});
												}

												@Override
												public void onSuccess(
														final String response) {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															// Any response text containing the word error counts
															// as a failure, before any parsing happens.
															if (!response
																	.contains("error")) {
																comment.setStatus(CommentStatus.SUCCESS);
															} else {

																comment.setStatus(CommentStatus.FAILED);
															}
															adapter.notifyDataSetChanged();
															JSONObject object;
															try {
																object = new JSONObject(
																		response);
																// When the response carries request.id and
																// request.updated_at, the ticket is saved to the
																// cache with updated set to false.
																if (object
																		.has("request")) {
																	JSONObject requestObject = object
																			.getJSONObject("request");
																	if (requestObject != null
																			&& requestObject
																					.has("id")
																			&& requestObject
																					.has("updated_at")) {
																		int ticketID = requestObject
																				.getInt("id");
																		String updated_at = requestObject
																				.getString("updated_at");
																		CachedTicket cachedBean = new CachedTicket();
																		cachedBean.setId(String.valueOf(ticketID));
																		cachedBean.setUpdatedAt(updated_at);
																		cachedBean.setUpdated(false);
																		ticketCache.saveTicket(cachedBean);
																	}
																}
															} catch (Exception e) {
																e.printStackTrace();
															}

														}
													});

												}
											});
									// The comment is marked SENDING once the request has been
									// issued, and whichever callback runs later overrides that
									// status.
									comment.setStatus(CommentStatus.SENDING);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onCancel() {
								}
							});
				}
				return true;
			}
		});
		comments = new ArrayList<Comment>();
		// The adapter is bound to this list instance, which loadComments and sendFeedback append
		// to.
		adapter = new CommentAdapter(activity, comments);
		listView.setAdapter(adapter);

		int reyID = ResourceHelper.getViewId("kf5_message_detail");
		if (reyID == 0) {
			ErrorReporter.reportMissingView(activity, layoutName, "kf5_message_detail", "TextView");
			return;
		}
		detailButton = (TextView) findViewById(reyID);
		if (detailButton != null)
			detailButton.setOnClickListener(this);

		int layoutID = ResourceHelper.getViewId("kf5_feed_back_detail_top_layout");
		if (layoutID == 0) {
			ErrorReporter.reportMissingView(activity, layoutName,
					"kf5_feed_back_detail_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(layoutID);

		int titleID = ResourceHelper.getViewId("kf5_feed_back_detail_title");
		if (titleID == 0) {
			ErrorReporter.reportMissingView(activity, layoutName,
					"kf5_feed_back_detail_title", "TextView");
			return;
		}
		titleView = (TextView) findViewById(titleID);

		// This is the first page fetch. It runs only if every lookup above succeeded.
		loadComments();

	}

	/**
	 * Requests page nextPage of up to 100 comments for the intent's id extra. On success the page
	 * is appended to comments, and nextPage, count and previousPage are overwritten from the
	 * response. A response containing an error key shows its message field in a dialog instead,
	 * and a failure only dismisses the loading dialog.
	 */
	private void loadComments() {
		showLoadingDialog("正在加载...");

		ApiClient.getInstance(activity).getTicketComments(activity,
				getIntent().getStringExtra("id"), nextPage, 100,
				new ApiCallback() {

					@Override
					public void onFailure(String response) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
							}
						});

					}

					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								JSONObject object;
								try {
									object = new JSONObject(response);
									if (!object.has("error")) {
										JSONArray commentsArray = object
												.getJSONArray("comments");
										if (commentsArray != null) {
											// Pages are appended, so each later page lands after
											// the earlier ones in the list.
											comments.addAll(FieldParser.getInstance()
													.parseComments(commentsArray));
											JSONObject requestObject = TicketFieldParser
													.optJSONObject(object, "request");
											// A closed ticket cannot be replied to
											if(TextUtils.equals(FieldParser.getInstance()
													.parseTicket(requestObject.toString()).getStatus(), "已关闭")) {
												// Both views stay null when a custom bottom layout
												// is in use, hence the checks.
												if (replaceTextView != null)
													replaceTextView.setVisibility(View.VISIBLE);
												if (sendLayout != null)
													sendLayout.setVisibility(View.GONE);
											}
											adapter.notifyDataSetChanged();

										}
										nextPage = TicketFieldParser.optInt(object,
												"next_page");
										count = TicketFieldParser.optInt(object,
												"count");
										previousPage = TicketFieldParser.optInt(
												object, "previous_page");
									} else {
										String string = TicketFieldParser
												.optString(object, "message");
										showAlertDialog("温馨提示", string, "确定", null);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						});

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The cache stays null when onCreate found no layout, so it is closed only when it was
		// opened.
		if (ticketCache != null)
			ticketCache.close();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View view) {
		// Clicks are routed by comparing the clicked view with the stored view fields.
		if (view == returnImage) {
			finish();
		} else if (view == submitButton) {

			// Empty or whitespace-only input is rejected before the network check.
			if (TextUtils.equals(contentEdit.getText().toString(), null)
					|| TextUtils.equals(contentEdit.getText().toString()
							.trim(), "")) {
				ErrorReporter.showToast(activity, "请输入内容...");
				return;
			}
			if (!ErrorReporter.isNetworkAvailable(activity)) {
				handler.sendEmptyMessage(0);
				return;
			}
			// With images selected, the send waits for the uploads, and the choose-image listener
			// is detached meanwhile. If every file is already cached, message 3 is queued inside
			// uploadSelectedFiles but handled only after this line runs, so the listener is still
			// restored.
			if (selectedFiles.size() > 0) {
				uploads.clear();
				uploadSelectedFiles();
				chooseImageButton.setOnClickListener(null);
			} else {
				sendFeedback();
			}

		} else if (view == chooseImageButton) {
			ErrorReporter.hideSoftInput(activity, contentEdit);

			// This slides the text area out and the image strip in, and backImageButton runs the
			// reverse.
			ViewSlideAnimation ani = new ViewSlideAnimation(activity, sendContentLayout,
					imageLayout);
			chooseImageButton.setAnimation(ani);

		} else if (view == selectImageButton) {
			// At most six images are allowed. The album picker is told how many remain, so with 4
			// selected, 6 minus 4 allows 2 more.
			if (selectedFiles.size() < 6) {
				if (activityConfig != null && activityConfig.getImagePickerProvider() != null) {
					activityConfig.getImagePickerProvider().showImagePicker(activity, new ImageSourceCallback() {

						@Override
						public void onTakePhoto() {

							// The photo goes to a file named with a random UUID in the external
							// storage root, kept in cameraFile for onActivityResult.
							cameraFile = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ UUID.randomUUID() + ".jpg");
							ErrorReporter.openCamera(activity, cameraFile);

						}

						@Override
						public void onChooseFromAlbum() {
							ErrorReporter.openImagePicker(activity, 6 - selectedFiles.size());

						}
					});

				} else {
					new ActionSheet(activity)
							.builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("相机",
									ActionSheet.SheetColor.Blue,
									new ActionSheet.OnItemClickListener() {
										@Override
										public void onClick(int which) {
											cameraFile = new File(Environment
													.getExternalStorageDirectory()
													.getAbsolutePath()
													+ "/"
													+ UUID.randomUUID()
													+ ".jpg");
											ErrorReporter.openCamera(activity, cameraFile);
										}
									})
							.addSheetItem("相册", ActionSheet.SheetColor.Blue,
									new ActionSheet.OnItemClickListener() {
										@Override
										public void onClick(int which) {

											ErrorReporter.openImagePicker(activity,
													6 - selectedFiles.size());
										}
									}).show();
				}
			} else {
				ErrorReporter.showToast(activity, "文件数不能超过6个");
			}

		} else if (view == backImageButton) {

			ViewSlideAnimation ani = new ViewSlideAnimation(activity, imageLayout, sendContentLayout);
			chooseImageButton.setAnimation(ani);

		} else if (view == detailButton) {
			// Opens OrderAttributeActivity, passing this ticket's id under the ticket_id extra.
			Intent intent = new Intent();
			intent.setClass(activity, OrderAttributeActivity.class);
			intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
			startActivity(intent);
		}
	}

	private View createImageItem(String absolutePath) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutId("kf5_item_imageview"), null, false);

		ImageView imageView = (ImageView) layout.findViewById(ResourceHelper
				.getViewId("kf5_imageview"));
		ImageLoader.getInstance().displayImage(
				"file://" + absolutePath, imageView);
		imageView.setOnClickListener(new ImageDeleteListener(layout, absolutePath));

		return layout;
	}

	/**
	 * After confirmation this removes both the thumbnail and the file from selectedFiles. File
	 * equality compares path strings, so removal matches the entry whose path equals this absolute
	 * path.
	 */
	private class ImageDeleteListener implements View.OnClickListener {
		private View itemView;
		private String filePath;

		public ImageDeleteListener(View layout, String absolutePath) {
			this.itemView = layout;
			this.filePath = absolutePath;
		}

		@Override
		public void onClick(View v) {
			showConfirmDialog("温馨提示", "是否删除当前文件?", "取消", "删除",
					new DialogCallback() {

						@Override
						public void onConfirm() {
							imageContainer.removeView(itemView);
							selectedFiles.remove(new File(filePath));
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Uploads every selected file, or reuses a cached token keyed by file name. The send (message
	 * 3) is triggered once every entry has a token, from the cache or from a successful upload.
	 */
	private void uploadSelectedFiles() {
		// The counter is set to the full file count before any callback can decrement it.
		pendingUploads = selectedFiles.size();
		uploadFailed = false;
		for (int i = 0; i < selectedFiles.size(); i++) {
			// On a cache hit, the earlier attachment is reused and the file is counted as finished
			// at once, on this thread.
			if (uploadCache.containsKey(selectedFiles.get(i).getName())) {
				uploads.add(uploadCache.get(selectedFiles.get(i).getName()));
				finishUpload(true);
			} else {
				ApiClient.getInstance(activity).uploadAttachment(activity, selectedFiles.get(i),
						new ApiCallback() {

							@Override
							public void onSuccess(final String response) {
								runOnUiThread(new Runnable() {
								@Override
								public void run() {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// An error value of 0 from JsonUtil.optInteger means success.
									// Each returned attachment is added to uploads and replaces
									// any cached entry with the same name.
									if (JsonUtil.optInteger(jsonObject, "error") == 0) {

										JSONArray array = jsonObject
												.getJSONArray("datas");
										if (array != null) {

											for (int i = 0; i < array.length(); i++) {
												Attachment attachment = TicketFieldParser.parseAttachment(array.getJSONObject(i));

												uploads.add(attachment);
												if (uploadCache.containsKey(attachment
														.getName())) {
													uploadCache.remove(attachment.getName());
												}
												uploadCache
														.put(attachment.getName(),attachment);

											}
											finishUpload(true);
										}
									} else {
										// A non-zero error passes the raw response to handler
										// message 5 for a dialog and counts this file as failed.
										Message message = new Message();
										message.what = 5;
										message.obj = response;
										handler.sendMessage(message);
										finishUpload(false);
									}
								} catch (JSONException e) {
									ErrorReporter.showToast(activity, "附件上传失败");
									finishUpload(false);
								}
								}
								});
							}

							@Override
							public void onFailure(String response) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ErrorReporter.showToast(activity, "附件上传失败");
										finishUpload(false);
									}
								});
							}
						});
			}
		}
	}

	/**
	 * Called on the UI thread once per selected file. When the last one finishes, the reply is
	 * sent, or after any failure the choose-image listener is restored instead.
	 */
	private void finishUpload(boolean success) {
		if (!success)
			uploadFailed = true;
		// With three files, the third call takes pendingUploads from 1 to 0. If any of the three
		// failed, only the listener is restored and no reply is sent, so selectedFiles stays for
		// another try that reuses the cached tokens.
		if (--pendingUploads == 0) {
			if (uploadFailed)
				chooseImageButton.setOnClickListener(this);
			else
				handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Builds the reply from the edit text, any tokens in uploads and the ticket id, and issues it.
	 * It then appends a local SENDING comment that lists the selected files as attachments with
	 * their local paths and any cached tokens. An exception anywhere skips the rest of the method
	 * without any message.
	 */
	private void sendFeedback() {

		try {
			String content = contentEdit.getText().toString();
			final Map<String, String> map = new ArrayMap<String, String>();
			map.put("content", content);

			if (uploads.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < uploads.size(); i++) {
					try {
						array.put(i, uploads.get(i).getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				map.put("uploads", array.toString());
				// uploads is cleared once its tokens are copied, so a later text-only send carries
				// no stale tokens.
				uploads.clear();
			}

			map.put("ticket_id", getIntent().getStringExtra("id"));
			final Comment comment = new Comment();
			ApiClient.getInstance(activity).replyTicket(activity, map,
					new ApiCallback() {

						@Override
						public void onFailure(String response) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									comment.setStatus(CommentStatus.FAILED);
									adapter.notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onSuccess(final String response) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// This updates the comment appended below for this request.
									Comment currentComment = comment;
									// On any response, error or not, the thumbnails and
									// selectedFiles are cleared. A request failure leaves them in
									// place.
									imageContainer.removeAllViews();

									selectedFiles.clear();
									if (!response.contains("error")) {
										currentComment.setStatus(CommentStatus.SUCCESS);
									} else {
										currentComment.setStatus(CommentStatus.FAILED);
									}
									adapter.notifyDataSetChanged();

									JSONObject object;
									try {
										object = new JSONObject(response);
										if (object.has("request")) {
											JSONObject requestObject = object
													.getJSONObject("request");
											if (requestObject != null
													&& requestObject
															.has("id")
													&& requestObject
															.has("updated_at")) {
												int ticketID = requestObject
														.getInt("id");
												String updated_at = requestObject
														.getString("updated_at");
												CachedTicket cachedBean = new CachedTicket();
												cachedBean.setId(String.valueOf(ticketID));
												cachedBean.setUpdatedAt(updated_at);
												cachedBean.setUpdated(false);
												ticketCache.saveTicket(cachedBean);
											}
										}
									} catch (Exception e) {

										e.printStackTrace();
									}

								}
							});

						}
					});
			// The comment uses the text still in the field, which is cleared only at the end of
			// the method.
			comment.setContent(contentEdit.getText().toString());
			comment.setCreatedAt(ErrorReporter.formatTime(System
					.currentTimeMillis()));

			comment.setStatus(CommentStatus.SENDING);
			comment.setAuthorName(SdkPrefs.getUserInfo(activity).userName);
			List<Attachment> attachments = new ArrayList<Attachment>();
			for (int i = 0; i < selectedFiles.size(); i++) {
				Attachment attachment = new Attachment();
				attachment.setLocalPath(selectedFiles.get(i).getAbsolutePath());
				attachment.setName(selectedFiles.get(i).getName());
					// The cached token lets a long-press resend rebuild the uploads array from
					// this comment without uploading again.
					if (uploadCache.containsKey(selectedFiles.get(i).getName())) {
						attachment.setToken(uploadCache.get(selectedFiles
								.get(i).getName()).getToken());
					}
					attachments.add(attachment);
				}
			comment.setAttachments(attachments);
			comments.add(comment);
			// The list scrolls to the appended comment, and the input is then emptied for the next
			// reply.
			listView.setSelection(comments.size() - 1);
			contentEdit.setText("");
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK add files. A request 200 that is not RESULT_OK deletes the
		// pending camera file.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 200: // photo taken with the camera
				try {
					if (cameraFile != null) {
						File file;
						// A size below 1024 * 2048, the same threshold written as 2.00 * 1024 *
						// 1024 in the album case, keeps the original file. Anything larger is
						// replaced by the compressed copy.
						if (FileSizeUtils.getFileSize(cameraFile.getAbsolutePath(), 1) < 1024 * 2048.00) {
							file = cameraFile;
						} else {
							file = ImageUtils.compress(cameraFile
									.getAbsolutePath());
						}
						// A null or missing result, such as from a compression that produced
						// nothing, is skipped without notice.
						if (file != null && file.exists()) {
							selectedFiles.add(file);
							imageContainer.addView(createImageItem(file
									.getAbsolutePath()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 100: // images picked from the album
				if (data != null)
					try {
						// Paths come from the select_result string list extra, and empty entries
						// are skipped one by one.
						final List<String> filePaths = data
								.getStringArrayListExtra("select_result");
						if (filePaths != null) {
							for (int i = 0; i < filePaths.size(); i++) {
								String filePath = filePaths.get(i);
								if (!TextUtils.isEmpty(filePath)) {
									File file;
									if (FileSizeUtils.getFileSize(filePath, 1) < 2.00 * 1024 * 1024) {
										file = new File(filePath);
									} else {
										file = ImageUtils.compress(filePath);
									}
									if (file != null && file.exists()) {
										selectedFiles.add(file);
										imageContainer.addView(createImageItem(file.getAbsolutePath())
										);
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
		} else {
			if (requestCode == 200) {

				if (cameraFile != null)
					cameraFile.delete();
			}
		}
	}

}
