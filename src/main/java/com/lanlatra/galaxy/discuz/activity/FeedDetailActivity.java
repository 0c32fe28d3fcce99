/*
 * Shows one forum post with its body, author header, like avatars, optional activity banner and
 * ad, plus a paged reply list, and handles liking, collecting, following, sharing, reporting,
 * replying and picture saving. Each server call is posted on the default EventBus as a
 * ParamsResult with a numeric code, mostly from inside a READ_PHONE_STATE permission callback, and
 * onEvent handles the Response2 that carries the same code. refreshFeedData requests replies
 * (2003) and detail (2002); the detail response binds the header, attaches the header views on the
 * first load, then asks for the like list (2019) and the ad (2066). updateHeaderState applies the
 * like, collect and follow visuals only after both detail and replies have arrived.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.CustomBigPicBoard;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.FlowLayout;
import com.lanlatra.galaxy.common.view.MyListView;
import com.lanlatra.galaxy.common.view.TextViewFixTouchConsume;
import com.lanlatra.galaxy.common.view.likeanimation.LikeButton;
import com.lanlatra.galaxy.discuz.mention.MentionLinker;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.umeng.UmengEditText;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.Gallery;
import com.lanlatra.lib.api.forum.HouseDescriptor;
import com.lanlatra.lib.api.forum.HouseDetail;
import com.lanlatra.lib.api.forum.Options;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item click, picture-callback, load-more and pull-refresh handler.
 * Because of this, the single onClick switch below receives taps from the header, the bottom bar,
 * the dialogs built in onCreate and every reply row, and it tells them apart by view id.
 */
public class FeedDetailActivity extends BaseActivity implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener, StringCallback, LoadMoreHandler, PtrHandler {
    public static final String className = FeedDetailActivity.class.getCanonicalName();
    /**
     * The same array goes to the service connection at construction and to doUnbindService in
     * onDestroy, so binding and unbinding pass the same set.
     */
    private static final int[] emptyIds = {};
    /**
     * These are the what codes MessageHandler understands. One shows the loading view, one hides
     * it and toasts msg.obj, and one is a single tick of the verification-code countdown, which
     * re-posts itself each second.
     */
    private static final int HANDLER_MESSAGE_SHOW_LOADING = 0x66;
    private static final int HANDLER_MESSAGE_HIDE_LOADING = 0x67;
    private static final int HANDLER_MESSAGE_COUNT_DOWN = 0x80;
    /**
     * These hold the path and name of the most recently saved picture. They are static, so every
     * instance of this activity shares them. saveImageToGallery writes them before copying and
     * then uses them for the MediaStore row.
     */
    private static String savedFilePath = "";
    private static String savedFileName = "";
    private final long clientTime = IdGenerator.generateLong();
    private final int clientType = IdGenerator.generateInt();
    boolean isActivityFeed;
    /**
     * One-based reply page sent as the page parameter. Refresh and a newly posted reply reset it
     * to 1. onLoadMore increments it before requesting, and only when the network is available, so
     * a failed attempt does not skip a page.
     */
    private int pageNum = 1;
    /**
     * Body items of the current detail. The content adapter is handed this same list object, so
     * bindFeedDetail clears and refills it in place rather than replacing it.
     */
    private ArrayList<HouseDetail.MessageContent> contentItems = new ArrayList<>();
    /**
     * Reply rows whose action menu is currently open. The row toggle in bindCommentHolder closes
     * every listed menu before opening a new one, so normally at most one is listed. A finger-up
     * on the list hides and clears them all.
     */
    private ArrayList<LinearLayout> openedMenus = new ArrayList<>();
    private BaseInputConnection inputConnection = null;
    private File savePicFile = null;
    /**
     * Set when the detail reports hallCount 2. updateHeaderState applies it after isFollowing, so
     * the follow button then shows the already-following look and is disabled whatever isFollowing
     * says.
     */
    private boolean isAttentionAlready = false;
    private MessageHandler messageHandler;
    /**
     * 倒计时的剩余时间(秒)
     */
    private int verifyCountdown = 60;
    /**
     * Bound in onCreate, after the Messenger exists, and unbound in onDestroy with the same class
     * name and id array.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, emptyIds);
    /**
     * These are the local collect and like states. bindFeedDetail sets them from the detail, and
     * each successful 2017 or 2018 response flips them. toggleCollect, toggleZan and
     * updateHeaderState read them to pick the request and the icon.
     */
    private boolean isCollectedFlag = false;
    private boolean isZannedFlag = false;
    /**
     * Set when collect is tapped while logged out, just before the login screen opens. A message
     * with what 405 then closes the more menu and clears this flag.
     */
    private boolean pendingCollect = false;
    private boolean canReport;
    /**
     * Set when a reply has just been posted (result 22 for request 8). The next non-empty reply
     * page scrolls the list smoothly to position 1 and then clears the flag.
     */
    private boolean shouldScrollTop = false;
    private String unusedString = "";
    private ArrayList<String> picUrlList;
    private PtrClassicFrameLayout refreshLayout;
    private FamiliarRecyclerView feedList;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private String noMoreHint;
    private String noMoreText;
    private View deliverView;
    private View userInfoView;
    private View activityHeadView;
    private SimpleDraweeView activityIcon;
    private LinearLayout activityInfoLayout;
    private TextView activitySignButton;
    private ViewStub loadingViewStub;
    private View loadingView;
    private ProgressBar loadingProgress;
    private ViewStub emptyViewStub;
    /**
     * 无网络相关的视图
     */
    private ViewStub noNetStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    private HouseDetail feedItem;
    private View moreMenuView;
    private Dialog moreMenuDialog;
    private TextView reportButton;
    private TextView menuDismissButton2;
    private TextView deleteButton;
    private View savePicMenuView;
    private TextView saveButton;
    private TextView menuDismissButton;
    /**
     * Text shared with the post. The share-on-open path in the 2002 handler sets it from the first
     * non-empty text item. Failing that, ContentAdapter fills it with the first text it renders,
     * but only while it is still empty.
     */
    private String shareContent;
    private AlertDialog savePicDialog;
    private View commentMenuView;
    private TextView commentReplyButton;
    private TextView commentDeleteButton;
    private AlertDialog commentMenuDialog;
    private TextView fetchVerifyCodeButton;
    private Dialog signDialog;
    private View headerView;
    private TextView nameText;
    private TextView fromText;
    private TextView publishTimeText;
    private TextView unusedText;
    /**
     * The detail response sets the first flag and the reply response sets the second.
     * updateHeaderState needs both before it styles the action buttons and hides the loading view.
     */
    private boolean isDataLoaded;
    private boolean isRepliesLoaded;
    private TextView zanCountText;
    private LinearLayout fansContainer;
    private LinearLayout zanLayout;
    private CommentAdapter commentAdapter;
    private LinearLayout actionLayout;
    private LinearLayout commentLayout;
    private LikeButton zanButton;
    private TextView commentText;
    private DrawableCenterTextView shareButton;
    private DrawableCenterTextView collectButton;
    private TextView commentInputText;
    private ImageView commentImage;
    private UmengEditText commentEditText;
    private TextView commentSendButton;
    /**
     * Thread id taken from the intent or from a push payload. It is sent with the detail, reply,
     * like, collect and like-list requests and is used as channelKey when signing up.
     */
    private String feedId;
    private String actionUp;
    /**
     * Picture passed to sharing. It starts as the key_feed_pic extra and is replaced by the first
     * attachment URL when the detail is bound.
     */
    private String feedPicUrl;
    private String fromPage;
    private boolean isFollowing;
    private boolean isCollected;
    private TextView attentionButton;
    private TextView houseInfoText;
    private TextView commentCountText;
    /**
     * True while a full reload is in progress. The reply response then clears commentList before
     * appending, so page 1 replaces the old list, and updateHeaderState closes the pull-to-refresh
     * header.
     */
    private boolean isRefreshing = false;
    private TextView locationText;
    private SimpleDraweeView userAvatar;
    private TextView userNameText;
    private MyListView contentListView;
    private String feedTitle;
    private ContentAdapter contentAdapter;
    private FlowLayout topicContainer;
    private ArrayList<HouseDetail> commentList = new ArrayList<>();
    private View unusedView;
    private ImageView shareWechatIcon;
    private ImageView shareWechatCycleIcon;
    private ImageView shareQqIcon;
    private SimpleDraweeView adImage;
    private CustomBigPicBoard bigPicBoard;
    /**
     * URL of the picture last chosen in the big picture viewer. The menu_save branch looks this
     * key up in Fresco's main disk cache.
     */
    private String currentPicUrl;
    private View extraView;
    /**
     * These are widths in dp that the server receives with the detail and reply requests; onCreate
     * derives them from the screen.
     */
    private int contentWidth;
    private int thumbWidth;
    private int blockType;
    private String blockId;
    private String unusedTitle;
    private TextView extraText;
    /**
     * Both values are filled only by a successful 2066 response. An empty banner URL makes an ad
     * tap open the join dialog; otherwise the tap opens the banner page.
     */
    private String adImageUrl;
    private String adBannerUrl;

