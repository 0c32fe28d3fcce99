/*
 * Runs a customer chat screen. It binds a message service and receives the results of its work as
 * EventBus ChatEvents, turning each event type into changes to the list, the title and the input
 * area. Start-up reads the chat config, wires views and listeners, then either reuses stored chat
 * ids or requests new ones before binding the service; the service connection loads local history.
 * The message list is shared state: send paths append an outgoing row with a seconds-based tag and
 * status 1 before calling the service, and later events find that row again by tag or list
 * position. Flags (agentConnected, queueRequested, queueActive, queued, inactive) decide whether
 * input sends, asks for an agent or offers a leave-message form, while onLayoutChanged sizes the
 * content and bottom panel against the soft keyboard.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldarix.adapter.ChatAdapter;
import com.zaldarix.adapter.listener.VoicePlayListener;
import com.zaldarix.download.FileDownloader;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.helper.EmojiconHelper;
import com.zaldarix.model.Agent;
import com.zaldarix.model.Attachment;
import com.zaldarix.model.ChatEvent;
import com.zaldarix.model.ChatMessage;
import com.zaldarix.model.ChatStatus;
import com.zaldarix.model.MessageType;
import com.zaldarix.service.MessageService;
import com.zaldarix.util.FilePath;
import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;
import com.cyvelix.api.AppInfoProvider;
import com.cyvelix.callback.EmojiconListener;
import com.cyvelix.config.ChatConfig;
import com.cyvelix.config.ChatConfigManager;
import com.cyvelix.config.ThemeDefaults;
import com.cyvelix.config.UserInfo;
import com.cyvelix.config.UserManager;
import com.cyvelix.config.callback.LeaveMessageCallback;
import com.cyvelix.config.callback.RatingCallback;
import com.cyvelix.config.callback.TicketClickCallback;
import com.cyvelix.fragment.EmojiFragment;
import com.cyvelix.fragment.MediaChoiceFragment;
import com.cyvelix.image.ImageSelectorActivity;
import com.cyvelix.model.UnreadInfo;
import com.cyvelix.model.parser.FieldParser;
import com.cyvelix.model.parser.TicketFieldParser;
import com.cyvelix.utils.ErrorReporter;
import com.cyvelix.utils.ExifUtils;
import com.cyvelix.utils.FileSizeUtils;
import com.cyvelix.utils.ImageUtils;
import com.cyvelix.utils.Md5Utils;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.utils.SdkPrefs;
import com.cyvelix.utils.UriUtils;
import com.cyvelix.view.AudioRecordButton;
import com.cyvelix.view.ChatListView;
import com.cyvelix.view.ConfirmDialog;
import com.cyvelix.view.EmojiconEditText;
import com.cyvelix.view.RatingDialog;
import com.cyvelix.view.TicketPopup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlatra.umwidget.PhotoCapture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements several listener interfaces so that clicks, list scrolling, emoji input, media
 * choice, finished recordings, ratings and ticket menu items all come back to this activity and
 * work on its shared fields.
 */
