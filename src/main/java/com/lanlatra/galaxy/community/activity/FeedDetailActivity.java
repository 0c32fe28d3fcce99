/*
 * Shows one community feed post with its comments, and lets the user like it, comment or reply,
 * share it, favorite it and report it. onCreate reads the feed id and topic extras from the
 * launching Intent and binds a Messenger so MessageHandler can trigger reloadData or finish a
 * pending favorite. It also wires a feed header and CommentAdapter into a pull-to-refresh,
 * load-more ListView. Requests go through the community SDK with callback objects that receive
 * this activity, and actions needing a login start LoginActivity for a result and are rerun in
 * onActivityResult. The bottom bar switches between action buttons and a comment input with an
 * emoji board.
 */
package com.lanlatra.galaxy.community.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.TimeUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.umeng.UmengEditText;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.ui.emoji.EmojiBean;
import com.umeng.comm.ui.emoji.EmojiBorad;
import com.umeng.comm.ui.widgets.CommentEditText;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the listener for its own views, the emoji board, the comment field's back key, load-more
 * and pull-to-refresh, so nearly every UI event is routed through the overridden methods of this
 * class.
 */
public class FeedDetailActivity
        extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
                   EmojiBorad.OnEmojiItemClickListener, CommentEditText.EditTextBackEventListener, LoadMoreHandler, PtrHandler {
    /**
     * Used with MESSAGE_CODES as the key when binding in onCreate and unbinding in onDestroy; both
     * calls must pass the same values.
     */
    public static final String CLASS_NAME = FeedDetailActivity.class.getCanonicalName();

    // Message codes this activity receives from the service connection
    private static final int[] MESSAGE_CODES = {
            105, 405
    };

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive; once the reference is cleared, messages are dropped.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<FeedDetailActivity> activityRef;

        public MessageHandler(FeedDetailActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedDetailActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 105 reruns the full load of feed, likes and comments, showing the
                    // loading view or the no-network view.
                    case 105:
                        activity.reloadData();
                        break;


                    case 405:
                        // a favorite was requested before login; finish it now
                        if (activity.pendingFavorite) {
                            // The collect menu stays open while the user logs in, so it is closed
                            // here before the favorite request is sent.
                            if ((activity.menuDialog != null) && (activity.menuDialog.isShowing())) {
                                activity.menuDialog.dismiss();
                            }

                            activity.toggleFavorite();

                            // Cleared after use so a later 405 message with no new request does
                            // nothing.
                            activity.pendingFavorite = false;
                        }

                }

            }
        }
    }

    /**
     * Forwarded to TopicDetailActivity as "is_focuse" when a topic is tapped.
     */
    private boolean isFocused;
    /**
     * This count and topicFeedCount come from the launching Intent and are only forwarded to the
     * topic screen.
     */
    private long topicFansCount;
    private long topicFeedCount;
    /**
     * With currentUserAvatar, lets the adapter show the user's own avatar on their comments that
     * carry no icon URL.
     */
    private String currentUserId;
    private String currentUserAvatar;
    /**
     * Read from "can_spammer" (default true); when false, initMenuDialog hides the report item.
     */
    private boolean canReport;
    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;
    private ViewStub noNetStub;
    private DrawableCenterTextView refreshButton;
    private View noNetView;
    private TextView backButton;
    private ImageView moreButton;
    DrawableCenterTextView likeButton;
    private DrawableCenterTextView commentButton;
    private DrawableCenterTextView shareButton;
    private MessageHandler messageHandler;
    private CommunitySDK communitySdk;
    /**
     * Every SDK call is keyed by this id; when it is empty, the fetch methods send no request.
     */
    String feedId;
    String shareLink;
    String keyActionUp;
    String noMoreLabel;
    String noMoreMessage;
    /**
     * This flag and likesLoaded must both be true before updateFavoriteMenu sets the collect label
     * and hides the loading view.
     */
    boolean feedLoaded;
    boolean likesLoaded;
    /**
     * onLoadMore asks for another page only while this is non-empty.
     */
    String nextPageCursor;
    private PtrClassicFrameLayout refreshLayout;
    ListView listView;
    CommentAdapter commentAdapter;
    private View headerView;
    CircularImageView userAvatar;
    TextView userName;
    TextView dateText;
    TextView descriptionText;
    LinearLayout imageContainer;
    TextView likeCountText;
    LinearLayout fansContainer;
    private LinearLayout actionLayout;
    private LinearLayout commentLayout;
    private TextView commentLabel;
    private ImageView emojiToggle;
    private UmengEditText commentEdit;
    private EmojiBorad emojiBoard;
    TextView sendButton;
    private View menuView;
    private AlertDialog menuDialog;
    TextView collectMenuItem;
    private TextView reportMenuItem;
    private TextView dismissMenuItem;
    LoadMoreListViewContainer loadMoreContainer;
    private ServiceConnection serviceConnection;
    /**
     * Lets the emoji board's delete entry send a real DEL key into commentEdit.
     */
    private BaseInputConnection inputConnection;
    String backTitle;
    TextView commentCountText;
    View dividerView;
    View commentHeaderView;
    FeedItem feedItem;
    LinearLayout topicContainer;
    ArrayList<Comment> comments;
    View footerView;
    /**
     * Set when collect is tapped while logged out, and consumed by MessageHandler on code 405.
     */
    private boolean pendingFavorite;
    /**
     * This flag and isLiked choose between the do and undo request in toggleFavorite and
     * toggleLike.
     */
    boolean isFavorited;
    boolean isLiked;
    /**
     * Fixed when the activity is built; every comment time is formatted relative to this moment,
     * not to when the row is drawn.
     */
    final long startTime;
    final int timeStyle;

    /**
     * Runs before onCreate, so only non-view state is set; the service connection must exist
     * before onCreate binds it and onDestroy unbinds it.
     */
    public FeedDetailActivity() {
        this.startTime = TimeUtil.getCurrentTime();

        this.timeStyle = TimeUtil.getTimeStyle();

        this.serviceConnection = new BaseActivity.MessengerConnection(CLASS_NAME, MESSAGE_CODES);


        this.comments = new ArrayList();


        this.pendingFavorite = false;
        this.isFavorited = false;
        this.isLiked = false;

        this.inputConnection = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_detail);

        // Missing string extras stay null, and missing counts default to 0.
        this.feedId = getIntent().getStringExtra("feed_id");
        this.shareLink = getIntent().getStringExtra("share_link");
        this.isFocused = getIntent().getBooleanExtra("topic_is_focuse", false);
        this.topicFansCount = getIntent().getLongExtra("topic_fans_count", 0L);
        this.topicFeedCount = getIntent().getLongExtra("topic_feed_count", 0L);
        this.canReport = getIntent().getBooleanExtra("can_spammer", true);
        this.keyActionUp = getIntent().getStringExtra("key_action_up");
        this.backTitle = getIntent().getStringExtra("back_title");


        // Null when no user id is cached, which later makes postComment send nothing.
        this.currentUserId = PreferenceHelper.getInstance().getString("umeng_uid", null);
        this.currentUserAvatar = PreferenceHelper.getInstance().getString("key_user_avatar", null);

        this.messageHandler = new MessageHandler(this);
        // Created before bindMessengerService, so it is in place when the connection is set up.
        this.mMessenger = new Messenger(this.messageHandler);
        bindMessengerService(this.serviceConnection);

        this.communitySdk = CommunityFactory.getCommSDK(this);

        this.noMoreMessage = getResources().getString(R.string.no_more);
        this.noMoreLabel = getResources().getString(R.string.no_more);

        this.refreshLayout = ((PtrClassicFrameLayout) findViewById(R.id.classic_frame));
        this.refreshLayout.setLastUpdateTimeRelateObject(this);
        this.refreshLayout.setPtrHandler(this);

        // The user must pull 1.2 times the header height to trigger a refresh; the view closes in
        // 200 ms and the header in 1000 ms.
        this.refreshLayout.setResistance(1.7F);
        this.refreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        this.refreshLayout.setDurationToClose(200);
        this.refreshLayout.setDurationToCloseHeader(1000);
        // With false, the refresh fires on release rather than as soon as the pull passes the
        // threshold.
        this.refreshLayout.setPullToRefresh(false);
        this.refreshLayout.disableWhenHorizontalMove(true);
        this.loadMoreContainer = ((LoadMoreListViewContainer) findViewById(R.id.load_more));
        this.loadMoreContainer.useDefaultFooter();
        this.loadMoreContainer.setLoadMoreHandler(this);

        // These stubs are inflated lazily and only once by showLoading, showEmpty and showNoNet.
        this.loadingStub = ((ViewStub) findViewById(R.id.loading_view_stub));
        this.emptyStub = ((ViewStub) findViewById(R.id.empty_layout_stub));
        this.noNetStub = ((ViewStub) findViewById(R.id.no_net_stub));

        this.backButton = ((TextView) findViewById(R.id.back_action));
        this.backButton.setOnClickListener(this);
        this.backButton.setText(this.backTitle);

        this.moreButton = ((ImageView) findViewById(R.id.more_action));
        this.moreButton.setOnClickListener(this);

        this.likeButton = ((DrawableCenterTextView) findViewById(R.id.detail_zan));
        // commentLabel below looks up the same id, so both fields refer to one view, and its taps
        // reach the detail_comment_tv case in onClick.
        this.commentButton = ((DrawableCenterTextView) findViewById(R.id.detail_comment_tv));
        this.shareButton = ((DrawableCenterTextView) findViewById(R.id.detail_share));

        this.likeButton.setOnClickListener(this);
        this.commentButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);

        // Must be inflated before initMenuDialog, which attaches it to the dialog and reads its
        // items.
        this.menuView = View.inflate(this, R.layout.menu_feed_detail, null);

        initMenuDialog();


        // The avatar click opens the author page only when a CommUser is stored in its tag; a null
        // tag makes onClick do nothing.
        this.headerView = View.inflate(this, R.layout.community_feed_detail_head, null);
        this.userAvatar = ((CircularImageView) this.headerView.findViewById(R.id.item_user_img));
        this.userAvatar.setOnClickListener(this);
        this.userName = ((TextView) this.headerView.findViewById(R.id.item_user_name));
        this.dateText = ((TextView) this.headerView.findViewById(R.id.item_date));
        this.descriptionText = ((TextView) this.headerView.findViewById(R.id.item_des));

        this.imageContainer = ((LinearLayout) this.headerView.findViewById(R.id.item_img_container));

        this.likeCountText = ((TextView) this.headerView.findViewById(R.id.item_zan_num));

        this.fansContainer = ((LinearLayout) this.headerView.findViewById(R.id.fans_container));

        this.topicContainer = ((LinearLayout) this.headerView.findViewById(R.id.item_topic_container));


        this.actionLayout = ((LinearLayout) findViewById(R.id.detail_action_layout));
        this.commentLayout = ((LinearLayout) findViewById(R.id.detail_comment_layout));
        this.commentLabel = ((TextView) findViewById(R.id.detail_comment_tv));
        this.emojiToggle = ((ImageView) findViewById(R.id.detail_comment_img));
        this.commentEdit = ((UmengEditText) findViewById(R.id.detail_comment_edit));
        this.emojiBoard = ((EmojiBorad) findViewById(R.id.umeng_comm_emojiview));


        this.emojiBoard.setOnEmojiItemClickListener(this);
        this.commentEdit.setEditTextBackListener(this);
        this.commentEdit.setOnFocusChangeListener(this);
        // With fullEditor true, key events sent through this connection edit commentEdit's text,
        // which is how emoji deletion works.
        this.inputConnection = new BaseInputConnection(this.commentEdit, true);

        this.sendButton = ((TextView) findViewById(R.id.detail_comment_send));
        this.sendButton.setOnClickListener(this);

        this.emojiToggle.setOnClickListener(this);
        this.commentLabel.setOnClickListener(this);

        this.listView = ((ListView) findViewById(R.id.feed_detail_list));


        // The list gets three headers in order (feed header, divider, comment-count header), all
        // added before setAdapter, so comment rows start at position 3.
        this.listView.addHeaderView(this.headerView);

        LinearLayout headerContainer = new LinearLayout(this);
        LinearLayout commentContainer = new LinearLayout(this);

        this.dividerView = View.inflate(this, R.layout.activity_feed_item_divider, null);
        this.commentHeaderView = View.inflate(this, R.layout.activity_feed_item_comment, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.addView(this.dividerView, layoutParams);
        commentContainer.addView(this.commentHeaderView, layoutParams);


        this.listView.addHeaderView(headerContainer);
        this.listView.addHeaderView(commentContainer);

        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        this.commentCountText = ((TextView) this.commentHeaderView.findViewById(R.id.item_feed_comment_count));
        // The adapter has no comment list yet, so it reports 0 rows until setComments is called.
        this.commentAdapter = new CommentAdapter();
        this.listView.setAdapter(this.commentAdapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the same connection, name and codes that were bound in onCreate.
        unbindMessengerService(this.serviceConnection, CLASS_NAME, MESSAGE_CODES);
    }

    /**
     * A back key release finishes directly and skips super, so the result code 20 set by the
     * on-screen back button is not set on this path; all other key events go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                finish();
            else {
                dispatched = super.dispatchKeyEvent(event);
            }
        return dispatched;
    }

    // Resumes the action that was interrupted by the login screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With result code 19, the request code picks the interrupted action: 7 likes, 8 opens the
        // input bar, 13 reports, while a favorite (9) is finished by MessageHandler through
        // pendingFavorite. A cancelled login closes this screen too when it was opened with
        // key_action_up "commend".
        if (resultCode == 19) {
            if (requestCode == 7) {
                toggleLike();
            } else if (requestCode == 8) {
                toggleInputBar();
            } else if (requestCode == 9) {

            } else if (requestCode == 13) {
                reportFeed();
            }
        } else if (resultCode == RESULT_CANCELED &&
                   !TextUtils.isEmpty(this.keyActionUp) &&
                   TextUtils.equals(this.keyActionUp, "commend")) {
            finish();
        }
    }

    /**
     * Dispatches by view id; each action that needs a login starts LoginActivity with the request
     * code that onActivityResult maps back to that action.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        Intent intent;
        switch (v.getId()) {
            case R.id.back_action:
                intent = getIntent();
                // Gives the caller result code 20 before closing.
                setResult(20);
                finish();
                break;

            case R.id.more_action:
                // Leads to onMenuOpened, which shows the custom menu dialog instead of a system
                // menu.
                openOptionsMenu();
                break;
            case R.id.detail_zan:
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    toggleLike();
                } else {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivityForResult(intent, 7);
                }

                break;

            case R.id.detail_comment_tv:
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    if (this.commentEdit != null) {
                        this.commentEdit.getText().clear();
                    }
                    // A new comment, not a reply to a comment tapped earlier.
                    this.sendButton.setTag(null);

                    toggleInputBar();
                } else {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.detail_share:
                if (this.feedItem != null) {
                    shareFeed(this.feedItem, this.shareLink);
                }
                break;
            case R.id.detail_comment_img:
                toggleEmojiPanel();
                break;
            case R.id.detail_comment_send:
                // Holds the comment being answered when it was set by onItemClick; a null tag
                // makes postComment send a new comment.
                Comment theComment = (Comment) v.getTag();
                postComment(this.commentEdit.getText().toString(), theComment);
                break;
            case R.id.item_user_img:
                CommUser commUser = (CommUser) v.getTag();
                if (commUser != null) {
                    String userId = commUser.id;
                    Intent intentDetail = new Intent();
                    intentDetail.setClass(this, OtherHomeActivity.class);
                    intentDetail.putExtra("other_user_id", userId);
                    startActivity(intentDetail);
                }
                break;
            case R.id.topic_name:
                Topic topic = (Topic) v.getTag();
                if (topic != null) {
                    String topicName = topic.name;
                    String topicDes = topic.desc;
                    String topicId = topic.id;
                    // Strips every '#', so a name like "#travel#" is passed on as "travel".
                    String topicName2 = topicName.replace("#", "");
                    Intent intent2 = new Intent();
                    intent2.setClass(this, TopicDetailActivity.class);
                    intent2.putExtra("topic_name", topicName2);
                    intent2.putExtra("topic_des", topicDes);
                    intent2.putExtra("topic_id", topicId);
                    intent2.putExtra("topic_fans_count", this.topicFansCount);
                    intent2.putExtra("topic_feed_count", this.topicFeedCount);
                    intent2.putExtra("topic_join", true);
                    intent2.putExtra("is_focuse", this.isFocused);
                    intent2.putExtra("back_title", "帖子详情");
                    startActivity(intent2);
                    LogUtil.e("yi", "R.id.topic_name >>topicFansCount : " + this.topicFansCount + " ; topicFeedCount : " + this.topicFeedCount);
                }
                break;
            // When logged out, the dialog stays open and pendingFavorite is set, so MessageHandler
            // can close it and send the favorite after login.
            case R.id.menu_collect:
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    toggleFavorite();
                    if ((this.menuDialog != null) && (this.menuDialog.isShowing())) {
                        this.menuDialog.dismiss();
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    this.pendingFavorite = true;
                    startActivityForResult(intent, 9);
                }
                break;
            case R.id.menu_report:
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    reportFeed();
                    if ((this.menuDialog != null) && (this.menuDialog.isShowing())) {
                        this.menuDialog.dismiss();
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivityForResult(intent, 13);
                    // Unlike collect, report closes the dialog right away; after login it is
                    // resumed through request code 13.
                    if ((this.menuDialog != null) && (this.menuDialog.isShowing())) {
                        this.menuDialog.dismiss();
                    }
                }
                break;
            case R.id.menu_dismiss:
                if ((this.menuDialog != null) && (this.menuDialog.isShowing())) {
                    this.menuDialog.dismiss();
                }
                break;
            case R.id.refresh:
                // Hides the no-network view before showing loading, so the two are never shown
                // together; reloadData checks the network again.
                if (ConnectivityUtils.isNetworkAvailable(this)) {
                    hideNoNet();
                    showLoading();
                    reloadData();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a dialog around menuView if none exists, otherwise reuses the one from
     * initMenuDialog.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (this.menuDialog == null) {
            this.menuDialog = new AlertDialog.Builder(this).setView(this.menuView).show();
        } else {
            this.menuDialog.show();
        }
        // Returning false stops the system menu panel, so only the custom dialog appears.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One placeholder item keeps the menu non-empty, so openOptionsMenu still reaches
        // onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The back key in the comment field collapses the input bar and hides the emoji board;
     * returning true consumes the key.
     */
    @Override
    public boolean onClickBack() {
        toggleInputBar();
        this.emojiBoard.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onItemClick(EmojiBean emojiBean) {
        // The "delete" entry acts like the keyboard's delete key, so it removes the character or
        // selection before the cursor.
        if ("delete".equals(emojiBean.getEmoji())) {
            this.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int len = this.commentEdit.getText().length();
            // A double-width emoji counts as two characters; with 299 characters, a double emoji
            // makes 301, which is over 300 and rejected.
            len += (emojiBean.isDouble ? 2 : 1);
            if (len > 300) {
                Toast.makeText(this, "评论字数不能超过140字咯~", Toast.LENGTH_SHORT).show();
            } else {
                int startSel = this.commentEdit.getSelectionStart();
                int endSel = this.commentEdit.getSelectionEnd();

                // A negative start means the field has no cursor, so the emoji goes at the end.
                if (startSel < 0) {
                    this.commentEdit.append(emojiBean.getEmoji());
                } else {
                    // The selection may run backwards, so min and max order it; a selection from 5
                    // to 2 replaces characters 2 to 5.
                    this.commentEdit.getText().replace(Math.min(startSel, endSel), Math.max(startSel, endSel), emojiBean.getEmoji(), 0, emojiBean.getEmoji().length());
                }
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Checks the list instead of the content argument, so a pull starts only when the list is
        // scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, this.listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            fetchFeedDetail(true);
            fetchComments(true, false);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }

        // Called right after the requests are sent, so the header closes at once and the data
        // arrives later through the callbacks.
        this.refreshLayout.refreshComplete();
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // An empty cursor means there is no next page, so nothing is requested.
            if (!TextUtils.isEmpty(this.nextPageCursor)) {
                loadMoreComments();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            // Ends the load-more state with hasMore true, so the footer can try again once the
            // network is back.
            this.loadMoreContainer.loadMoreFinish(this.comments.isEmpty(), true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press that starts a gesture is checked; the event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }


        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. An edit box at top 1000 and 100 px tall counts a touch at y = 900 as outside; a
     * point exactly on an edge also counts as outside, because the comparisons are strict.
     */
    private boolean isOutsideEditText(View v, MotionEvent ev) {
        boolean result = false;
        if (v != null &&
            (v instanceof EditText)) {
            int[] l = {
                    0, 0
            };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            result = !(ev.getX() > left) || !(ev.getX() < right) || !(ev.getY() > top) ||
                     !(ev.getY() < bottom);
        }

        return result;
    }

    /**
     * A null token, such as from a detached view, is skipped.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * On network loss it shows the no-network view instead, whose refresh button calls back into
     * this method.
     */
    private void reloadData() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();
            fetchFeedDetail(false);
            fetchComments(false, false);
        } else {
            showNoNet();
        }
    }

    /**
     * Runs its body only after both the feed and its likes have loaded, so the collect label
     * reflects isFavorited; it is also where the loading view is hidden.
     */
    final void updateFavoriteMenu() {
        if ((this.feedLoaded) && (this.likesLoaded)) {
            if (this.isFavorited) {
                this.collectMenuItem.setText(getString(R.string.menu_uncollect));
            } else {
                this.collectMenuItem.setText(getString(R.string.menu_collect));
            }
            hideLoading();
        }
    }

    private void showLoading() {
        if (this.loadingView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            this.loadingView = this.loadingStub.inflate();
        }

        if (this.loadingProgress == null) {
            this.loadingProgress = ((ProgressBar) this.loadingView.findViewById(R.id.rotate_loading));
        }

        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Tests loadingProgress, which showLoading sets, so nothing happens if loading was never
        // shown.
        if ((this.loadingProgress != null) && (this.loadingProgress.getVisibility() == View.VISIBLE)) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoNet() {
        if (this.noNetView == null) {
            this.noNetView = this.noNetStub.inflate();
        }

        if (this.refreshButton == null) {
            this.refreshButton = ((DrawableCenterTextView) this.noNetView.findViewById(R.id.refresh));
            this.refreshButton.setOnClickListener(this);
        }

        this.noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if ((this.noNetView != null) && (this.noNetView.getVisibility() == View.VISIBLE)) {
            this.noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view's text is looked up again on each call and given the no-collection drawable
     * on top.
     */
    final void showEmpty() {
        if (this.emptyView == null) {
            this.emptyView = this.emptyStub.inflate();
        }

        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyText = ((TextView) this.emptyView.findViewById(R.id.empty_text));
        this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if ((this.emptyView != null) && (this.emptyView.getVisibility() == View.VISIBLE)) {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the emoji board, so it never stays open without the field.
        if (!hasFocus)
            this.emojiBoard.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header positions return null from getItemAtPosition, so taps on the feed or comment
        // headers are ignored.
        Comment comment = (Comment) parent.getItemAtPosition(position);
        if (comment != null) {
            String currentUserId = PreferenceHelper.getInstance().getString("umeng_uid", null);
            if (this.sendButton != null) {
                // The reply target is stored before the checks, so a later send replies to this
                // comment until the comment button clears the tag.
                this.sendButton.setTag(comment);
            }
            // A comment by someone else opens the input bar when logged in.
            if ((comment.creator != null) && (!TextUtils.isEmpty(currentUserId)) &&
                (!TextUtils.equals(comment.creator.id, currentUserId))) {
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    toggleInputBar();
                }
            } else if (!GalaxyAppliaction.getInstance().isLogin()) {
                // Reached for the user's own comment, a comment with no creator or an empty cached
                // id; only a logged-out user is sent to login, with request code 8.
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 8);
            }
        }
    }

    private void toggleEmojiPanel() {
        // The tag records which icon is shown; with no tag, nothing changes.
        String tag = (String) this.emojiToggle.getTag();
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("emoji")) {
                this.emojiToggle.setImageResource(R.drawable.comm_keyboard);
                this.emojiToggle.setTag("keyboard");
                this.emojiBoard.setVisibility(View.VISIBLE);
                hideInputMethod();
            } else if (tag.equals("keyboard")) {
                this.emojiToggle.setImageResource(R.drawable.comm_emoji);
                this.emojiToggle.setTag("emoji");
                this.emojiBoard.setVisibility(View.GONE);
            }
        }
    }

    final void toggleInputBar() {
        // The action bar's visibility is the only state, so each call flips between the action bar
        // and the comment bar.
        if (this.actionLayout.getVisibility() == View.VISIBLE) {
            this.actionLayout.setVisibility(View.GONE);
            this.commentLayout.setVisibility(View.VISIBLE);
            showInputMethod();
        } else {
            this.actionLayout.setVisibility(View.VISIBLE);
            this.commentLayout.setVisibility(View.GONE);
            hideInputMethod();
        }
    }

    private void showInputMethod() {
        // Focus is requested first so that showSoftInput has a focused field to attach the
        // keyboard to.
        this.commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.commentEdit.getContext()
                .getSystemService("input_method");
        imm.showSoftInput(this.commentEdit, 0);
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.commentEdit.getContext()
                .getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.commentEdit.getWindowToken(), 0);
    }

    private void initMenuDialog() {
        // create() builds the dialog without showing it; onMenuOpened shows it later.
        this.menuDialog = new AlertDialog.Builder(this).create();
        this.menuDialog.setView(this.menuView);
        this.menuDialog.setOnKeyListener(new MenuKeyListener(this));

        this.collectMenuItem = ((TextView) this.menuView.findViewById(R.id.menu_collect));
        this.reportMenuItem = ((TextView) this.menuView.findViewById(R.id.menu_report));
        this.dismissMenuItem = ((TextView) this.menuView.findViewById(R.id.menu_dismiss));
        this.collectMenuItem.setOnClickListener(this);
        this.reportMenuItem.setOnClickListener(this);
        this.dismissMenuItem.setOnClickListener(this);

        if (!this.canReport) {
            this.reportMenuItem.setVisibility(View.GONE);
        } else {
            this.reportMenuItem.setVisibility(View.VISIBLE);
        }
        Window mWindow = this.menuDialog.getWindow();
        WindowManager.LayoutParams wl = mWindow.getAttributes();

        // Full screen width and a y offset from the screen height; with a 1920 px screen and
        // density 3.0, y = 1920 - 453 = 1467.
        wl.width = GalaxyAppliaction.getInstance().getScreenWidth();

        // place the menu near the bottom of the screen
        wl.y = ((int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151.0F * GalaxyAppliaction.getInstance().getDensity()));
        mWindow.setAttributes(wl);
    }

    // Posts a new comment, or a reply when a comment to answer is given
    private void postComment(String text, Comment theComment) {
        // The input bar is collapsed before anything else, even when no comment is sent.
        toggleInputBar();
        String currentUserId = PreferenceHelper.getInstance().getString("umeng_uid", null);
        // Without a cached user id, nothing is posted.
        if (currentUserId != null) {
            Comment comment = new Comment();
            CommUser creator = new CommUser();
            creator.id = currentUserId;
            // A reply is a new comment by the current user, with replyUser the tapped comment's
            // creator; the tapped Comment in the adapter's list is left as it is.
            if (theComment != null) {
                comment.creator = creator;
                comment.text = text;
                comment.feedId = this.feedId;
                comment.replyUser = theComment.creator;
            } else {
                comment.creator = creator;
                comment.text = text;
                comment.feedId = this.feedId;
            }

            this.communitySdk.postComment(comment, new PostCommentCallback(this));
        }
    }


    /**
     * Keeps its own list reference, separate from the activity's comments, set only through
     * setComments; until then, getCount is 0.
     */
    class CommentAdapter extends BaseListAdapter {
        private ArrayList<Comment> comments;

        private CommentAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }


        public void setComments(ArrayList<Comment> items) {
            this.comments = items;
        }

        @Override
        public int getCount() {
            // A null list gives 0 rows, not an exception.
            return this.comments != null ? this.comments.size() : 0;
        }


        public Comment getComment(int position) {
            return this.comments != null ? this.comments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses rows through CommentViewHolder stored in the view tag, so views are looked up
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // Each new avatar routes clicks to the activity's onClick, whose item_user_img case
            // opens the author page from the avatar's tag.
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = View.inflate(FeedDetailActivity.this, R.layout.activity_feed_comment_item, null);
                holder.avatar = ((CircularImageView) convertView.findViewById(R.id.item_user_img));
                holder.avatar.setOnClickListener(FeedDetailActivity.this);
                holder.nameText = ((TextView) convertView.findViewById(R.id.item_user_name));
                holder.contentText = ((TextView) convertView.findViewById(R.id.item_des));
                holder.timeText = ((TextView) convertView.findViewById(R.id.item_date));
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }


            Comment item = getComment(position);
            if (item != null) {
                CommUser author = item.creator;
                // An icon URL wins; if there is none, the user's own cached avatar is used for
                // their own comments, and the default avatar for others.
                if (author != null) {
                    holder.avatar.setTag(author);
                    String avatarUrl = author.iconUrl;
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar);
                    } else if ((!TextUtils.isEmpty(FeedDetailActivity.this.currentUserId)) &&
                               (!TextUtils.isEmpty(FeedDetailActivity.this.currentUserAvatar))) {
                        if (TextUtils.equals(FeedDetailActivity.this.currentUserId, author.id)) {
                            ImageLoader.getInstance().displayImage(FeedDetailActivity.this.currentUserAvatar, holder.avatar);
                        } else {
                            holder.avatar.setImageResource(R.drawable.default_avatar);
                        }
                    }


                    holder.nameText.setText(author.name);
                }


                // A reply shows the replied-to user's name before the text; without a name, only
                // the text is shown.
                if ((item.replyUser != null) && (!TextUtils.isEmpty(item.replyUser.name))) {
                    String userName = item.replyUser.name;
                    String text1 = item.text;
                    holder.contentText.setText("回复 " + userName + ": " + text1);
                } else {
                    holder.contentText.setText(item.text);
                }

                // createTime is either epoch millis or a formatted date string
                if (!TextUtils.isEmpty(item.createTime)) {
                    // An all-digit value is read as milliseconds, so "12345" is formatted relative
                    // to startTime.
                    if (TextUtils.isDigitsOnly(item.createTime)) {
                        holder.timeText.setText(TimeUtil.formatTime(FeedDetailActivity.this.startTime, FeedDetailActivity.this.timeStyle, Long.valueOf(item.createTime).longValue()));
                    } else {
                        // parseTime returns -1 for text it cannot read, and such a value is shown
                        // as it is.
                        long mills = TimeUtil.parseTime(item.createTime);
                        if (mills != -1L) {
                            holder.timeText.setText(TimeUtil.formatTime(FeedDetailActivity.this.startTime, FeedDetailActivity.this.timeStyle, mills));
                        } else {
                            holder.timeText.setText(String.valueOf(item.createTime));
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a comment row's four views so getView need not search for them again.
     */
    private class CommentViewHolder {
        public CircularImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
    }


    /**
     * Sends the feed and likes requests together, and their callbacks get the pullToRefresh flag.
     */
    private void fetchFeedDetail(boolean pullToRefresh) {
        if (!TextUtils.isEmpty(this.feedId)) {
            this.communitySdk.fetchFeedWithId(this.feedId, new FetchFeedCallback(this, pullToRefresh));
            this.communitySdk.fetchFeedLikes(this.feedId, new FetchLikesCallback(this, pullToRefresh));
        }
    }


    private void fetchComments(boolean pullToRefresh, boolean loadMore) {
        if (!TextUtils.isEmpty(this.feedId)) {
            // Asks for the first page of comments, newest first; paging continues from the cursor
            // in nextPageCursor.
            this.communitySdk.fetchFeedComments(this.feedId, Comment.CommentOrder.DESC, new FetchCommentsCallback(this, pullToRefresh, loadMore));
        }
    }


    private void loadMoreComments() {
        if (!TextUtils.isEmpty(this.feedId)) {
            // The response type is given explicitly because the cursor request is generic.
            this.communitySdk.fetchNextPageData(this.nextPageCursor, CommentResponse.class, new LoadMoreCommentsCallback(this));
        }
    }


    /**
     * isLiked picks like or unlike, so a tap undoes the current state.
     */
    private void toggleLike() {
        if (!this.isLiked) {
            this.communitySdk.postLike(this.feedId, new LikeCallback(this));
        } else {
            this.communitySdk.postUnLike(this.feedId, new UnlikeCallback(this));
        }
    }


    /**
     * isFavorited picks favorite or cancel, in the same way as toggleLike.
     */
    private void toggleFavorite() {
        if (!this.isFavorited) {
            this.communitySdk.favoriteFeed(this.feedId, new FavoriteCallback(this));
        } else {
            this.communitySdk.cancelFavoriteFeed(this.feedId, new CancelFavoriteCallback(this));
        }
    }


    /**
     * Sends the report for this feed id, with no confirmation step.
     */
    private void reportFeed() {
        this.communitySdk.spammerFeed(this.feedId, new ReportCallback(this));
    }

    /**
     * Shares the feed: its text under the link it was opened with, and its first picture.
     */
    final void shareFeed(FeedItem feed, String link) {
        // The picture is null when the feed has no images, and otherwise the original URL of the
        // first image.
        String picture = feed.getImages().isEmpty() ? null : feed.getImages().get(0).originImageUrl;
        shareImageAndContent(feed.text, link, feed.id, feed.text, picture);
    }
}