    /**
     * Reads the intent and inflates the list header. It then wires the refresh and load-more
     * containers and builds the three menus and the picture viewer. Finally it handles the commend
     * entry mode and starts the first load when a feed id is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_new_feed_detail_layout);
        // The intent extras configure the page. feed_id selects the post. key_action_up set to
        // commend opens the reply editor immediately, and set to share shares once the detail
        // loads. can_spammer, which defaults to true, controls whether the report entry is shown.
        feedId = getIntent().getStringExtra("feed_id");
        feedPicUrl = getIntent().getStringExtra("key_feed_pic");
        actionUp = getIntent().getStringExtra("key_action_up");
        blockId = getIntent().getStringExtra("block_id");
        blockType = getIntent().getIntExtra("block_type", -1);
        fromPage = getIntent().getStringExtra("from");
        isActivityFeed = getIntent().getBooleanExtra("key_feed_is_activity", false);
        canReport = getIntent().getBooleanExtra("can_spammer", true);
        getIntent().getStringExtra("back_title");

        commentAdapter = new CommentAdapter();
        contentAdapter = new ContentAdapter();

        // The Messenger wraps messageHandler, so any Message delivered through it reaches
        // MessageHandler.handleMessage. Both objects are created before the service is bound.
        messageHandler = new MessageHandler(this);
        mMessenger = new Messenger(messageHandler);

        doBindService(serviceConnection);

        feedList = (FamiliarRecyclerView) findViewById(R.id.feed_detail_list);

        //头部
        headerView = View.inflate(this, R.layout.activity_feed_detail_head, null);
        // The divider and author row live inside the header. bindActivityHeader hides them when
        // the post carries an activity gallery.
        deliverView = headerView.findViewById(R.id.head_deliver);
        userInfoView = headerView.findViewById(R.id.rl_user_info);

        initHeaderLayout("", "", "");
        mHeadRightView.setBackgroundResource(R.drawable.feed_more_action);
        mHeadRightView.setOnClickListener(this);

        // Screen width divided by density gives the width in dp, and 30 is subtracted from it;
        // thumbnails are a further 60 narrower. For example, 1080 at density 3 gives 360 - 30 =
        // 330 for contentWidth and 270 for thumbWidth.
        contentWidth = (int) (GalaxyAppliaction.getInstance().getScreenWidth() / GalaxyAppliaction.getInstance().getDensity()) - 30;
        thumbWidth = contentWidth - 60;

        noMoreHint = getResources().getString(R.string.no_more);
        noMoreText = getResources().getString(R.string.no_more);
        loadMoreContainer = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more_container);

        // The default footer shows load-more progress, and reaching the end calls onLoadMore on
        // this activity.
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        // Pull-to-refresh asks checkCanDoRefresh whether the list is at its top and calls
        // onRefreshBegin to reload.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        //设置拉动系数
        refreshLayout.setResistance(1.7f);
        //设置触发刷新时的移动位置比例
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        //刷新动画的回弹时间
        refreshLayout.setDurationToClose(200);
        //刷新完毕时,头部滞留时间
        refreshLayout.setDurationToCloseHeader(1000);
        //是否下拉刷新
        refreshLayout.setPullToRefresh(false);
        //左右滑动时禁用刷新
        refreshLayout.disableWhenHorizontalMove(true);

        // The loading, empty and no-network views are stubs that showLoading and showNoNet inflate
        // on first use. Until then, hideLoading and hideNoNet have nothing to hide.
        loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyViewStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        zanButton = (LikeButton) findViewById(R.id.detail_zan);
        collectButton = (DrawableCenterTextView) findViewById(R.id.menu_collect);
        collectButton.setOnClickListener(this);
        commentText = (TextView) findViewById(R.id.detail_comment_tv);
        shareButton = (DrawableCenterTextView) findViewById(R.id.detail_share);

        zanButton.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        //更多菜单视图
        moreMenuView = View.inflate(this, R.layout.menu_feed_detail, null);
        // Both menu layouts must be inflated before initMoreMenu and initCommentMenu, because
        // those methods look up their buttons inside these views.
        commentMenuView = View.inflate(this, R.layout.menu_feed_comment_dialog, null);
        initMoreMenu();
        initCommentMenu();

        attentionButton = (TextView) headerView.findViewById(R.id.tv_act_feed_detail_add_attention);
        attentionButton.setOnClickListener(this);
        houseInfoText = (TextView) headerView.findViewById(R.id.tv_act_feed_house_info);
        userAvatar = (SimpleDraweeView) headerView.findViewById(R.id.item_user_img);
        userAvatar.setOnClickListener(this);
        locationText = (TextView) headerView.findViewById(R.id.tv_act_feed_location);
        userNameText = (TextView) headerView.findViewById(R.id.item_user_name);
        zanCountText = (TextView) headerView.findViewById(R.id.item_zan_num);
        fansContainer = (LinearLayout) headerView.findViewById(R.id.fans_container);
        zanLayout = (LinearLayout) headerView.findViewById(R.id.zan_layout);
        topicContainer = (FlowLayout) headerView.findViewById(R.id.item_topic_container);
        nameText = (TextView) headerView.findViewById(R.id.tv_feed_detail_name);
        fromText = (TextView) headerView.findViewById(R.id.tv_feed_detail_from);
        publishTimeText = (TextView) headerView.findViewById(R.id.tv_feed_detail_publis_time);

        fromText.setOnClickListener(this);

        contentListView = (MyListView) headerView.findViewById(R.id.lv_act_feed_detail_content);

        actionLayout = (LinearLayout) findViewById(R.id.detail_action_layout);
        commentLayout = (LinearLayout) findViewById(R.id.detail_comment_layout);
        commentInputText = (TextView) findViewById(R.id.detail_comment_tv);
        commentImage = (ImageView) findViewById(R.id.detail_comment_img);
        commentSendButton = (TextView) findViewById(R.id.detail_comment_send);

        commentSendButton.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        commentInputText.setOnClickListener(this);

        // The no_comment_data view is shown while the reply adapter is empty.
        feedList.setEmptyView(findViewById(R.id.no_comment_data), true);

        commentCountText = (TextView) headerView.findViewById(R.id.item_feed_comment_count);
        feedList.setAdapter(commentAdapter);
        feedList.setOnItemClickListener(this);

        //保存图片的视图
        savePicMenuView = View.inflate(this, R.layout.menu_pic_save, null);

        // The body list uses ContentAdapter, whose items arrive later from bindFeedDetail.
        // initSavePicMenu needs savePicMenuView, which is inflated just above.
        contentListView.setAdapter(contentAdapter);

        initSavePicMenu();
        isRefreshing = false;
        // On finger-up anywhere in the reply list, every open row menu is hidden and openedMenus
        // is cleared. Returning false lets scrolling and row clicks continue as usual.
        feedList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int size = openedMenus.size();
                        for (int i = 0; i < size; i++) {
                            openedMenus.get(i).setVisibility(View.GONE);
                        }
                        openedMenus.clear();
                        break;
                }
                return false;
            }
        });

        feedList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = openedMenus.size();
                for (int i = 0; i < size; i++) {
                    openedMenus.get(i).setVisibility(View.GONE);
                }
            }
        });

        // Full-screen viewer shared by body and reply pictures. Its callback records the chosen
        // URL. initSavePicMenu has already created savePicDialog above, so the callback normally
        // re-shows that existing dialog.
        bigPicBoard = new CustomBigPicBoard(this);
        bigPicBoard.setEvent(new StringCallback() {
            @Override
            public void onResult(String result) {
                currentPicUrl = result;
                if (savePicDialog == null) {
                    savePicDialog = new AlertDialog.Builder(FeedDetailActivity.this).setView(moreMenuView).show();
                } else {
                    savePicDialog.show();
                }
            }
        });

        // In commend mode the reply editor opens at once with request 8, or the login screen opens
        // with the same code. If that screen is cancelled, onActivityResult finishes this page.
        if (!TextUtils.isEmpty(actionUp) && "commend".equals(actionUp)) {
            //检测是否登陆
            if (GalaxyAppliaction.getInstance().isLogin()) {
                if (commentEditText != null) {
                }
                Intent intent = new Intent();
                intent.putExtra("", feedId);
                intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal());
                intent.setClass(this, PrePostFeedActivity.class);
                startActivityForResult(intent, 8);
            } else {
                Intent intent = new Intent();
                intent.setClass(FeedDetailActivity.this, LoginActivity.class);
                startActivityForResult(intent, 8);
            }
        }

        // Without a feed id nothing loads here; a push payload read in onResume can supply one
        // later.
        if (!TextUtils.isEmpty(feedId)) {
            refreshFeedData();
        }

        // The ad row starts hidden. Only the 2066 response, requested after a successful detail,
        // assigns adImageUrl, so this first check normally takes the invisible branch.
        headerView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
        shareWechatIcon = (ImageView) headerView.findViewById(R.id.share_wechart);
        shareWechatCycleIcon = (ImageView) headerView.findViewById(R.id.share_wechart_cycle);
        shareQqIcon = (ImageView) headerView.findViewById(R.id.share_qq);
        adImage = (SimpleDraweeView) headerView.findViewById(R.id.ad_image);
        shareWechatIcon.setOnClickListener(this);
        shareWechatCycleIcon.setOnClickListener(this);
        shareQqIcon.setOnClickListener(this);
        adImage.setOnClickListener(this);

        if (TextUtils.isEmpty(adImageUrl)) {
            headerView.findViewById(R.id.ad_layout).setVisibility(View.INVISIBLE);
        } else {
            adImage.setImageURI(Uri.parse(adImageUrl));
            headerView.findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Umeng page name depends on whether this is an activity post. onPause ends the same name,
     * so start and end stay paired.
     */
    @Override
    protected void onResume() {
        if (isActivityFeed) {
            MobclickAgent.onPageStart("HuoDongXiangQing");
        } else {
            MobclickAgent.onPageStart("Feed_Detail");
        }
        super.onResume();
        // 获取推送通知的点击结果
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // When the activity was opened from a push notification, its custom content is parsed as
        // JSON. A non-empty feed_id there replaces the current id and reloads detail and replies.
        // Malformed JSON is only logged.
        if (click != null) {
            String extra = click.getCustomContent();
            if (!TextUtils.isEmpty(extra)) {
                JSONObject contentInfo = null;
                try {
                    contentInfo = new JSONObject(extra);
                    feedId = contentInfo.optString("feed_id");
                    if (!TextUtils.isEmpty(feedId)) {
                        refreshFeedData();
                    }
                } catch (JSONException e) {
                    LogUtil.error("", "", e);
                }
            }
            LogUtil.error("", "onResume >> XGPushClickedResult : " + click);
        }
    }

    @Override
    protected void onPause() {
        if (isActivityFeed) {
            MobclickAgent.onPageEnd("HuoDongXiangQing");
        } else {
            MobclickAgent.onPageEnd("Feed_Detail");
        }
        super.onPause();
        // This pairs with XGPushManager.onActivityStarted in onResume.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the same connection, name and ids used in onCreate. It then unregisters
        // from EventBus so that no later Response2 reaches this destroyed instance.
        super.onDestroy();
        doUnbindService(serviceConnection, className, emptyIds);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 后退键检测
        boolean result = true;
        // Releasing Back finishes the page at once and the event is consumed. Unlike the header
        // back button, this sets no result. A Back press-down and every other key fall through to
        // the default handling.
        int action = event.getAction();
        int code = event.getKeyCode();
        if (action == KeyEvent.ACTION_UP && code == KeyEvent.KEYCODE_BACK) {
            // 处理后退键
            finish();
        } else {
            result = super.dispatchKeyEvent(event); // 其它键默认处理
        }
        return result;
    }

