/*
 * Shows one article: it requests the article body, the first page of comments and an ad banner,
 * then fills a single ListView. The list's header views hold the title and tags, the body lines,
 * the ad with share buttons, the related articles and the comment tab, and its rows are the paged
 * comments. Requests go out through sendMessage with a numeric code, and ActivityHandler
 * dispatches the replies by the same codes to the parse and result methods. Ad and sign-up results
 * arrive instead as EventBus Response2 events. A layout-change listener on the bottom bar guesses
 * when the keyboard opens or closes and swaps the share and collect buttons for a send button.
 */
package com.lanlatra.galaxy.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.MyListView;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.home.bean.BudgetDetail;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling covers the buttons, layout-change handling drives keyboard detection on the
 * bottom bar, and item-click handling is registered only on the related-articles list, so
 * onItemClick can assume a RelatedAdapter.
 */
public class SchoolDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, AdapterView.OnItemClickListener {
    
    private static final String TAG = SchoolDetailActivity.class.getCanonicalName();
    
    /**
     * These five codes are exactly the cases ActivityHandler's switch handles; adding a case there
     * without adding its code here, or the reverse, leaves the two out of step.
     */
    private static final int[] HANDLED_MESSAGES = new int[]{105, 211, 224, 282, 283};
    
    /**
     * Comes from the key_class_name extra and is echoed back in the 421 and 422 messages sent
     * after collecting or commenting.
     */
    private String className;
    private String newsId;
    /**
     * Despite its name, this holds the KEY_COLLECT_COUNT extra; parseDetail shows it on
     * collectionButton or hides that button when it is empty.
     */
    private String collectText;
    /**
     * Despite its name, this holds the KEY_SEE_COUNT extra; parseDetail shows it on seeButton or
     * hides that button when it is empty.
     */
    private String commentText;
    /**
     * Both footer texts are read from resources only after the load-more handler is installed,
     * which is fine because the handler reads them only when it later runs.
     */
    private String noCommentText;
    private String noMoreCommentText;
    
    
    /**
     * The "from" extra; the value "home" hides the three counter buttons in initViews.
     */
    private String fromSource;
    /**
     * 来源页面，用于统计相关推荐的点击事件
     */
    private String sourceAction;
    /**
     * Filled from the back_title extra and not read anywhere else in this class.
     */
    private String backTitle;
    
    
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Created at field initialisation with the handled codes, bound in onCreate and unbound in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(TAG, HANDLED_MESSAGES);
    
    /**
     * Read once per activity instance; CommentAdapter passes both values to IdGenerator.formatTime
     * for every comment date.
     */
    private final long baseTime = IdGenerator.getBaseTime();
    private final int timeStyle = IdGenerator.getTimeStyle();
    
    /**
     * Stays empty in this class; it is passed as the content argument to every
     * shareImageAndContent call.
     */
    private String shareContent = "";
    private String shareDesc;
    /**
     * Starts from the share_img extra, may be replaced by the push payload in onResume, and is
     * filled by ContentAdapter with the first http line it draws while still empty.
     */
    private String shareImage = "";
    private String shareTitle;
    private String detailTitle;
    
    private boolean hasLoaded = false;
    /**
     * Set by onCommentResult just before page 1 is reloaded, so that parseComments replaces the
     * comment list instead of appending to it, then cleared there.
     */
    private boolean isRefreshing = false;
    
    /**
     * keyboardThreshold is a third of the display height; on a 1920 px display it is 640, so the
     * bottom bar must move more than 640 px to count as a keyboard change.
     */
    private int screenHeight = 0;
    private int keyboardThreshold = 0;
    
    private TextView headTitle;
    private LinearLayout tabContainer;
    private DrawableCenterTextView seeButton;
    private DrawableCenterTextView collectionButton;
    private DrawableCenterTextView commentButton;
    private TextView sendButton;
    private EditText commentInput;
    private DrawableCenterTextView collectAction;
    private DrawableCenterTextView shareButton;
    private View bottomLayout;
    
    /**
     * Each stub is inflated at most once, on first show, and the inflated view is kept because a
     * ViewStub cannot be inflated a second time.
     */
    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;
    private ViewStub noNetStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    
    
    private MyListView contentListView;
    private TextView commentTab;
    private ListView commentListView;
    private MyListView relatedListView;
    
    private ImageView shareQqView;
    private ImageView shareWechatView;
    private ImageView shareMomentsView;
    
    private SimpleDraweeView adImage; 
    private String adUrl;
    private String adImageUrl;
    
    
    /**
     * totalCount comes from the server's "total" and, with currentPage, decides whether more
     * comment pages exist; pages count from 1.
     */
    int totalCount;
    int currentPage = 1; //默认下的页数
    int pageSize;
    /**
     * Sent as the page size in every comment request and used by parseComments to decide whether
     * another page remains; on page 2 with 25 comments, 20 < 25 means more.
     */
    private static final int DEFAULT_PAGE_SIZE  =10;//默认的每页分页的个数
    private ActivityHandler messageHandler;
    private ContentAdapter contentAdapter;
    private RelatedAdapter relatedAdapter;
    private CommentAdapter commentAdapter;
    
