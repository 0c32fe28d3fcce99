/*
 * Displays another user's profile page: a header with avatar, name, bio and follow button, a tab
 * row with following and fan counts, and a list of that user's feeds. Requests go out as
 * ParamsResult events on the default EventBus, with code 2024 for the user detail, 2032 for follow
 * or unfollow and 2018 for a feed item action. Each is posted from a READ_PHONE_STATE permission
 * callback, and the results come back as Response2 objects with the same codes in onEvent. The
 * follow button's tag holds the current follow state, shared by the 2024 handler, toggleAttention
 * and the 2032 handler. A scroll listener shows or hides a stub-inflated title bar depending on
 * where the tab row sits, and lazily inflated stubs provide the loading, empty and no-network
 * overlays.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.TopCenterTextView;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for every clickable view it wires up and as its own pull-to-refresh
 * handler. It must stay registered on the default EventBus from onCreate to onDestroy to receive
 * Response2 results.
 */
public class OtherHomeActivity extends BaseFragmentActivity implements View.OnClickListener, PtrHandler {
    public TextView headerLeftText;
    public TextView headerTitle;
    public TextView headerRightText;
    private RelativeLayout headerBar;
    private View loadingView;
    private ProgressBar loadingProgress;
    private FamiliarRecyclerView listView;
    private DrawableCenterTextView refreshButton;
    private LinearLayout listEmptyView;
    private PtrClassicFrameLayout refreshLayout;
    private View headerView;
    private TextView infoText;
    private TextView addAttentionButton;
    private TopCenterTextView attentionTab;
    private TopCenterTextView fanTab;
    private TextView feedLookMore;
    private TextView feedNum;
    private TextView nameText;
    private SimpleDraweeView avatar;
    private View tabHeaderView;
    private int pageMode = 2;
    private View noDataView;//空数据view
    private FeedAdapter feedAdapter;
    private ViewStub loadingStub;
    private ViewStub headerStub;
    private ViewStub emptyStub;
    private ViewStub noNetStub;
    private LinearLayout emptyLayout;
    private String userId;
    private TextView emptyText;
    private View noNetView;
    private View emptyView;
    private String userName;
    /**
     * Parsed from the last successful 2024 response and forwarded to OtherHomeListActivity. All
     * three stay 0 until such a response arrives.
     */
    private int attentionCount, fanCount, feedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before loadUserDetail at the end of onCreate, so the 2024 response it
        // triggers can be delivered here.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_other_home);
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        // The profile owner's id, compared against every 2024 response. If the extra is missing or
        // empty, loadUserDetail sends nothing and the page keeps its blank header.
        userId = getIntent().getStringExtra("other_user_id");

        // Inflated with no parent; it becomes the list's first header view further down.
        headerView = View.inflate(this, R.layout.activity_other_home_head, null);

        initHeaderLayout("", "", "");

        headerStub = (ViewStub) findViewById(R.id.fg_home_top_type_stub);
        // A ViewStub can be inflated only once, so headerBar is kept and later shown or hidden
        // rather than inflated again.
        headerBar = (RelativeLayout) headerStub.inflate();
        headerLeftText = (TextView) headerBar.findViewById(R.id.header_left_textview);
        headerLeftText.setOnClickListener(this);
        headerTitle = (TextView) headerBar.findViewById(R.id.header_middle_title);
        headerRightText = (TextView) headerBar.findViewById(R.id.header_right_textview);
        headerRightText.setOnClickListener(this);
        // The right text acts as a compact follow button in the title bar. Its background is
        // switched together with addAttentionButton's in both the 2024 and 2032 handlers.
        headerRightText.setVisibility(View.VISIBLE);