    /**
     * Result 19 after request 7 re-runs the like toggle, and after request 8 it swaps the bottom
     * bar for the comment bar. Result 22 after request 8 means a reply was posted, so reply page 1
     * is reloaded and the list is marked to scroll up. A cancelled result closes the page only in
     * commend mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.error("", " FeedDetailActivity >> onActivityResult >> requestCode : " + requestCode + " ; resultCode : " + resultCode + "; data : " + data);
        if (resultCode == 19) {
            if (requestCode == 7) {
                toggleZan();
            } else if (requestCode == 8) {
                toggleActionLayout();
            }
        } else if (resultCode == 22) {
            if (requestCode == 8) {
                // Setting isRefreshing makes the 2003 handler replace the reply list instead of
                // appending the new page to it. shouldScrollTop then brings the new reply into
                // view.
                if (ConnectivityUtils.isNetworkAvailable(this)) {
                    pageNum = 1;
                    isRefreshing = true;
                    shouldScrollTop = true;
                    MobclickAgent.onEvent(this, "");
                    requestReplyList();
                } else {
                    showNoNet();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (!TextUtils.isEmpty(actionUp) && TextUtils.equals(actionUp, "commend")) {
                //退出
                finish();
            }
        }
    }

    /**
     * Dispatches by view id. A null view is ignored, and ids not listed fall through to the empty
     * default branch.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Retry button on the no-network view. refreshFeedData hides that view again once
                // the network is back.
                case R.id.refresh: {
                    if (ConnectivityUtils.isNetworkAvailable(this)) {
                        isRefreshing = true;
                        refreshFeedData();
                    } else {
                        StringUtils.showToast(this, getResources().getString(R.string.network_unavailable));
                    }
                    break;
                }
                // This avatar sits in the list header, which is attached only after feedItem has
                // been assigned, so feedItem is set whenever this can be tapped.
                case R.id.item_user_img: {
                    //进入个人中心
                    Intent intent = new Intent();
                    intent.setClass(this, OtherHomeActivity.class);
                    intent.putExtra("other_user_id", feedItem.authorId);
                    startActivity(intent);
                    break;
                }
                // Logged-out users are sent to login with request 10.
                case R.id.tv_act_feed_detail_add_attention: {
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        toggleAttention();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 10);
                    }
                    break;
                }
                case R.id.detail_comment_tv: {
                    //检测是否登陆
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        // Replies go to PrePostFeedActivity with the thread tid and request 8.
                        // Logged-out users go to login with the same code, so onActivityResult
                        // handles both returns alike.
                        if (commentEditText != null) {
                        }
                        // There is nothing to reply to until the detail has loaded.
                        if (feedItem != null) {
                            Intent intent = new Intent();
                            intent.putExtra("", feedItem.tid);
                            intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal());
                            intent.setClass(this, PrePostFeedActivity.class);
                            startActivityForResult(intent, 8);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 8);
                    }
                    break;
                }
                // Shares floorText, communityName, ownerName, shareContent and feedPicUrl, then
                // logs a Social_Share event. Nothing happens before the detail has loaded.
                case R.id.detail_share: {
                    if (feedItem != null) {
                        shareImageAndContent(feedItem.floorText, feedItem.communityName, feedItem.ownerName, shareContent, feedPicUrl);
                        reportShareEvent();
                    }
                    break;
                }
                case R.id.detail_zan: {
                    toggleZan();
                    break;
                }
                // Unlike the Back key, the header back button sets result 20 for the caller before
                // finishing.
                case R.id.header_left_textview: {
                    getIntent();
                    setResult(20);
                    finish();
                    break;
                }
                case R.id.header_right_textview: {
                    if (moreMenuDialog != null) {
                        if (!moreMenuDialog.isShowing()) {
                            moreMenuDialog.show();
                        }
                    }
                    break;
                }
                // Delete and report both need login. Logged-out users go to login with request 13,
                // and the dialog is not reopened afterwards.
                case R.id.menu_delete: {
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        showDeleteDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                    break;
                }
                case R.id.menu_report: {
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        showReportDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                    break;
                }
                case R.id.menu_dismiss: {
                    if (moreMenuDialog != null) {
                        if (moreMenuDialog.isShowing()) {
                            moreMenuDialog.dismiss();
                        }
                    }
                    break;
                }
                // When logged in, the collect state toggles and the more menu closes. Otherwise
                // pendingCollect is set before login with request 9.
                case R.id.menu_collect: {
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        toggleCollect();
                        if (moreMenuDialog != null) {
                            if (moreMenuDialog.isShowing()) {
                                moreMenuDialog.dismiss();
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        pendingCollect = true;
                        startActivityForResult(intent, 9);
                    }
                    break;
                }
                case R.id.menu_save: {
                    // The picture is looked up in Fresco's main disk cache, keyed by its URL. If
                    // it is not on disk yet, only a toast appears, so only pictures already
                    // fetched can be saved.
                    FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(currentPicUrl));
                    if (resource == null) {
                        StringUtils.showToast(this, "");
                        break;
                    }
                    savePicFile = resource.getFile().getAbsoluteFile();
                    // The runnable runs on messageHandler's looper. Because the handler was
                    // created in onCreate, that is the main looper. The runnable queues
                    // SHOW_LOADING, copies the file, then queues HIDE_LOADING with the result
                    // text, so both messages are handled after the copy, in that order.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = "";
                            try {
                                Message message = messageHandler.obtainMessage();
                                message.what = HANDLER_MESSAGE_SHOW_LOADING;
                                messageHandler.sendMessage(message);

                                // The file is named after the current time in milliseconds plus
                                // .png, so each save normally gets a new name.
                                saveImageToGallery(savePicFile, System.currentTimeMillis() + ".png");
                                msg = "图片保存成功！";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Message message = messageHandler.obtainMessage();
                            message.obj = msg;
                            message.what = HANDLER_MESSAGE_HIDE_LOADING;
                            messageHandler.sendMessage(message);
                        }
                    });
                    break;
                }
                case R.id.tv_feed_detail_from: {
                    // When agentName is "0", bindFeedDetail has already disabled this text.
                    // Otherwise the tap opens the block page, using ownerName as block_id and
                    // block type 0.
                    if (feedItem != null && !"0".equals(feedItem.agentName)) {
                        Intent intent = new Intent();
                        intent.setClass(this, DiscuzBlockActivity.class);
                        intent.putExtra("block_id", feedItem.ownerName);//社区板块Id
                        intent.putExtra("block_type", 0);
                        startActivity(intent);
                    }
                    break;
                }
                // The last argument chooses the channel: 1 for a friend, 2 for the moments feed, 3
                // for QQ. These icons are in the header, which appears only after the detail
                // loads.
                case R.id.share_wechart: {
                    //微信好友
                    shareImageAndContent(feedItem.floorText, feedItem.communityName, feedItem.ownerName, shareContent, feedPicUrl, 1);
                    break;
                }
                case R.id.share_wechart_cycle: {
                    //微信朋友圈
                    shareImageAndContent(feedItem.floorText, feedItem.communityName, feedItem.ownerName, shareContent, feedPicUrl, 2);
                    break;
                }
                case R.id.share_qq: {
                    //QQ
                    shareImageAndContent(feedItem.floorText, feedItem.communityName, feedItem.ownerName, shareContent, feedPicUrl, 3);
                    break;
                }
                case R.id.ad_image: {
                    // With no banner URL, the ad image opens the join dialog. Otherwise it opens
                    // the banner page in WebActivity.
                    if (TextUtils.isEmpty(adBannerUrl)) {
                        showJoinActivityDialog();
                    } else {
                        //跳转web广告
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra(AppConstants.PrefKeys.WEB_TITLE_KEY, AppConstants.PrefKeys.WEB_TITLE);
                        intent.putExtra("key_web_url", adBannerUrl);
                        startActivity(intent);
                    }
                    break;
                }
                case R.id.tv_feed_detail_reply: {
                    // Reply-row buttons carry their HouseDetail in the view tag set by
                    // bindCommentHolder, and their parent LinearLayout is the row's action menu,
                    // which is hidden first. A reply to a reply passes both the thread tid and the
                    // reply pid.
                    HouseDetail comment = (HouseDetail) v.getTag();
                    LinearLayout layout = (LinearLayout) v.getParent();
                    layout.setVisibility(View.GONE);
                    if (commentMenuDialog != null) {
                        if (commentMenuDialog.isShowing()) {
                            commentMenuDialog.dismiss();
                        }
                    }
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        intent.putExtra("", comment.tid);
                        intent.putExtra("pid", comment.pid);
                        intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_REPLY.ordinal());
                        intent.setClass(this, PrePostFeedActivity.class);
                        startActivityForResult(intent, 8);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(FeedDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                    break;
                }
                case R.id.tv_feed_detail_comment_del: {
                    HouseDetail comment = (HouseDetail) v.getTag();
                    LinearLayout layout = (LinearLayout) v.getParent();
                    layout.setVisibility(View.GONE);

                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        deleteComment();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(FeedDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                    break;
                }
                case R.id.tv_feed_detail_comment_jubao: {
                    // A reply is reported with rtype post. The whole thread is reported with rtype
                    // thread from showReportDialog.
                    HouseDetail comment = (HouseDetail) v.getTag();
                    LinearLayout layout = (LinearLayout) v.getParent();
                    layout.setVisibility(View.GONE);

                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        reportComment(comment, "post");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(FeedDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 13);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Reads feedItem.tid, so it may only run after the detail has loaded. Its caller in onClick
     * checks for that. The event value takes the form feed_ followed by the id, for example
     * feed_123.
     */
    private void reportShareEvent() {
        //统计分享事件
        HashMap<String, String> param = new HashMap<>();
        String feedId = String.valueOf(feedItem.tid);

        param.put("type", "feed");
        param.put("value", "feed_" + feedId);

        MobclickAgent.onEvent(this, "Social_Share", param);
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
    }

    /**
     * A pull refresh is allowed only at the very top of the list. That holds when the list has no
     * children, or when the first visible position is 0 and the first child's top is not above the
     * top padding.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (feedList.getChildCount() > 0) {
            return !(feedList.getFirstVisiblePosition() > 0 || feedList.getChildAt(0).getTop() < feedList.getPaddingTop());

        } else {
            return true;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Without a network, a toast is shown and refreshComplete closes the pulled header, since
        // no response will arrive to close it.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            pageNum = 1;
            isRefreshing = true;
            refreshFeedData();
        } else {
            StringUtils.showToast(this, getResources().getString(R.string.network_unavailable));
            refreshLayout.refreshComplete();
        }
    }

    /**
     * 加载下一页评论
     */
    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Without a network, pageNum stays unchanged and the footer is finished with the current
        // emptiness of commentList, so the same page is requested on the next attempt.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            pageNum++;
            isRefreshing = false;