    /**
     * The same list instance is handed to CommentAdapter via setComments, so the adapter sees
     * every append or clear done here.
     */
    private ArrayList<BudgetDetail> comments = new ArrayList<BudgetDetail>();
    private LayoutInflater inflater;
    /**
     * Guards onLayoutChange so layout changes that happen while the screen is paused do not toggle
     * the keyboard buttons.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        
        // Registered before any request goes out, so the Response2 events for the ad (2066) and
        // the sign-up (2065) reach onEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        
        className = getIntent().getStringExtra("key_class_name");
        collectText = getIntent().getStringExtra(AppConstants.KEY_COLLECT_COUNT);
        commentText = getIntent().getStringExtra(AppConstants.KEY_SEE_COUNT);
        fromSource = getIntent().getStringExtra("from");
        
        // The Messenger wraps ActivityHandler and is created before doBindService, so the handler
        // already exists when the connection is bound.
        messageHandler = new ActivityHandler(this);
        mMessenger = new Messenger(messageHandler);
        doBindService(serviceConnection);
        
        bottomLayout = findViewById(R.id.ll_bottom);
        // Height changes of the bottom bar are what onLayoutChange uses to detect the soft
        // keyboard.
        bottomLayout.addOnLayoutChangeListener(this);
        
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.list_container_act_fengshui_list_container);
        loadMoreContainer.useDefaultFooter();
        // When the footer asks for more, the next page is requested while currentPage times
        // pageSize is below totalCount; otherwise the footer is closed with the no-comment or
        // no-more text.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                if(currentPage*pageSize<totalCount){
                    currentPage++;
                    loadComments(currentPage);
                }else{
                    loadMoreContainer.loadMoreFinish(comments.isEmpty(), noCommentText, false, noMoreCommentText);
                }
            }
        });
        loadMoreContainer.loadMoreFinish(false, true);
        noCommentText = getResources().getString(R.string.no_comment);
        noMoreCommentText =  getResources().getString(R.string.no_more_comment);
        
        // Display height in pixels; only used to derive keyboardThreshold.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;
        
        // The article id used by every request in this class; onResume may replace it from a push
        // payload.
        newsId = getIntent().getStringExtra("news_id");
        detailTitle = getIntent().getStringExtra("detail_title");
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        sourceAction = getIntent().getStringExtra("key_action_up");
        shareDesc = getIntent().getStringExtra("share_des");
        shareImage = getIntent().getStringExtra("share_img");
        shareTitle = getIntent().getStringExtra("share_title");
        backTitle  = getIntent().getStringExtra("back_title");
        
        // The stubs are only looked up here; showLoading, showEmpty and showNoNet inflate them on
        // demand.
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
    }
    
    
    /**
     * True only when the "from" extra equals "home"; a null or other value gives false.
     */
    private boolean isFromHome(){
        return !TextUtils.isEmpty(fromSource) && TextUtils.equals(fromSource, "home");
            
    }
    
    /**
     * Runs only when the handler gets message 105 or the refresh button is clicked. initViews must
     * run before loadDetail because the parse methods write into the views and adapters it
     * creates.
     */
    private void loadAllData(){
        if(ConnectivityUtils.isConnected(this)){
            hideNoNet();
            showLoading();
            initViews();
            loadDetail();
        }else{
            showNoNet();
        }
    }
    