@SuppressLint("NewApi")
public class ZaldaRixActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, EmojiconListener, MediaChoiceFragment.ChoiceListener,
		AudioRecordButton.AudioFinishRecorderListener, RatingDialog.OnRatingListener,
		TicketPopup.OnTicketItemClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to process
	 * either a camera shot or a gallery pick.
	 */
	private static final int REQUEST_CAPTURE_CODE = 100;
	private static final int REQUEST_PICK_CODE = 200;
	private ImageView backButton;
	private EmojiconEditText messageInput;
	private TextView sendTextView;
	private ImageView emojiButton;
	private ChatListView chatList;
	/**
	 * Backing list of chatAdapter, shared by every send path and event handler. Position-based
	 * events (600, 1300, 1800, 1900, 2000, 2300) index straight into it, so its order must match
	 * the adapter's rows.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private ChatAdapter chatAdapter;
	private TextView titleText;
	private ImageView othersButton;
	/**
	 * Records whether the input last held non-blank text, so the send-button animation runs once
	 * when text appears instead of on every keystroke.
	 */
	private boolean hasText = false;
	private ImageView voiceButton;
	private RelativeLayout inputLayout;
	private FrameLayout panelFrame;
	/**
	 * Panel states kept in panelState, where 0 means nothing is open. The code compares them only
	 * with ==, so they act as plain ids rather than bit flags.
	 */
	public static final int PANEL_KEYBOARD = 0x1;
	public static final int PANEL_EMOJI = 0x10;
	public static final int PANEL_OTHERS = 0x11;

	private View panelContainer;
	private View contentView;
	/**
	 * Current bottom-area state: 0, PANEL_KEYBOARD while the soft keyboard is detected, or the
	 * state of the panel opened by the emoji or others button.
	 */
	private int panelState;
	/**
	 * Last measured keyboard height in pixels, starting at 400 before any keyboard is seen.
	 * onLayoutChanged copies each new value into the panel container's height, so a panel opens at
	 * the keyboard's size.
	 */
	private int keyboardHeight = 400;
	private boolean keyboardVisible;
	/**
	 * Window-versus-visible-frame difference from the previous layout pass. An unchanged value
	 * lets onLayoutChanged skip keyboard detection and only re-apply the content height.
	 */
	private int lastWindowDiff;
	/**
	 * Panels hidden together by hideAllPanels, and the button-to-panel registry used by the emoji
	 * and others click handlers.
	 */
	private List<View> panelViews;
	private Map<View, PanelSlot> panelSlots;

	private View rootView;
	private View sendButton;

	private TextView ticketButton;
	private TicketPopup ticketDialog;
	/**
	 * True once an agent is assigned (event 700, event 3300, or a chatting status with
	 * current_agent). Sending, voice and image input check it, and events 1000, 2200 and 2900
	 * clear it.
	 */
	private boolean agentConnected = false;
	private MessageService messageService;

	private LinearLayout titleLayout;

	/**
	 * Difference measured while no keyboard is shown, for example the navigation bar. Subtracting
	 * it from a keyboard-time difference leaves keyboardOffset as the keyboard alone.
	 */
	private int baseWindowDiff;
	private int keyboardOffset;
	private ChatConfig sessionConfig;
	/**
	 * Photo target created by launchCamera and read back in onActivityResult for the capture
	 * request.
	 */
	private File cameraFile;
	/**
	 * Rating dialog built on the first rating request and reused by later ones. confirmDialog is
	 * likewise built once by event 3000 and dismissed by event 3300.
	 */
	private RatingDialog pendingDialog;
	private ConfirmDialog confirmDialog;

	/**
	 * Pairs a panel state with the view it shows; panelSlots keys each pair by the button that
	 * opens it.
	 */
	public static class PanelSlot {
		private int state;
		private View view;

		public PanelSlot(int state, View view) {
			this.state = state;
			this.view = view;
		}

		public int getState() {
			return state;
		}

		public View getView() {
			return view;
		}
	}

	/**
	 * Watches the main input. Every edit first calls requestAgent, which asks for an agent at most
	 * once until a chat-ended event resets the flag. It then swaps the others button and the send
	 * text depending on whether the trimmed text is blank.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			requestAgent();
			// Whitespace-only text counts as empty, so the send control appears only for real
			// content.
			if (s != null && !TextUtils.equals(s.toString().trim(), "")) {
				if (!hasText) {
					hasText = true;
					// Scales from 0 to 1 around the view centre over 200 ms; fillAfter is false
					// because the view ends at full size anyway.
					ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					sendTextView.setAnimation(animation);
					animation.setDuration(200);
					animation.setFillAfter(false);
					animation.start();
					othersButton.setVisibility(View.GONE);
					sendTextView.setVisibility(View.VISIBLE);
				}
			} else {
				// This branch has no hasText guard, unlike the non-blank branch, so each edit that
				// leaves the field blank replays the animation on the others button.
				hasText = false;

				ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				othersButton.setAnimation(animation);
				animation.setDuration(200);
				animation.setFillAfter(false);
				animation.start();
				sendTextView.setVisibility(View.GONE);
				othersButton.setVisibility(View.VISIBLE);
			}
		}
	};
	private AudioRecordButton voiceRecordButton;
	LinearLayout rootLayout;
	private static final String LOG_TAG = "KF5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourceHelper.getLayoutId("kf5_activity_chat");
		// The layout is looked up by name at run time. An id of 0 or less means it is missing, so
		// only a toast is shown and none of the later set-up runs.
		if (id > 0) {
			setContentView(id);
			// Dismissed when a chat event of type 1 or 5 arrives, or when the chat request fails.
			showLoadingDialog("正在加载...");
			sessionConfig = ChatConfigManager.getChatConfig();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The steps run in a fixed order. EventBus registration in initAdapter precedes
			// connectChat, so the activity is already subscribed when the service starts.
			// bindViews must fill the view fields before the listener, view and style steps
			// dereference them.
			initAdapter();
			bindViews();
			setupListeners();
			setupViews();
			applyStyle();
			connectChat();
		} else {
			showToast("kf5_activity_chat 布局不存在");
		}
	}

	/**
	 * Resolves every view by resource name through ResourceHelper. Each cast fixes the type
	 * expected for that element, so an element of another type fails here with ClassCastException.
	 */
	private void bindViews() {
		titleText = (TextView) findViewById(ResourceHelper
				.getId("kf5_textview_agent_name"));
		rootLayout = (LinearLayout) findViewById(ResourceHelper
				.getId("kf5_root_view"));
		messageInput = (EmojiconEditText) findViewById(ResourceHelper
				.getId("kf5_chat_with_text"));
		sendTextView = (TextView) findViewById(ResourceHelper
				.getId("kf5_textview_send_message"));
		emojiButton = (ImageView) findViewById(ResourceHelper
				.getId("kf5_chat_by_emoji"));
		othersButton = (ImageView) findViewById(ResourceHelper
				.getId("kf5_chat_by_others"));
		chatList = (ChatListView) findViewById(ResourceHelper
				.getId("kf5_listview"));
		voiceButton = (ImageView) findViewById(ResourceHelper
				.getId("kf5_chat_by_voice"));
		inputLayout = (RelativeLayout) findViewById(ResourceHelper
				.getId("kf5_layout_edittext_and_emoji"));
		panelFrame = (FrameLayout) findViewById(ResourceHelper
				.getId("kf5_layout_container"));
		ticketButton = (TextView) findViewById(ResourceHelper
				.getId("kf5_textview_ticket"));
		backButton = (ImageView) findViewById(ResourceHelper
				.getId("kf5_return_img"));
		titleLayout = (LinearLayout) findViewById(ResourceHelper
				.getId("kf5_title_layout"));
		voiceRecordButton = (AudioRecordButton) findViewById(ResourceHelper
				.getId("kf5_recordButton"));
		agentFrame = (LinearLayout) findViewById(ResourceHelper
				.getId("kf5_agent_frame_layout"));
		aiFrame = (LinearLayout) findViewById(ResourceHelper
				.getId("kf5_ai_frame_layout"));
		aiInput = (EmojiconEditText) findViewById(ResourceHelper.getId("kf5_ai_text_view"));
		aiSendButton = (TextView) findViewById(ResourceHelper
				.getId("kf5_ai_textview_send_message"));
		aiToAgentButton = (TextView) findViewById(ResourceHelper
				.getId("kf5_ai_to_agent_btn"));
		queueInput = (EditText) findViewById(ResourceHelper.getId("kf5_queue_edit_text"));
		queueLayout = (LinearLayout) findViewById(ResourceHelper
				.getId("kf5_queue_layout"));
		queueSendButton = (TextView) findViewById(ResourceHelper
				.getId("kf5_queue_send_message"));
	}

	/**
	 * Applies chat config flags first, then UI config overrides. Each override is applied only
	 * when its value differs from a sentinel: DEFAULT_COLOR, a height above 0, title size 22, text
	 * color -1, or resource ids above 0 or non-zero. Otherwise the layout defaults stay.
	 */
	private void applyStyle() {

		// A single try covers all settings, so the first exception skips every setting after it.
		try {
			if (sessionConfig != null) {
				if (!sessionConfig.isTitleVisible()) {
					titleText.setVisibility(View.INVISIBLE);
				}
				if (sessionConfig.isTicketVisible()) {
					if (!TextUtils.isEmpty(sessionConfig.getTicketText())) {
						ticketButton.setText(sessionConfig.getTicketText());
					}
				} else {
					ticketButton.setVisibility(View.INVISIBLE);
				}
			}
			if (uiConfig != null) {
				if (uiConfig.getTitleBarColor() != ThemeDefaults.DEFAULT_COLOR) {
					titleLayout.setBackgroundColor(uiConfig.getTitleBarColor());
				}
				// A positive height replaces the title bar's layout params outright; for example,
				// 120 gives MATCH_PARENT by 120 pixels.
				int titleHeigh = uiConfig.getTitleBarHeight();
				if (titleHeigh > 0) {
					titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, titleHeigh));
				}
				if (uiConfig.getTitleTextSize() != 22) {
					titleText.setTextSize(uiConfig.getTitleTextSize());
				}
				if (uiConfig.getTitleTextColor() != -1) {
					titleText.setTextColor(uiConfig.getTitleTextColor());
				}
				if (uiConfig.getTicketTextColorRes() > 0
						&& getResources().getColorStateList(uiConfig.getTicketTextColorRes()) != null) {
					ticketButton.setTextColor(getResources().getColorStateList(
							uiConfig.getTicketTextColorRes()));
				}
				if (uiConfig.getTicketTextSize() != 20) {
					ticketButton.setTextSize(uiConfig.getTicketTextSize());
				}
				if (uiConfig.getTicketBackgroundRes() != 0) {
					ticketButton.setBackgroundResource(uiConfig.getTicketBackgroundRes());
				}
				if (uiConfig.getBackImageRes() != 0) {
					backButton.setImageResource(uiConfig.getBackImageRes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Navigation bar height read from the system dimen; onLayoutChanged treats window differences
	 * up to this value as no keyboard.
	 */
	private int navBarHeight;
	private void setupListeners() {
		// Measured before any listener is attached, since the global layout listener registered
		// later in setupViews compares against it.
		navBarHeight = getNavigationBarHeight(this);
		backButton.setOnClickListener(this);
		messageInput.addTextChangedListener(inputWatcher);
		// Touching the input scrolls the list to its end. Returning false lets the touch still
		// reach the EditText for focus and cursor handling.
		messageInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatList.scrollToBottom();
				return false;
			}
		});
		othersButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		sendTextView.setOnClickListener(this);
		chatList.setOnScrollListener(this);
		voiceButton.setOnClickListener(this);
		ticketButton.setOnClickListener(this);
		voiceRecordButton.setAudioFinishRecorderListener(this);
		// Consumes the touch while no agent is connected, so recording cannot start, and also asks
		// for an agent unless the chat is marked inactive. Once an agent is connected it returns
		// false, so AudioRecordButton handles the press itself.
		voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isRequesting = false;
				if (!agentConnected) {
					if (!inactive) {
						requestAgent();
					}
					isRequesting = true;
				}
				return agentConnected ? false : isRequesting;
			}
		});
		aiSendButton.setOnClickListener(this);
		aiToAgentButton.setOnClickListener(this);
		queueSendButton.setOnClickListener(this);
		// The first edit in the queue box asks the service for an agent. queueActive keeps later
		// edits from repeating the request until event 2200 or 3600 clears the flag.
		queueInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!queueActive) {
					queueActive = true;
					messageService.assignAgent();
				}

			}
		});
	}

	private boolean queueActive = false;
	/**
	 * Creates the adapter over the shared messages list and subscribes this activity to EventBus;
	 * onDestroy and finish unsubscribe it.
	 */
	private void initAdapter() {
		chatAdapter = new ChatAdapter(this, messages);
		EventBus.getDefault().register(this);
	}

	/**
	 * Chooses between reusing stored chat ids and requesting new ones. Stored ids are reused only
	 * when app id, chat id and user id are all non-empty and the MD5 of the current app info map
	 * equals the stored hash. In every other case the new hash is saved and requestChat runs with
	 * the user metadata as its only parameter.
	 */
	private void connectChat() {
		UserInfo userInfo = UserManager.getUserInfo();
		UnreadInfo unreadInfo = SdkPrefs.getUnreadInfo(activity);
		// The metadata entry is added to the app info map before hashing, so a change in user
		// metadata alone changes the hash.
		Map<String, String> extras = AppInfoProvider.getAppInfo(activity);
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getMetadata())) {
				extras.put("metadata", userInfo.getMetadata());
			}
		}
		// a changed hash means the user info changed and a new chat has to be requested
		String meta = Md5Utils.md5(extras.toString());
		String metaData = SdkPrefs.getMetadataHash(activity);
		if (TextUtils.isEmpty(unreadInfo.getAppId()) || TextUtils.isEmpty(unreadInfo.getChatId())||TextUtils.isEmpty(unreadInfo.getUserId())) {
			SdkPrefs.saveMetadataHash(activity,meta);
			// Stays empty when there is no user or no metadata; requestChat then sends no metadata
			// parameter.
			String uid = "";
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getMetadata())) {
					uid = userInfo.getMetadata();
				}
			}
			requestChat(uid);
		} else if (TextUtils.equals(metaData,meta)){
			// On the reuse path the chat and user ids come from the saved unread info, while the
			// app id comes from the saved user config.
			bindChatService(unreadInfo.getChatId(),unreadInfo.getUserId(),SdkPrefs.getUserConfig(activity).getAppId());
		}else{
			SdkPrefs.saveMetadataHash(activity,meta);
			String uid = "";
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getMetadata())) {
					uid = userInfo.getMetadata();
				}
			}
			requestChat(uid);
		}

	}

	/**
	 * Posts the chat request with an optional metadata parameter. Both callbacks hop to the UI
	 * thread with runOnUiThread before touching the dialog or views.
	 */
	private void requestChat(String uid) {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("metadata", uid);
		}

		ApiClient.getInstance(activity).requestChat(activity, params,
				new ApiCallback() {

					@Override
					public void onFailure(String message) {
						// A failure only closes the loading dialog; the failure message is not
						// shown.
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
								try {
									JSONObject root = new JSONObject(response);
									// A response carrying "error" shows its "message". Otherwise
									// the parsed ids are stored, and the next connectChat reuses
									// them. An error or a parse failure closes the loading dialog.
									if (!root.has("error")) {
										UnreadInfo unreadInfo = FieldParser.getInstance().parseUnreadInfo(root.toString());
										SdkPrefs.saveUnreadInfo(activity, unreadInfo);
										bindChatService(unreadInfo.getChatId(),unreadInfo.getUserId(),unreadInfo.getAppId());
									} else {
										dismissLoadingDialog();
										String errorMessage = root.getString("message");
										showToast(errorMessage);
									}
								} catch (Exception e) {
									dismissLoadingDialog();
								}

							}
						});
					}
				});

	}

	/**
	 * Unbinds and unsubscribes even when finish already did so. unbindChatService swallows the
	 * exception Android throws for an unbound connection, and isRegistered prevents a second
	 * EventBus unregister.
	 */
	@Override
	protected void onDestroy() {
		unbindChatService();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Releases voice playback and the recorder along with unbinding. These run as soon as the
	 * screen is closed by code or by the back key handler, ahead of onDestroy.
	 */
	@Override
	public void finish() {
		super.finish();
		if (chatAdapter != null) {
			VoicePlayListener.getInstance().release();
		}
		unbindChatService();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (voiceRecordButton != null) {
			voiceRecordButton.release();
		}
	}

	/**
	 * Replaces whatever fragment fills the shared panel frame. The emoji and others panels both
	 * use this one container, so opening one swaps the other out.
	 */
	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(ResourceHelper.getId("kf5_layout_container"), fragment).commit();
	}

	/**
	 * Single dispatch point for ChatEvents. ThreadMode.MAIN delivers them on the UI thread, so
	 * each case can touch views directly. Most cases wrap their work in try blocks that swallow
	 * failures such as a wrong data type, leaving the screen as it was. Unknown types fall through
	 * the switch with no effect.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ChatEvent event) {

		if (event == null)
			return;
		switch (event.getType()) {
			// Closes the loading dialog and sets the title to the configured connected title, or
			// else to the string in the event data. If that cast fails, the catch sets a fixed
			// fallback title.
			case 5:
				try {
					dismissLoadingDialog();
					if (titleText.isShown()) {
						if (sessionConfig != null
								&& !TextUtils.isEmpty(sessionConfig.getConnectedTitle())) {
							titleText.setText(sessionConfig.getConnectedTitle());
						} else {
							titleText.setText((String) event.getData());
						}
					}
				} catch (Exception e) {
					if (titleText.isShown()) {
						titleText.setText("未连接");
					}
				}
				break;
			// Appends the event's message; a payload that is not a ChatMessage is dropped by the
			// empty catch.
			case 400:
				try {
					addMessage((ChatMessage) event.getData());
				} catch (Exception e) {

				}
				break;
			// Chat status event carrying a JSONObject, and the parsed status picks the path.
			// Chatting restores the agent and syncs. Queue restores the locally saved message and
			// asks for an agent. None opens the robot frame when the robot is enabled, or
			// otherwise asks for an agent and switches to the queue input.
			case 1:

				try {
					dismissLoadingDialog();

					if (titleText.isShown()) {
						if (sessionConfig != null
								&& !TextUtils.isEmpty(sessionConfig.getAssigningAgentText())) {
							titleText.setText(sessionConfig.getAssigningAgentText());
						} else {
							titleText.setText("正在分配客服...");
						}
					}
					JSONObject root = (JSONObject) event.getData();
					ChatStatus chatStatus = FieldParser.getInstance().parseChatStatus(root.toString());
					// With no current_agent in the payload, the title keeps the assigning text and
					// agentConnected stays false, but history is still synced.
					if (TextUtils.equals("chatting", chatStatus.getStatus())) {
						if (root.has("current_agent")) {
							JSONObject agentObject = root.getJSONObject("current_agent");
							Agent agent = FieldParser.getInstance().parseAgent(agentObject.toString());
							titleText.setText(agent.getDisplayName());
							agentConnected = true;
						}
						syncMessages();
						// Shared content from the launching intent is sent only here, once the
						// status is chatting; the saved local message is cleared afterwards.
						handleShareIntent();
						SdkPrefs.saveLocalMessage(getApplicationContext(), "", "");
					} else if (TextUtils.equals("queue", chatStatus.getStatus())) {
						if (!agentFrame.isShown()) {
							agentFrame.setVisibility(View.VISIBLE);
						}
						// sendLocalInfo re-adds the message saved while queued, so it shows again
						// before the agent request.
						sendLocalInfo();
						messageService.assignAgent();
					} else if (TextUtils.equals("none", chatStatus.getStatus())) {
						if (chatStatus.isRobotEnabled()) {
							if (titleText.isShown()) {
								titleText.setText(chatStatus.getRobotName());
							}
							if (!aiFrame.isShown()) {
								aiFrame.setVisibility(View.VISIBLE);
							}
						} else {
							messageService.assignAgent();
							syncMessages();
							hideQueueAnimated();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Same as type 400, except that a null payload is skipped.
			case 300:
				try {
					ChatMessage message = (ChatMessage) event.getData();
					if (message != null) {
						addMessage(message);
					}
				} catch (Exception e) {

				}
				break;

			// Marks the first message whose tag equals the event's string with status -1, the
			// value the upload-error branches also use. notifyDataSetInvalidated makes the list
			// rebuild its rows.
			case 500:
				try {
					String messageTag = (String) event.getData();
					for (ChatMessage msg : messages) {
						if (TextUtils.equals(messageTag, msg.getMessageTag())) {
							msg.setStatus(-1);
							break;
						}
					}
					chatAdapter.notifyDataSetInvalidated();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Asks before resending a text message. The event data is the list position, read only
			// on confirm. The old row is removed, and sendTextMessage adds a fresh copy with a new
			// tag while passing the old tag to the service.
			case 600:
				try {
					showAlertDialog("", "是否重发消息?", "取消", "重发", new DialogListener() {
						@Override
						public void onConfirm() {
							int position = (Integer) event.getData();
							ChatMessage cMessage = messages.get(position);
							messages.remove(cMessage);
							sendTextMessage(cMessage.getContent(), cMessage.getMessageTag());
						}

						@Override
						public void onCancel() {
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shows the assigned agent's name in the title and enables sending.
			case 700:
				try {
					Agent agent = (Agent) event.getData();
					if (titleText.isShown()) {
						titleText.setText(agent.getDisplayName());
					}
					agentConnected = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Agent assigned after queuing. Closes a pending leave-message confirm dialog, drops
			// the queue position row and slides the queue input out in favour of the normal input.
			case 3300:
				try {
					if (confirmDialog != null && confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					Agent agent = (Agent) event.getData();
					titleText.setText(agent.getDisplayName());
					agentConnected = true;
					removeQueueHint();
					showQueueAnimated();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sets the configured or default no-agent title, disables sending and offers the
			// leave-message flow.
			case 1000:
				try {
					if (titleText.isShown()) {
						if (sessionConfig != null
								&& !TextUtils.isEmpty(sessionConfig.getNoAgentOnlineText())) {
							titleText.setText(sessionConfig.getNoAgentOnlineText());
						} else {
							titleText.setText("没有客服在线");
						}
					}
					agentConnected = false;
					promptLeaveMessage();
				} catch (Exception e) {
				}
				break;
			// Resends every pending outgoing text (status 1, chat.msg). Queue position rows are
			// excluded because showQueuePosition builds them with the same status and chat type,
			// yet they exist only locally.
			case 11:
				try {
					for (ChatMessage chatMessage : messages) {
						if (chatMessage.getStatus() == 1
								&& chatMessage.getMessageType() != MessageType.QUEUE_WAITING
								&& TextUtils.equals("chat.msg",
								chatMessage.getChatType())) {
							messageService.resendMessage(chatMessage);
						}
					}
				} catch (Exception e) {
				}
				break;
			// Opens the image viewer for the message at the event's position. Lookup order is a
			// cached file named MD5(url).type, then a file named after the attachment, then the
			// remote URL. A local candidate is used only if its canonical path stays inside
			// BASE_DIR and it exists, so a name such as ../x falls through to the URL.
			case 1300:

				try {
					int position = (Integer) event.getData();
					Attachment imageAttachment = messages.get(position).getAttachment();
					Intent intent = new Intent();
					intent.setClass(activity, ImageBrowerActivity.class);
					File bigImage = new File(
							FilePath.BASE_DIR
									+ Md5Utils.md5(imageAttachment.getUrl())
									+ "."
									+ imageAttachment.getType());
					if (isInBaseDir(bigImage) && bigImage.exists()) {
						intent.putExtra("url", bigImage.getAbsolutePath());
					} else {
						bigImage = new File(FilePath.BASE_DIR
								+ imageAttachment.getName());
						if (isInBaseDir(bigImage) && bigImage.exists()) {
							intent.putExtra("url", bigImage.getAbsolutePath());
						}else{
							intent.putExtra("url", imageAttachment.getUrl());
						}
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Marks the first message matching the uploaded message's tag with status 0.
			case 1400:
				try {
					ChatMessage uploadMessage = (ChatMessage) event.getData();
					for (ChatMessage item : messages) {
						if (TextUtils.equals(item.getMessageTag(),
								uploadMessage.getMessageTag())) {
							item.setStatus(0);
							break;
						}
					}
					chatAdapter.notifyDataSetInvalidated();
				} catch (Exception e) {
				}
				break;
			// Ticket payload: the agent comes from value.agent and the messages from value. The
			// local list named messages shadows the field here, yet addMessage still appends each
			// one to the field.
			case 1700:
				try {
					JSONObject tickets = (JSONObject) event.getData();
					Agent agent = TicketFieldParser
							.parseAgent(tickets.getJSONObject("value").getJSONObject("agent"));
					if (titleText.isShown()) {
						titleText.setText(agent.getDisplayName());
					}
					List<ChatMessage> messages = TicketFieldParser.parseMessages(tickets.getJSONObject("value"));
					int count = messages.size();
					if (count >= 1) {
						for (int i = 0; i < count; i++) {
							addMessage(messages.get(i));
						}
					}
				} catch (Exception e) {
				}
				break;
			// Offers to save an attachment. A name that resolves outside BASE_DIR makes onConfirm
			// return silently. An existing file only reports the folder; otherwise FileDownloader
			// fetches the file under the attachment's name.
			case 1800:
				try {
					showAlertDialog("", "是否保存文件?", "取消", "保存", new DialogListener() {
						@Override
						public void onConfirm() {
							int position = (Integer) event.getData();
							ChatMessage chatMessage = messages.get(position);
							if (chatMessage != null) {
								Attachment attachment = chatMessage.getAttachment();
								if (attachment != null) {
									File downloadFile = new File(
											FilePath.BASE_DIR
													+ attachment.getName());
									if (!isInBaseDir(downloadFile)) {
										return;
									}
									if (downloadFile.exists()) {
										showToast("文件保存在:\n"
												+ (FilePath.BASE_DIR));
									} else {

										FileDownloader.INSTANCE.download(activity,
												attachment.getUrl(),
												attachment.getName());
									}
								}
							}

						}

						@Override
						public void onCancel() {
						}
					});

				} catch (Exception e) {
				}
				break;
			// After confirmation, copies the text of the message at the event's position to the
			// clipboard helper and shows a toast.
			case 1900:
				try {
					showAlertDialog("", "是否复制文本?", "取消", "复制", new DialogListener() {

						@Override
						public void onConfirm() {

							int position = (Integer) event.getData();

							ChatMessage chatMessage = messages.get(position);

							ErrorReporter.copyText(chatMessage.getContent(), activity);

							showToast("已复制");
						}

						@Override
						public void onCancel() {

						}
					});

				} catch (Exception e) {

				}
				break;
			// Resends an image. When content and tag are both present, the content is resent
			// through the service by tag and the row is removed. Otherwise the local file under
			// BASE_DIR is uploaded again through sendImage, after the stored copy is deleted by
			// tag. A missing or outside file only shows a toast.
			case 2000:
				try {

					showAlertDialog("", "是否重发图片?", "取消", "重发", new DialogListener() {

						@Override
						public void onConfirm() {
							int position = (Integer) event.getData();
							ChatMessage chatMessage = messages.get(position);
							if (chatMessage != null) {
								String text = chatMessage.getContent();
								String messageTag = chatMessage.getMessageTag();
								if (!TextUtils.isEmpty(text)
										&& !TextUtils.isEmpty(messageTag)) {
									messages.remove(chatMessage);
									messageService.resendImageMessage(text,messageTag, System.currentTimeMillis() / 1000 + "");
								} else {
									Attachment attachment = chatMessage.getAttachment();
									if (attachment != null) {

										File file = new File(
												FilePath.BASE_DIR
														+ attachment.getName());
										if (isInBaseDir(file) && file.exists()) {
											messages.remove(chatMessage);
											messageService.deleteMessage(messageTag);
											sendImage(file.getAbsolutePath());
										} else {
											showToast("图片不存在");
										}
									}
								}
							}
						}

						@Override
						public void onCancel() {
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Handles the image upload response, a JSON string whose upload_tag names the message.
			// On success the data token is sent as the image message. On error every message with
			// that tag is marked -1, both in memory and through updateMessageStatus. A missing
			// upload_tag throws, and the catch leaves everything unchanged.
			case 1600:
				try {
					String text = (String) event.getData();
					JSONObject root = new JSONObject(text);
					String messageTog = root.getString("upload_tag");
					if (!root.has("error")) {
						JSONObject data = root.getJSONObject("data");
						String token = data.getString("token");

						messageService.sendImageMessage(token,messageTog);
					} else {
						for (ChatMessage chatMessage : messages) {
							if (!TextUtils.isEmpty(messageTog)
									&& TextUtils.equals(messageTog,
									chatMessage.getMessageTag())) {
								chatMessage.setStatus(-1);
								messageService.updateMessageStatus(messageTog,-1);
							}
						}
						chatAdapter.notifyDataSetInvalidated();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Handles the voice upload response like 1600. On success, however, the token also
			// becomes the content of each matching message, which lets the 2300 retry resend by
			// token instead of uploading again.
			case 2100:
				try {
					String text = (String) event.getData();
					JSONObject root = new JSONObject(text);
					String messageTog = root.getString("upload_tag");
					if (!root.has("error")) {
						String token = root.getJSONObject("data").getString("token");
						messageService.sendVoiceMessage(token, messageTog);
						for (ChatMessage chatMessage : messages) {
							if (!TextUtils.isEmpty(messageTog)
									&& TextUtils.equals(messageTog,
									chatMessage.getMessageTag())) {
								chatMessage.setContent(token);
							}
						}
					} else {
						for (ChatMessage chatMessage : messages) {
							if (!TextUtils.isEmpty(messageTog)
									&& TextUtils.equals(messageTog,
									chatMessage.getMessageTag())) {
								chatMessage.setStatus(-1);
								messageService.updateMessageStatus(messageTog, -1);
							}
						}
						chatAdapter.notifyDataSetInvalidated();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Clears agentConnected, queueRequested and queueActive so the next typing or button
			// press may request an agent again, then closes any panel and the keyboard.
			case 2200:
				try {
					if (titleText.isShown()) {
						if (sessionConfig != null
								&& !TextUtils.isEmpty(sessionConfig.getChatEndedText())) {
							titleText.setText(sessionConfig.getChatEndedText());
						} else {
							titleText.setText("会话已结束");
						}
					}
					agentConnected = false;
					queueRequested = false;
					queueActive = false;
					hidePanel();
				} catch (Exception e) {
				}
				break;
			// Resends a voice message, removing the row first. A stored token in content goes to
			// sendVoiceMessage; otherwise an existing local file is uploaded again. When neither
			// applies, the row is put back at its old position so the list looks unchanged.
			case 2300:
				try {
					showAlertDialog("", "是否重发消息?", "取消", "重发", new DialogListener() {
						@Override
						public void onConfirm() {

							int position = (Integer) event.getData();

							ChatMessage chatMessage = messages.get(position);

							messages.remove(chatMessage);

							String messageTag = chatMessage.getContent();

							Attachment attachment = chatMessage.getAttachment();

							if (!TextUtils.isEmpty(messageTag)
									&& attachment != null) {
								sendVoiceMessage(messageTag,
										attachment.getUrl(), chatMessage.getMessageTag());
							} else {
								if (attachment != null) {
									File file = new File(attachment.getUrl());
									if (file.exists()) {
										sendVoiceFile(file.getAbsolutePath(),
												chatMessage.getMessageTag());
									} else {
										messages.add(position, chatMessage);
										chatAdapter.notifyDataSetChanged();
										showToast("音频文件不存在");
									}
								} else {
									messages.add(position, chatMessage);
									chatAdapter.notifyDataSetChanged();
								}
							}

						}

						@Override
						public void onCancel() {
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Rating request. A configured callback takes precedence, and its results 0 and 1 are
			// forwarded while any other value is dropped. Without a callback, the built-in dialog
			// is created once, given the configured text, and shown unless it is already visible.
			case 2400:
				if (sessionConfig != null && sessionConfig.getRatingRequestCallback() != null) {
					sessionConfig.getRatingRequestCallback().onRatingRequest(activity,
							new RatingCallback() {

								@Override
								public void onRating(int rating) {
									switch (rating) {
										case 0:
											messageService.sendRating(0x0);
											break;
										case 1:
											messageService.sendRating(0x1);
											break;
									}
								}
							});
				} else {
					if (pendingDialog == null) {
						pendingDialog = new RatingDialog(activity);
						pendingDialog.setOnRatingListener(this);
						if (sessionConfig != null
								&& !TextUtils.isEmpty(sessionConfig.getRatingDialogText())) {
							pendingDialog.setMessage(sessionConfig.getRatingDialogText());
						}
					}
					if (!pendingDialog.isShowing()) {
						pendingDialog.show();
					}
				}
				break;
			// Adds a local system row with the configured or default thanks text; the row is not
			// sent to the service.
			case 2500:
				ChatMessage ticketSubmittedMessage = new ChatMessage();
				ticketSubmittedMessage.setMessageType(MessageType.SYSTEM);
				ticketSubmittedMessage
						.setCreatedTime(System.currentTimeMillis() / 1000);
				if (sessionConfig != null
						&& !TextUtils.isEmpty(sessionConfig.getRatingThanksText())) {
					ticketSubmittedMessage.setContent(sessionConfig.getRatingThanksText());
				} else {
					ticketSubmittedMessage.setContent("感谢您的评价");
				}
				messages.add(ticketSubmittedMessage);
				chatAdapter.notifyDataSetChanged();
				break;
			// Appends a whole list of messages at the end with a single notify.
			case 2600:
				try {
					List<ChatMessage> messageList = (List<ChatMessage>) event
							.getData();
					messages.addAll(messages.size(), messageList);
					chatAdapter.notifyDataSetChanged();
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			// Refreshes the list, and also appends the payload when it is a ChatMessage.
			case 2700:
				try {
					if (chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
					Object data = event.getData();
					if (data instanceof ChatMessage) {
						messages.add((ChatMessage) data);
						chatAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// The first such event hides the AI frame, asks for an agent and sets queued. Later
			// ones only show a toast, using the queue text while the title still shows the queue
			// title that case 3100 sets.
			case 2800:
				if (queued) {
					if (titleText.isShown()) {
						if (TextUtils.equals("排队中...", titleText.getText().toString())) {
							showToast("排队中...");
						} else {
							showToast("已分配客服");
						}
					} else {
						showToast("已分配客服");
					}
				} else {
					hideAiAnimated();
					messageService.assignAgent();
					queued = true;
				}
				break;
			// Sets inactive only when the title is visible. That flag lets the voice, emoji and
			// others buttons open their inputs without an agent, though sending still needs
			// agentConnected.
			case 2900:
				try {
					if (titleText.isShown()) {
						inactive = true;
						titleText.setText((String)event.getData());
						showQueueAnimated();
					}
					agentConnected = false;
				} catch (Exception e) {

				}
				break;
			// Queue cancelled: clears the saved local message and the queue row. Re-enables the
			// queue input with its prompt, and clears queueActive so the next edit asks for an
			// agent again.
			case 3600:
				SdkPrefs.saveLocalMessage(getApplicationContext(),"","");
				showToast("取消成功");
				removeQueueHint();
				if (!queueInput.isEnabled()) {
					queueInput.setEnabled(true);
				}
				queueInput.setHint("请输入一段文字描述您的问题");
				if (!queueSendButton.isEnabled()) {
					queueSendButton.setEnabled(true);
				}
				queueActive = false;
				if (titleText.isShown()) {
					titleText.setText("已取消排队");
				}
				break;
			// Asks whether to leave the queue for a leave-message form. The dialog is built once
			// and cannot be cancelled by back. The positive button cancels the queue only when a
			// queue row exists, then opens FeedBackActivity either way.
			case 3000:
				if (confirmDialog == null) {
					confirmDialog = new ConfirmDialog(activity);
					confirmDialog
							.setCancelable(false)
							.setMessage("是否取消排队并留言?")
							.setNegativeButton("取消", null)
							.setPositiveButton("留言", new ConfirmDialog.OnDialogClickListener() {
								@Override
								public void onClick(ConfirmDialog dialog) {
									dialog.dismiss();
									if (hasQueueWaiting()) {
										messageService.cancelQueue();
									}
									Intent intent = new Intent(activity,FeedBackActivity.class);
									startActivity(intent);
								}
							});
				}
				confirmDialog.show();
				break;
			// Queue position event. The index is zero-based, so index 2 shows position 3, while a
			// negative index sets the no-agent title instead. Both paths set queued and
			// queueActive, and switch to the queue input if it is not yet visible.
			case 3100:
				try {
					queued = true;
					queueActive = true;
					int index = (Integer) event.getData();
					if (index >= 0) {
						if (titleText.isShown()) {
							titleText.setText("排队中...");
						}
						final String message = "您处于排队中的第" + (index + 1) +"位；";
						showQueuePosition(message);
					} else {
						if (titleText.isShown()) {
							titleText.setText("没有客服在线");
						}
					}
					if (!queueLayout.isShown()) {
						hideQueueAnimated();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3200:
				try {
					final String chatTitle = (String)event.getData();
					if (titleText.isShown()) {
						titleText.setText(chatTitle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An online status rewrites the existing queue row with index + 1, so index 0 gives
			// position 1. Any other status sets the no-agent title and prompts for a leave
			// message. Nothing is added when no queue row exists.
			case 3500:
				try {
					JSONObject root = (JSONObject)event.getData();
					if (TextUtils.equals("online",root.getString("status"))){
						final String msg = "您处于排队中的第"+(root.getInt("index")+1)+"位";
						updateQueueHint(msg);
					}else{
						if (titleText.isShown()) {
							titleText.setText("没有客服在线");
						}
						promptLeaveMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Locks the queue input and its send button and replaces the hint text.
			case 3400:
				chatAdapter.notifyDataSetChanged();
				queueInput.setHint("客服将很快处理您反馈的问题");
				if (queueInput.isEnabled()) {
					queueInput.setEnabled(false);
				}
				if (queueSendButton.isEnabled()) {
					queueSendButton.setEnabled(false);
				}
				break;
		}
	}

	/**
	 * Returns true only when the canonical path lies under BASE_DIR, with .. and symlinks resolved
	 * first. A separator is appended before the prefix test, so with BASE_DIR /a/files the path
	 * /a/filesX/p is rejected while /a/files/p passes. Any IOException yields false.
	 */
	private static boolean isInBaseDir(File file) {
		try {
			String base = new File(FilePath.BASE_DIR).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes only the first queue row. Breaking right after remove keeps the for-each loop from
	 * hitting ConcurrentModificationException.
	 */
	private void removeQueueHint(){
		for (ChatMessage message : messages){
			if (message.getMessageType() == MessageType.QUEUE_WAITING) {
				messages.remove(message);
				chatAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	/**
	 * Used by the 3000 dialog so the queue is cancelled only while a queue row is shown.
	 */
	private boolean hasQueueWaiting() {
		for (ChatMessage message : messages){
			if (message.getMessageType() == MessageType.QUEUE_WAITING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rewrites the first queue row in place; with no such row nothing changes.
	 */
	private void updateQueueHint(String msg){
		for (ChatMessage message : messages){
			if (message.getMessageType() == MessageType.QUEUE_WAITING) {
				message.setContent(msg);
				chatAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	/**
	 * Adds the queue position row 500 ms later on a Timer thread, posting the list change back
	 * with runOnUiThread. If an agent connected during the delay, no row is added. The row is
	 * outgoing, status 1 and chat.msg, which is why the resend loops skip QUEUE_WAITING
	 * explicitly.
	 */
	private void showQueuePosition(final String message) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!agentConnected) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ChatMessage ticketSubmittedMessage = new ChatMessage();
							ticketSubmittedMessage.setIncoming(false);
							ticketSubmittedMessage.setContent(message);
							long time = System.currentTimeMillis() / 1000;
							ticketSubmittedMessage.setMessageTag(time + "");
							ticketSubmittedMessage.setStatus(1);
							ticketSubmittedMessage.setShowTime(true);
							ticketSubmittedMessage.setMessageType(MessageType.QUEUE_WAITING);
							ticketSubmittedMessage.setCreatedTime(time);
							ticketSubmittedMessage.setChatType("chat.msg");
							messages.add(ticketSubmittedMessage);
							chatList.scrollToBottom();
							chatAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}, 500);
	}

	@SuppressWarnings("deprecation")
	private void handleShareIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (TextUtils.equals(Intent.ACTION_SEND, action) && !TextUtils.isEmpty(type)) {
			if (TextUtils.equals("text/plain", type)) {
				String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
				sendText(shareText);
			} else if (type.startsWith("image/")) {
				Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null) {
					String imagePath = UriUtils.getPath(activity,imageUri);
					if (!TextUtils.isEmpty(imagePath)) {
						File compressedImage = null;
						if (FileSizeUtils.getFileSize(imagePath,1)<(2.0*1024*1024)) {
							compressedImage = new File(imagePath);
						}else{
							compressedImage = ImageUtils.compress(imagePath);
						}
						if (compressedImage != null && compressedImage.exists()) {
							sendImage(compressedImage.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the normal input, then requests history in asc order from the last message that has a
	 * server id, scanning backwards. An empty list asks from id 0, and a non-empty list with no id
	 * above 0 asks for nothing. Finally, every pending chat.msg row except queue rows is resent.
	 */
	private void syncMessages() {
		if (!agentFrame.isShown()){
			agentFrame.setVisibility(View.VISIBLE);
		}
		if (messages.size() > 0) {
			int size = messages.size();
			for (int i = size - 1; i >= 0; i--) {
				ChatMessage tmp = messages.get(i);
				if (tmp != null) {
					if (tmp.getMessageId() > 0) {
						messageService.requestHistory(tmp.getMessageId(), "asc", 0);
						break;
					}
				}
			}
		} else {
			messageService.requestHistory(0, "asc", 0);
		}
		for (ChatMessage message : messages) {
			if (message.getStatus() == 1
					&& message.getMessageType() != MessageType.QUEUE_WAITING
					&& TextUtils.equals("chat.msg", message.getChatType())) {
				messageService.resendMessage(message);
			}
		}

	}


	/**
	 * messageService is set only between onServiceConnected and onServiceDisconnected, and code
	 * calling it assumes the binding has finished. Connecting loads the locally stored messages
	 * into the list.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messageService = ((MessageService.LocalBinder) service)
					.getService();
			loadHistory();
		}
	};

	/**
	 * unbindService throws for a connection that is not bound, which happens when finish and
	 * onDestroy both run; the empty catch absorbs it.
	 */
	private void unbindChatService() {
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {

		}
	}

	/**
	 * Passes the chat id, user id, app id, a fixed version and the device uuid to MessageService
	 * as one query-style string in the url extra. BIND_AUTO_CREATE starts the service if needed,
	 * and serviceConnection receives the binder.
	 */
	private void bindChatService(String chatId,String userId,String appId) {

		Intent intent = new Intent(activity, MessageService.class);
		try {
			String url = "kchatid=" + chatId
					+ "&kf5_user_id=" + userId
					+ "&appid=" + appId
					+ "&version=" + "1.3"
					+ "&uuid=" + ErrorReporter.getUuid(activity);
			intent.putExtra("url", url);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	private void setupViews() {

		// When connecting text is configured but the title is hidden, the title keeps its layout
		// text.
		if (sessionConfig != null && !TextUtils.isEmpty(sessionConfig.getConnectingText())) {
			if (sessionConfig.isTitleVisible()) {
				titleText.setText(sessionConfig.getConnectingText());
			}
		} else {
			titleText.setText("正在连接...");
		}
		panelSlots = new HashMap<View, PanelSlot>();
		panelViews = new ArrayList<View>();
		// Picks the view whose layout changes are watched: the window decor view when the base
		// context is an Activity, else the root layout.
		if (getBaseContext() instanceof Activity) {
			rootView = getWindow().getDecorView();
		} else {
			rootView = rootLayout;
		}
		panelContainer = panelFrame;
		contentView = rootLayout;
		sendButton = sendTextView;

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onLayoutChanged();
						// With the keyboard up, the container stays visible and any open panel is
						// hidden while the list scrolls to its end. Without the keyboard, the
						// container's visibility follows whether panelState names an open panel.
						if (keyboardVisible) {
							if (panelState == PANEL_KEYBOARD) {
								hideAllPanels();
								chatList.smoothScrollToBottom();
							}
							showView(panelContainer);
						} else if (panelState == 0) {
							hideView(panelContainer);
						} else {
							showView(panelContainer);
						}
					}
				});
		// Both panel buttons share panelFrame as their panel; the fragment placed in it decides
		// what it shows.
		addPanelView(panelFrame);
		registerPanel(othersButton, PANEL_OTHERS, panelFrame);
		addPanelView(panelFrame);
		registerPanel(emojiButton, PANEL_EMOJI, panelFrame);
	}

	/**
	 * Runs on service connection. Appends stored messages queried from time 0, then attaches the
	 * adapter and scrolls to the newest row.
	 */
	private void loadHistory() {

		messages.addAll(messageService.queryMessages(0L));
		chatList.setAdapter(chatAdapter);
		chatList.scrollToBottom();
	}

	/**
	 * HIDE_NOT_ALWAYS leaves open a keyboard that the user forced open.
	 */
	@SuppressLint("NewApi")
	private void hideKeyboard() {
		if (messageInput != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Focus is requested first because showSoftInput only opens for the focused view.
	 */
	private void showKeyboard() {
		if (messageInput != null) {
			messageInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(messageInput, 0);
		}
	}

	/**
	 * Visibility is set only on change, which avoids extra layout passes that would re-trigger the
	 * global layout listener.
	 */
	private void hideView(View view) {
		if (view != null && view.getVisibility() != View.GONE)
			view.setVisibility(View.GONE);
	}

	private void hideAllPanels() {
		for (int i = 0; i < panelViews.size(); i++) {
			hideView(panelViews.get(i));
		}
	}

	/**
	 * Resets panelState to 0 before hiding, so the next layout pass keeps the container hidden.
	 */
	public void hidePanel() {
		panelState = 0;
		hideKeyboard();
		hideView(panelContainer);
	}

	private void showView(View view) {
		if (view != null && view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	// Detects the soft keyboard from the difference between the window frame and the visible area.
	@SuppressLint("NewApi")
	private void onLayoutChanged() {
		// diff is the part of the view's bounds below the visible frame. For example, a hit-rect
		// bottom of 1920 and a visible bottom of 1794 give 126; with a 126 navigation bar that is
		// not above navBarHeight, so it becomes baseWindowDiff. A keyboard moving the visible
		// bottom to 974 gives 946, so keyboardOffset is 946 - 126 = 820.
		Rect outsets = new Rect();
		rootView.getWindowVisibleDisplayFrame(outsets);
		Rect insets = new Rect();
		rootView.getHitRect(insets);
		int diff = insets.bottom - outsets.bottom;
		if (lastWindowDiff == diff) {
			// The difference is the same as last pass, so only the content height is re-applied,
			// adding keyboardOffset while the keyboard is shown.
			setContentHeight(keyboardVisible ? outsets.bottom + keyboardOffset
					: outsets.bottom);
		} else {
			lastWindowDiff = diff;
			if (diff > navBarHeight) {
				keyboardOffset = diff - baseWindowDiff;
				int h = keyboardOffset;
				if (keyboardHeight != h) {
					keyboardHeight = h;
					// The panel container takes the keyboard's height, so a panel opened in place
					// of the keyboard occupies the same height.
					panelContainer.getLayoutParams().height = h;
					panelContainer.requestLayout();
				}
				keyboardVisible = true;
				panelState = PANEL_KEYBOARD;
				setContentHeight(outsets.bottom + keyboardOffset);
			} else {
				if (diff != baseWindowDiff) {
					baseWindowDiff = diff;
				}
				setContentHeight(outsets.bottom);
				keyboardVisible = false;
				// Only a keyboard state is cleared; an open emoji or others panel keeps its state
				// when the keyboard goes away.
				if (panelState == PANEL_KEYBOARD) {
					panelState = 0;
				}
			}
		}
	}

	/**
	 * A later registration for the same button replaces the earlier slot, since panelSlots is a
	 * HashMap.
	 */
	protected void registerPanel(View btn, int state, View panel) {
		panelSlots.put(btn, new PanelSlot(state, panel));
	}

	protected void addPanelView(View panel) {
		panelViews.add(panel);
	}

	/**
	 * Sets the content view's height to height minus its hit-rect top minus its y position in the
	 * window, for example 1920 - 0 - 72 = 1848. Layout is requested only when the value changes,
	 * which stops the global layout listener from looping on its own requests.
	 */
	public void setContentHeight(int height) {
		Rect insets = new Rect();
		contentView.getHitRect(insets);
		int top = insets.top;
		int[] outLocation = new int[2];
		contentView.getLocationOnScreen(outLocation);
		contentView.getLocationInWindow(outLocation);
		int bottom = outLocation[1];
		int newHeight = height - top - bottom;
		if (newHeight != contentView.getLayoutParams().height) {
			contentView.getLayoutParams().height = newHeight;
			contentView.requestLayout();
		}
	}

	/**
	 * Reads the platform dimen by name, returning 0 when the resource is absent or the lookup
	 * throws. In that case any positive window difference counts as a keyboard.
	 */
	private static int getNavigationBarHeight(Context context) {
		int result = 0;
		try {
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				result = resources.getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by comparing the clicked view with the stored fields; sendButton is the
		// same view as sendTextView.
		if (v == sendButton) {
			// Without an agent, the text stays in the input and the leave-message flow is offered.
			if (agentConnected) {
				sendText(messageInput.getText().toString());
				messageInput.setText("");
			} else {
				promptLeaveMessage();
			}
		} else if (v == voiceButton) {
			// Opening voice input rotates the icon to 90 degrees and holds it there (fillAfter
			// true), closes the keyboard and panels, and swaps the text input for the record
			// button. Closing rotates the icon back and reopens the keyboard when the animation
			// ends.
			if (agentConnected || inactive) {
				if (voiceRecordButton.getVisibility() == View.GONE) {
					RotateAnimation animation = new RotateAnimation(0, 90,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							hideKeyboard();
							hideAllPanels();
							hidePanel();
							voiceButton
									.setImageDrawable(getResources()
											.getDrawable(
													ResourceHelper.getDrawableId("kf5_chat_by_text")));
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
					voiceButton.setAnimation(animation);
					animation.start();
					voiceRecordButton.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				} else {
					RotateAnimation animation = new RotateAnimation(90, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(false);
					voiceButton.setAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							voiceButton
									.setImageDrawable(getResources()
											.getDrawable(
													ResourceHelper.getDrawableId("kf5_chat_by_voice")));
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							showKeyboard();
						}
					});
					animation.start();
					voiceRecordButton.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				}
			}else{
				requestAgent();
			}

		} else if (v == backButton) {

			finish();

		} else if (v == ticketButton) {
			// Shows a popup when the config asks for it or when there is no config at all;
			// otherwise uses a ticket callback if one is set, else LookFeedBackActivity. The popup
			// is created once and reused.
			if (sessionConfig != null) {
				if (sessionConfig.isShowTicketPopup()) {
					if (ticketDialog == null) {
						ticketDialog = new TicketPopup(activity, ticketButton, this);
					}
					ticketDialog.show();
				} else {
					TicketClickCallback feedBack = sessionConfig.getTicketClickCallback();
					if (feedBack != null) {
						feedBack.onTicketClick(activity);
					} else {
						Intent intent = new Intent(activity,
								LookFeedBackActivity.class);
						startActivity(intent);
					}
				}
			} else {
				if (ticketDialog == null) {
					ticketDialog = new TicketPopup(activity, ticketButton, this);
				}
				ticketDialog.show();
			}

		} else if (v == emojiButton) {
			// Panel toggle shared with the others button. Pressing the button of the open panel
			// sets state 0 and shows the keyboard while keeping the container. From the keyboard
			// state it hides the keyboard and shows the panel; from another panel it hides all
			// panels and shows this one. The fragment is replaced even when no slot is registered.
			if (agentConnected || inactive) {
				PanelSlot slot = panelSlots.get(v);
				if (slot != null) {
					int state = slot.getState();
					View panel = slot.getView();
					if (panelState == state) {
						panelState = 0;
						showView(panelContainer);
						showKeyboard();
					} else {
						if (panelState == PANEL_KEYBOARD) {
							panelState = state;
							hideKeyboard();
							showView(panel);
							showView(panelContainer);
						} else {
							panelState = state;
							hideAllPanels();
							showView(panel);
							showView(panelContainer);
						}
					}
				}
				showFragment(EmojiFragment.newInstance(false));
			}else{
				requestAgent();
			}

		} else if (v == othersButton) {
			// Without an agent, and when not inactive, this button only asks for an agent.
			// Otherwise recording mode is left first, then the same panel toggle as the emoji
			// button runs with the media choice fragment.
			if (!agentConnected && !inactive) {
				requestAgent();
			}else{
				if (voiceRecordButton.isShown()) {
					voiceRecordButton.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
					inputLayout.setFocusable(false);
					RotateAnimation animation = new RotateAnimation(90, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(200);
					animation.setFillAfter(false);
					voiceButton.setAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							voiceButton
									.setImageDrawable(getResources()
											.getDrawable(
													ResourceHelper.getDrawableId("kf5_chat_by_voice")));
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
					animation.start();
				}
				PanelSlot slot = panelSlots.get(v);
				if (slot != null) {
					int state = slot.getState();
					View panel = slot.getView();
					if (panelState == state) {
						panelState = 0;
						showView(panelContainer);
						showKeyboard();
					} else {
						if (panelState == PANEL_KEYBOARD) {
							panelState = state;
							hideKeyboard();
							showView(panel);
							showView(panelContainer);
						} else {
							panelState = state;
							hideAllPanels();
							showView(panel);
							showView(panelContainer);
						}
					}
				}
				showFragment(MediaChoiceFragment.newInstance());
			}
		} else if (v == aiSendButton) {
			// sendAiMessage sends only non-empty AI input.
			sendAiMessage();
		} else if (v == aiToAgentButton) {
			// Switches from the robot to a human agent. Sets the assigning title, slides the AI
			// frame out for the queue input and asks the service for an agent, without touching
			// queued or queueRequested.
			if (titleText.isShown()) {
				if (sessionConfig != null
						&& !TextUtils.isEmpty(sessionConfig.getAssigningAgentText())) {
					titleText.setText(sessionConfig.getAssigningAgentText());
				} else {
					titleText.setText("正在分配客服...");
				}
			}
			hideAiAnimated();
			messageService.assignAgent();
		} else if (v == queueSendButton) {
			sendQueueText();
		}
	}

	/**
	 * The dialog is dismissed for any choice, but only 0 and 1 are sent; other values do nothing.
	 */
	@Override
	public void onRatingSelected(RatingDialog dialog, int which) {
		dialog.dismiss();
		switch (which) {
			case 0:
				messageService.sendRating(0x0);
				break;
			case 1:
				messageService.sendRating(0x1);
				break;
		}
	}

	/**
	 * A finished recording with a path goes through sendVoice, which again requires an agent; the
	 * duration is not used.
	 */
	@Override
	public void onFinished(float seconds, String path) {
		if (!TextUtils.isEmpty(path)) {
			sendVoice(path);
		}
	}

	private LinearLayout agentFrame;
	private LinearLayout aiFrame;
	private EmojiconEditText aiInput;
	private TextView aiSendButton;
	private TextView aiToAgentButton;
	private EditText queueInput;
	private LinearLayout queueLayout;
	private TextView queueSendButton;
	/**
	 * Emoji keys edit only the main input, not the AI or queue inputs.
	 */
	@Override
	public void onEmojiconClicked(Emojicon e) {
		EmojiconHelper.input(messageInput, e);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconHelper.backspace(messageInput);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are processed only while an agent is connected. Otherwise the title and a toast
		// report the chat as ended, and the result, including any camera file, is left as it is.
		if (!agentConnected) {
			showToast("会话已结束");
			titleText.setText("会话已结束");
		} else {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case REQUEST_CAPTURE_CODE:
						try {
							// The EXIF rotation decides the branch: 90 or 270 rotate the bitmap by
							// that angle, and any other value rotates by 0. Files under 1048576
							// (1.0*1024*1024) by getFileSize are decoded directly, while larger
							// ones are compressed first. The result is saved as a new random-named
							// JPEG under BASE_DIR and sent.
							int degree = ExifUtils.getRotationDegree(cameraFile.getAbsolutePath());
							if (degree == 90 || degree == 270) {
								File resizedFile = null;
								if (FileSizeUtils.getFileSize(cameraFile.getAbsolutePath(),1) < (1.0*1024*1024)) {
									resizedFile = cameraFile;
								} else {
									resizedFile = ImageUtils.compress(cameraFile.getAbsolutePath());
								}
								File file = new File(
										FilePath.BASE_DIR
												+ UUID.randomUUID() + ".jpg");
								ImageUtils.saveBitmap(ImageUtils.rotateBitmap(BitmapFactory
										.decodeFile(resizedFile.getAbsolutePath())
										, degree), file);
								sendImage(file.getAbsolutePath());
								return;
							} else {
								File resizedFile = null;
								if (FileSizeUtils.getFileSize(cameraFile.getAbsolutePath(),1) < (1.0*1024*1024)) {
									resizedFile = cameraFile;
								} else {
									resizedFile = ImageUtils.compress(cameraFile.getAbsolutePath());
								}
								File file = new File(FilePath.BASE_DIR
										+ UUID.randomUUID() + ".jpg");
								ImageUtils.saveBitmap(ImageUtils.rotateBitmap(BitmapFactory.decodeFile(resizedFile.getAbsolutePath())
										, 0), file);
								sendImage(file.getAbsolutePath());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case REQUEST_PICK_CODE:
						// Each selected path is sent separately, compressed first when it is not
						// under 2097152. The picker itself is started with a maximum of one item.
						if (data != null) {
							try {
								ArrayList<String> list = data
										.getStringArrayListExtra("select_result");
								if (list != null) {
									for (int i = 0; i < list.size(); i++) {
										String path = list.get(i);
										if(!TextUtils.isEmpty(path)){
											File resizedImage = null;
											if (FileSizeUtils.getFileSize(path,1)<(2.0*1024*1024)) {
												resizedImage = new File(path);
											}else{
												resizedImage = ImageUtils.compress(path);
											}
											if (resizedImage != null && resizedImage.exists()) {
												sendImage(resizedImage.getAbsolutePath());
											}
										}
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
				}
			} else {
				switch (requestCode) {
					case REQUEST_CAPTURE_CODE:
						// A cancelled capture deletes the empty file that launchCamera created.
						if (cameraFile != null) {
							cameraFile.delete();
						}
						break;

				}
			}
		}
	}

    /**
     * Builds an outgoing image upload row for a file and shows it. Unlike sendImage, it stores
     * nothing through the service, starts no upload and sets no created time.
     */
    private void sendFile(File file) {
		ChatMessage suv = new ChatMessage();
		suv.setIncoming(false);
		suv.setMessageType(MessageType.IMAGE);
		suv.setChatType("chat.upload");
        Attachment attachment = new Attachment();
        attachment.setUrl(file.getAbsolutePath());
        attachment.setName(file.getName());
        attachment.setType(ErrorReporter.getFileType(file.getName()));
        suv.setAttachment(attachment);
		suv.setMessageTag(System.currentTimeMillis() / 1000 + "");
		suv.setShowTime(true);
		suv.setStatus(1);
		messages.add(suv);
		chatList.scrollToBottom();
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * A no-agent callback, when set, replaces everything. Otherwise the dialog appears only when
	 * the config enables it, using the configured text or a default, and confirming goes to the
	 * leave-message callback if set, else the feedback screen. With no config at all, the default
	 * dialog always shows.
	 */
	private void promptLeaveMessage() {
		if (sessionConfig != null) {
			if (sessionConfig.getNoAgentOnlineCallback() != null) {
				sessionConfig.getNoAgentOnlineCallback().onNoAgentOnline(activity);
			} else {
				if (sessionConfig.isShowLeaveMessageDialog()) {
					String tip = sessionConfig.getLeaveMessageText();
					showAlertDialog(
							"",
							TextUtils.isEmpty(tip) ? "当前没有客服在线,请提交留言。"
									: tip, "取消", "确定", new DialogListener() {

								@Override
								public void onConfirm() {
									LeaveMessageCallback callback = sessionConfig
											.getLeaveMessageCallback();
									if (callback != null) {
										callback.onLeaveMessage(activity);
									} else {
										com.cyvelix.init.Navigator.INSTANCE
												.openFeedBack(activity);
									}
								}

								@Override
								public void onCancel() {
								}
							});
				}
			}
		} else {
			showAlertDialog("", "当前没有客服在线,请提交留言", "取消", "确定", new DialogListener() {

				@Override
				public void onConfirm() {
					com.cyvelix.init.Navigator.INSTANCE.openFeedBack(activity);
				}

				@Override
				public void onCancel() {
				}
			});
		}

	}

	/**
	 * Shows the image row at once with status 1 and upload status 1, stores it through the
	 * service, then uploads the file under the row's tag. The 1600 handler later finds the row
	 * again by that tag through upload_tag.
	 */
	private void sendImage(String path) {

		ChatMessage suv = new ChatMessage();
		suv.setIncoming(false);
		suv.setContent("");
		long time = System.currentTimeMillis() / 1000;
		suv.setMessageTag(time + "");
		suv.setStatus(1);
		suv.setShowTime(true);
		suv.setMessageType(MessageType.IMAGE);
		suv.setCreatedTime(time);
		suv.setChatType("chat.upload");
		suv.setUploadStatus(1);
		File file = new File(path);
        Attachment attachment = new Attachment();
        attachment.setUrl(path);
        attachment.setName(file.getName());
        attachment.setType(ErrorReporter.getFileType(file.getName()));
		suv.setAttachment(attachment);

		messages.add(suv);
		chatList.scrollToBottom();
		chatAdapter.notifyDataSetChanged();
		messageService.saveImageMessage(suv);
		ApiClient.getInstance(activity).uploadImage(activity, file,attachment,suv.getMessageTag());
	}

	/**
	 * Creates the empty target file under BASE_DIR before launching, since the camera writes to
	 * the URI from PhotoCapture.shareUri. A failure to create the file is only logged, and the
	 * camera still starts.
	 */
	private void launchCamera() {
		cameraFile = new File(FilePath.BASE_DIR + UUID.randomUUID()
				+ ".jpg");
		try {
			if (!cameraFile.exists()) {
				cameraFile.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Intent captureIntent = new Intent();
		captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				PhotoCapture.shareUri(activity, cameraFile));
		startActivityForResult(captureIntent, REQUEST_CAPTURE_CODE);
	}

	/**
	 * Appends a received row and scrolls to the end. Unlike the send paths, it calls
	 * notifyDataSetInvalidated, which rebuilds every row.
	 */
	private void addMessage(ChatMessage mmMessage) {
		messages.add(mmMessage);

		chatList.scrollToBottom();
		chatAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Tags here and in the other send paths are the current epoch time in whole seconds as a
	 * decimal string. Status 1 and chat.msg make this row a candidate for the resend loops in
	 * syncMessages and event 11.
	 */
	private void sendText(String content) {
		if (!TextUtils.isEmpty(content)) {
			if (content.length() > 0) {
				try {
					ChatMessage message = new ChatMessage();
					message.setIncoming(false);
					message.setContent(content);
					long time = System.currentTimeMillis() / 1000;
					message.setMessageTag(time + "");
					message.setStatus(1);
					message.setShowTime(true);
					message.setMessageType(MessageType.TEXT);
					message.setCreatedTime(time);
					message.setChatType("chat.msg");
					messages.add(message);
					chatList.scrollToBottom();
					chatAdapter.notifyDataSetChanged();
					messageService.sendTextMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the same row shape as sendText, sent with sendQueueMessage while waiting in the
	 * queue. The queue input is cleared only after the call returns, so a throwing call leaves the
	 * text in place.
	 */
	private void sendQueueText() {
		if (!TextUtils.isEmpty(queueInput.getText())) {
			try {
				final ChatMessage message = new ChatMessage();
				message.setIncoming(false);
				message.setContent(queueInput.getText().toString());
				long time = System.currentTimeMillis() / 1000;
				message.setMessageTag(time + "");
				message.setStatus(1);
				message.setShowTime(true);
				message.setMessageType(MessageType.TEXT);
				message.setCreatedTime(time);
				message.setChatType("chat.msg");
				messages.add(message);
				chatList.scrollToBottom();
				chatAdapter.notifyDataSetChanged();
				messageService.sendQueueMessage(message);
				queueInput.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the message saved locally while queued, with status 0, using the saved time both as
	 * tag and as created time. If the time is empty or not a number, Long.valueOf throws and the
	 * catch adds nothing.
	 */
	private void sendLocalInfo(){
		try {
			String localContent = SdkPrefs.getLocalMessageContent(getApplicationContext());
			String chatTime = SdkPrefs.getLocalMessageTime(getApplicationContext());
			if (!TextUtils.isEmpty(localContent) || !TextUtils.isEmpty(chatTime)){
				final ChatMessage message = new ChatMessage();
				message.setIncoming(false);
				message.setContent(localContent);
				message.setMessageTag(String.valueOf(chatTime));
				message.setStatus(0);
				message.setShowTime(true);
				message.setMessageType(MessageType.TEXT);
				message.setCreatedTime(Long.valueOf(chatTime));
				message.setChatType("chat.msg");
				messages.add(message);
				chatList.scrollToBottom();
				chatAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends robot-mode text as an AI_MESSAGE row. The input is cleared before the service call,
	 * which receives both the raw text and the row.
	 */
	private void sendAiMessage() {
		final String content = aiInput.getText().toString();
		if (content.length() > 0) {
			try {
				final ChatMessage message = new ChatMessage();
				message.setIncoming(false);
				message.setContent(content);
				long time = System.currentTimeMillis() / 1000;
				message.setMessageTag(time + "");
				message.setStatus(1);
				message.setShowTime(true);
				message.setMessageType(MessageType.AI_MESSAGE);
				message.setCreatedTime(time);
				message.setChatType("chat.msg");
				messages.add(message);
				chatList.scrollToBottom();
				chatAdapter.notifyDataSetChanged();
				aiInput.setText("");
				messageService.sendAiMessage(content,message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Slides the normal input frame out. Only when that ends is the frame hidden, the queue layout
	 * shown and slid in, and the queue input and button re-enabled with the default hint. Events 1
	 * and 3100 use this to enter queue mode.
	 */
	private void hideQueueAnimated() {
		Animation outAnimation = AnimationUtils.loadAnimation(activity,
				ResourceHelper.getAnimId("kf5_anim_out_to_bottom"));
		outAnimation.setFillAfter(false);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (agentFrame.isShown()) {
					agentFrame.setVisibility(View.GONE);
				}
				if (!queueLayout.isShown()) {
					queueLayout.setVisibility(View.VISIBLE);
				}
				Animation inAnimation = AnimationUtils.loadAnimation(activity,
						ResourceHelper.getAnimId("kf5_anim_in_from_bottom"));
				inAnimation.setFillAfter(true);
				inAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (!queueInput.isEnabled()) {
							queueInput.setEnabled(true);
						}
						queueInput.setHint("请输入一段文字描述您的问题");
						if (!queueSendButton.isEnabled()) {
							queueSendButton.setEnabled(true);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				queueLayout.startAnimation(inAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		agentFrame.startAnimation(outAnimation);
	}

	/**
	 * Runs the same sequence as hideQueueAnimated, except that the AI frame is the one slid out
	 * before the queue layout comes in.
	 */
	private void hideAiAnimated() {
		Animation outAnimation = AnimationUtils.loadAnimation(activity,
				ResourceHelper.getAnimId("kf5_anim_out_to_bottom"));
		outAnimation.setFillAfter(false);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (aiFrame.isShown()) {
					aiFrame.setVisibility(View.GONE);
				}
				if (!queueLayout.isShown()) {
					queueLayout.setVisibility(View.VISIBLE);
				}
				Animation inAnimation = AnimationUtils.loadAnimation(activity,
						ResourceHelper.getAnimId("kf5_anim_in_from_bottom"));
				inAnimation.setFillAfter(true);
				inAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (!queueInput.isEnabled()) {
							queueInput.setEnabled(true);
						}
						queueInput.setHint("请输入一段文字描述您的问题");
						if (!queueSendButton.isEnabled()) {
							queueSendButton.setEnabled(true);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				queueLayout.startAnimation(inAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		aiFrame.startAnimation(outAnimation);
	}

	/**
	 * Reverses the switch. After 400 ms the queue layout slides out and the normal input frame
	 * slides in; the main input then takes focus and receives any AI text typed so far.
	 * postDelayed on the queue layout runs the delayed start on the UI thread.
	 */
	private void showQueueAnimated(){
		final Animation outAnimation = AnimationUtils.loadAnimation(activity,
				ResourceHelper.getAnimId("kf5_anim_out_to_bottom"));
		outAnimation.setFillAfter(false);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (queueLayout.isShown()) {
					queueLayout.setVisibility(View.GONE);
				}
				if (!agentFrame.isShown()) {
					agentFrame.setVisibility(View.VISIBLE);
				}
				Animation inAnimation = AnimationUtils.loadAnimation(activity,
						ResourceHelper.getAnimId("kf5_anim_in_from_bottom"));
				inAnimation.setFillAfter(true);
				inAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						messageInput.requestFocus();
						if (aiInput != null && !TextUtils.isEmpty(aiInput
								.getText())) {
							messageInput.setText(aiInput.getText());
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				agentFrame.startAnimation(inAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		queueLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				queueLayout.startAnimation(outAnimation);
			}
		}, 400);
	}

	/**
	 * queueRequested makes requestAgent one-shot until event 2200. queued makes event 2800 act
	 * only once, and inactive, set by event 2900, lets the input buttons work without an agent.
	 */
	private boolean queueRequested = false;
	public boolean queued = false;
	private boolean inactive = false;

	/**
	 * Asks for an agent only while none is connected and no request has been made since the last
	 * chat end.
	 */
	private void requestAgent() {
		if (!agentConnected && !queueRequested) {
			queueRequested = true;
			messageService.assignAgent();
		}
	}

	/**
	 * Retry path for a voice row whose token is known. A fresh row with a new tag points at the
	 * same local file, and the service resends it using the token and the old tag. Without an
	 * agent it prompts instead, and any exception is swallowed.
	 */
	private void sendVoiceMessage(String text, String voiceUrl,
								  String messageTag) {

		try {
			if (agentConnected) {
				ChatMessage message = new ChatMessage();
				message.setIncoming(false);
				message.setStatus(1);
				message.setMessageType(MessageType.VOICE);
				long time = System.currentTimeMillis() / 1000;
				message.setCreatedTime(time);
				message.setMessageTag(time + "");
				message.setShowTime(true);
				message.setUploadStatus(1);
				message.setChatType("chat.upload");
				File file = new File(voiceUrl);
                Attachment attachment = new Attachment();
                attachment.setName(file.getName());
                attachment.setUrl(voiceUrl);
                attachment.setType(ErrorReporter.getFileType(file.getName()));
                message.setAttachment(attachment);
				messages.add(message);
				chatList.scrollToBottom();
				chatAdapter.notifyDataSetChanged();
				messageService.resendVoiceMessage(message, text,
						messageTag);

			} else {
				promptLeaveMessage();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Handles a new recording: shows a status-1 voice row, stores it through the service and
	 * uploads the file under the row's tag. The 2100 handler then sends the token or marks the row
	 * failed.
	 */
	private void sendVoice(String voicePath) {
		if (agentConnected) {

			ChatMessage suv = new ChatMessage();
			suv.setIncoming(false);
			suv.setStatus(1);
			suv.setMessageType(MessageType.VOICE);
			long time = System.currentTimeMillis() / 1000;
			suv.setCreatedTime(time);
			suv.setMessageTag(time + "");
			suv.setShowTime(true);
			suv.setUploadStatus(1);
			suv.setChatType("chat.upload");
            Attachment attachment = new Attachment();
			File originalFile = new File(voicePath);
            attachment.setUrl(voicePath);
            attachment.setName(originalFile.getName());
            attachment.setType(ErrorReporter.getFileType(originalFile.getName()));
            suv.setAttachment(attachment);
			messages.add(suv);
			chatList.scrollToBottom();
			chatAdapter.notifyDataSetChanged();
			messageService.saveVoiceMessage(suv);
			ApiClient.getInstance(activity).uploadVoice(activity, originalFile,suv.getMessageTag());

		} else {
			promptLeaveMessage();
		}

	}

	/**
	 * Re-uploads a voice file. It works like sendVoice, except that the stored row under the old
	 * tag is deleted before the new one is saved.
	 */
	private void sendVoiceFile(String path, String messageTag) {
		if (agentConnected) {

			ChatMessage suv = new ChatMessage();
			suv.setIncoming(false);
			suv.setStatus(1);
			suv.setMessageType(MessageType.VOICE);
			long time = System.currentTimeMillis() / 1000;
			suv.setCreatedTime(time);
			suv.setMessageTag(time + "");
			suv.setShowTime(true);
			suv.setUploadStatus(1);
			suv.setChatType("chat.upload");
            Attachment attachment = new Attachment();
			File currentFile = new File(path);
            attachment.setUrl(path);
            attachment.setType(ErrorReporter.getFileType(currentFile.getName()));
            attachment.setName(currentFile.getName());
            suv.setAttachment(attachment);
			messages.add(suv);
			chatList.scrollToBottom();
			chatAdapter.notifyDataSetChanged();
			messageService.deleteMessage(messageTag);
			messageService.saveVoiceMessage(suv);
			ApiClient.getInstance(activity).uploadVoice(activity,currentFile, suv.getMessageTag());

		} else {
			promptLeaveMessage();
		}

	}

	/**
	 * Resends text by adding a fresh row with a new tag and passing the old tag to
	 * resendTextMessage. A null content throws at length() and is caught, so nothing is added.
	 */
	private void sendTextMessage(String content, String messageTag) {

		try {
			if (content.length() > 0) {
				ChatMessage message = new ChatMessage();
				message.setIncoming(false);
				message.setContent(content);
				long time = System.currentTimeMillis() / 1000;
				message.setMessageTag(time + "");
				message.setStatus(1);
				message.setShowTime(true);
				message.setMessageType(MessageType.TEXT);
				message.setCreatedTime(time);
				message.setChatType("chat.msg");
				messages.add(message);
				chatList.scrollToBottom();
				chatAdapter.notifyDataSetChanged();
				messageService.resendTextMessage(message, messageTag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Any scroll state change closes the panel and keyboard. ImageLoader is paused during flings
	 * and resumed otherwise. Once the list is idle at the top with rows present, older rows are
	 * loaded from before the first row's created time.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		hidePanel();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				try {
					if (chatList.getFirstVisiblePosition() == 0
							&& messages.size() >= 1) {
						chatList.onLoadStart();
						// The query result is reversed before being prepended, and
						// setSelection(list.size()) keeps the previous first row in view; for
						// example, 10 older rows put the old first row at index 10. An empty
						// result ends loading with onLoadNoMore.
						List<ChatMessage> list = messageService.queryMessages(messages.get(0).getCreatedTime());
						if (list != null) {
							if (list.size() < 1) {
								chatList.onLoadNoMore();
							} else {
								chatList.onLoadComplete();
								List<ChatMessage> messages = new ArrayList<>();
								for (int i = list.size() - 1; i >= 0; i--) {
									messages.add(list.get(i));
								}
								this.messages.addAll(0, messages);
								chatAdapter.notifyDataSetChanged();
								chatList.setSelection(list.size());

							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Back closes an open panel area first, and finishes only when the area is already hidden.
	 * Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (panelContainer.getVisibility() == View.VISIBLE) {
				hideAllPanels();
				hidePanel();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Type 1 opens the camera, and type 2 opens the image picker limited to one picture and
	 * without its own camera button; other types do nothing. Without an agent it prompts for a
	 * leave message.
	 */
	@Override
	public void onSourceSelected(int type) {
		if (agentConnected) {
			if (type == 1) {
				launchCamera();
			} else if (type == 2) {
				Intent intent = new Intent(activity,
						ImageSelectorActivity.class);
				intent.putExtra("show_camera", false);
				intent.putExtra("max_select_count",
						1);
				intent.putExtra("select_count_mode",
						1);
				startActivityForResult(intent, REQUEST_PICK_CODE);
			}
		} else {
			promptLeaveMessage();
		}
	}

	/**
	 * Popup item 1 calls openFeedBack and item 2 calls openLookFeedBack through Navigator; other
	 * values are ignored.
	 */
	@Override
	public void onTicketItemClick(int type) {
		if (type == 1) {
			com.cyvelix.init.Navigator.INSTANCE.openFeedBack(activity);
		} else if (type == 2) {
			com.cyvelix.init.Navigator.INSTANCE.openLookFeedBack(activity);
		}
	}
}