            requestReplyList();
        } else {
            StringUtils.showToast(this, getResources().getString(R.string.network_unavailable));
            loadMoreContainer.loadMoreFinish(commentList.isEmpty(), noMoreText, true, noMoreHint);
        }
    }

    /**
     * On touch-down, if the focused view is an EditText and isOutsideEditText is true, the
     * keyboard hides, the action bar returns in place of the comment bar, and the touch is
     * consumed rather than delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            LogUtil.error("", "isShouldHideKeyboard(v, ev) : " + isOutsideEditText(v, ev));
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
                actionLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Marks characters i up to, but not including, start as clickable and shows the text. The
     * touch listener from TextViewFixTouchConsume then handles taps on the span.
     */
    private void setSpanText(TextView commentItemPersonName, SpannableString spanString, int i, int start, ClickableSpan clickableSpan) {
        spanString.setSpan(clickableSpan, i, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LogUtil.error("", "start--->" + i + "end---->" + start);
        commentItemPersonName.setText(spanString);
        commentItemPersonName.setOnTouchListener(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }

    /**
     * For a focused EditText, returns true when the touch's y is not below the field's top edge in
     * window coordinates. Any other focused view, or none, returns false.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getY() > top);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Same behaviour as the viewer callback set in onCreate: it records the URL and shows
     * savePicDialog.
     */
    @Override
    public void onResult(String pic) {
        currentPicUrl = pic;
        if (savePicDialog == null) {
            savePicDialog = new AlertDialog.Builder(this).setView(moreMenuView).show();
        } else {
            savePicDialog.show();
        }
    }

    /**
     * A null token, for example when nothing has focus, leaves the keyboard alone.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the no-network view and shows loading, then requests replies before the detail. The
     * detail response hides loading, and updateHeaderState hides it again once both responses are
     * in. Without a network only the no-network view is shown.
     */
    private void refreshFeedData() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            hideNoNet();

            showLoading();

            requestReplyList();
            requestFeedDetail();
        } else {
            showNoNet();
        }
    }

    /**
     * Shows loading and posts 2032 with fuid set to the author and option 0 to unfollow or 1 to
     * follow, according to isFollowing. The response flips isFollowing and restyles the button.
     * onClick calls this only when logged in.
     */
    private void toggleAttention() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();

            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (isFollowing) {
                        // 点击【取消关注】
                        ParamsResult event = new ParamsResult();
                        event.code = 2032;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fuid", feedItem.authorId);
                        params.put("option", "0");
                        params.put("haspermission", granted ? "yes" : "");

                        event.params = params;

                        EventBus.getDefault().post(event);
                    } else {
                        //点击 【添加关注】
                        ParamsResult event = new ParamsResult();
                        event.code = 2032;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("", feedItem.authorId);
                        params.put("option", "1");
                        params.put("fuid", feedItem.authorId);
                        params.put("haspermission", granted ? "yes" : "");

                        event.params = params;

                        EventBus.getDefault().post(event);
                    }
                }
            });
        } else {
            StringUtils.showToast(this, getResources().getString(R.string.network_unavailable));
        }
    }

    /**
     * Posts 2017 after showing loading. The request differs according to isCollectedFlag, and a
     * successful response flips the flag and swaps the collect icon.
     */
    private void toggleCollect() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();
            if (isCollectedFlag) {
                //取消收藏
                ParamsResult event = new ParamsResult();
                event.code = 2017;
                HashMap<String, String> params = new HashMap<>();
                params.put("", feedId);
                params.put("", "delete");

                event.params = params;

                EventBus.getDefault().post(event);
            } else {
                //收藏
                ParamsResult event = new ParamsResult();
                event.code = 2017;
                HashMap<String, String> params = new HashMap<>();
                params.put("", feedId);

                event.params = params;

                EventBus.getDefault().post(event);
            }
        } else {
            StringUtils.showToast(this, getString(R.string.no_network_connection));
        }
    }

    /**
     * Posts 2018 when logged in; the response flips isZannedFlag. Logged-out users go to login
     * with request 10. Without a network a toast is shown and nothing is sent.
     */
    public void toggleZan() {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();
            if (GalaxyAppliaction.getInstance().isLogin()) {
                checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (isZannedFlag) {
                            //取消点赞
                            ParamsResult event = new ParamsResult();
                            event.code = 2018;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("", feedId);
                            params.put("haspermission", granted ? "yes" : "");

                            event.params = params;

                            EventBus.getDefault().post(event);
                        } else {
                            //点赞
                            ParamsResult event = new ParamsResult();
                            event.code = 2018;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("", feedId);
                            params.put("haspermission", granted ? "yes" : "");

                            event.params = params;
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 10);
            }
        } else {
            StringUtils.showToast(this, getString(R.string.no_network_connection));
        }
    }

    /**
     * Asks for reply page pageNum, 20 per page, of type post, with thumbWidth as the image width.
     * The 2003 handler appends the page, or replaces the list when isRefreshing is set.
     */
    public void requestReplyList() {
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2003;
                HashMap<String, String> params = new HashMap<>();
                params.put("haspermission", granted ? "yes" : "");

                params.put("", feedId);

                params.put("page", String.valueOf(pageNum));
                params.put("pageSize", String.valueOf(20));
                params.put("type", "post");
                params.put("", String.valueOf(thumbWidth));

                event.params = params;

                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Asks for the post detail sized to contentWidth. The 2002 handler binds it, attaches the
     * headers on first load and requests the ad.
     */
    public void requestFeedDetail() {
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2002;
                HashMap<String, String> params = new HashMap<>();
                params.put("", feedId);
                params.put("", String.valueOf(contentWidth));
                params.put("haspermission", granted ? "yes" : "");

                event.params = params;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 请求广告位
     */
    public void requestAdInfo() {
        // The ad slot is requested for the current city, encoded through encodeCity, with typeid
        // 10. Only the 2002 success path calls this.
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2066;
                HashMap<String, String> params = new HashMap<>();
                params.put("cityName", StringUtils.encodeCity(GalaxyAppliaction.getInstance().getCityName()));
                params.put("typeid", "10");

                event.params = params;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Called after every detail bind and after a successful like, so the avatar row includes the
     * new like.
     */
    public void requestFansList() {
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2019;
                HashMap<String, String> params = new HashMap<>();
                params.put("", feedId);
                params.put("haspermission", granted ? "yes" : "");

                event.params = params;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Shows loading, then posts 2031 with the reply pid, the rtype and the thread tid. The 2031
     * handler hides loading and shows a toast or passes the status to handleError.
     */
    private void reportComment(final HouseDetail comment, final String sourceType) {
        showLoading();
        checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult event = new ParamsResult();
                event.code = 2031;
                HashMap<String, String> params = new HashMap<>();
                params.put("pid", comment.pid);
                params.put("rtype", sourceType);
                params.put("", comment.tid);
                params.put("haspermission", granted ? "yes" : "");

                event.params = params;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Called by both the detail and the reply paths; whichever arrives second styles the buttons
     * and hides loading. refreshComplete runs whenever isRefreshing is set, even if only one
     * response has arrived.
     */
    private void updateHeaderState() {
        //详情和评论都返回后，更新头部状态
        if (isDataLoaded && isRepliesLoaded) {
            //根据回调接口改变收藏中的图片
            if (isCollectedFlag) {
                // The collect icon, like state and follow button are all driven by the flags set
                // in bindFeedDetail.
                collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collected_yellow, 0, 0, 0);
            } else {
                collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_uncollect, 0, 0, 0);
            }
            if (isZannedFlag) {
                zanButton.setIsZan(true);
            } else {
                zanButton.setIsZan(false);
            }

            if (isFollowing) {
                //已经关注了
                attentionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_attention_al_tab), null, null);
                attentionButton.setText(getString(R.string.attention_al));
                attentionButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                attentionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_add_attention_tab), null, null);
                attentionButton.setText(getString(R.string.add_attention));
                attentionButton.setTextColor(getResources().getColor(R.color.lanlatra_orange));
            }
            // Applied last so that hallCount 2 overrides the isFollowing styling and also disables
            // the button.
            if (isAttentionAlready) {
                attentionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_attention_al_tab), null, null);
                attentionButton.setText(getString(R.string.attention_al));
                attentionButton.setTextColor(getResources().getColor(R.color.gray));
                attentionButton.setEnabled(false);
            }

            hideLoading();
        }
        if (isRefreshing) {
            refreshLayout.refreshComplete();
        }
    }


    /**
     * The stub can be inflated only once, so the inflated view and its progress bar are kept and
     * reused on later calls.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingViewStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens before the first showLoading, because loadingProgress is assigned only
     * there.
     */
    private void hideLoading() {
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The stub is inflated once, and its refresh button is wired to the refresh case in onClick.
     */
    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    /**
     * The null check covers the case where the no-network view has never been inflated.
     */
    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * 切换底部操作栏与评论栏的显示
     */
    private void toggleActionLayout() {
        // After each call exactly one of the two bars is visible. dispatchTouchEvent also restores
        // the action bar when the user taps above a focused field.
        LogUtil.error("", "changeActionAndCommentVisiable >> mActionLayout.getVisibility() : " + actionLayout.getVisibility());
        if (actionLayout.getVisibility() == View.VISIBLE) {
            actionLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示报名对话框
     */
    private void showJoinActivityDialog() {
        // Logged-out users are sent to login and the dialog is not shown. Otherwise a confirmation
        // dialog leads to a sign-up request, code 2065.
        MobclickAgent.onEvent(getApplicationContext(), "");
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            //未登录的情况下
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            final Dialog dialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

            ((TextView) dialog.findViewById(R.id.dialog_title)).setText("");
            ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Prefill values come from the last sign-up form (the pre_order keys) and fall
                    // back to the profile name and mobile. The profile mobile is used only when it
                    // passes isPhoneNumber.
                    String defaultName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                    String defaultPhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);

                    String keyName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                    String keyMobile = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
                    if (TextUtils.isEmpty(defaultName) && !TextUtils.isEmpty(keyName)) {
                        defaultName = keyName;
                    }

                    if (TextUtils.isEmpty(defaultPhone) && !TextUtils.isEmpty(keyMobile) && StringUtils.isPhoneNumber(keyMobile)) {
                        defaultPhone = keyMobile;
                    }

                    // With a name and a valid phone already on file, 2065 is sent straight away
                    // without a form. Otherwise the form dialog opens with whatever values were
                    // found.
                    if (!TextUtils.isEmpty(defaultName) && !TextUtils.isEmpty(defaultPhone) && StringUtils.isPhoneNumber(defaultPhone)) {
                        //如果缓存里面的姓名和电话存在，直接调用报名
                        ParamsResult event = new ParamsResult();
                        event.code = 2065;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", defaultName);
                        params.put("mobile", defaultPhone);
                        params.put("channelFirst", "Android");
                        params.put("channelSecond", "");
                        params.put("channelKey", feedId);
                        params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                        event.params = params;
                        EventBus.getDefault().post(event);
                    } else {
                        final Dialog freeDialog = DialogUtil.showDialogWithStyle(FeedDetailActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);

                        final EditText text = (EditText) freeDialog.findViewById(R.id.free_dialog_name);
                        final EditText phoneEdit = (EditText) freeDialog.findViewById(R.id.free_dialog_phone);

                        if (!TextUtils.isEmpty(defaultName)) {
                            text.setText(defaultName);
                        }
                        if (!TextUtils.isEmpty(defaultPhone)) {
                            phoneEdit.setText(defaultPhone);
                        }


                        TextView appliyButton = ((TextView) freeDialog.findViewById(R.id.free_apply));

                        appliyButton.setText("");
                        appliyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entered values are saved to preferences before validation,
                                // so the next form is prefilled even if this one is rejected. The
                                // form closes only when the name is non-empty and the phone is
                                // valid.
                                String nameVal = text.getText().toString();
                                String phoneVal = phoneEdit.getText().toString();
                                PreferenceHelper.getInstance().putValue("pre_order_user_name", nameVal);
                                PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneVal);
                                LogUtil.error("", "phoneValue : " + phoneVal + " ; nameValue : " + nameVal);
                                //验证电话号码的合法性
                                if (TextUtils.isEmpty(nameVal)) {
                                    ToastUtil.show(FeedDetailActivity.this, "姓名不能为空");
                                } else if (!StringUtils.isPhoneNumber(phoneVal)) {
                                    ToastUtil.show(FeedDetailActivity.this, "手机号码不正确");
                                } else {
                                    ParamsResult event = new ParamsResult();
                                    event.code = 2065;

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("name", nameVal);
                                    params.put("mobile", phoneVal);
                                    params.put("channelFirst", "Android");
                                    params.put("channelSecond", "");
                                    params.put("channelKey", feedId);
                                    params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                                    event.params = params;
                                    freeDialog.dismiss();
                                    EventBus.getDefault().post(event);
                                }

                            }
                        });

                        ((TextView) freeDialog.findViewById(R.id.free_dialog_title)).setText("");
                    }
                }
            });
        }
    }

    /**
     * Builds the bottom-anchored more-actions dialog. The menu key dismisses it, and returning
     * false leaves other key handling unchanged. The report entry is shown or hidden according to
     * the can_spammer extra.
     */
    private void initMoreMenu() {
        moreMenuDialog = new Dialog(this, R.style.selectorDialog);
        moreMenuDialog.setContentView(moreMenuView);
        moreMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    arg0.dismiss();
                }
                return false;
            }
        });
        reportButton = (TextView) moreMenuView.findViewById(R.id.menu_report);
        menuDismissButton2 = (TextView) moreMenuView.findViewById(R.id.menu_dismiss);
        deleteButton = (TextView) moreMenuView.findViewById(R.id.menu_delete);

        reportButton.setOnClickListener(this);
        menuDismissButton2.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        if (!canReport) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
        }

        Window window = moreMenuDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Sets the reply menu to full screen width, with its y offset at screen height minus 151 dp.
     * For example, 1920 tall at density 3 gives 1920 - 453 = 1467.
     */
    private void initCommentMenu() {
        commentMenuDialog = new AlertDialog.Builder(this).create();
        commentMenuDialog.setView(commentMenuView);
        commentMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    arg0.dismiss();
                }
                return false;
            }
        });
        commentReplyButton = (TextView) commentMenuView.findViewById(R.id.menu_comment_replay);
        commentDeleteButton = (TextView) commentMenuView.findViewById(R.id.menu_comment_delete);
        TextView cancelButton = (TextView) commentMenuView.findViewById(R.id.menu_comment_cancel);

        commentReplyButton.setOnClickListener(this);
        commentDeleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Window window = commentMenuDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = GalaxyAppliaction.getInstance().getScreenWidth();
        attributes.y = (int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151 * GalaxyAppliaction.getInstance().getDensity());
        window.setAttributes(attributes);
    }

    /**
     * Closes the more menu first. setContentView runs after show() because an AlertDialog installs
     * its own layout when first shown and would replace one set earlier. The buttons are then
     * found in the dialog window.
     */
    private void showDeleteDialog() {
        if (moreMenuDialog != null) {
            if (moreMenuDialog.isShowing()) {
                moreMenuDialog.dismiss();
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setContentView(R.layout.activity_alert_dialog);
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        message.setText("确认要删除该帖子吗？");

        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFeed();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog layout as the delete dialog. Confirming reports the whole thread with rtype
     * thread, but only once the detail has loaded.
     */
    private void showReportDialog() {
        if (moreMenuDialog != null) {
            if (moreMenuDialog.isShowing()) {
                moreMenuDialog.dismiss();
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setContentView(R.layout.activity_alert_dialog);
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
        message.setText("确认要举报该帖子吗？");

        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedItem != null) {
                    reportComment(feedItem, "thread");
                }
                dialog.dismiss();
            }
        });
    }

    public void deleteFeed() {
    }

    public void deleteComment() {
    }

    /**
     * Copies a detail into the header views and the local flags. A null detail still marks the
     * detail as loaded, requests the like list and runs updateHeaderState, so the loading view can
     * still close.
     */
    private void bindFeedDetail(HouseDetail feedItem, boolean hasAttention) {

        LogUtil.error("", "queryFeedInfoById >> feedItem : " + feedItem);
        if (feedItem != null) {
            this.feedItem = feedItem;
            feedTitle = this.feedItem.communityName;
            if (this.feedItem != null) {
                String avatar = feedItem.avatarUrl;
                if (!TextUtils.isEmpty(avatar)) {
                    userAvatar.setImageURI(Uri.parse(avatar));
                }
                // An author name that looks like a phone number is shown masked, both here and in
                // the reply rows.
                userNameText.setText(StringUtils.isPhoneNumber(feedItem.author) ? StringUtils.maskPhone(feedItem.author) : feedItem.author);

                if (!TextUtils.isEmpty(feedItem.ownerContact)) {
                    fromText.setVisibility(View.VISIBLE);
                    fromText.setText("" + feedItem.ownerContact + ">");

                    if ("0".equals(feedItem.agentName)) {
                        fromText.setEnabled(false);
                        fromText.setTextColor(Color.parseColor(""));
                    } else {
                        fromText.setEnabled(true);
                        fromText.setTextColor(Color.parseColor(""));
                    }
                } else {
                    fromText.setVisibility(View.INVISIBLE);
                }

                publishTimeText.setText(feedItem.dateline);

                HouseDescriptor houseDes = feedItem.houseInfo;

                LogUtil.error("", "feed_item___isFollow" + feedItem.hallCount + "" + feedItem.toiletCount + "feedItemisFaVOR----" + feedItem.roomCount);

                // toiletCount 0 means not liked and 1 means liked. Any other value leaves
                // isZannedFlag as it was. The result is shown later by updateHeaderState.
                if (feedItem.toiletCount == 0) {//为未点赞
                    isZannedFlag = false;
                } else if (feedItem.toiletCount == 1) {
                    isZannedFlag = true;
                }
                // hallCount 0 or 1 sets isFollowing, while 2 only sets isAttentionAlready. For
                // example, hallCount 2 leaves isFollowing unchanged but disables the follow
                // button.
                if (feedItem.hallCount == 0) {//为未关注
                    isFollowing = false;
                } else if (feedItem.hallCount == 1) //为已关注
                {
                    isFollowing = true;
                } else if (feedItem.hallCount == 2) {
                    isAttentionAlready = true;
                }
                // 是否收藏 0表示未收藏
                if (feedItem.roomCount == 0) {
                    // Any nonzero roomCount counts as collected.
                    isCollectedFlag = false;
                } else {
                    isCollectedFlag = true;
                }

                if (houseDes != null) {
                    houseInfoText.setVisibility(View.VISIBLE);
                    houseInfoText.setText(houseDes.toString());
                } else {
                    houseInfoText.setVisibility(View.GONE);
                }

                String location = feedItem.agentContact;
                // Both an empty location and the literal text "null" hide the location line.
                if (!TextUtils.isEmpty(location) && !"null".equals(location)) {
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(location);
                } else {
                    locationText.setVisibility(View.GONE);
                }

                ArrayList<Options.Option> tags = this.feedItem.tags;

                if (tags != null && !tags.isEmpty()) {
                    // The topic chips are rebuilt on every bind. Each chip is 30 dp high with 10
                    // dp right and bottom margins, which is 90 and 30 px at density 3. Each chip
                    // stores its title in its tag.
                    topicContainer.removeAllViewsInLayout();
                    LogUtil.error("", "tags-----> ; " + tags.size());
                    int i = 0;
                    for (Options.Option discuzTag : tags) {
                        TextView topicItem = (TextView) View.inflate(this, R.layout.fragment_topic_name, null);

                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
                        params.setMargins(0, 0, (int) (10 * GalaxyAppliaction.getInstance().getDensity()), (int) (10 * GalaxyAppliaction.getInstance().getDensity()));

                        topicItem.setLayoutParams(params);
                        topicItem.setText(discuzTag.title);
                        topicItem.setOnClickListener(this);
                        topicItem.setTag(discuzTag.title);
                        topicItem.setHeight((int) (30 * GalaxyAppliaction.getInstance().getDensity()));
                        topicContainer.addView(topicItem);
                        i++;
                    }
                }

                nameText.setText(feedItem.floorText);

                new ArrayList<String>();
                // The attachments become the viewer's list through setPicUrls, and the first one
                // replaces feedPicUrl for sharing.
                ArrayList<String> picUrls = feedItem.attachments;
                if (picUrls != null) {
                    contentAdapter.setPicUrls(picUrls);
                    if (!picUrls.isEmpty()) {
                        feedPicUrl = picUrls.get(0);
                    }
                }

                new ArrayList<HouseDetail.MessageContent>();
                ArrayList<HouseDetail.MessageContent> contentStr = feedItem.labels;
                // The labels list is copied into contentItems, which the adapter shares, and then
                // the body list redraws.
                if (contentStr != null) {
                    contentItems.clear();
                    contentItems.addAll(contentStr);
                    contentAdapter.setItems(contentItems);
                    contentAdapter.notifyDataSetChanged();
                }

                LogUtil.error("", "userSpaceUrl---->" + feedItem.houseNo);

                LogUtil.error("", "feed_content_adapter_" + contentItems.size() + feedItem.floorText);
            }
        }
        // These three steps run even for a null detail, so the like list is requested and the
        // header state is rechecked in every case.
        isDataLoaded = true;
        requestFansList();
        updateHeaderState();
    }

    /**
     * A null model or an empty user list hides the like row. Otherwise up to 7 avatars are
     * rebuilt, and each avatar opens that user's home page.
     */
    public void bindFansList(ApiModels models) {
        if (models == null) {
            zanLayout.setVisibility(View.GONE);
        } else {
            ArrayList<ApiModels.UserInfo> fansInfos = models.users;
            if (fansInfos != null && !fansInfos.isEmpty()) {
                // 设置点赞数量，绑定头像
                zanLayout.setVisibility(View.VISIBLE);
                fansContainer.removeAllViews();

                int maxItemCount = 7;
                int i = 0;
                int size = fansInfos.size();
                for (int j = 0; j < size; j++) {
                    // i counts every entry, including null ones, so at most 7 entries are looked
                    // at. For example, 12 likes show 7 avatars.
                    if (i < maxItemCount) {
                        final ApiModels.UserInfo userInfo = fansInfos.get(j);
                        if (userInfo != null) {
                            final String avatar = userInfo.avatarUrl;
                            View fansItem = View.inflate(FeedDetailActivity.this, R.layout.activity_feed_user, null);
                            SimpleDraweeView avatarImageView = (SimpleDraweeView) fansItem.findViewById(R.id.item_user_img);
                            avatarImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(FeedDetailActivity.this, OtherHomeActivity.class);
                                    intent.putExtra("other_user_id", userInfo.uid);
                                    startActivity(intent);
                                }
                            });
                            fansContainer.addView(fansItem);

                            if (!TextUtils.isEmpty(avatar)) {
                                avatarImageView.setImageURI(Uri.parse(avatar));
                            }
                        }
                        i++;
                        // The count shows totalCount rather than the number of avatars, for
                        // example 12 beside 7 avatars.
                        zanCountText.setText(getResources().getString(R.string.feed_detail_num, String.valueOf(models.totalCount)));
                    } else {
                        break;
                    }
                }
            } else {
                zanLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same placement rule as the reply menu: full screen width, with y at screen height minus 151
     * dp. Its dismiss button closes only this dialog.
     */
    private void initSavePicMenu() {
        savePicDialog = new AlertDialog.Builder(this).create();
        savePicDialog.setView(savePicMenuView);
        savePicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    arg0.dismiss();
                }
                return false;
            }
        });
        saveButton = (TextView) savePicMenuView.findViewById(R.id.menu_save);
        menuDismissButton = (TextView) savePicMenuView.findViewById(R.id.menu_dismiss);

        saveButton.setOnClickListener(this);
        menuDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePicDialog != null) {
                    if (savePicDialog.isShowing()) {
                        savePicDialog.dismiss();
                    }
                }
            }
        });

        saveButton.setVisibility(View.VISIBLE);

        Window window = savePicDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = GalaxyAppliaction.getInstance().getScreenWidth();
        attributes.y = (int) (GalaxyAppliaction.getInstance().getScreenHeight() - 151 * GalaxyAppliaction.getInstance().getDensity());
        window.setAttributes(attributes);

    }

    /**
     * Copies the cached file into PICTURE_DIR in 1 KB chunks and then adds a MediaStore row that
     * points at the copy, so the system gallery can list it. mkdir creates only the last directory
     * level, so its parent must already exist. An IOException is passed to the caller.
     */
    private void saveImageToGallery(File imageFile, String fileName) throws IOException {
        File pictureDirFile = new File(StringUtils.PICTURE_DIR);
        if (!pictureDirFile.exists()) {
            pictureDirFile.mkdir();
        }

        File outFile = new File(StringUtils.PICTURE_DIR + fileName);
        savedFilePath = outFile.getAbsolutePath();
        savedFileName = fileName;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imageFile));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
        int read;
        byte[] buffer = new byte[1024];
        while ((read = bis.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        bos.flush();
        bos.close();
        bis.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, savedFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.DATA, savedFilePath);
        LogUtil.error("", "saveFilePath " + savedFilePath + ", saveFileName " + savedFileName);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Runs only for the first successful detail. Without a gallery, only the regular header is
     * attached. With one, the activity header goes first and the regular header follows it, with
     * its author row and divider hidden.
     */
    private void bindActivityHeader(Gallery galleryPost) {
        if (galleryPost == null) {
            feedList.addHeaderView(headerView, true);
        } else {
            initHeaderLayout("", "", "");
            activityHeadView = View.inflate(this, R.layout.activity_feed_detail_head_activity, null);

            activityIcon = (SimpleDraweeView) activityHeadView.findViewById(R.id.feed_detail_activity_icon);

            activityInfoLayout = (LinearLayout) activityHeadView.findViewById(R.id.feed_detail_activity_info_layout);

            activitySignButton = (TextView) activityHeadView.findViewById(R.id.feed_detail_activity_sign);
            activitySignButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GalaxyAppliaction.getInstance().isLogin()) {
                        //未登录
                        Intent intent = new Intent();
                        intent.setClass(FeedDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Name and phone are resolved the same way as in showJoinActivityDialog:
                        // the last form values first, then the profile values, and the profile
                        // mobile only if it is valid.
                        String defaultName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                        String defaultPhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);

                        String keyName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                        String keyMobile = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
                        if (TextUtils.isEmpty(defaultName) && !TextUtils.isEmpty(keyName)) {
                            defaultName = keyName;
                        }

                        if (TextUtils.isEmpty(defaultPhone) && !TextUtils.isEmpty(keyMobile) && StringUtils.isPhoneNumber(keyMobile)) {
                            defaultPhone = keyMobile;
                        }

                        // With both values on file, a confirmation dialog sends 2057 with just the
                        // feed id. Otherwise the full form collects name, phone and an SMS code.
                        if (!TextUtils.isEmpty(defaultName) && !TextUtils.isEmpty(defaultPhone)) {
                            final Dialog dialog = DialogUtil.showDialogWithStyle(FeedDetailActivity.this,
                                    R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

                            TextView dialog_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            TextView dialog_confirm = (TextView) dialog.findViewById(R.id.dialog_confirm);
                            dialog_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoading();
                                    ParamsResult event = new ParamsResult();
                                    event.code = 2057;

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("", feedId);

                                    event.params = params;
                                    EventBus.getDefault().post(event);

                                    dialog.dismiss();
                                }
                            });
                        } else {
                            signDialog = DialogUtil.showDialogWithStyle(FeedDetailActivity.this, R.layout.dialog_feed_detail_activity_sign, R.style.selectorDialog);

                            final EditText nameEdit = ((EditText) signDialog.findViewById(R.id.dialog_name));
                            final EditText phoneEdit = ((EditText) signDialog.findViewById(R.id.dialog_phone));
                            final EditText codeEdit = ((EditText) signDialog.findViewById(R.id.dialog_verify_code));

                            fetchVerifyCodeButton = ((TextView) signDialog.findViewById(R.id.fetch_verify_code));
                            // Dismissing the form cancels any queued countdown tick, so the
                            // countdown stops with the dialog.
                            signDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    messageHandler.removeMessages(HANDLER_MESSAGE_COUNT_DOWN);
                                }
                            });
                            fetchVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A valid number starts the per-second countdown in
                                    // MessageHandler and posts 2058 to request the code. An
                                    // invalid number only shows a toast.
                                    String mobileNum = phoneEdit.getText().toString();
                                    if (!StringUtils.isPhoneNumber(mobileNum)) {
                                        ToastUtil.show(FeedDetailActivity.this, "手机号码格式不正确");
                                    } else {
                                        messageHandler.sendEmptyMessage(HANDLER_MESSAGE_COUNT_DOWN);

                                        ParamsResult event = new ParamsResult();
                                        event.code = 2058;
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("mobile", mobileNum);

                                        event.params = params;
                                        EventBus.getDefault().post(event);
                                    }
                                }
                            });

                            TextView cancelAction = (TextView) signDialog.findViewById(R.id.dialog_cancel);
                            TextView confirmAction = (TextView) signDialog.findViewById(R.id.dialog_confirm);
                            cancelAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    signDialog.dismiss();
                                }
                            });

                            confirmAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //签到
                                    String name = nameEdit.getText().toString();
                                    // The fields are checked in order: name, then phone format,
                                    // then code. The first failure shows a toast and keeps the
                                    // form open.
                                    String phone = phoneEdit.getText().toString();
                                    String code = codeEdit.getText().toString();
                                    if (TextUtils.isEmpty(name)) {
                                        ToastUtil.show(FeedDetailActivity.this, "称呼不能为空");
                                    } else if (!StringUtils.isPhoneNumber(phone)) {
                                        ToastUtil.show(FeedDetailActivity.this, "手机号码格式不正确");
                                    } else if (TextUtils.isEmpty(code)) {
                                        ToastUtil.show(FeedDetailActivity.this, "验证码不能为空");
                                    } else {
                                        showLoading();

                                        ParamsResult event = new ParamsResult();
                                        event.code = 2057;
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("mobile", phone);
                                        params.put("phonecode", code);
                                        // The name is passed through the same encodeCity helper
                                        // that the ad request uses for the city.
                                        params.put("realname", StringUtils.encodeCity(name));
                                        params.put("", feedId);

                                        event.params = params;

                                        EventBus.getDefault().post(event);

                                        signDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }
            });

            feedList.addHeaderView(activityHeadView, true);
            feedList.addHeaderView(headerView);
            deliverView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.GONE);

            // Type 1 marks a closed activity and disables the sign button. Any other value enables
            // it.
            int activityClose = galleryPost.type;
            LogUtil.error("", "initHeadActivityInfo >> activityClose : " + activityClose);
            if (activityClose == 1) {
                //活动结束，按钮禁止
                activitySignButton.setTextColor(Color.parseColor(""));
                activitySignButton.setBackgroundColor(Color.parseColor(""));
                activitySignButton.setEnabled(false);
            } else {
                //按钮可用。
                activitySignButton.setTextColor(Color.parseColor(""));
                activitySignButton.setBackgroundColor(Color.parseColor(""));
                activitySignButton.setEnabled(true);
            }

            int width = GalaxyAppliaction.getInstance().getScreenWidth();
            // The banner is decoded at screen width by 240 dp converted with dpToPx, and the
            // view's previous controller is reused.
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(galleryPost.title)).setResizeOptions(new ResizeOptions(width, StringUtils.dpToPx(this, 240))).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(activityIcon.getController()).setImageRequest(imageRequest).build();
            activityIcon.setController(controller);

            ArrayList<Gallery.GalleryItem> infos = galleryPost.items;

            if (infos != null && !infos.isEmpty()) {
                // Each gallery item adds one label and value row: url is shown as the label and
                // thumbnailUrl as the value.
                for (Gallery.GalleryItem info : infos) {
                    String labelName = info.url;
                    String labelValue = info.thumbnailUrl;

                    View child = LayoutInflater.from(this).inflate(R.layout.activity_feed_detail_activity_item, null, false);

                    TextView nameTv = (TextView) child.findViewById(R.id.activity_item_title);

                    TextView valTv = (TextView) child.findViewById(R.id.activity_item_value);

                    nameTv.setText(labelName);
                    valTv.setText(labelValue);

                    activityInfoLayout.addView(child);
                }
            }

            deliverView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every Response2 posted on the bus and switches on its code. Status 0 means success.
     * Most failures go to handleError, but 2065 and 2066 show their own messages.
     */
    @Subscribe
    public void onEvent(Response2 response) {
        LogUtil.error("", "feed-item---" + response.code);
        if (response != null) {
            switch (response.code) {
                case 2002: {
                    // A failed detail still hides loading. On success, bindFeedDetail runs before
                    // bindActivityHeader, so feedItem is set before any header can be tapped.
                    hideLoading();
                    if (response.status == 0) {
                        HouseDetail data = (HouseDetail) response.data;

                        // The headers join the list with the first detail only; a reload (refresh,
                        // push) rebinds the detail header in place.
                        boolean headersAdded = feedItem != null;
                        feedItem = data;

                        bindFeedDetail(feedItem, false);

                        if (!headersAdded) {
                            // Later reloads, such as a refresh or a push, skip this step, so the
                            // list gets no duplicate header views.
                            bindActivityHeader(data.gallery);
                        }

                        if (!TextUtils.isEmpty(actionUp) && "share".equals(actionUp)) {
                            if (feedItem != null) {
                                ArrayList<HouseDetail.MessageContent> contents = this.feedItem.labels;
                                for (int i = 0; i < contents.size(); i++) {
                                    HouseDetail.MessageContent content = contents.get(i);
                                    if (content.msgType == 0 && !TextUtils.isEmpty(content.msg)) {
                                        shareContent = content.msg;
                                        break;
                                    }
                                }
                            }
                            shareImageAndContent(feedItem.floorText, feedItem.communityName, feedItem.ownerName, shareContent, feedPicUrl);
                        }

                        //请求广告信息
                        requestAdInfo();
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                // Handles one reply page. It sets isRepliesLoaded and calls updateHeaderState
                // before clearing isRefreshing, so a refresh's header closes here.
                case 2003: {
                    //评论的回复接口返回
                    if (response.status == 0) {
                        LogUtil.error("", "replyDetail------->");

                        HouseDetail.HouseListResponse data = (HouseDetail.HouseListResponse) response.data;

                        // totalCount is the number of replies on the server. It sets the count
                        // label and decides whether more pages remain.
                        int allSize = data.totalCount;

                        // Replies are applied only while a feed id is set.
                        if (!TextUtils.isEmpty(feedId)) {
                            isRepliesLoaded = true;
                            updateHeaderState();

                            // A refresh replaces the list: the old replies are dropped before page
                            // 1 is appended, and the flag is cleared so later pages append.
                            if (isRefreshing) {
                                commentList.clear();
                                isRefreshing = false;
                            }

                            // An empty page finishes the footer with no more to load, but leaves
                            // the replies already shown in place.
                            if (data.houses == null || data.houses.isEmpty()) {
                                //如果返回的数据为空的话
                                loadMoreContainer.loadMoreFinish(true, noMoreText, false, noMoreHint);

                                commentCountText.setVisibility(View.VISIBLE);
                                commentCountText.setText(getResources().getString(R.string.comment_feed_tab, String.valueOf(allSize)));


                            } else {
                                // Pages are 20 replies each, so the third argument is true while
                                // pageNum × 20 is below totalCount. For example, page 2 of 45
                                // gives 40 < 45, so more remain; page 3 gives 60 < 45, false.
                                loadMoreContainer.loadMoreFinish(false, noMoreText, pageNum * 20 < allSize, noMoreHint);

                                commentList.addAll(data.houses);
                                commentAdapter.setComments(commentList);
                                commentAdapter.notifyDataSetChanged();
                                // After a new reply is posted, the list scrolls once to position 1
                                // so the new reply shows.
                                if (shouldScrollTop && commentAdapter.getItemCount() > 0) {
                                    feedList.smoothScrollToPosition(1);
                                    shouldScrollTop = false;
                                }

                                commentCountText.setVisibility(View.VISIBLE);
                                commentCountText.setText(getResources().getString(R.string.comment_feed_tab, String.valueOf(allSize)));

                                LogUtil.error("", "RequestEvent.TYPE_SERVER_GET_FEED_REPLY_DETAIL >> mFrom : " + fromPage + " ; commentList.size() ; " + data.houses.size());

                                // When the page was opened from a message, the list jumps to
                                // position 2 if the page has more than one reply and to 0
                                // otherwise. For example, 5 replies go to 2 and 1 reply goes to 0.
                                if (TextUtils.equals(fromPage, "msg_form_post")) {
                                    //如果查看评论
                                    feedList.scrollToPosition(data.houses.size() > 1 ? 2 : 0);
                                }
                            }
                            isRepliesLoaded = true;
                            updateHeaderState();
                        }

                    }
                    break;
                }
                case 2017: {
                    //收藏或取消收藏
                    hideLoading();
                    // Success flips the local flag rather than reading the server state, so the
                    // flag stays right only if each response matches the request sent.
                    if (response.status == 0) {
                        hideLoading();
                        isCollectedFlag = !isCollectedFlag;
                        if (isCollectedFlag) {
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collected_yellow, 0, 0, 0);
                        } else {
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_uncollect, 0, 0, 0);
                        }
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2018: {//点赞或取消点赞
                    hideLoading();
                    // A new like plays the animation and reloads the like list so the user's
                    // avatar appears. An unlike only resets the button.
                    if (response.status == 0) {
                        LogUtil.error("", isZannedFlag + "");
                        isZannedFlag = !isZannedFlag;
                        LogUtil.error("", isZannedFlag + "");
                        if (isZannedFlag) {
                            //点赞动画
                            zanButton.startIsZanAnim(true);

                            requestFansList();
                            MobclickAgent.onEvent(this, "");
                        } else {
                            zanButton.setIsZan(false);
                        }
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2019: {
                    //点赞的用户列表
                    hideLoading();
                    // A failure leaves the like row as it was; only success rebinds it.
                    if (response.status == 0) {
                        ApiModels fansInfos = (ApiModels) response.data;
                        bindFansList(fansInfos);
                    }

                    break;
                }
                case 2031: {
                    hideLoading();
                    if (response.status == 0) {
                        StringUtils.showToast(this, "");
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2032: {
                    //关注
                    hideLoading();
                    // Success flips isFollowing and restyles the button to match. Unlike
                    // updateHeaderState, this does not look at isAttentionAlready.
                    if (response.status == 0) {
                        isFollowing = !isFollowing;

                        hideLoading();
                        if (isFollowing) {
                            attentionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_attention_al_tab), null, null);
                            attentionButton.setText(R.string.attention_al);
                            attentionButton.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            attentionButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_add_attention_tab), null, null);
                            attentionButton.setText(R.string.add_attention);
                            attentionButton.setTextColor(getResources().getColor(R.color.lanlatra_orange));
                        }
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2057: {
                    //签到
                    hideLoading();
                    // 2057 is the activity sign-up, sent from either the short confirmation or the
                    // full form.
                    if (response.status == 0) {
                        ToastUtil.show(this, "活动预约成功");
                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2058: {
                    hideLoading();
                    // 2058 is the verification-code request. A failure goes to handleError, and
                    // success needs no further UI because the countdown has already started.
                    if (response.status == 0) {

                    } else {
                        handleError(response.status, response.message);
                    }
                    break;
                }
                case 2065: {
                    // Status 5 means the user has already signed up. Any other failure shows the
                    // server message.
                    if (response.status == 0) {
                        MobclickAgent.onEvent(getApplication(), "");
                        ToastUtil.show(this, "");
                    } else if (response.status == 5) {
                        ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
                    } else {
                        ToastUtil.show(this, response.message);
                    }
                    break;
                }
                case 2066: {
                    // The ad image comes from imagesrc2 and the click target from banner_url. An
                    // empty image hides the row. Status 10000 also hides it, and other failures
                    // hide it and show the server message.
                    if (response.status == 0) {
                        JSONObject data = (JSONObject) response.data;
                        adImageUrl = data.optString("imagesrc2");
                        adBannerUrl = data.optString("banner_url");
                        LogUtil.error("", "TYPE_SERVER_GET_YIQI_AD mAdImageUrl " + adImageUrl);
                        if (TextUtils.isEmpty(adImageUrl)) {
                            headerView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                        } else {
                            adImage.setImageURI(Uri.parse(adImageUrl));
                            headerView.findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                        }
                    } else if (response.status == 10000) {
                        //code==10000 时不显示广告
                        headerView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(this, response.message);
                        headerView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Status 3 opens the login screen by class name and closes this page. Any other status shows
     * its message in a toast.
     */
    protected void handleError(int resultCode, String resultMsg) {
        if (resultCode == 3) {
            //跳转至登录页
            Intent intent = new Intent();
            intent.setClassName(this, "com.lanlatra.galaxy.login.activity.LoginActivity");
            startActivity(intent);
            finish();
        } else {
            ToastUtil.show(this, resultMsg);
        }
    }

    /**
     * Holds the activity through a WeakReference so that queued or delayed messages do not keep a
     * finished activity alive. Once the activity is collected, messages are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<FeedDetailActivity> activityRef;

        public MessageHandler(FeedDetailActivity paramActivity) {
            this.activityRef = new WeakReference<>(paramActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedDetailActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_SHOW_LOADING:
                        activity.showLoading();
                        break;
                    case HANDLER_MESSAGE_HIDE_LOADING: {
                        activity.hideLoading();
                        StringUtils.showToast(activity, "" + (String) msg.obj);
                        break;
                    }
                    // Each tick runs only while the sign form is showing. Starting from 60, the
                    // first tick shows 59, disables the fetch button and re-posts itself one
                    // second later. When the value reaches 0 it resets to 60, re-enables the
                    // button with its default text and stops.
                    case HANDLER_MESSAGE_COUNT_DOWN: {
                        if (activity.signDialog != null && activity.signDialog.isShowing()) {
                            activity.verifyCountdown--;

                            if (activity.verifyCountdown <= 0) {
                                activity.verifyCountdown = 60;
                                if (activity.fetchVerifyCodeButton != null && !activity.fetchVerifyCodeButton.isEnabled()) {
                                    activity.fetchVerifyCodeButton.setEnabled(true);
                                    activity.fetchVerifyCodeButton.setText(R.string.acque_num);
                                }

                                removeMessages(HANDLER_MESSAGE_COUNT_DOWN);
                            } else {
                                if (activity.fetchVerifyCodeButton != null) {
                                    if (activity.fetchVerifyCodeButton.isEnabled()) {
                                        activity.fetchVerifyCodeButton.setEnabled(false);
                                    }

                                    activity.fetchVerifyCodeButton.setText(String.valueOf(activity.verifyCountdown) + "");
                                }
                                sendEmptyMessageDelayed(HANDLER_MESSAGE_COUNT_DOWN, 1000);
                            }
                        }
                        break;
                    }
                    // This case has no sender here. If a 405 arrives while a collect was pending
                    // from a logged-out tap, it closes the more menu and clears the pending flag.
                    case 405: {
                        if (activity.pendingCollect) {
                            if (activity.moreMenuDialog != null) {
                                if (activity.moreMenuDialog.isShowing()) {
                                    activity.moreMenuDialog.dismiss();
                                }
                            }
                            activity.pendingCollect = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Cached in each row view's tag, so a recycled row skips its view lookups.
     */
    private class ContentHolder {
        private SimpleDraweeView picView;

        private TextView descText;
    }

    /**
     * Renders the post body: text items as text, and image items in three sizing modes. It keeps a
     * separate, GIF-free URL list for the full-screen viewer.
     */
    private class ContentAdapter extends BaseListAdapter {

        private ArrayList<HouseDetail.MessageContent> items;
        private ArrayList<String> imageUrls;

        /**
         * Keeps the given list by reference; bindFeedDetail passes contentItems and refills it in
         * place.
         */
        public void setItems(ArrayList<HouseDetail.MessageContent> items) {
            this.items = items;
        }

        /**
         * Builds a new list without any URL that contains .gif. For example, [a.jpg, b.gif, c.png]
         * becomes [a.jpg, c.png], so tapping a GIF does not open the viewer.
         */
        public void setPicUrls(ArrayList<String> picUrls) {
            this.imageUrls = new ArrayList<>();
            if (picUrls != null) {
                int size = picUrls.size();
                for (int i = 0; i < size; i++) {
                    String picUrl = picUrls.get(i);
                    if (!picUrl.contains(".gif")) {
                        imageUrls.add(picUrl);
                    }
                }
            }
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Text items hide the picture view and image items hide the text view. Both are set on
         * every call because the ListView recycles rows.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ContentHolder holder;
            if (view == null) {
                holder = new ContentHolder();
                view = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.feed_detail_content_item_layout, null);
                holder.picView = (SimpleDraweeView) view.findViewById(R.id.iv_feed_detail_item_pic);
                holder.descText = (TextView) view.findViewById(R.id.tv_feed_detail_item_des);
                view.setTag(holder);
            } else {
                holder = (ContentHolder) view.getTag();
            }

            final HouseDetail.MessageContent content = items.get(i);
            if (content.msgType == 0) {
                holder.picView.setVisibility(View.GONE);
                holder.descText.setVisibility(View.VISIBLE);

                // Line breaks are stripped before HTML parsing, so only HTML markup such as <br>
                // produces a break. When the detail has at-users, MentionLinker formats the text
                // instead.
                if (content.msg != null && !TextUtils.isEmpty(content.msg)) {
                    ArrayList<ApiModels.UserInfo> mentions = feedItem.atUsers;
                    String condition = content.msg;
                    if (mentions == null || mentions.isEmpty()) {
                        holder.descText.setText(Html.fromHtml(condition.replace("\r\n", "").replace("\n", "").trim()));
                    } else {
                        MentionLinker.linkMentions(holder.descText, mentions, condition);
                    }


                    // The first text rendered becomes the share text unless the text is already
                    // set.
                    if (TextUtils.isEmpty(shareContent)) {
                        shareContent = content.msg;
                    }
                } else {
                    holder.descText.setVisibility(View.GONE);
                }
            } else if (content.msgType == 1) {
                holder.picView.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.GONE);

                // Tapping opens the viewer at this picture's index in imageUrls. A picture missing
                // from that list, such as a GIF, does nothing.
                holder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pic = content.msg;
                        if (imageUrls != null && imageUrls.contains(pic)) {
                            int position = imageUrls.indexOf(pic);
                            bigPicBoard.setList(imageUrls);
                            bigPicBoard.setPosition(position);
                            bigPicBoard.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            bigPicBoard.notifyDataSetChanged();
                        }
                    }
                });

                // imgType 1 loads progressively. A zero height falls back to full width with
                // aspect ratio 1.33, so a 330 dp wide view becomes about 248 dp tall; otherwise
                // the server's width and height in dp are used.
                if (content.imgType == 1) {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(content.msg)).setProgressiveRenderingEnabled(true).build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
                    ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
                    if (params != null) {
                        if (content.height == 0) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.picView.setAspectRatio(1.33f);
                        } else {
                            params.height = StringUtils.dpToPx(FeedDetailActivity.this, content.height);
                            params.width = StringUtils.dpToPx(FeedDetailActivity.this, content.width);
                        }
                    }
                    holder.picView.setLayoutParams(params);
                    holder.picView.setController(controller);
                } else if (content.imgType == 2) {
                    // imgType 2 loads progressively at the server's fixed width and height in dp.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(content.msg)).setProgressiveRenderingEnabled(true).build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
                    holder.picView.setController(controller);
                    holder.picView.setImageURI(Uri.parse(content.msg));

                    ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
                    if (params != null) {
                        params.height = StringUtils.dpToPx(FeedDetailActivity.this, content.height);
                        params.width = StringUtils.dpToPx(FeedDetailActivity.this, content.width);
                    }
                    holder.picView.setLayoutParams(params);
                } else if (content.imgType == 3) {
                    // imgType 3 plays animated images automatically at the server's width and
                    // height in dp.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(content.msg)).build();
                    holder.picView.setController(controller);

                    ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
                    if (params != null) {
                        params.height = StringUtils.dpToPx(FeedDetailActivity.this, content.height);
                        params.width = StringUtils.dpToPx(FeedDetailActivity.this, content.width);
                    }

                    LogUtil.error("", "height---->" + content.height + "width------>" + content.width + "gif---->" + content.msg);
                    holder.picView.setLayoutParams(params);
                } else if (content.msgType == 2) {
                }
            }
            return view;
        }
    }

    /**
     * Binds one reply per row. Each bind rebuilds the row's content and wires its action menu, and
     * all menu buttons report back to the activity's onClick.
     */
    private class CommentAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<HouseDetail> comments;

        public void setComments(ArrayList<HouseDetail> items) {
            this.comments = items;
        }

        public CommentHolder createCommentHolder(ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.new_feed_comment_layout, null));
        }

        /**
         * Returns null instead of throwing for an index past the end or when no list has been set
         * yet.
         */
        public Object getCommentAt(int index) {
            return this.comments != null && this.comments.size() > index ? this.comments.get(index) : null;
        }

        /**
         * Rows are recycled, so every view state set here is set again on each bind, including the
         * menu, the quote and the divider.
         */
        public void bindCommentHolder(final CommentHolder holder, final int position) {

            final HouseDetail comment = comments.get(position);

            if (comment != null) {
                final String headerUrl = comment.avatarUrl;
                if (!TextUtils.isEmpty(headerUrl)) {
                    holder.avatar.setImageURI(Uri.parse(headerUrl));
                }

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入他人个人中心
                        Intent intent = new Intent();
                        intent.setClass(FeedDetailActivity.this, OtherHomeActivity.class);
                        intent.putExtra("other_user_id", comment.authorId);
                        startActivity(intent);
                    }
                });

                holder.nameText.setText(StringUtils.isPhoneNumber(comment.author) ? StringUtils.maskPhone(comment.author) : comment.author);

                // The content views are rebuilt from scratch so that a recycled row shows none of
                // its previous reply's parts.
                holder.contentLayout.removeAllViews();
                // The viewer list for this reply only, built from its attachments; a picture not
                // among them does not open the viewer.
                final ArrayList<String> replyPicUrls = new ArrayList<>();

                if (comment.attachments != null && !comment.attachments.isEmpty()) {
                    replyPicUrls.clear();
                    replyPicUrls.addAll(comment.attachments);
                }

                if (comment.labels != null && !comment.labels.isEmpty()) {
                    for (final HouseDetail.MessageContent part : comment.labels) {
                        LogUtil.error("", "position : " + position + " ; comment.author : " + comment.author + " ; " + part.msg.toString());
                        // Text parts are trimmed and shown as plain text, without HTML parsing.
                        // When the reply has at-users they go through MentionLinker.
                        if (part.msgType == 0) {
                            View item = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.content_text_layout, null);
                            SimpleDraweeView picImgView = (SimpleDraweeView) item.findViewById(R.id.iv_feed_detail_item_pic);
                            TextView textView = (TextView) item.findViewById(R.id.tv_feed_detail_item_des);
                            if (comment != null) {
                                ArrayList<ApiModels.UserInfo> mentions = comment.atUsers;
                                if (mentions == null || mentions.isEmpty()) {
                                    textView.setText(part.msg.trim());
                                } else {
                                    MentionLinker.linkMentions(textView, mentions, part.msg.trim());
                                }
                            } else {
                                textView.setText(part.msg.trim());
                            }
                            holder.contentLayout.addView(item);
                        } else if (part.msgType == 1) {
                            // Each of the three image types sets its own controller and sizes the
                            // view from the part's dp width and height before adding it. Unlike
                            // the body, a reply has no aspect-ratio fallback for a zero size.
                            View item = LayoutInflater.from(FeedDetailActivity.this).inflate(R.layout.content_pic_layout, null);
                            SimpleDraweeView picImgView = (SimpleDraweeView) item.findViewById(R.id.iv_feed_detail_item_pic);
                            picImgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //进入图片预览
                                    String pic = part.msg;
                                    if (replyPicUrls != null && replyPicUrls.contains(pic)) {
                                        int position = replyPicUrls.indexOf(pic);
                                        bigPicBoard.setList(replyPicUrls);
                                        bigPicBoard.setPosition(position);
                                        bigPicBoard.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                        bigPicBoard.notifyDataSetChanged();
                                    }
                                }
                            });
                            if (part.imgType == 1) {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(part.msg)).setProgressiveRenderingEnabled(true).build();
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
                                picImgView.setController(controller);

                                ViewGroup.LayoutParams params = picImgView.getLayoutParams();
                                if (params != null) {
                                    params.height = StringUtils.dpToPx(FeedDetailActivity.this, part.height);
                                    params.width = StringUtils.dpToPx(FeedDetailActivity.this, part.width);
                                }

                                picImgView.setLayoutParams(params);
                                holder.contentLayout.addView(item);

                            } else if (part.imgType == 2) {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(part.msg)).setProgressiveRenderingEnabled(true).build();
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
                                picImgView.setController(controller);

                                ViewGroup.LayoutParams params = picImgView.getLayoutParams();
                                if (params != null) {
                                    params.height = StringUtils.dpToPx(FeedDetailActivity.this, part.height);
                                    params.width = StringUtils.dpToPx(FeedDetailActivity.this, part.width);
                                }

                                picImgView.setLayoutParams(params);
                                holder.contentLayout.addView(item);
                            } else if (part.imgType == 3) {

                                picImgView.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(part.msg)).build());

                                ViewGroup.LayoutParams params = picImgView.getLayoutParams();
                                if (params != null) {
                                    params.height = StringUtils.dpToPx(FeedDetailActivity.this, part.height);
                                    params.width = StringUtils.dpToPx(FeedDetailActivity.this, part.width);
                                }
                                picImgView.setLayoutParams(params);
                                holder.contentLayout.addView(item);
                            } else if (part.msgType == 2) {
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(comment.dateline)) {
                    holder.dateText.setText(comment.dateline);
                }

            }

            // The action menu starts closed on every bind. The icon toggles it, closing whichever
            // other row's menu is open, and keeps openedMenus in step.
            holder.showCommentLayout.setVisibility(View.GONE);
            holder.showCommentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.showCommentLayout.getVisibility() == View.GONE) {
                        int size = openedMenus.size();

                        for (int i = 0; i < size; i++) {
                            openedMenus.get(i).setVisibility(View.GONE);
                        }

                        openedMenus.clear();

                        holder.showCommentLayout.setVisibility(View.VISIBLE);
                        openedMenus.add(holder.showCommentLayout);
                    } else {
                        holder.showCommentLayout.setVisibility(View.GONE);

                        if (openedMenus.contains(holder.showCommentLayout)) {
                            openedMenus.remove(holder.showCommentLayout);
                        }
                    }
                }
            });

            //如果原评论不为空
            if (!TextUtils.isEmpty(comment.decorationText) && !"null".equals(comment.decorationText)) {
                // A quoted parent reply shows its text with the angle marker. An empty
                // decorationText, or the literal text "null", hides both.
                holder.commentText.setVisibility(View.VISIBLE);

                holder.angleIcon.setVisibility(View.VISIBLE);

                String quoteText = comment.decorationText;
                if (quoteText.contains("")) {
                    quoteText = comment.decorationText.replace("", "");
                }
                holder.commentText.setText(quoteText);
            } else {
                holder.commentText.setVisibility(View.GONE);
                holder.angleIcon.setVisibility(View.GONE);
            }
            long userid = PreferenceHelper.getInstance().getLong2("key_user_id", -1);

            if (userid != -1) {
                if (TextUtils.equals(String.valueOf(userid), comment.authorId)) {
                    holder.commentDeleteButton.setVisibility(View.GONE);
                    holder.reportButton.setVisibility(View.GONE);
                } else {
                    holder.reportButton.setVisibility(View.GONE);
                    holder.commentDeleteButton.setVisibility(View.GONE);
                }
            } else {
                holder.reportButton.setVisibility(View.GONE);
                holder.commentDeleteButton.setVisibility(View.GONE);
            }

            // Each button carries this reply in its tag. onClick reads the tag to know which reply
            // was tapped.
            holder.replyButton.setTag(comment);
            holder.replyButton.setOnClickListener(FeedDetailActivity.this);

            holder.commentDeleteButton.setTag(comment);
            holder.commentDeleteButton.setOnClickListener(FeedDetailActivity.this);

            holder.reportButton.setOnClickListener(FeedDetailActivity.this);
            holder.reportButton.setTag(comment);

            //判断当前item是否是最后一个
            if (position == getItemCount() - 1) {
                // The last row hides its divider; every other row shows it.
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommentHolder((CommentHolder) holder, position);
        }
    }

    /**
     * Looks up every row view once at creation. bindCommentHolder then only fills them.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView dateText;
        public LinearLayout contentLayout;
        public TextView commentText;
        public LinearLayout showCommentLayout;

        public TextView replyButton;
        public TextView commentDeleteButton;
        public TextView reportButton;

        public ImageView showCommentIcon;

        public ImageView angleIcon;

        public View dividerView;

        public CommentHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.item_user_img);
            nameText = (TextView) itemView.findViewById(R.id.item_user_name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.lv_feed_detail_item_des);
            dateText = (TextView) itemView.findViewById(R.id.tv_feed_detail_item_date);
            commentText = (TextView) itemView.findViewById(R.id.tv_feed_detail_comment_comment);
            showCommentIcon = (ImageView) itemView.findViewById(R.id.tv_feed_detail_show_comment);
            showCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_feed_detail_show);
            replyButton = (TextView) itemView.findViewById(R.id.tv_feed_detail_reply);
            commentDeleteButton = (TextView) itemView.findViewById(R.id.tv_feed_detail_comment_del);
            reportButton = (TextView) itemView.findViewById(R.id.tv_feed_detail_comment_jubao);
            angleIcon = (ImageView) itemView.findViewById(R.id.iv_comment_angle);
            dividerView = itemView.findViewById(R.id.feed_detail_bottom_divider);
        }
    }
}