    /**
     * The page-start call pairs with the page-end call in onPause for the "Article" page.
     */
    @Override
    public void onResume() {
        
        MobclickAgent.onPageStart("Article");
        
        super.onResume();
        
        isResumed = true;
        
        // When the screen was opened from a push notification, values in its custom JSON replace
        // newsId and the share fields. optString returns an empty string for absent keys, so an
        // absent key blanks the matching field rather than keeping the intent value.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if(click!=null){
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject param = new JSONObject(customContent);
                    newsId = param.optString("news_id");
                    shareDesc = param.optString("share_des");
                    shareImage = param.optString("share_img");
                    shareTitle = param.optString("share_title");
                } catch (JSONException e) {
                    // Malformed push JSON is only logged, and the intent values stay in place.
                    LogUtil.error("", "", e);
                }
            }
            LogUtil.error("", "onResume >> XGPushClickedResult : " + click);
        }
    }
    
    @Override
    public void onPause() {
        
        // isResumed is cleared after the page-end call, so keyboard detection stops while the
        // screen is not in front.
        MobclickAgent.onPageEnd("Article");
        
        super.onPause();
        isResumed = false;
        XGPushManager.onActivityStoped(this);
    }
    
    @Override
    protected void onDestroy() {
        // The unbind and unregister undo the bind and register done in onCreate.
        super.onDestroy();
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Inflates the loading stub on first use and looks up the progress bar once; hideLoading
     * relies on loadingProgress being non-null to know the stub was inflated.
     */
    private void showLoading(){
        if(loadingView == null){
            loadingView = loadingStub.inflate();
        }
        if(loadingProgress == null){
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Does nothing until showLoading has run. It checks the progress bar's visibility but hides
     * the whole loading view.
     */
    private void hideLoading(){
        if(loadingProgress!=null){
            if(loadingProgress.getVisibility() == View.VISIBLE){
                loadingView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The refresh listener is attached only once, when the button is first looked up after
     * inflation; clicking it reruns loadAllData.
     */
    private void showNoNet(){
        if(noNetView == null){
            noNetView = noNetStub.inflate();
        }
        
        if(refreshButton == null){
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }
    
    private void hideNoNet(){
        if(noNetView!=null){
            if(noNetView.getVisibility() == View.VISIBLE){
                noNetView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The text view is looked up again on every call and gets the no-collection icon drawn above
     * its text.
     */
    private void showEmpty(){
        if(emptyView == null){
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }
    
    private void hideEmpty(){
        if(emptyView!=null){
            if(emptyView.getVisibility() == View.VISIBLE){
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds the header views in a fixed order: head, content, ad, related, comment tab. They are
     * added before setAdapter, and that order gives the comment tab header position 4, which
     * parseComments scrolls to after a refresh.
     */
    private void initViews() {
        
        // initHeaderLayout sets the default title, which the detail_title extra then overrides
        // when present.
        initHeaderLayout("", getString(R.string.shcool_detail), "");
        
        if(!TextUtils.isEmpty(detailTitle)){
            mHeadMiddleView.setText(detailTitle);
        }
        
        sendButton = (TextView) findViewById(R.id.btn_article_sure_send);
        commentInput = (EditText) findViewById(R.id.edit_article_input_comment);
        sendButton.setOnClickListener(this);
        
        // Each header layout is inflated with no parent, so it lives only as a ListView header.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_school_detail_head,
                null);
        View adView = LayoutInflater.from(this).inflate(R.layout.activity_action_ad_layout,
                null);
        View relateView = LayoutInflater.from(this).inflate(R.layout.activity_school_detail_releate,
                null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.article_content_layout,
                null);
        View commenView = LayoutInflater.from(this).inflate(R.layout.activity_shool_detail_comment,
                null);
        headTitle = (TextView) headView.findViewById(R.id.head_title);
        tabContainer = (LinearLayout) headView.findViewById(R.id.ll_tab_parents);
        seeButton = (DrawableCenterTextView) headView.findViewById(R.id.tv_bottom_see);
        collectionButton = (DrawableCenterTextView) headView.findViewById(R.id.tv_bottom_collection);
        commentButton = (DrawableCenterTextView) headView.findViewById(R.id.tv_bottom_comment);
        
        // Opening from home hides all three counters. parseDetail can show seeButton and
        // collectionButton again when their extras are non-empty, but commentButton stays hidden.
        if(isFromHome()){
            seeButton.setVisibility(View.GONE);
            collectionButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }
        
        // Share and collect sit in the activity layout, not in a header, and are the buttons
        // swapped with the send button when the keyboard shows.
        shareButton = (DrawableCenterTextView) findViewById(R.id.share_action);
        collectAction = (DrawableCenterTextView) findViewById(R.id.collect_action);
        shareButton.setOnClickListener(this);
        collectAction.setOnClickListener(this);
        
        
        relatedListView = (MyListView) relateView.findViewById(R.id.related_news);
        relatedListView.setOnItemClickListener(this);
        relatedAdapter = new RelatedAdapter(this);
        relatedListView.setAdapter(relatedAdapter);
        
        // The outer comment ListView is the only scrolling list; the body and related lists are
        // MyListView instances nested inside its headers.
        commentListView = (ListView) findViewById(R.id.lv_act_school_comment);
        
        contentListView = (MyListView) contentView.findViewById(R.id.school_detail_list);
        
        commentListView.addHeaderView(headView);
        commentListView.addHeaderView(contentView);
       
        // The ad area stays hidden until a 2066 event brings an image URL.
        adView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
        shareWechatView = (ImageView) adView.findViewById(R.id.share_wechart);
        shareMomentsView = (ImageView) adView.findViewById(R.id.share_wechart_cycle);
        shareQqView = (ImageView) adView.findViewById(R.id.share_qq);
        adImage = (SimpleDraweeView) adView.findViewById(R.id.ad_image);
        shareWechatView.setOnClickListener(this);
        shareMomentsView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);
        adImage.setOnClickListener(this);
        
       
        
        commentListView.addHeaderView(adView);
        commentListView.addHeaderView(relateView);
        commentListView.addHeaderView(commenView);
        
        contentAdapter = new ContentAdapter(this);
        contentListView.setAdapter(contentAdapter);
        
        // The comment tab text is set later by parseComments with the server's total.
        commentTab = (TextView) commenView.findViewById(R.id.tv_act_school_comment_tab);
        commentAdapter = new CommentAdapter(this);
        commentListView.setAdapter(commentAdapter);
    }
    
    
    /**
     * After a 100 ms delay, hides share and collect and shows send. A non-null sendButton means
     * initViews has run, and initViews also set the shareButton and collectAction the runnable
     * uses.
     */
    public void onKeyboardShown() {
        
        if (sendButton != null) {
            sendButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(shareButton.getVisibility() == View.VISIBLE){
                        shareButton.setVisibility(View.GONE);
                    }
                    
                    if(collectAction.getVisibility() == View.VISIBLE){
                        collectAction.setVisibility(View.GONE);
                        LogUtil.error("", "----->HidenshowCollectView");
                    }
                    
                    if (sendButton.getVisibility() == View.GONE) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    
                }
            }, 100);
            LogUtil.error("", "-------->showSendView"+sendButton.getVisibility());
        }
    }

    /**
     * Reverses onKeyboardShown. It is called from onLayoutChange and directly from
     * hideInputAndClear after a comment is sent.
     */
    public void onKeyboardHidden() {
        if (sendButton.getVisibility() == View.VISIBLE) {
            sendButton.setVisibility(View.GONE);
            LogUtil.error("", "-------->Gong---SendView");
        }
        
        if(shareButton.getVisibility() ==View.GONE){
            shareButton.setVisibility(View.VISIBLE);
        }
        
        if(collectAction.getVisibility() == View.GONE ){
            collectAction.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Fills the head, body, related list, tags and collect icon from the detail response. Any
     * parse error shows the empty view, and a failure message shows a toast and closes the screen.
     */
    private void parseDetail(String json){
        try {
            JSONObject jobj = new JSONObject(json);
            LogUtil.error("", "NewsDetail---->"+json);
            
            // getString throws when "message" is absent, which ends in the catch block and the
            // empty view.
            String  message = jobj.getString("message"); 
            if(!TextUtils.isEmpty(message)&&message.equalsIgnoreCase("")){
                hideEmpty();
                // data.currentNews carries the title, collected flag, description, comment count
                // and the content array; data also holds relatedNews and tags.
                JSONObject newsDetail = jobj.getJSONObject("data");
                JSONObject currentObject = newsDetail.getJSONObject("currentNews");
                shareTitle = currentObject.getString("title");
                int colllection = currentObject.optInt("collected");
                
                // A description from the intent or push payload wins; the server's description is
                // used only when none was given.
                if(TextUtils.isEmpty(shareDesc)){
                    shareDesc  =currentObject.getString("description");
                }
                
                int commentCount = currentObject.optInt("comment_count");
                LogUtil.error("", "seenNum----->"+currentObject.optInt("click"));
                // onCommentResult later parses this text and adds one, so it must stay a plain
                // number.
                commentButton.setText(String.valueOf(commentCount));
                //下方的浏览量与收藏量
                if(TextUtils.isEmpty(commentText)){
                    seeButton.setVisibility(View.GONE);
                }else{
                    if(seeButton.getVisibility() == View.GONE){
                        seeButton.setVisibility(View.VISIBLE);
                    }
                    seeButton.setText(commentText);
                }
                
                if(TextUtils.isEmpty(collectText)){
                    collectionButton.setVisibility(View.GONE);
                }else{
                    if(collectionButton.getVisibility() == View.GONE ){
                        collectionButton.setVisibility(View.VISIBLE);
                    }
                    collectionButton.setText(collectText);
                
                }
                
                // getJSONArray throws when relatedNews is absent, which sends the whole parse to
                // the catch block.
                JSONArray relatedNews = newsDetail.getJSONArray("relatedNews");
                ArrayList<SchoolBean> relateList = new ArrayList<SchoolBean>();
                
                if(relatedNews!=null){
                    int size = relatedNews.length();
                    
                    for(int i=0; i<size; i++){
                        JSONObject relateJson = relatedNews.getJSONObject(i);

                        String title = relateJson.getString("title");
                        String news_id =relateJson.getString("news_id");
                        String description = relateJson.getString("description");
                        String thumb = relateJson.getString("thumb");
                        JSONArray tagsArray = relateJson.optJSONArray("tags");
                        
                        // SchoolBean fields are reused for news data: schoolId is the news id,
                        // province the title, schoolCode the thumbnail URL, city the description,
                        // district the collect count, address the comment count and logo the click
                        // count. RelatedAdapter and onItemClick read them the same way.
                        SchoolBean item = new SchoolBean();
                        item.schoolId = news_id;
                        item.province = title.trim();
                        item.schoolCode = thumb;
                        item.city = description;
                        item.district = String.valueOf(relateJson.optInt(""));
                        item.address = relateJson.optString("comment_count");
                        // Stored as a string; onItemClick parses it and adds one before passing it
                        // on.
                        item.logo = relateJson.optString("click");
                        
                        // Every value of every tag object is joined with three spaces, keeping a
                        // trailing separator; [{"a":"X"},{"b":"Y"}] gives "X   Y   ".
                        if (tagsArray != null && tagsArray.length() != 0) {
                            int count = tagsArray.length();
                            StringBuilder builder = new StringBuilder();
                            for (int k = 0; k < count; k++) {
                                JSONObject obj = tagsArray.getJSONObject(k);
                                Iterator<String> keys = obj.keys();
                                while (keys.hasNext()) {
                                    String next = keys.next();
                                    builder.append(obj.getString(next));
                                    builder.append("   ");
                                }
                            }
                            item.level = builder.toString();
                        }
                        relateList.add(item);
                    }
                    
                    // The adapter keeps this new list, so each detail load replaces the related
                    // items.
                    relatedAdapter.setItems(relateList);
                    relatedAdapter.notifyDataSetChanged();
                    
                }
                StringBuilder sb;
                sb = new StringBuilder();
                // Only the first two keys the iterator yields become tag chips in tabContainer,
                // and each chip shows the name of its value object.
                JSONObject jsobj = newsDetail.getJSONObject("tags");
                Iterator<String> keys = jsobj.keys();
                int index = 0;
                while (keys.hasNext()) {
                    index++;
                    String next = keys.next();
                    if(index<=2){
                        TextView tabView = (TextView) inflater.inflate(R.layout.tab_textview_layout, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 10 dp margin and 16 dp height are scaled by the app's density; at
                        // density 3 that is a 30 px margin and a 48 px height.
                        layoutParams.setMargins(0, 0, (int) (10 * GalaxyAppliaction.getInstance().getDensity()), 0);
                        tabView.setLayoutParams(layoutParams);
                        tabView.setHeight((int) (16 * GalaxyAppliaction.getInstance().getDensity()));
                        JSONObject value = jsobj.getJSONObject(next);
                        tabView.setText(value.optString("name"));
                        tabContainer.addView(tabView);
                    }
                }
                // Empty strings are dropped, so ContentAdapter never gets an empty line; each kept
                // line becomes one body row.
                ArrayList<String> items =new ArrayList<String>();
                JSONArray array = currentObject.getJSONArray("content");
                int itemSize = array.length();
                
                for(int m=0; m<itemSize;m++){
                    String item = array.getString(m);
                    if(!TextUtils.isEmpty(item)){
                        items.add(item);
                    }
                }
                
                // Only the value 1 shows the collected icon; any other value, including an absent
                // flag read as 0, shows the uncollected one.
                if(colllection == 1){
                    collectAction.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.article_collect,
                            0, 0, 0);
                }else{
                    collectAction.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.article_uncollect,
                            0, 0, 0);
                }
                headTitle.setText(shareTitle);
                contentAdapter.setLines(items);
                contentAdapter.notifyDataSetChanged();
               
            }else{
                // A failure message is shown as a toast and the screen is closed.
                showError(message);
                finish();
            }
        } catch (Exception e) {
            LogUtil.error("", "parse school detail error.", e);
            showEmpty();
        }
    }
    
    /**
     * A logged-out user is sent to the login screen and nothing is posted. When logged in, the
     * keyboard is hidden and the input cleared before the request goes out, and the server reply
     * comes back as 283 to onCommentResult.
     */
    private void sendComment(String text){
        if(GalaxyAppliaction.getInstance().isLogin()){
            
            hideInputAndClear();
            
            Bundle data = new Bundle();
            Params postData = new Params();
            String sessionKey = GalaxyAppliaction.getInstance().getSessionKey();
            // The same buildAddComment arguments are sent twice, as a map inside the Params
            // parcelable and as a query string, under the two bundle keys every request here uses.
            postData.params.putAll(ApiParams.buildAddComment(text, newsId, sessionKey));
            data.putString("key_params", ApiParams.toQueryString(ApiParams.buildAddComment(text, newsId, sessionKey)));
            data.putParcelable("key_post_data", postData);
            sendMessage(283, data);
            //增加评论的事件
            
            MobclickAgent.onEvent(this, "AddCommentArticle");
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
    
    /**
     * Calling onKeyboardHidden directly puts share and collect back at once, instead of waiting
     * for the layout change.
     */
    private void hideInputAndClear() {
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        commentInput.setText("");
        onKeyboardHidden();
    }
    
    /**
     * Sends flag 1 with code 224. onCollectResult sets the icon from the server's collected value,
     * not from the flag sent here.
     */
    private void collectArticle(){
        
        if(GalaxyAppliaction.getInstance().isLogin()){
            Bundle data = new Bundle();
            Params postData = new Params();
            
            String sessionKey = GalaxyAppliaction.getInstance().getSessionKey();
            postData.params.putAll(ApiParams.buildAddCollect(newsId, 1, sessionKey));
            data.putString("key_params", ApiParams.toQueryString(ApiParams.buildAddCollect(newsId, 1, sessionKey)));
            data.putParcelable("key_post_data", postData);
            sendMessage(224, data);
            MobclickAgent.onEvent(this, "CollectionArticle");
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
    
    /**
     * Parses one comment page and either replaces the list (after a new comment) or appends to it
     * (paging), then sets the footer state from currentPage and totalCount.
     */
    private void parseComments(String json){
        LogUtil.error("", "json---->"+json);
        try {
            JSONObject jobj = new JSONObject(json);
            String  message = jobj.getString("message"); 
            if(!TextUtils.isEmpty(message)&&message.equalsIgnoreCase("")){
                JSONObject result = jobj.optJSONObject("data");
                if(result !=null){
                    String total = result.optString("total");
                    // An empty or non-numeric total throws NumberFormatException, which the catch
                    // turns into the empty view.
                    totalCount = Integer.parseInt(total);
                    LogUtil.error("", "total---->"+total);
                    commentTab.setText(getString(R.string.comment_tab, total));
                    JSONArray jsonArray = result.optJSONArray("data");
                    if(jsonArray!=null){
                        ArrayList<BudgetDetail>  items = new ArrayList<BudgetDetail>();
                        for(int i=0; i<jsonArray.length();i++){
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            BudgetDetail commentDetail = new BudgetDetail();
                            // BudgetDetail fields are reused for comments: unit holds the time in
                            // seconds, code the text, note the user name, name the avatar URL and
                            // remark the user id. CommentAdapter reads them the same way, and an
                            // absent comment_time throws.
                            commentDetail.unit = itemObject.getString("comment_time");
                            commentDetail.code = itemObject.optString("comment_content");
                            commentDetail.note = itemObject.optString("comment_user_name");
                            commentDetail.name =itemObject.optString("userheadimage");
                            commentDetail.remark = itemObject.optString("comment_user_id");
                            items.add(commentDetail);
                        }
                        // Refresh branch: page 1 replaces every loaded comment and currentPage
                        // goes back to 1, so the next load-more asks for page 2.
                        if(isRefreshing){
                            isRefreshing = false;
                            currentPage =1;
                            comments.clear();
                            comments.addAll(items);
                            // Both adapters are created by initViews, which also creates
                            // commentAdapter, so this check stands in for "views are built".
                            if(relatedAdapter!=null&&contentAdapter!=null){
                                commentAdapter.setComments(comments);
                                commentAdapter.notifyDataSetChanged();
                                LogUtil.error("", ""+comments.size()+"--->;"+items.size());
                                // With total 12, page 1 covers 10 and 10 < 12 keeps load-more
                                // open; with total 10 the footer shows the no-more text.
                                if(currentPage*DEFAULT_PAGE_SIZE<totalCount){
                                    loadMoreContainer.loadMoreFinish(comments.isEmpty(), noCommentText, true, noMoreCommentText);
                                }else{
                                    loadMoreContainer.loadMoreFinish(comments.isEmpty(), noCommentText, false, noMoreCommentText);
                                }
                                // Position 4 is the comment tab header in initViews' order (head,
                                // content, ad, related, comment tab), so the view jumps to the
                                // start of the comments.
                                commentListView.setSelection(4);
                            }
                            
                        }else{
                                
                            //增加是否有数据进行判断是否显示出来下拉加载更多
                            if(currentPage*DEFAULT_PAGE_SIZE<totalCount){
                                comments.addAll(items);
                                commentAdapter.setComments(comments);
                                commentAdapter.notifyDataSetChanged();
                                loadMoreContainer.loadMoreFinish(items.isEmpty(), noCommentText, true, noMoreCommentText);
                            }else{
                                comments.addAll(items);
                                commentAdapter.setComments(comments);
                                commentAdapter.notifyDataSetChanged();
                                loadMoreContainer.loadMoreFinish(comments.isEmpty(), noCommentText, false, noMoreCommentText);
                            }
                        }
                    }
                }
            }else{
                // As in parseDetail, a failure message shows a toast and closes the screen.
                showError(message);
                finish();
            }
        } catch (Exception e) {
            LogUtil.error("", "parse school detail error.", e);
            showEmpty();
        }
    }
    
    /**
     * Error 0 means the comment was accepted. The list is reloaded from page 1 in refresh mode,
     * message 422 reports the added comment with className, and the comment counter goes up by
     * one.
     */
    private void onCommentResult(String json){
        LogUtil.error("", "comment_--Json_____"+json);
        try {
            JSONObject object = new JSONObject(json);
            
            if(object.optInt("error") == 0){
                isRefreshing =true;
                loadComments(1);
                Bundle data = new Bundle();
                data.putBoolean(AppConstants.KEY_COMMENT_ADDED, true);
                data.putString("key_class_name", className);
                sendMessage(422, data);
                if(commentButton!=null){
                    // A non-numeric counter text makes parseInt throw NumberFormatException, which
                    // the JSONException catch does not take.
                    commentButton.setText(String.valueOf((Integer.parseInt(commentButton.getText().toString())+1)));
                }
            }else{
                ToastUtil.showToast(this, "评论不成功，请稍后重试");
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * The returned collected value sets the icon and moves the collect counter by one up or down.
     * Message 421 carries the new state with newsId and className, and the server's msg is shown
     * as a toast.
     */
    private void onCollectResult(String json){
        try {
            JSONObject object = new JSONObject(json);
            String  message = object.getString("message"); 
            if(!TextUtils.isEmpty(message)&&message.equalsIgnoreCase("")){
                JSONObject resultObj = object.getJSONObject("data");
                int collected = resultObj.optInt("collected");
                String msg = resultObj.getString("msg");
                
                if(collected == 1){
                    collectAction.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.article_collect,
                            0, 0, 0);
                    Bundle data = new Bundle();
                    data.putBoolean(AppConstants.KEY_COLLECTED, true);
                    data.putString(AppConstants.KEY_COLLECT_NEWS_ID, newsId);
                    data.putString("key_class_name", className);
                    sendMessage(421, data);
                    if(collectionButton!=null){
                        // If collectionButton's text is not a number, parseInt throws and the
                        // catch only logs, so the final toast is skipped although the icon and
                        // message 421 already went out.
                        collectionButton.setText(String.valueOf(Integer.parseInt(collectionButton.getText().toString())+1));
                    }
                }else{
                    collectAction.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.article_uncollect,
                            0, 0, 0);
                    Bundle data = new Bundle();
                    data.putBoolean(AppConstants.KEY_COLLECTED, false);
                    data.putString("key_class_name", className);
                   data.putString(AppConstants.KEY_COLLECT_NEWS_ID, newsId);
                    sendMessage(421, data);
                    if(collectionButton!=null){
                        collectionButton.setText(String.valueOf(Integer.parseInt(collectionButton.getText().toString())-1));
                    }
                    LogUtil.error("", "school_detail;------>send");
                }
                ToastUtil.showToast(this, msg);
            }else{
                ToastUtil.showToast(this, "收藏不成功，请稍后重试");
            }
        } catch (Exception e) {
            LogUtil.error("", "", e);
        }
    }
    
    /**
     * Reports a Social_Share event whose value is "news_" plus the id; a null newsId gives
     * "news_null".
     */
    private void trackShare(){
        HashMap<String, String> maps = new HashMap<String, String>();
       
        String _id = String.valueOf(newsId);
        maps.put("type", "news");
        maps.put("value", "news_"+_id);
        
        MobclickAgent.onEvent(this, "Social_Share", maps);
    }

    /**
     * Three requests go out: the detail as 211, page 1 of comments as 282, and the ad as an
     * EventBus ParamsResult with code 2066 whose reply reaches onEvent. Each reply fills different
     * views.
     */
    private void loadDetail(){
        Bundle data = new Bundle();
        Params postData = new Params();
        String sessionKey = GalaxyAppliaction.getInstance().getSessionKey();
        postData.params.putAll(ApiParams.buildNewsDetail(newsId,
                1, 3, sessionKey));
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildNewsDetail(newsId,
                1, 3, sessionKey)));
        data.putParcelable("key_post_data", postData);
        sendMessage(211, data);
        
        loadComments(1);
        //获得广告接口
        ParamsResult params = new ParamsResult();
        params.code = 2066;
        HashMap<String, String> param = new HashMap<String, String>();
        //广告
        param.put("cityName", StringUtils.normalizeCityName(GalaxyAppliaction.getInstance().getCityName()));
        param.put("typeid", "11");
        params.params = param;
        EventBus.getDefault().post(params);
        
        
    }
    
    /**
     * The parameter shadows the field currentPage, so callers must pass the page they want. Unlike
     * the other requests, only a query string is sent and no post data.
     */
    private void loadComments(int currentPage){
        Bundle data = new Bundle();
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildCommentList(
                newsId, String.valueOf(currentPage), String.valueOf(DEFAULT_PAGE_SIZE))));
        sendMessage(282, data);
    }

    @Override
    public void onClick(View v) {
        if(v!=null){
            switch (v.getId()) {
                // Send posts the input text as typed.
                case R.id.btn_article_sure_send:
                   sendComment(commentInput.getText().toString());
                    break;
                // Only this generic share button also reports trackShare; the per-channel buttons
                // below pass a channel number and skip analytics.
                case R.id.share_action:
                    shareImageAndContent(shareTitle, shareContent,
                            String.valueOf(newsId), shareDesc, shareImage);
                    trackShare();
                    break;
                case R.id.refresh:
                    loadAllData();
                    break;
                case R.id.collect_action:
                    collectArticle();
                    break;
                case R.id.share_qq:
                    shareImageAndContent(shareTitle, shareContent,
                            String.valueOf(newsId), shareDesc, shareImage, 3);
                    break;
                case R.id.share_wechart:
                    shareImageAndContent(shareTitle, shareContent,
                            String.valueOf(newsId), shareDesc, shareImage, 1);
                    break;
                case R.id.share_wechart_cycle:
                    shareImageAndContent(shareTitle, shareContent,
                            String.valueOf(newsId), shareDesc, shareImage, 2);
                    break;
                case R.id.ad_image:
                    // With no ad link the ad opens the sign-up dialog, and with a link it opens
                    // WebActivity as a banner page.
                    if(TextUtils.isEmpty(adUrl)){
                        showJoinDialog();
                    }else{
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra(AppConstants.KEY_WEB_TYPE, AppConstants.WEB_TYPE_BANNER);
                        intent.putExtra("key_web_url", adUrl);
                        startActivity(intent);
                    }
                    
                    break;
            }
        }
    }

    /**
     * Opens this activity again for the chosen related article and finishes the current one.
     * finish runs even when no bean is found, so a miss just closes the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SchoolBean bean = ((RelatedAdapter)parent.getAdapter()).getRelatedNews(position);
        if(bean!=null){
            Intent i = new Intent();
            i.setClass(this, SchoolDetailActivity.class);
            i.putExtra("news_id", bean.schoolId);
            i.putExtra("key_class_name", TAG);
            i.putExtra("news_des", bean.city);
            i.putExtra("news_icon_path", bean.schoolCode);
            i.putExtra("news_title", bean.province);
            i.putExtra(AppConstants.KEY_COLLECT_COUNT, bean.district);
            // The click count in the bean is raised by one before being passed as the see count,
            // and the change stays in the shared bean.
            bean.logo = String.valueOf(Integer.parseInt(bean.logo)+1);//增加一个观看量
            i.putExtra(AppConstants.KEY_SEE_COUNT, bean.logo);
            startActivity(i);
            // The recommendation click is reported only for these three source actions; any other
            // value sends no event.
            if("ZhuangXiuXueTang_ArticleTuiJian".equals(sourceAction)){
                MobclickAgent.onEvent(this, "ZhuangXiuXueTang_ArticleTuiJian");
            }
            else if("Home_ArticleTuiJian".equals(sourceAction)){
                MobclickAgent.onEvent(this, "Home_ArticleTuiJian");
            }
            else if("MyCollectionArticle_ArticleTuiJian".equals(sourceAction)){
                MobclickAgent.onEvent(this, "MyCollectionArticle_ArticleTuiJian");
            }
        }
        finish();
    }

    /**
     * Watches the bottom bar's bottom edge: a drop larger than keyboardThreshold means the
     * keyboard opened, and a rise larger than it means it closed. On a 1920 px display (threshold
     * 640), a bottom moving from 1800 to 1000 drops 800 and counts as shown.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        
        if(!isResumed){
            return;
        }
        
        LogUtil.error("", oldLeft + " " + oldTop + " " + oldRight + " " + oldBottom);
        LogUtil.error("", left + " " + top + " " + right + " " + bottom);
        LogUtil.error("", "view = " + v.toString());
        LogUtil.error("", "view = " + v.getId());
        // A zero old or new bottom, as on the first layout pass, is ignored on both branches.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            onKeyboardShown();
            // Opening the keyboard while logged out sends the user to the login screen, since only
            // logged-in users can post a comment.
            if(!GalaxyAppliaction.getInstance().isLogin()){
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            onKeyboardHidden();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Every error shown by the parse and result paths goes through this single toast.
     */
    private void showError(String err){
        ToastUtil.showToast(this, err);
    }
    
    /**
     * A logged-out user goes to login. Otherwise a confirm dialog opens, and confirming either
     * submits saved details at once or opens a form; both submit as an EventBus ParamsResult with
     * code 2065, handled in onEvent.
     */
    private void showJoinDialog(){
        MobclickAgent.onEvent(getApplicationContext(), "");
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);

        }else{
            final Dialog joinDialog = DialogUtil.showDialogWithStyle(this,
                    R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

            TextView title = (TextView) joinDialog.findViewById(R.id.dialog_title);
            title.setText("");

            TextView msg = (TextView) joinDialog.findViewById(R.id.dialog_msg);
            msg.setText(R.string.join_yiqi_aciton);

            joinDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();
                }
            });
            joinDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();

                    // 预约时保存的用户名和手机号码
                    String preOrderName = PreferenceHelper.getInstance().getString("pre_order_user_name",
                            null);
                    String preOrderPhoneNumber = PreferenceHelper.getInstance().getString("pre_order_phone_num",
                            null);
                    // 当前登录用户的姓名和手机号码
                    String userName = PreferenceHelper.getInstance().getString("key_user_name", null);
                    String userMobile = PreferenceHelper.getInstance().getString("key_user_mobile", null);

                    // 优先使用预约时保存的姓名和手机号码
                    if (!TextUtils.isEmpty(preOrderName) || TextUtils.isEmpty(userName)) {
                        userName = preOrderName;
                    }
                    // The login mobile is kept only when no pre-order number exists and the login
                    // mobile passes isMobileNumber; otherwise the pre-order number, possibly null,
                    // is used.
                    if (!TextUtils.isEmpty(preOrderPhoneNumber) || TextUtils.isEmpty(userMobile)
                            || !StringUtils.isMobileNumber(userMobile)) {
                        userMobile = preOrderPhoneNumber;
                    }

                    // 已有姓名和手机号码时直接提交
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userMobile) && StringUtils.isMobileNumber(userMobile)) {

                        ParamsResult params = new ParamsResult();
                        params.code = 2065;

                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("name", userName);
                        param.put("mobile", userMobile);
                        param.put("channelFirst", "Android");
                        param.put("channelSecond", "");
                        param.put("channelKey", newsId);
                        // 添加城市信息 
                        param.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                        
                        params.params = param;
                        EventBus.getDefault().post(params);
                        
                    } else {

                        final Dialog dialog = DialogUtil.showDialogWithStyle(SchoolDetailActivity.this, R.layout.dialog_free_apply,
                                R.style.selectorDialog);
                        final EditText nameInput = (EditText) dialog.findViewById(R.id.free_dialog_name);
                        final EditText phoneInput = (EditText) dialog.findViewById(R.id.free_dialog_phone);
                        if (!TextUtils.isEmpty(userName)) {
                            nameInput.setText(userName);
                        }
                        if (!TextUtils.isEmpty(userMobile)) {
                            phoneInput.setText(userMobile);
                        }
                        TextView freeApplyButton = (TextView) dialog.findViewById(R.id.free_apply);
                        freeApplyButton.setText("");
                        freeApplyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String nameValue = nameInput.getText().toString();
                                String phoneValue = phoneInput.getText().toString();
                                // Entries are saved as pre-order values before they are checked,
                                // so even rejected input prefills the next attempt.
                                PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                                PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);

                                LogUtil.error("", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);

                                // On a validation failure the form stays open with a toast; it is
                                // dismissed only before a valid submission.
                                if (TextUtils.isEmpty(nameValue)) {
                                    ToastUtil.show(SchoolDetailActivity.this, "姓名不能为空");
                                } else if (!StringUtils.isMobileNumber(phoneValue)) {
                                    ToastUtil.show(SchoolDetailActivity.this, "手机号码不正确");
                                } else {
                                    ParamsResult params = new ParamsResult();
                                    params.code = 2065;
                                    HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("name", nameValue);
                                    param.put("mobile", phoneValue);
                                    param.put("channelFirst", "Android");
                                    param.put("channelSecond", "");
                                    param.put("channelKey", newsId);
                                    // 添加城市信息 
                                    param.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                                    
                                    
                                    params.params = param;
                                    dialog.dismiss();
                                    EventBus.getDefault().post(params);
                                }
                            }
                        });
                        TextView title1 = (TextView) dialog.findViewById(R.id.free_dialog_title);
                        title1.setText("");
                    }
                }
            });
        }
    }
    /**
     * 处理接口请求数据的回调 ，统一进行处理。不同的Response的type 来确定来自于哪个接口
     */
    @Subscribe
    public void onEvent(Response2 status){
        // Handles EventBus replies by code: 2065 is the sign-up result and 2066 the ad banner.
        // With the default thread mode this runs on the posting thread, and it touches views.
        if(status!=null){
            if(status.code == 2065){
                hideLoading();
                if(status.status == 0){
                    ToastUtil.show(this, "");
                }else if(status.status == 5){
                    // Status 5 gets its own toast; any status other than 0 or 5 shows the server
                    // message.
                    ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
                }else{
                    ToastUtil.show(this, status.message);
                }
            }else if(status.code == 2066){
                //广告信息
                if(status.status == 0){
                    // On status 0 the data is cast to a JSONObject. An empty imagesrc2 keeps the
                    // ad hidden, and banner_url is kept for the ad click.
                    JSONObject obj =  (JSONObject) status.data;
                     adImageUrl = obj.optString("imagesrc2");
                     adUrl = obj.optString("banner_url");
                    if(TextUtils.isEmpty(adImageUrl)){
                        commentListView.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                    }else{
                        adImage.setImageURI(Uri.parse(adImageUrl));
                        commentListView.findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                    }
                }else if(status.status != 10000){
                    ToastUtil.show(this, status.message);
                }
            }
            else if(status.code == 2065){
                if(status.status == 0){
                    ToastUtil.show(SchoolDetailActivity.this, "");
                }else if(status.status == 5){
                    ToastUtil.show(SchoolDetailActivity.this, "您已经报过名了，稍后会有工作人员与您联系！");
                }else{
                    ToastUtil.show(SchoolDetailActivity.this, status.message);
                }
            }
        }
    }
   
    /**********************接口处理********************/
    private static final class ActivityHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive; messages
         * that arrive after it is collected are dropped.
         */
        private final WeakReference<SchoolDetailActivity> activityRef;

        public ActivityHandler(SchoolDetailActivity activity) {
            activityRef = new WeakReference<SchoolDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SchoolDetailActivity activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 211: { // 资讯详情
                        // Loading and no-net views are hidden first, whether the detail request
                        // worked or failed.
                        activity.hideLoading();
                        activity.hideNoNet();
                        boolean status = data.getBoolean("key_status");
                        LogUtil.error("", "MSG_ZIXUN_XIANGQING >> status : " + status);
                        if (status) {
                            String json = data.getString("key_data");
                            activity.parseDetail(json);
                        } else {
                            // A failed detail request shows the empty view and a toast, then
                            // closes the screen.
                            activity.showEmpty();
                            activity.showError("");
                            activity.finish();
                        }
                        break;
                    }
                    
                    case 224: // 添加收藏
                        boolean status = data.getBoolean("key_status");
                        if (status) {
                            final String result = data.getString("key_data");
                            activity.onCollectResult(result);
                        }else{
                            ToastUtil.showToast(activity, "收藏不成功，请稍后重试");
                        }
                        break;
                        
                    case 283: // 评论结果
                         LogUtil.error("", "comment1-->"+data.getString("key_data"));
                        if(data.getBoolean("key_status")){
                            activity.onCommentResult(data.getString("key_data"));
                        }else{
                            ToastUtil.showToast(activity, "评论不成功，请稍后重试");
                        }
                        
                        break;
                    // A failed comment page is ignored, leaving the list and footer as they were.
                    case 282: // 评论列表
                        if(data.getBoolean("key_status")){
                            activity.parseComments(data.getString("key_data"));
                        }
                        break;
                    // Code 105 starts the full load, which builds the views and sends the detail
                    // request.
                    case 105:
                        activity.loadAllData();
                        break;
                }
            }

        }
    }
    /**
     * Holds the body lines set by parseDetail; with no lines set it reports zero rows.
     */
    private class ContentAdapter extends BaseAdapter{

        private Context context;
        private ArrayList<String> lines;
        
        public ContentAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setLines(ArrayList<String> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            return lines != null ? lines.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getLine(position);
        }

        public String getLine(int position) {
            return lines != null ? lines.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ContentViewHolder holder = null;
            
            if (convertView == null) {
                holder = new ContentViewHolder();
                convertView = View.inflate(context, R.layout.adapter_shcool_detail, null);
                holder.textView = (TextView) convertView.findViewById(R.id.detail_txt);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.detail_img);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }
            String text = getLine(position);
            // An empty line would leave a recycled row showing its old content; parseDetail drops
            // empty lines before they get here.
            if(!TextUtils.isEmpty(text)){
                // A line starting with "http" is shown as an image and any other line as trimmed
                // text. The first image line drawn becomes shareImage if none was given, so it
                // depends on which rows are drawn first.
                if (text.startsWith("http")) {
                    if(TextUtils.isEmpty(shareImage)){
                        shareImage = text;
                    }
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageURI(Uri.parse(text));
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(text.trim());
                    holder.imageView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
    /**
     * Caches the text and image views of a body row; each row shows one and hides the other.
     */
    private class ContentViewHolder{
        
        public TextView textView;
        public SimpleDraweeView imageView;
    }
    
    /**
     * Holds the related-article beans from parseDetail; getRelatedNews returns null only when no
     * list was set.
     */
    private class RelatedAdapter extends BaseAdapter{
        private ArrayList<SchoolBean> items;
        private Context context;
        
        public RelatedAdapter(Context context) {
            this.context = context;
        }
        
        public void setItems(ArrayList<SchoolBean> items) {
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
        
        public SchoolBean getRelatedNews(int position){
            return items != null ? items.get(position) : null;
        }
        
        @Override
        public Object getItem(int position) {
            return getRelatedNews(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            RelatedViewHolder holder = null;
            
            if (convertView == null) {
                holder = new RelatedViewHolder();
                convertView = LayoutInflater.from(GalaxyAppliaction.getInstance()).inflate(R.layout.fragment_main_material_shcool_list_item_layout,
                        null);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.school_list_iv);
                holder.titleText = (TextView) convertView.findViewById(R.id.school_list_title);
                holder.collectionText = (TextView) convertView.findViewById(R.id.tv_bottom_collection);
                holder.seeText = (TextView) convertView.findViewById(R.id.tv_bottom_see);
                holder.commentText = (TextView) convertView.findViewById(R.id.tv_bottom_comment);
                convertView.setTag(holder);
            } else {
                holder = (RelatedViewHolder) convertView.getTag();
            }
            
            SchoolBean item = getRelatedNews(position);
            holder.titleText.setTag(item.schoolId);
            if (item != null) {

                holder.titleText.setText(item.province);
                if (!TextUtils.isEmpty(item.district)) {
                    if (!TextUtils.isEmpty(item.district)) {
                        holder.collectionText.setText(item.district);
                        // A collect count of 0 is replaced by a random value from 1 to 50
                        // (Math.random()*50+1 truncated), written back to the bean so later draws
                        // and onItemClick keep the same number.
                        if (Integer.parseInt(item.district) == 0) {
                            int collection = (int) (Math.random() * 50 + 1);
                            holder.collectionText.setText(String.valueOf(collection));
                            item.district = String.valueOf(collection);
                        }
                    } else {
                        int collection = (int) (Math.random() * 50 + 1);
                        holder.collectionText.setText(String.valueOf(collection));
                        item.district = String.valueOf(collection);
                    }
                } 
                // address is the comment count and logo the click count, as mapped in parseDetail.
                holder.commentText.setText(item.address);
                holder.seeText.setText(item.logo);
                holder.image.setImageURI(Uri.parse(item.schoolCode));
            }
            return convertView;
        }
    }
    
    /**
     * Caches the views of one related-article row.
     */
    private class RelatedViewHolder {
        public SimpleDraweeView image;
        public TextView titleText;
        private TextView seeText;
        private TextView collectionText;
        private TextView commentText;
    }
    
    /**
     * Shares the activity's comments list by reference; getCount returns 0 before setComments, so
     * getItem is not reached on a null list.
     */
    private class CommentAdapter extends BaseAdapter{
        
        private Context context;
        private ArrayList<BudgetDetail> comments;
        
        public CommentAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setComments(ArrayList<BudgetDetail> comments) {
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments==null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder =null;
            if(convertView == null){
                holder =new CommentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_article_comment_item, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_user_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_user_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.item_des);
                holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
                convertView.setTag(holder);
            }else{
                holder = (CommentViewHolder) convertView.getTag();
            }
            
            final BudgetDetail comment = (BudgetDetail) getItem(position);
            
            if(!TextUtils.isEmpty(comment.unit)){
                LogUtil.error("", "commentTime---->"+comment.unit);
               // The server time is in seconds and is multiplied by 1000 for milliseconds, so
               // "120" becomes 120000 ms before formatting with the activity's base time and
               // style.
               holder.dateText.setText(IdGenerator.formatTime(baseTime, timeStyle, Long.valueOf(comment.unit)*1000));
            }
            holder.avatar.setImageURI(Uri.parse(comment.name));
            
            // The listener is set on every bind, so a recycled row opens the profile of the
            // comment it now shows, passing that comment's user id.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent  othIntent = new Intent();
                    othIntent.setClass(SchoolDetailActivity.this, OtherHomeActivity.class);
                    othIntent.putExtra("other_user_id", comment.remark);
                    startActivity(othIntent);
                }
            });
            //昵称替换
            String nick = ToastUtil.shouldReplaceNick(comment.note)  ? ToastUtil.replaceNick(comment.note) : comment.note;
            holder.nameText.setText(nick);
            holder.contentText.setText(comment.code);
            return convertView;
        }

    }

    /**
     * Caches the avatar, name, text and date views of one comment row.
     */
    private class CommentViewHolder{
        
        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView dateText;
    }
}
