/*
 * Shows a list of community users, either the fans of a user or the users that user follows, with
 * pull-to-refresh, paging and a follow toggle on each row. The intent chooses the list mode and
 * the user; when the current user is shown, the id comes from the cache key "umeng_uid". loadData
 * picks fetchFans or fetchFollowedUsers. Later pages are requested through nextPageUrl, and the
 * SDK replies go to callback objects. A Messenger-backed FansHandler reloads the list when message
 * 105 arrives through the bound service connection. Loading, empty and no-network screens are
 * ViewStubs that are inflated the first time they are needed and then reused.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.cache.CacheManager;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.SessionUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.nets.responses.FansResponse;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 关注列表或被关注列表，带下拉刷新
 */
public class MyComFansActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler {

    /**
     * Tag handed to the MessengerServiceConnection together with bindMessageCodes.
     */
    public static final String CLASS_NAME = MyComFansActivity.class
            .getCanonicalName();
    /**
     * 界面参数，来自 Intent
     */
    private boolean showHeader;
    /**
     * When true, fetchFans and fetchFollowedUsers ignore userId and read the id from the cache
     * instead.
     */
    private boolean isCurrentUser;
    private String userId;
    private String title;
    private CommunitySDK sdk;
    private ViewStub loadingStub;
    private ViewStub emptyStub;
    private ViewStub noNetStub;
    private View loadingView;
    private ProgressBar loadingProgress;
    private View emptyView;
    private DrawableCenterTextView retryButton;
    private View noNetView;
    private final long sessionTimestamp = SessionUtil.getTimestamp();
    private final int sessionCounter = SessionUtil.getCounter();
    public int textColor;
    public int topBgColor;
    String noMoreHint;
    String noMoreText;
    String nextPageUrl;

    /**
     * Receives messages through mMessenger; holds the activity only weakly.
     */
    private MyComFansActivity.FansHandler handler;
    /**
     * Built during instance initialisation, which works because bindMessageCodes is static and is
     * already set before any instance exists.
     */
    private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(CLASS_NAME,
            bindMessageCodes);

    /* 数据列表相关 */
    PtrClassicFrameLayout refreshLayout;
    LoadMoreListViewContainer loadMoreContainer;
    ListView listView;
    MyComFansActivity.FansAdapter fansAdapter;
    boolean isFansMode;// 是否是粉丝
    /**
     * Backing list that onLoadMore checks with isEmpty when it reports a finished load without a
     * network.
     */
    ArrayList<CommUser> fans = new ArrayList<CommUser>();

    public MyComFansActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        // Get the intent
        Intent intent = getIntent();
        // Defaults to false, so an intent without this extra shows followed users rather than
        // fans.
        isFansMode = intent.getBooleanExtra(Constants.Extras.KEY_IS_FANS, false);
        showHeader = intent.getBooleanExtra(Constants.Extras.KEY_SHOW_HEADER, false);
        userId = intent.getStringExtra(Constants.Extras.KEY_USER_ID);
        isCurrentUser = intent.getBooleanExtra(Constants.Extras.KEY_IS_CURRENT_USER, false);
        title = intent.getStringExtra("key_title");
        handler = new MyComFansActivity.FansHandler(this);
        // The Messenger is assigned before doBindService is called, so it exists by the time the
        // connection is set up; messages sent to it run FansHandler on this thread.
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        sdk = CommunityFactory.getCommSDK(this);
        noMoreHint = getResources().getString(R.string.no_more);
        noMoreText = getResources().getString(R.string.no_more);
        textColor = getResources().getColor(R.color.textcolor);
        topBgColor = getResources().getColor(R.color.my_top_bg);