        headerTitle.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);

        feedAdapter = new FeedAdapter(this);

        // A view inflated without a parent has no layout params, so full-width, wrap-height
        // RecyclerView params are set before it is added as a header.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        listView = (FamiliarRecyclerView) findViewById(R.id.lv_other_home);

        listView.setAdapter(feedAdapter);
        listView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // A null item is ignored, so taps that resolve to no feed entry do nothing.
                ItemDetail.HouseInfo item = feedAdapter.getItemAt(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.setClass(OtherHomeActivity.this, FeedDetailActivity.class);
                    // The detail screen gets item.address under key_from_name and item.subtitle as
                    // the feed id.
                    intent.putExtra("key_from_name", item.address);
                    intent.putExtra("feed_id", item.subtitle);
                    startActivity(intent);
                }
            }
        });
        feedAdapter.setItemListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onItemClick(View view, final String itemData) {
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.discuz_feed_item_collect_count:
                            // The loading overlay stays up until the 2018 response reaches
                            // onEvent, whatever its status.
                            showLoadingView();
                            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                                @Override
                                public void onPermissionResult(boolean hasPermission) {
                                    ParamsResult event = new ParamsResult();
                                    event.code = 2018;
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // itemData is expected as "tid,position". For example, "881,4"
                                    // sends tid "881" and position "4", and the 2018 response must
                                    // return that position for updateLikeState.
                                    String[] split = itemData.split(",");
                                    map.put("tid", split[0]);
                                    map.put("position", split[1]);
                                    // The request is sent whether or not the permission was
                                    // granted; only the "haspermission" value changes.
                                    map.put("haspermission", hasPermission ? "yes" : "no");
                                    event.params = map;
                                    EventBus.getDefault().post(event);
                                }
                            });
                            break;
                        default:
                    }
                }
            }
        });

        // Headers are added in this order: profile header, tab row, then the no-data header. Feed
        // items follow after all three.
        listView.addHeaderView(headerView);

        listEmptyView = (LinearLayout) findViewById(R.id.other_home_empty_view);
        //选项卡布局
        tabHeaderView = View.inflate(this, R.layout.other_home_tab_header, null);

        //空页面
        noDataView = View.inflate(this, R.layout.no_data_view_layout, null);
        listView.addHeaderView(tabHeaderView);
        listView.addHeaderView(noDataView);
        // The empty message sits inside the third header, so it can show under the profile while
        // the feed list itself is empty. It stays hidden until a 2024 response reports no feeds.
        emptyLayout = (LinearLayout) noDataView.findViewById(R.id.empty_view);
        emptyLayout.setVisibility(View.GONE);

        //选项卡View
        attentionTab = (TopCenterTextView) tabHeaderView.findViewById(R.id.tv_act_otherhome_attention);
        attentionTab.setOnClickListener(this);
        fanTab = (TopCenterTextView) tabHeaderView.findViewById(R.id.tv_act_otherhome_fan);
        fanTab.setOnClickListener(this);
        feedLookMore = (TextView) tabHeaderView.findViewById(R.id.tv_other_home_feed_look_more);
        feedLookMore.setOnClickListener(this);
        feedNum = (TextView) tabHeaderView.findViewById(R.id.tv_other_home_feed_num);

        // The inherited header is made transparent and its side views are hidden. The
        // stub-inflated headerBar acts as the visible title bar instead.
        headerLayout.setBackgroundResource(R.drawable.no_color);
        leftView.setBackgroundResource(R.drawable.no_color);
        leftView.setVisibility(View.GONE);
        rightView.setBackgroundResource(R.drawable.ic_add_attention_tab);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("back_title"))) {


        }

        infoText = (TextView) headerView.findViewById(R.id.other_house_info);
        addAttentionButton = (TextView) headerView.findViewById(R.id.tv_orther_home_add_attiontion);
        addAttentionButton.setOnClickListener(this);
        nameText = (TextView) headerView.findViewById(R.id.other_name);
        avatar = (SimpleDraweeView) headerView.findViewById(R.id.iv_fgmy_head_pic);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        // Ties the pull header's last-update-time record to this activity.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the finger is released past 1.2 times
        // the header height, not as soon as that distance is reached. Horizontal swipes never
        // start a pull.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        //悬停tabView
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (tabHeaderView != null && headerBar != null) {
                    // This is the tab row's top offset inside the list. It shrinks toward zero and
                    // below as the profile header scrolls off.
                    int distanceY = tabHeaderView.getTop();
                    // The bar reappears only after a hide has set the flag, once the tab row is
                    // within 10 px of the top and the first item is not the last one visible.
                    if (distanceY < 10 && hasScrolledPastHeader && getLastVisiblePosition() != 0) {
                        headerBar.setVisibility(View.VISIBLE);
                        headerRightText.setVisibility(View.VISIBLE);
                    } else if (distanceY > 2) {
                        hasScrolledPastHeader = true;
                        headerBar.setVisibility(View.GONE);
                        headerRightText.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        loadUserDetail();
    }

    /**
     * Starts false and is set on the first scroll event that finds the tab row more than 2 px
     * down. It is never reset.
     */
    boolean hasScrolledPastHeader = false;

    /**
     * Returns the adapter position of the last visible item, header views included, for whichever
     * layout manager the list uses.
     */
    private int getLastVisiblePosition() {
        int position;
        if (listView.getLayoutManager() instanceof LinearLayoutManager) {//instanceof检查某个实例是否属于某种类型的实例
            position = ((LinearLayoutManager)
                    listView.getLayoutManager()).findLastVisibleItemPosition();
        } else if (listView.getLayoutManager() instanceof GridLayoutManager) {
            //使用方式同上
            position = ((GridLayoutManager)
                    listView.getLayoutManager()).findLastVisibleItemPosition();
        } else if (listView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager
                    = (StaggeredGridLayoutManager) listView.getLayoutManager();
            int lastPositions[] = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            // A staggered grid reports one last position per span, and the furthest one is taken.
            position = maxOf(lastPositions);
        } else {
            // Other layout managers fall back to the last adapter position, which treats every
            // item as visible.
            position = listView.getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    //获取数组最大值
    private int maxOf(int[] array) {
        // An empty array returns Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int value : array) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * 统计使用
     */
    @Override
    public void onResume() {
        // The start and end calls use the same page name, so the analytics tool can pair them into
        // a single page visit.
        MobclickAgent.onPageStart("TaRenZhuYe");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("TaRenZhuYe");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops Response2 events from reaching this instance after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**********************
     * 数据操作 *
     ********************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (pageMode == 2) {

        }

        // Request 18 comes from the login screen that toggleAttention opens for a user who is not
        // logged in.
        if (requestCode == 18) {
            LogUtil.error("yi", "--->DATA COME Refresh");
        }

    }

    private void toggleAttention() {
        if (GalaxyAppliaction.getInstance().isLogin()) {
            showLoadingView();
            // The tag is read once, before the asynchronous permission check, so the request
            // reflects the state at the moment of the tap.
            final String attentionState = (String) addAttentionButton.getTag();

            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                @Override
                public void onPermissionResult(boolean hasPermission) {
                    ParamsResult event = new ParamsResult();
                    event.code = 2032;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("fuid", userId);
                    map.put("haspermission", hasPermission ? "yes" : "no");
                    // A tag of "1" means the user is currently followed, so option "0" is sent to
                    // unfollow. Any other tag, including null before the 2024 response, sends "1"
                    // to follow.
                    if (TextUtils.equals(attentionState, "1")) {
                        map.put("option", "0");
                    } else {
                        map.put("option", "1");
                    }
                    event.params = map;
                    EventBus.getDefault().post(event);
                }
            });

        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // Without a login the follow action becomes a login prompt. The result arrives in
            // onActivityResult with code 18.
            startActivityForResult(intent, 18);
        }
    }

    /**************
     * UI事件 *
     *************/
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Both the back view and the title bar's left text close the screen.
                case R.id.head_back:
                    finish();
                    break;
                case R.id.header_left_textview:
                    finish();
                    break;
                // The title bar's right text and the profile's follow button both go through
                // toggleAttention.
                case R.id.header_right_textview:
                    toggleAttention();
                    break;
                // This is the retry button in the no-network overlay; it refreshes with the
                // loading overlay shown.
                case R.id.refresh:
                    refreshFeeds(false);
                    break;
                // Both tabs open the same list screen. Index 0 with the attention flag shows whom
                // this user follows, and index 1 with the fans flag shows who follows them.
                case R.id.tv_act_otherhome_attention:
                    Intent intent2 = new Intent();
                    intent2.setClass(this, OtherHomeListActivity.class);
                    intent2.putExtra("key_index", 0);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_SHOW_FANS, false);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_SHOW_ATTENTION, true);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_IS_MINE, false);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_USER_ID, userId);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_ATTENTION_COUNT, attentionCount);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_FAN_COUNT, fanCount);
                    intent2.putExtra(ExtraKeys.AppConfig.KEY_FEED_COUNT, feedCount);
                    startActivity(intent2);
                    //调转他人主页-关注、粉丝
                    break;
                case R.id.tv_act_otherhome_fan:
                    Intent intent3 = new Intent();
                    intent3.setClass(this, OtherHomeListActivity.class);
                    intent3.putExtra("key_index", 1);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_SHOW_FANS, true);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_SHOW_ATTENTION, false);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_IS_MINE, false);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_USER_ID, userId);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_ATTENTION_COUNT, attentionCount);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_FAN_COUNT, fanCount);
                    intent3.putExtra(ExtraKeys.AppConfig.KEY_FEED_COUNT, feedCount);
                    startActivity(intent3);
                    break;
                //他人关注
                case R.id.tv_orther_home_add_attiontion:
                    toggleAttention();
                    break;
                // Opens the full feed list for this user.
                case R.id.tv_other_home_feed_look_more:
                    Intent intentFeed = new Intent();
                    intentFeed.setClass(this, OtherFeedListActivity.class);
                    intentFeed.putExtra(ExtraKeys.AppConfig.KEY_IS_OTHER, true);
                    intentFeed.putExtra("key_user_id", userId);
                    // userName is null until the 2024 response arrives, so an early tap builds the
                    // title with an empty name.
                    intentFeed.putExtra("key_title", (userName == null ? "" : userName) + getString(R.string.his_feed));
                    startActivity(intentFeed);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The check runs against the feed list, so a pull starts only when the list is scrolled to
        // its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Marking the refresh complete right after the request is sent closes the pull header
        // without waiting for a response.
        refreshFeeds(true);
        finishRefresh();
    }

    private void refreshFeeds(boolean isPullRefresh) {

        if (ConnectivityUtils.isNetworkAvailable(OtherHomeActivity.this)) {

            // Only a refresh started from the retry button shows the loading overlay; a pull
            // refresh passes true and shows no overlay.
            if (!isPullRefresh) {
                showLoadingView();
            }

            //TODO 根据选项，跟新列表
            Bundle bundle = new Bundle();
            bundle.putBoolean(ExtraKeys.AppConfig.KEY_IS_PULL_REFRESH, isPullRefresh);
            bundle.putString("user_id", userId);
            // The bundle goes to the inherited sendMessage under code 424. Without a network, only
            // a message is shown and nothing is sent.
            sendMessage(424, bundle);

        } else {
            StringUtils.showMessage(OtherHomeActivity.this, getResources().getString(R.string.network_unavailable));
        }
    }

    /**
     * @param res 数据返回
     */
    @Subscribe
    public void onEvent(Response2 res) {
        LogUtil.error("yi", "OtherHomeActivity >> onEvent >> event : " + res);
        // Every Response2 on the default bus arrives here, so codes not handled below are ignored.
        if (res == null) {
            return;
        }
        //用户详情
        if (res.code == 2024) {
            // The overlay is hidden even when the status is non-zero or the data is null.
            hideLoadingView();
            LogUtil.error("yi", "OtherHomeActivity >> onEvent >> event : " + res);
            if (res.status == 0 && res.data != null) {
                ApiModels.UserDetail userDetail = (ApiModels.UserDetail) res.data;

                // A response for a different user id is skipped, so a detail meant for another
                // screen does not overwrite this profile.
                if (TextUtils.equals(userId, userDetail.userId)) {
                    if (!TextUtils.isEmpty(userDetail.avatarUrl)) {
                        avatar.setImageURI(Uri.parse(userDetail.avatarUrl));
                    }
                    String info = userDetail.info.toString();
                    if (!TextUtils.isEmpty(info)) {
                        infoText.setText(info);
                    }
                    userName = userDetail.userName;
                    if (headerTitle != null) {
                        headerTitle.setText(StringUtils.needsFormat(userName) ? StringUtils.formatName(userName) : userName);
                    }
                    if (nameText != null) {
                        nameText.setText(StringUtils.needsFormat(userName) ? StringUtils.formatName(userName) : userName);
                    }
                    // The raw attentionStatus becomes the button's tag, which toggleAttention and
                    // the 2032 handler read later.
                    addAttentionButton.setTag(userDetail.attentionStatus);
                    if (TextUtils.equals(userDetail.attentionStatus, "1")) {
                        addAttentionButton.setBackgroundResource(R.drawable.ic_attention_al);
                        headerRightText.setBackgroundResource(R.drawable.ic_attention_al_tab);
                    } else {
                        addAttentionButton.setBackgroundResource(R.drawable.ic_add_attention);
                        headerRightText.setBackgroundResource(R.drawable.ic_add_attention_tab);
                    }

                    fanCount = Integer.valueOf(userDetail.fanCount);
                    SpannableString fanStr = new SpannableString(getString(R.string.fun) + " " + fanCount);
                    // The size and bold spans start at offset 3, which assumes the label and its
                    // space take three characters. For example, a two-character label followed by
                    // " 12" spans offsets 3 to 5, covering just the number.
                    fanStr.setSpan(new RelativeSizeSpan(1.1f), 3, fanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fanStr.setSpan(new StyleSpan(Typeface.BOLD), 3, fanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fanTab.setText(fanStr);//粉丝数
                    attentionCount = Integer.valueOf(userDetail.attentionCount);
                    SpannableString attentionStr = new SpannableString(getString(R.string.attention) + " " + attentionCount);
                    attentionStr.setSpan(new RelativeSizeSpan(1.1f), 3, attentionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    attentionStr.setSpan(new StyleSpan(Typeface.BOLD), 3, attentionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    attentionTab.setText(attentionStr);//关注数
                    // The feed count is formatted into the num_of_feed string resource as its
                    // argument.
                    feedNum.setText(getString(R.string.num_of_feed, userDetail.feedCount));
                    LogUtil.error("yi", "onEvent >> userDetail.feedItems.isEmpty() : " + (userDetail.feedItems == null || userDetail.feedItems.isEmpty()));

                    //有则展示，无则显示emptyView
                    if (userDetail.feedItems != null && !userDetail.feedItems.isEmpty()) {
                        feedAdapter.setItems(userDetail.feedItems);
                        feedAdapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.GONE);
                    } else {//空页面
                        listView.setEmptyView(listEmptyView);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }
            }

            //他人关注
        } else if (res.code == 2032) {
            hideLoadingView();
            String message = res.message;
            // If the status is not 0, the server message is shown and the tag and icons keep their
            // current state.
            if (res.status == 0) {
                // Only a tag of exactly "1" flips to unfollowed; any other value flips to
                // followed. The tag must stay in step with the 2024 response, which sets it from
                // attentionStatus.
                if (!TextUtils.equals((String) addAttentionButton.getTag(), "1")) {
                    addAttentionButton.setBackgroundResource(R.drawable.ic_attention_al);
                    headerRightText.setBackgroundResource(R.drawable.ic_attention_al_tab);
                    addAttentionButton.setTag("1");
                } else {
                    addAttentionButton.setBackgroundResource(R.drawable.ic_add_attention);
                    headerRightText.setBackgroundResource(R.drawable.ic_add_attention_tab);
                    addAttentionButton.setTag("0");
                }
            } else {
                ToastUtil.show(OtherHomeActivity.this, message);
            }

        } else if (res.code == 2018) {
            hideLoadingView();
            if (res.status == 0) {
                HashMap<String, String> map = (HashMap<String, String>) res.data;
                // The response map must contain "position", "tid" and "count". Position is parsed
                // as an int to locate the adapter item whose like state changes.
                int position = Integer.parseInt(map.get("position"));
                String tid = map.get("tid");
                String increment = map.get("count");
                feedAdapter.updateLikeState(position, tid, increment);
            } else {
                ToastUtil.show(OtherHomeActivity.this, res.message);
            }
        }
    }

    private void loadUserDetail() {
        // No request is made without a user id, and the loading overlay is not shown.
        if (!TextUtils.isEmpty(userId)) {
            showLoadingView();
            checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultCallback() {
                @Override
                public void onPermissionResult(boolean hasPermission) {
                    ParamsResult event = new ParamsResult();
                    event.code = 2024;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", userId);
                    map.put("haspermission", hasPermission ? "yes" : "no");
                    event.params = map;
                    EventBus.getDefault().post(event);
                }
            });

        }
    }


    private void finishRefresh() {
        refreshLayout.refreshComplete();
    }

    public void onDataLoaded() {
        hideLoadingView();
    }

    /********************
     * state views *
     *******************/
    private void showLoadingView() {

        // The stub is inflated on the first call only; later calls reuse the view.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
        // Looked up on every call. hideLoadingView relies on this field being non-null, so it does
        // nothing before the first show.
        loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);

    }

    private void hideLoadingView() {
        // The check uses the progress bar's visibility, not the container's, to decide whether to
        // hide the overlay.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView(int type) {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);

        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        // Types 1 and 3 use the no-collection icon and type 2 the no-reply icon. Any other type
        // keeps whatever icon the text already had.
        if (type == 1 || type == 3) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);

        } else if (type == 2) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_reply, 0, 0);
        }

    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showNoNetView() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        // The retry listener is attached only once, even if the overlay is shown many times.
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNetView() {
        // This does nothing if the overlay was never inflated or is already hidden.
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

}