        initHeaderLayout("", title, "");
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        // 数据列表相关
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        // The adapter starts with null data, so getCount is 0 and the list is empty until setData
        // is called.
        fansAdapter = new MyComFansActivity.FansAdapter();
        listView.setAdapter(fansAdapter);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_list_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // RefreshHandler is given this activity, so a pull can reach the activity's loading
        // methods.
        refreshLayout.setPtrHandler(new RefreshHandler(this));
        // The pull feels 1.7 times stiffer than the finger movement, and a refresh needs a pull of
        // 1.2 times the header height.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the finger is released past the threshold, not while
        // it is still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // Scrolling to the end of the list calls onLoadMore on this activity.
        loadMoreContainer.setLoadMoreHandler(this);
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            switch (v.getId()) {
                // 切换关注状态
                case R.id.msg_fans_atten:
                    // getView stores the row's CommUser as the button's tag on every bind, so this
                    // is the user of the tapped row even when the view has been recycled.
                    CommUser user = (CommUser) v.getTag();
                    if (user != null) {
                        toggleFollow(v, user);
                    }
                    break;
                // 没有网络时刷新
                case R.id.refresh:
                    // Retry clears the no-network screen and shows the spinner before loading;
                    // loadData checks the network again and brings the no-network screen back if
                    // it is down.
                    if (ConnectivityUtils.isNetworkAvailable(this)) {
                        hideNoNet();
                        showLoading();
                        loadData();
                    } else {
                        DialogUtil.showMessage(this, getResources().getString(
                            R.string.network_unavailable));
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes to FansAdapter.getItem, which returns null when the adapter has
        // no data.
        CommUser user = (CommUser) parent.getItemAtPosition(position);
        if (user != null) {
            String otherUserId = user.id;
            // 跳转到其他用户主页
            Intent intent = new Intent();
            intent.setClass(this, OtherHomeActivity.class);
            // The target screen reads the other user's id from this extra and shows the fixed back
            // title.
            intent.putExtra("other_user_id",otherUserId);
            intent.putExtra("back_title","业主说");
            startActivity(intent);
        }

    }


    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // An empty nextPageUrl means no further page is requested. Without a network a message is
        // shown and load-more is ready again.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            LogUtil.e("yi", "onLoadMore  >> next page url : " + nextPageUrl);
            if (!TextUtils.isEmpty(nextPageUrl)) {
                loadNextPage();
            }
        } else {
            DialogUtil.showMessage(this, getResources().getString(
                R.string.network_unavailable));
            // This lets the footer settle instead of staying in its loading state.
            this.loadMoreContainer.loadMoreFinish(fans.isEmpty(), true);
        }
    }

    /**
     * 显示加载对话框
     */
    private void showLoading() {
        // inflate() swaps the stub for its layout once; after that the inflated view is kept and
        // only its visibility changes.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView
                    .findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载对话框
     */
    final void hideLoading() {
        // Before showLoading has run, loadingProgress is null and nothing is hidden; the test is
        // on the progress bar's visibility, but the whole loading view is what gets hidden.
        if (null != loadingProgress
                && View.VISIBLE == loadingProgress.getVisibility()) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示没有网络
     */
    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        // The retry click listener is attached once, when the no-network layout is first inflated.
        if (retryButton == null) {
            retryButton = (DrawableCenterTextView) noNetView
                    .findViewById(R.id.refresh);
            retryButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏没有网络对话框
     */
    private void hideNoNet() {
        if (null != noNetView && View.VISIBLE == noNetView.getVisibility()) {
            noNetView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示空数据对话框
     */
    final void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏空数据对话框
     */
    private void hideEmpty() {
        if (null != emptyView && View.VISIBLE == emptyView.getVisibility()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载用户列表数据
     */
    private void loadData() {
        // With a network, the spinner appears and the fetch matching isFansMode starts; without
        // one, the no-network screen is shown.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            showLoading();
            if(isFansMode) {
                fetchFans();
            } else {
                fetchFollowedUsers();
            }
        } else {
            showNoNet();
        }
    }

    final void fetchFollowedUsers() {
        String uid = userId;
        if (isCurrentUser) {
            // 当前用户时从缓存获取uid
            uid = CacheManager.getInstance()
                    .getString("umeng_uid",
                            null);
        }
        // With no id, no request is made and the spinner is hidden so it does not stay on screen;
        // for the current user this happens when the cache has no "umeng_uid".
        if (!TextUtils.isEmpty(uid)) {
            sdk.fetchFollowedUser(uid,
                    new FansCallback(MyComFansActivity.this));
        } else {
            hideLoading();
        }
    }

    private void toggleFollow(View view, CommUser user) {
        showLoading();
        if (user != null) {
            // isFollowed picks the request: a followed user is unfollowed and any other user is
            // followed. The tapped view and user go to the callback, and the spinner shown above
            // stays until something hides it.
            if (user.isFollowed) {
                sdk.cancelFollowUser(user, new UnfollowCallback(
                        MyComFansActivity.this, view, user));
            } else {
                sdk.followUser(user,
                        new FollowCallback(MyComFansActivity.this, view, user));
            }
        }
    }

    /**
     * Follows the same id rules as fetchFollowedUsers, and both use FansCallback, so both results
     * take the same path.
     */
    final void fetchFans() {
        String uid = userId;
        if (isCurrentUser) {
            // 当前用户时从缓存获取uid
            uid = CacheManager.getInstance()
                    .getString("umeng_uid",
                            null);
        }
        if (!TextUtils.isEmpty(uid)) {
            sdk.fetchFans(uid, new FansCallback(MyComFansActivity.this));
        } else {
            hideLoading();
        }
    }

    private void loadNextPage() {
        // The response is parsed as FansResponse and given to NextPageCallback; an empty url sends
        // no request.
        if (!TextUtils.isEmpty(nextPageUrl)) {
            sdk.fetchNextPageData(nextPageUrl, FansResponse.class,
                    new NextPageCallback(MyComFansActivity.this));
        }
    }

    /**
     * Static, with a WeakReference, so queued messages do not keep a destroyed activity alive;
     * once it has been collected, messages are dropped.
     */
    private static final class FansHandler extends Handler {
        private final WeakReference<MyComFansActivity> activityRef;

        public FansHandler(MyComFansActivity activity) {
            this.activityRef = new WeakReference<MyComFansActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyComFansActivity activity = activityRef.get();

            if (null == activity) {
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what) {
                // 105 reloads the list through loadData, including its network check.
                case 105:
                    activity.loadData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The message codes this screen registers for with the service connection; FansHandler acts on
     * 105.
     */
    private static final int[] bindMessageCodes = {105};


    class FansAdapter extends BaseAdapter {

        /**
         * Null until setData is called; the list is kept as given, not copied.
         */
        private ArrayList<CommUser> data;

        private FansAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public void setData(ArrayList<CommUser> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows, so the ListView shows nothing instead of failing.
            return null != data ? data.size() : 0;
        }

        public CommUser getUser(int position) {
            // Returns null only when there is no data; a position outside the list makes
            // ArrayList.get throw.
            return null != data ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyComFansActivity.FansAdapter.ViewHolder holder;

            // Holder pattern: a new row inflates the layout and looks up its children once; a
            // recycled row gets them back from its tag.
            if (convertView == null) {
                holder = new MyComFansActivity.FansAdapter.ViewHolder();
                convertView = View.inflate(MyComFansActivity.this,
                        R.layout.community_fans_item, null);
                holder.avatar = (CircularImageView) convertView.findViewById(R.id.msg_fans_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.msg_fans_name);
                holder.followButton = (TextView) convertView.findViewById(R.id.msg_fans_atten);
                // The click listener is set once per inflated row; which user it acts on comes
                // from the tag reset on every bind.
                holder.followButton.setOnClickListener(MyComFansActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (MyComFansActivity.FansAdapter.ViewHolder) convertView.getTag();
            }

            CommUser user = getUser(position);
            if (user != null) {
                holder.followButton.setTag(user);

                // With an icon url, the image loader shows default_avatar while it loads; without
                // one, the default is set directly, which also replaces a picture left in a
                // recycled row.
                if (!TextUtils.isEmpty(user.iconUrl)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_avatar).build();
                    ImageLoader.getInstance().displayImage(
                        user.iconUrl,
                        holder.avatar,
                        options);
                } else {
                    holder.avatar
                        .setImageResource(R.drawable.default_avatar);
                }
                // Names that DialogUtil.needsMask flags are shown in masked form.
                holder.nameView.setText(DialogUtil.needsMask(user.name) ? DialogUtil
                    .mask(user.name) : user.name);
                // 管理员不显示关注按钮
                if (!(user.permisson.mPerm == CommUser.Permisson.SUPPER_ADMIN.mPerm)) {
                    boolean isFollowed = user.isFollowed;
                    holder.followButton.setVisibility(View.VISIBLE);
                    // 复用的视图可能被禁用过
                    holder.followButton.setEnabled(true);

                    // Followed rows show the already_attention icon and textColor; other rows show
                    // add_attention and topBgColor.
                    if (isFollowed) {
                        holder.followButton.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                getResources().getDrawable(R.drawable.already_attention),
                                null,
                                null);
                        holder.followButton.setText("已关注");
                        holder.followButton.setTextColor(textColor);
                    } else {
                        holder.followButton
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources().getDrawable(R.drawable.add_attention),
                                        null,
                                        null);
                        holder.followButton.setText("加关注");
                        holder.followButton.setTextColor(topBgColor);
                    }

                    // 管理员不能点击
                    if(user.permisson.mPerm == CommUser.Permisson.SUPPER_ADMIN.mPerm) {
                        holder.followButton.setEnabled(false);
                    }

                    // 不能关注自己
                    if(user.id != null && user.id.equals(
                        CacheManager.getInstance().getString("umeng_uid", ""))) {
                        holder.followButton.setEnabled(false);
                    }

                } else {
                    holder.followButton.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public CircularImageView avatar;
            public TextView nameView;
            public TextView followButton;
        }

    }
}
