/*
 * Runs the home screen: a pull-to-refresh list whose header holds an auto-rotating banner pager
 * and a grid of feature shortcuts, followed by a paged recommendation feed. Banner data goes
 * through a bound message service: requestOwnerInfo sends code 411, and HomeHandler passes the
 * reply to parseBannerJson. Feed requests and follow toggles go out as ParamsResult events on
 * EventBus, and their replies arrive at onEvent as Response2 with codes 2034 and 2032; a city pick
 * is posted and handled there as code 2042. onCreate registers with EventBus and binds the
 * service; onDestroy undoes both and stops the banner thread. The paging state (page, refreshing,
 * pendingRefresh, latest and oldest ids) is shared by requestFeed, the refresh and load-more
 * callbacks and onEvent.
 */
package com.lanlatra.galaxy.home.budget;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.adapter.BannerPagerAdapter2;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.bean.HeaderFocusImg;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.FlowImageIndicator;
import com.lanlatra.galaxy.decoration.DecorationHomeActivity;
import com.lanlatra.galaxy.discount.view.AddOrderActivity;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.SearchActivity;
import com.lanlatra.galaxy.home.adapter.HomeCatalogAdapter;
import com.lanlatra.galaxy.home.adapter.HomeFeatureAdapter;
import com.lanlatra.galaxy.home.activity.CategoryActivity;
import com.lanlatra.galaxy.home.activity.HomeSchoolActivity;
import com.lanlatra.galaxy.home.activity.PermisssionActivity;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.home.activity.SetStageActivity;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.galaxy.home.bean.Dimensions;
import com.lanlatra.galaxy.home.citybudget.CityPicker;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.picture.activity.RenderingsMitoActivity;
import com.lanlatra.galaxy.web.WebActivity1;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.HouseSearchResult;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：banner、功能入口与推荐信息流
 */

public class HomeFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HomeCatalogAdapter.AttentionListener, PtrHandler {

    /**
     * Identifies this fragment to the message service: it is given to the connection, sent as
     * key_class_name with each banner request, and passed again when unregistering.
     */
    private final static String className = HomeFragment.class.getCanonicalName();

    /**
     * Message what-codes this fragment registers for through serviceConnection; onDestroy passes
     * the same array to unregisterAndUnbind so that both sides match.
     */
    private static final int[] messageCodes = new int[]{
            105,
            245,
            240,
            263,
            254,
            256,
            403,
            401,
            411,
    };
    /**
     * Built at field-initialisation time, so className and messageCodes must already be set;
     * static fields are, which is why both are static.
     */
    private ServiceConnection serviceConnection = new BaseMessageFragment.MessageServiceConnection(className, messageCodes);
    /**
     * Created in onCreate before the Messenger that wraps it, because replies from the service are
     * delivered to this handler through replyTo; onEvent also uses it to post the delayed hide of
     * the refresh-count banner.
     */
    private HomeHandler uiHandler;
    ArrayList<CityBean> cityList;
    private ViewStub noNetStub;
    // 错误提示
    private View noNetView;
    /**
     * Both footer texts are read from the same string resource in onCreate and handed to every
     * loadMoreFinish call.
     */
    private String loadMoreEndText;
    private String loadMoreEmptyText;


    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * The follow button that was tapped last; its tag holds the feed index, which the 2032 reply
     * in onEvent reads back to find which item to flip.
     */
    private TextView clickedTextView;

    /**
     * The order matters: the handler must exist before the Messenger that wraps it, and replyTo
     * must be set before the service is bound so that replies have somewhere to go.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; the 2034, 2032 and 2042 replies
        // reach onEvent only while it is registered.
        EventBus.getDefault().register(this);
        // 1、获取handler 对象
        uiHandler = new HomeHandler(this);
        // 2、再和信使关联
        replyTo = new Messenger(uiHandler);
        // 3、指定连接对象后，就会绑定服务
        bindMessageService(getActivity(), serviceConnection);

        // Both texts come from the same resource, so the footer shows the same wording whether the
        // list ended or came back empty.
        loadMoreEmptyText = getActivity().getResources().getString(R.string.no_more);
        loadMoreEndText = getActivity().getResources().getString(R.string.no_more);

        //获取当前城市
        CityPicker.getInstance().startLocation(getActivity());
    }

    /**
     * Serves as the anchor for the city popup and as the target of the show and hide colour
     * animations driven by the list's scroll listener.
     */
    private View titleLayout;
    private TextView locationText;
    private HomeFeatureAdapter featureAdapter;

    /**
     * Builds the page in a fixed order: title bar and city picker, load-more container, view
     * stubs, search bar, banner header, then initViews, which assigns listView and ptrFrame. After
     * that it adds the header, sets the adapter, and sends the first feed request. Anything that
     * touches listView must come after initViews.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 实际显示的view
         */
        View view = inflater.inflate(R.layout.fragment_home_layout_pinned, container, false);

        titleLayout = view.findViewById(R.id.home_title_layout);
        view.findViewById(R.id.home_title_scan_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PermisssionActivity.class);
                startActivity(intent);
            }
        });

        // Starts with the application's stored city name; afterwards the picker writes to it
        // directly, and the 2042 branch of onEvent writes to it as well.
        locationText = (TextView) view.findViewById(R.id.homt_title_location);
        locationText.setText(GalaxyAppliaction.getInstance().getSelectedCityName());


        view.findViewById(R.id.home_title_location_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CityPicker picker = CityPicker.getInstance();
                picker.setCityTextView(locationText);
                picker.setAnchorView(titleLayout);
                // The picker callback does not refresh anything itself. It posts a 2042 Response2
                // carrying city_id and cityName on EventBus, which this fragment's own onEvent
                // handles.
                picker.setListener(new CityPicker.OnCitySelectedListener() {
                    @Override
                    public void onCitySelected(int id, String city) {


                        Response2 response = new Response2();
                        response.code = 2042;
                        HashMap<String,String> param = new HashMap<>();
                        param.put("city_id", String.valueOf(id));
                        param.put("cityName", String.valueOf(city));
                        response.data = param;
                        EventBus.getDefault().post(response);
                    }
                });
                picker.showPopWindow(getActivity());
            }
        });
        // Supplies the list footer; its handler below runs when the user scrolls to the end of the
        // feed.
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.fragment_renderings_list_container);
        // 使用默认的加载组件
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances the page and clears refreshing so that onEvent appends the reply to
                // feedItems instead of replacing them; the request is keyed on oldestId and
                // oldestType.
                page++;
                refreshing = false;
                requestFeed(false, true);
            }
        });

        // Each stub is inflated lazily by its show method; a ViewStub can be inflated only once,
        // so those methods keep the inflated view and test it for null first.
        noNetStub = (ViewStub) view.findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_data_stub);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_view_stub);

        searchLayout = (RelativeLayout) view.findViewById(R.id.home_search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent();
                search.setClass(getActivity(), SearchActivity.class);
                startActivity(search);
            }
        });
        searchText = (TextView) view.findViewById(R.id.home_search);
        // The header has to exist before initViews returns listView so it can be added. It is also
        // added before setAdapter, which older platform versions require for header views.
        View bannerHead = createBannerHeader(inflater);
        initViews(view);
        // add to ListView

        listView.addHeaderView(bannerHead);
        // Tracks the banner pager's window Y at each scroll state to decide when to fade the title
        // bar in or out; onScroll is left empty.
        loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollLocation;
            private int flingLocation;
            private int idleLocation;

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


            }

            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                switch (scrollState) {
                    // On stop, a positive Y means the banner's top edge is below the window top,
                    // that is, the list sits at or near its start, so the title background is
                    // animated away.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        int[] startLocation = new int[2];//用来存储 headerPager 在窗口中的XY坐标
                        headerPager.getLocationInWindow(startLocation);
                        LogUtil.error("yi", "setOnScrollListener >> SCROLL_STATE_IDLE >> headerPager.getTop() : " + headerPager.getTop() + " ;  location[1] : " + startLocation[1]);
                        idleLocation = startLocation[1];
                            if (startLocation[1] > 0)
                            hideHeaderTitle(titleLayout);
                        break;
                    // At the start of a finger drag the banner Y is compared with the value saved
                    // at the last fling. For example, flingLocation 120 and scrollLocation 180
                    // give 180 > 120 and 180 > 0, so the title is shown. Both fields start at 0.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        int[] startLocation2 = new int[2];//用来存储 headerPager 在窗口中的XY坐标
                        headerPager.getLocationInWindow(startLocation2);
                        scrollLocation = startLocation2[1];
                        LogUtil.error("yi", "setOnScrollListener >> SCROLL_STATE_TOUCH_SCROLL >> flingLocation : " + flingLocation + " ; scrollLoaction : " + scrollLocation);
                        if (scrollLocation > flingLocation && scrollLocation > 0 ) {
                            showHeaderTitle(titleLayout);
                        }


                        //当屏幕停止滚动时为静止状态 1 2 分别是手指滚动和惯性滚动

                        break;
                    // Only records the banner Y for the next touch-scroll comparison; it does not
                    // animate.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        int[] startLocation3 = new int[2];//用来存储 headerPager 在窗口中的XY坐标
                        headerPager.getLocationInWindow(startLocation3);
                        flingLocation = startLocation3[1];

                        LogUtil.error("yi", "setOnScrollListener >> SCROLL_STATE_FLING >> mHomeSearchView.getWidth():  " + searchLayout.getWidth() + " ; location[1] : " + startLocation3[1]);


                        //有抛的动作的时候
                        break;
                }
            }


        });

        // The adapter is created here and given to the list before the first feed request, so a
        // reply always finds an adapter to fill.
        feedAdapter = new HomeCatalogAdapter(getActivity());
        listView.setAdapter(feedAdapter);
        listView.setOnItemClickListener(this);
        // With both flags false this is the initial load: it shows the loading view and may resume
        // from the id saved by the previous session.
        requestFeed(false, false);


        // set callback
        feedAdapter.setAttentionListener(this);

        // Scroll-to-top button; onClick calls setSelection(0), which jumps back to the banner
        // header.
        goTopView = (TextView) view.findViewById(R.id.tv_fg_home_go_top);
        goTopView.setOnClickListener(this);

        return view;
    }

    /**
     * Loads the animator set from resources but starts only its first child. That child is cast to
     * ObjectAnimator and given an ArgbEvaluator, so colour values blend per channel instead of as
     * plain integers. The title view is bound as target at run time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideHeaderTitle(View head) {
        AnimatorSet animationSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_home_title_hidden);
        ObjectAnimator animator = (ObjectAnimator) animationSet.getChildAnimations().get(0);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setTarget(head);
        animator.start();
    }

    /**
     * Mirror of hideHeaderTitle using the display animator resource; it has the same reliance on
     * the first child being an ObjectAnimator.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showHeaderTitle(View head) {
        AnimatorSet animationSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_home_title_display);
        ObjectAnimator animator = (ObjectAnimator) animationSet.getChildAnimations().get(0);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setTarget(head);
        animator.start();
    }

    /**
     * 不调用 super，不保存任何状态，只打印日志。
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.error("yi","onSaveInstanceState >> outState : " + outState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Tears down in the reverse of setup: unbinds the service with the same name and codes, stops
     * the banner thread so it no longer posts to the pager, then leaves EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAndUnbind(getActivity(), serviceConnection, className, messageCodes);
        stopAutoScroll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks listView rather than the content view passed in, so a pull starts only when the feed
     * list is scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    /**
     * A pull resets paging to page 1 and marks refreshing, so the reply replaces the feed. The
     * request is keyed on latestId, and the banner for the selected city is fetched again.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {

            refreshing = true;
            page = 1;
            requestFeed(true, false);

            //刷新新版的banner数据
            int cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
            requestOwnerInfo(cityId);
        } else {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.network_unavailable));
            // Without a network no request is sent, so the header must be closed here; otherwise
            // it would stay open with nothing to end it.
            frame.refreshComplete();
        }
    }

    /**
     * The empty-state text and the no-network retry button share one path: fetch the feed again in
     * initial mode and reload the banner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_text:
            case R.id.refresh:
                requestFeed(false, false);
                int cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
                requestOwnerInfo(cityId);
                break;
            //点击跳到置顶
            case R.id.tv_fg_home_go_top:
                listView.setSelection(0);
                break;
        }
    }

    /**
     * Position 0 is the banner header added in createContentView, so feed item n sits at list
     * position n + 1 and is read with position - 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


        if (position >= 1) {
            HouseSearchResult.SearchItem item = feedAdapter.getFeedItem(position - 1);
            String tempViewCount = item.views;
            // The count is bumped on screen right away. For example, "12" becomes "13". An empty
            // value or the literal text "null" leaves it alone; trim removes surrounding spaces
            // before parsing.
            if (!TextUtils.isEmpty(tempViewCount) && !"null".equals(tempViewCount)) {
                //设置浏览数目
                int viewCount = Integer.parseInt(tempViewCount.trim());
                String currentViewCount = String.valueOf(viewCount + 1);
                feedAdapter.getFeedItem(position - 1).views = currentViewCount;
                feedAdapter.notifyDataSetChanged();
            }
            Intent intent = null;
            // sortOrder picks the detail screen and sortLabel is the id handed to it. Each branch
            // also reports a HomePage_feed analytics event with its own type; any other sortOrder
            // starts nothing.
            switch (item.sortOrder) {
                case 1:
                    //详情
                    intent = new Intent(getActivity(), SchoolDetailActivity.class);
                    intent.putExtra("news_id", item.sortLabel);
                    intent.putExtra("detail_title", "文章详情");
                    intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                    intent.putExtra("key_action_up","Home_ArticleTuiJian");
                    intent.putExtra("from", "home");
                    HashMap<String, String> param = new HashMap<>();
                    param.put("type", "装修学堂");
                    MobclickAgent.onEvent(getActivity(), "HomePage_feed",param);
                    break;
                case 2:
                    intent = new Intent(getActivity(), PicSpecialDetailActivity.class);
                    intent.putExtra("special_id", item.sortLabel);
                    intent.putExtra("share_title", item.pageLabel);
                    intent.putExtra("share_des", "");
                    intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                    HashMap<String, String> paramr = new HashMap<>();
                    paramr.put("type", "专题图片");
                    MobclickAgent.onEvent(getActivity(), "HomePage_feed",paramr);
                    break;
                case 3:
                    intent = new Intent(getActivity(), FeedDetailActivity.class);
                    intent.putExtra("feed_id", item.sortLabel);
                    // Only the first picture is passed, and only when the list has at least one
                    // entry.
                    if (item.pictures != null && item.pictures.size() > 0) {
                        intent.putExtra("key_feed_pic", item.pictures.get(0));
                    }
                    intent.putExtra("key_feed_des", item.description);
                    intent.putExtra("key_from_name",item.forumName);
                    intent.putExtra("detail_title", "文章详情");
                    intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                    intent.putExtra("key_action_up","Home_ArticleTuiJian");
                    intent.putExtra("from", "home");
                    HashMap<String, String> parama = new HashMap<>();
                    parama.put("type", "帖子详情");
                    MobclickAgent.onEvent(getActivity(), "HomePage_feed",parama);
                    break;
                default:
                    break;
            }
            // The null check covers the default branch, where no screen is chosen.
            if (intent != null) {
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Holds the reply's total field after each feed reply; a positive value is shown for one
     * second after a refresh.
     */
    private int refreshCount;

    /**
     * Logged-out users are sent to login instead. Logged-in users get the tapped view and the feed
     * index stored for the reply, then a follow request with option 1. The request is sent whether
     * or not the phone-state permission is granted; only the haspermission value changes.
     */
    @Override
    public void addAttention(TextView view, final int attationType) {

        if(GalaxyAppliaction.getInstance().isLogin()) {
            clickedTextView = view;
            clickedTextView.setTag(attationType);

            // The loading view shown in the callback is hidden by the 2032 branch of onEvent,
            // whatever the reply status.
            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                @Override
                public void onPermissionResult(final boolean permissionGranted) {
                    showLoading();
                    ParamsResult params = new ParamsResult();
                    params.code = 2032;
                    HashMap<String, String> param = new HashMap<>();
                    param.put("option", "1");
                    param.put("haspermission", permissionGranted ? "yes" : "no");
                    // fuid is added only when the index is inside the adapter's range; otherwise
                    // the request goes without it.
                    if (feedAdapter != null && feedAdapter.getCount() > attationType) {
                        param.put("fuid", feedAdapter.getFeedItem(attationType).uid);
                    }
                    params.params = param;

                    EventBus.getDefault().post(params);
                }
            });
        }else{
            Intent login = new Intent();
            login.setClass(getActivity(), LoginActivity.class);
            startActivity(login);
        }
    }

    /**
     * Same flow as addAttention, but sends option 0; the reply handling in onEvent is shared and
     * simply flips the item's state.
     */
    @Override
    public void removeAttention(TextView view, final int attationType) {
        if(GalaxyAppliaction.getInstance().isLogin()) {
            clickedTextView = view;
            clickedTextView.setTag(attationType);

            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                @Override
                public void onPermissionResult(final boolean permissionGranted) {

                    {
                        showLoading();
                        ParamsResult params = new ParamsResult();
                        params.code = 2032;

                        HashMap<String, String> param = new HashMap<>();
                        param.put("haspermission", permissionGranted ? "yes" : "no");
                        if (feedAdapter != null && feedAdapter.getCount() > attationType) {
                            param.put("fuid", feedAdapter.getFeedItem(attationType).uid);
                        }
                        param.put("option", "0");
                        params.params = param;
                        EventBus.getDefault().post(params);
                    }

                }
            });
        }else{
            Intent login = new Intent();
            login.setClass(getActivity(), LoginActivity.class);
            startActivity(login);

        }
    }

    /**
     * 请求当前城市的 banner 数据
     */

    private void requestOwnerInfo(int cityId) {

        // Asks the bound service for banner data for a city. The reply comes back to HomeHandler
        // under the same code 411.
        Bundle data = new Bundle();
        LogUtil.error("yi", "---->GETOWENERinfo");
        data.putString("key_class_name", className);
        data.putString("key_params","&action=getownerinfo&cityId="+cityId);
        sendMessage(411, data);
    }

    /**
     * Parses only when error is present and equals 0. Each entry adds a HeaderFocusImg to temp and
     * a new SimpleDraweeView, tagged with that item, to bannerDrawees, so views and items line up
     * by index. The pager, indicator and auto scroll are rebuilt only when at least one entry was
     * read.
     */
    private void parseBannerJson(String data) {

        if (ToastUtil.isValid(data)) {
            try {
                JSONObject root = new JSONObject(data);

                if (root.has("error") && root.getInt("error") == 0) {

                    JSONArray array = root.getJSONArray("data");
                    LinkedList<HeaderFocusImg> temp = new LinkedList<>();

                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject object = array.getJSONObject(i);
                        HeaderFocusImg item = new HeaderFocusImg();
                        item.setHeaderTitle(object.getString("tid"));
                        item.setHeaderType(object.getInt("type"));
                        // banner_url is optional, while tid, type and imagesrc2 are read with
                        // getString/getInt and throw JSONException if missing; that aborts the
                        // whole parse, which is caught below.
                        if (object.has("banner_url"))
                            item.setHeaderContent(object.getString("banner_url"));
                        item.setHeaderUrl(object.getString("imagesrc2"));
                        item.setHeaderLink(object.optString("title"));
                        temp.add(item);
                        // prepare drawables
                        SimpleDraweeView view = (SimpleDraweeView) getActivity().getLayoutInflater().inflate(R.layout.simple_drawee_view, null);
                        view.setTag(R.id.free_draweeview, item);
                        bannerDrawees.add(view);
                    }
                    // On refresh the old banners are dropped. The new drawees were just appended,
                    // so all but the last temp.size() are removed. For example, 3 old and 4 new
                    // give size 7, subList(0, 3) is cleared, and the 4 new ones remain. Without
                    // refreshing, the new items are appended to bannerList.
                    if (refreshing && bannerList != null) {
                        bannerList.clear();
                        bannerDrawees.subList(0, bannerDrawees.size() - temp.size()).clear();
                    }
                    if (bannerList != null && temp != null && !temp.isEmpty()) {
                        bannerList.addAll(temp);
                        // A fresh adapter is built on each successful parse, and the pager is
                        // reset to page 0 before the indicator count is set.
                        bannerAdapter = new BannerPagerAdapter2(bannerDrawees, null, bannerList);
                        bannerAdapter.setContext(getActivity());
                        LogUtil.error("yi", "HeaderViewAdapter new ");
                        headerPager.setAdapter(bannerAdapter);
                        headerPager.setCurrentItem(0);
                        bannerAdapter.setClickEnabled(true);
                        bannerIndicator.setCount(bannerList.size());
                        // Rotation runs only when there are at least two banners. startAutoScroll
                        // creates the thread once; resumeAutoScroll wakes it. autoScrollEnabled
                        // tells the page listener whether to resume after a user drag.
                        if (bannerList.size() > 1) {
                            startAutoScroll();
                            resumeAutoScroll();
                            autoScrollEnabled = true;
                        } else {
                            autoScrollEnabled = false;
                            pauseAutoScroll();
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.error("yi", "", e);
            }
        }

    }

    private ViewPager headerPager;
    private List<HeaderFocusImg> bannerList;
    private BannerPagerAdapter2 bannerAdapter;
    private FlowImageIndicator bannerIndicator;
    private AutoScrollThread autoScrollThread;

    private ViewStub topTopStub,emptyStub;
    private RelativeLayout topTypeLayout;
    private TextView goTopView;

    /**
     * Inflated with no parent. It is later added to the list as a header; bannerList is created
     * here, so parseBannerJson depends on this running first.
     */
    private View createBannerHeader(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_home_header, null, false);
        headerPager = (ViewPager) view.findViewById(R.id.home_banner_pager);
        bannerIndicator = (FlowImageIndicator) view.findViewById(R.id.indicator_uicomm_header_viewpager);
        headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // The adapter may report more pages than banners, so the page is folded back onto the
            // real count. For example, 3 banners and page 7 give indicator 7 % 3 = 1. With one
            // banner the indicator is left alone.
            @Override
            public void onPageSelected(int i) {
                int count = bannerAdapter.getBannerCount();
                if (count > 1)
                    bannerIndicator.setSeletion(i % count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pauses rotation while the user drags or the pager settles, and resumes only when
                // rotation is enabled, that is, when there are two or more banners.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        pauseAutoScroll();
                        break;
                    default:
                        if (autoScrollEnabled)
                            resumeAutoScroll();
                        break;
                }
            }
        });
        bannerList = new ArrayList<>();
        setupFeatureGrid(view);
        return view;
    }

    /**
     * Fills the shortcut grid from a hand-built list and routes each tap by the item's left field.
     * Grid order follows the order of the list adds.
     */
    private void setupFeatureGrid(View host) {

        GridView featureGrid = (GridView) host.findViewById(R.id.home_feture_grid);
        featureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each Dimensions item uses left as the id to switch on, top as the icon drawable,
                // right as the label string, and bottom as a flag that the 2042 branch of onEvent
                // sets for the current city.
                Dimensions dim = (Dimensions) parent.getItemAtPosition(position);
                if (dim != null) {
                    Intent intent = null;
                    switch (dim.left) {
                        case R.id.home_feature_package:
                            // bottom 为 1 时入口不可用
                            if (dim.bottom != 1) {
                                // Opens the package screen with a fixed web address and flag
                                // value; nothing opens while bottom is 1.
                                intent = new Intent();
                                intent.setClass(getActivity(), DecorationHomeActivity.class);
                                intent.putExtra(ExtraKeys.AppConfig.KEY_TYPE,ExtraKeys.AppConfig.TYPE_PACKAGE);
                                intent.putExtra(ExtraKeys.AppConfig.KEY_FLAG, 677);
                                intent.putExtra("key_web_url", "http://www.site.example/zhengzhuang/?model=android");
                                startActivity(intent);
                            }

                            break;
                        case R.id.home_feature_activity:
                            intent = new Intent(getActivity(), WebActivity1.class);
                            intent.putExtra("type", "test");
                            // The selected city name is appended to the web address as it stands,
                            // without encoding.
                            String cityName = GalaxyAppliaction.getInstance().getSelectedCityName();
                            intent.putExtra(ExtraKeys.AppConfig.KEY_TYPE, ExtraKeys.AppConfig.TYPE_WEB);
                            intent.putExtra("key_web_url","https://api.app.example/weekdayact/"+cityName);
                            startActivity(intent);
                            break;
                        case R.id.home_feature_school:
                            intent = new Intent(getActivity(), HomeSchoolActivity.class);
                            intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                            startActivity(intent);
                            MobclickAgent.onEvent(getActivity(), "home_feature_school");
                            break;
                        case R.id.home_feature_category:
                            intent = new Intent(getActivity(), CategoryActivity.class);
                            intent.putExtra("back_title", getResources().getString(R.string.main_tab_home));
                            intent.putExtra("TAG", "xianjing");
                            startActivity(intent);
                            MobclickAgent.onEvent(getActivity(), "home_feature_trap");
                            break;
                        case R.id.home_feature_renderings:
                            intent = new Intent(getActivity(), RenderingsMitoActivity.class);
                            intent.putExtra("from", "home");
                            startActivity(intent);
                            MobclickAgent.onEvent(getActivity(), "home_feature_picture");
                            break;
                        // The design-measure and budget tiles open no screen here; each passes a
                        // mini-program path to shareMiniProgram.
                        case R.id.home_feature_design_measure:
                            shareMiniProgram("pages/devise/devise");
                            break;
                        case R.id.home_feature_my_budget:
                            shareMiniProgram("pages/quote/quote");
                            break;
                        case R.id.home_feature_self_order:
                            // The same bottom gate as the package tile; the 2042 handling sets
                            // both tiles together.
                            if (dim.bottom != 1) {
                                intent = new Intent();
                                intent.setClass(getActivity(), AddOrderActivity.class);
                                intent.putExtra("back_title", "");
                                startActivity(intent);
                                MobclickAgent.onEvent(getActivity(), "ZiZhuXiaDan");
                            }
                            break;
                    }
                }
            }

        });

        // Eight tiles in this order: package, activity, school, budget, category, renderings, self
        // order, design measure.
        featureAdapter = new HomeFeatureAdapter(getActivity());
        ArrayList<Dimensions> list = new ArrayList<Dimensions>();
        Dimensions d0 = new Dimensions();
        d0.left = R.id.home_feature_package;
        d0.top = R.drawable.home_feature_package_new;
        d0.right = R.string.home_feature_package_new;
        list.add(d0);

        Dimensions d1 = new Dimensions();
        d1.left = R.id.home_feature_activity;
        d1.top = R.drawable.home_feature_activity;
        d1.right = R.string.home_feature_activity_new;
        list.add(d1);

        Dimensions d2 = new Dimensions();
        d2.left = R.id.home_feature_school;
        d2.top = R.drawable.home_feature_school;
        d2.right = R.string.home_feature_school;
        list.add(d2);


        Dimensions d4 = new Dimensions();
        d4.left = R.id.home_feature_my_budget;
        d4.top = R.drawable.home_feature_my_budget;
        d4.right = R.string.home_feature_my_budget_new;
        list.add(d4);

        // Added after the budget tile, so d3 appears fifth in the grid despite its name.
        Dimensions d3 = new Dimensions();
        d3.left = R.id.home_feature_category;
        d3.top = R.drawable.home_feature_category;
        d3.right = R.string.home_feature_category;
        list.add(d3);

        Dimensions d5 = new Dimensions();
        d5.left = R.id.home_feature_renderings;
        d5.top = R.drawable.home_feature_renderings_new;
        d5.right = R.string.home_feature_renderings;
        list.add(d5);
        Dimensions orderItem = new Dimensions();
        orderItem.left = R.id.home_feature_self_order;
        orderItem.top = R.drawable.home_feature_self_order;
        orderItem.right = R.string.home_feature_self_order;
        list.add(orderItem);

        Dimensions measureItem = new Dimensions();
        measureItem.left = R.id.home_feature_design_measure;
        measureItem.top = R.drawable.home_feature_design_measure;
        measureItem.right = R.string.home_feature_design_meauser;
        list.add(measureItem);

        // The adapter keeps this list; onEvent reads it back through getItems to change the bottom
        // flags in place.
        featureAdapter.setItems(list);
        featureGrid.setAdapter(featureAdapter);
    }

    /**
     * Wraps a mini-program path in a ShareBean with flags 0 and passes it to share.
     */
    private void shareMiniProgram(String miniProgramPath) {

        ShareBean shareBean = new ShareBean();
        shareBean.miniUserName = "YOUR_MINI_PROGRAM_ID";
        shareBean.miniPath = miniProgramPath;
        shareBean.flags = 0;
        share(shareBean);

    }

    private ImageView labelImage = null;
    private RelativeLayout labelLayout = null;

    /**
     * Inflated with a null parent, so it has no list layout params; they are set explicitly
     * because ListView needs AbsListView.LayoutParams on its header views.
     */
    private void addLabelHeader(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fg_home_header_type_lable, null);
        labelLayout = (RelativeLayout) view.findViewById(R.id.fragment_home_lable_rl);
        labelImage = (ImageView) labelLayout.findViewById(R.id.fragment_home_lable_img);
        labelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetStageActivity.class);
                intent.putExtra("stage_show_confirm", true);
                getActivity().startActivity(intent);
            }
        });

        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(view);
    }

    /**
     * Static, and holds the fragment only weakly, so queued service replies do not keep a
     * destroyed fragment in memory; once it is collected, messages are dropped.
     */
    private static final class HomeHandler extends Handler {

        private final WeakReference<HomeFragment> fragment;

        public HomeHandler(HomeFragment fragment) {
            this.fragment = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every branch runs only while the fragment is still reachable.
            HomeFragment home = this.fragment.get();
            if (home != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Code 105 makes the fragment reload the banner for the currently selected
                    // city.
                    case 105:
                        home.requestOwnerInfo(GalaxyAppliaction.getInstance().getSelectedCityId());
                        break;
                    case 240:
                        if (data.getBoolean("key_status")) {
                            data.getString("key_data");
                        }
                        break;
                    case 245:
                        if (data.getBoolean("key_status")) {
                            data.getString("key_data");
                        }
                        break;
                    case 263:
                        if (data.getBoolean("key_status")) {
                            data.getString("key_data");
                        }
                        break;
                    case 401: {
                        // When the message has no key_stage, the stage defaults to 1; it is only
                        // logged.
                        int newStage = data.getInt("key_stage", 1);
                        LogUtil.error("yi", " stage change ,current stage is  " + newStage);
                    }
                    break;

                    case 403:
                        if (data != null) {
                            data.getFloat("key_house_area");
                        }
                        break;

                    // On success the JSON string goes to parseBannerJson. Any exception there, not
                    // just JSON errors, is logged here, so one bad reply does not crash the
                    // handler.
                    case 411: {
                        boolean success = data.getBoolean("key_status");
                        LogUtil.error("yi", "---->GETOWENERinfo---->" + success);
                        if (success) {
                            String jsonString = data.getString("key_data");

                            try {
                                LogUtil.error("yi", "---->GETOWENERinfo---->" + jsonString);
                                home.parseBannerJson(jsonString);
                            } catch (Exception e) {
                                LogUtil.error("yi", "update banner error.", e);
                            }

                        }
                    }
                        break;
                }
            }
        }
    }

    // auto scroll banner
    private boolean autoScrollEnabled = true;

    /**
     * Holds one view per banner in the same order as bannerList; parseBannerJson trims it on
     * refresh so that the two stay aligned.
     */
    private ArrayList<SimpleDraweeView> bannerDrawees = new ArrayList<>();


    /**
     * Moves the banner forward one page every 5 seconds. It parks on scrollLock while scrollReady
     * is false and posts the actual page change to the pager's UI thread. Setting running to false
     * and interrupting it ends the loop.
     */
    class AutoScrollThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {

            try {
                while (running) {
                    // The sleep comes before the check, so the first advance happens at least 5
                    // seconds after start or resume.
                    Thread.sleep(5000);
                    synchronized (scrollLock) {
                        // Waits only while paused; resumeAutoScroll sets scrollReady under the
                        // same lock and notifies it.
                        if (!scrollReady) {
                            scrollLock.wait();
                        }
                        // The page change is posted because a ViewPager may only be changed on the
                        // main thread.
                        if (headerPager != null)
                            headerPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the Runnable because it runs later, on
                                    // the UI thread.
                                    if (headerPager != null)
                                        headerPager.setCurrentItem(headerPager.getCurrentItem() + 1, true);
                                }
                            });
                    } // end synchronized
                } // end while
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while rotation may advance. It is set with notify in resumeAutoScroll and cleared by
     * pauseAutoScroll.
     */
    private boolean scrollReady = false;
    /**
     * Monitor shared by the thread's wait and resumeAutoScroll's notifyAll.
     */
    private final Object scrollLock = new Object();

    /**
     * Start the auto scroll for the banner.
     */
    private void startAutoScroll() {
        // only one thread is created.
        if (autoScrollThread == null) {
            // Only one thread is created, because later calls see a non-null field. stopAutoScroll
            // does not reset it to null.
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        }
    }

    /**
     * Sets the flag and wakes the thread under the lock, so a thread parked in wait sees the
     * change.
     */
    private void resumeAutoScroll() {
        synchronized (scrollLock) {
            scrollReady = true;
            scrollLock.notifyAll();
        }
    }

    private void pauseAutoScroll() {
        scrollReady = false;
    }

    // 关闭线程
    private void stopAutoScroll() {
        // Interrupt breaks the thread out of sleep or wait with InterruptedException, which ends
        // run; the running flag covers an interrupt that lands between those calls.
        if (autoScrollThread != null) {
            autoScrollThread.running = false;
            autoScrollThread.interrupt();
        }
    }

    private PtrClassicFrameLayout ptrFrame;
    private ListView listView;
    private HomeCatalogAdapter feedAdapter;
    /**
     * Ids and sort types of the first and last feed items shown. latest keys a pull refresh;
     * oldest keys load-more. Both are refreshed after every non-empty reply.
     */
    private String oldestId, latestId;
    private int oldestType, latestType;
    /**
     * Backing list handed to the adapter. It is cleared only on a refresh or a pending resume
     * reply; otherwise replies are appended.
     */
    ArrayList<HouseSearchResult.SearchItem> feedItems = new ArrayList<HouseSearchResult.SearchItem>();
    /**
     * 1-based page sent with each feed request. A pull refresh resets it to 1 and load-more
     * increments it.
     */
    private int page = 1;
    /**
     * True while a pull refresh or city change is in progress. It makes the next feed reply
     * replace the list and close the refresh header, and makes banner parsing drop old banners.
     */
    private boolean refreshing = false;
    /**
     * Set when the initial load resumes from a saved id; it makes the first reply replace
     * feedItems, and is cleared once that reply has items.
     */
    private boolean pendingRefresh = false;
    private RelativeLayout searchLayout;
    private TextView searchText;
    /**
     * Inflates the refresh-count bar at once and hides it. It then finds the list and refresh
     * frame and wires this fragment in as the frame's handler.
     */
    public void initViews(View view) {
        topTopStub = (ViewStub) view.findViewById(R.id.fg_home_top_type_stub);
        topTypeLayout = (RelativeLayout)topTopStub.inflate();
        refreshCountText = (TextView) topTypeLayout.findViewById(R.id.tv_show_refresh);
        //首先隐藏置顶
        topTypeLayout.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.pinned_list_view);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.classic_frame);

        // Last update time is kept against this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(this);
        // Resistance 1.7, and a pull of 1.2 times the header height triggers a refresh; the header
        // closes in 200 ms and finishes closing in 1000 ms.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // Refresh fires when the pull is released, not when the threshold is reached mid-pull.
        // Horizontal moves are ignored, so banner swipes do not start a refresh.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.addPtrUIHandler(new PtrUIHandler() {

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                // Hides the title bar while the refresh header is showing; onUIReset brings it
                // back. Every callback also forwards to the frame's classic header.
                titleLayout.setVisibility(View.GONE);

                PtrClassicDefaultHeader header = ptrFrame.getHeader();
                if (header != null)
                    header.onUIRefreshPrepare(frame);
            }

            @Override
            public void onUIReset(PtrFrameLayout frame) {
                titleLayout.setVisibility(View.VISIBLE);
                // Alpha 00 makes the background fully transparent, which matches the state
                // hideHeaderTitle animates toward.
                titleLayout.setBackgroundColor(Color.parseColor("#0000a051"));
                PtrClassicDefaultHeader header = ptrFrame.getHeader();
                if (header != null)
                    header.onUIReset(frame);
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                PtrClassicDefaultHeader header = ptrFrame.getHeader();
                if (header != null)
                    header.onUIRefreshComplete(frame);
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                PtrClassicDefaultHeader header = ptrFrame.getHeader();
                if (header != null)
                    header.onUIRefreshBegin(frame);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                PtrClassicDefaultHeader header = ptrFrame.getHeader();
                if (header != null)
                    header.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
            }
        });
    }


    /**
     * Loading overlay stub, inflated the first time showLoading runs.
     */
    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar progressBar;
    /**
     * Inflates once and caches the view and its progress bar; a second inflate of the same stub
     * would fail.
     */
    private void showLoading() {
        if(loadingView == null){
            loadingView = loadingStub.inflate();

        }
        if(progressBar == null){
            progressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay only if the cached progress bar reports visible, so it does nothing before
     * the first showLoading.
     */
    private void hideLoading() {
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

    private DrawableCenterTextView retryButton;
    /**
     * Inflates the no-network view once and wires its retry button to onClick, which reloads the
     * feed and banner.
     */
    private void showNoNetView() {
        if(noNetView == null){
            noNetView = noNetStub.inflate();
        }

        if(retryButton == null){
            retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            retryButton.setOnClickListener(this);
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNetView() {
        if(noNetView != null && noNetView.getVisibility() == View.VISIBLE){
            noNetView.setVisibility(View.GONE);
        }
    }


    private View emptyView;
    private TextView emptyTextView;
    /**
     * Inflates the empty view once, but looks up its text, listener and top icon again on every
     * call.
     */
    private void showEmptyView() {

        if(emptyView == null){
            emptyView = emptyStub.inflate();
        }

        emptyView.setVisibility(View.VISIBLE);
        emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyTextView.setOnClickListener(this);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);


    }

    private void hideEmptyView() {
        if(emptyView != null && emptyView.getVisibility() == View.VISIBLE){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both error views, then sends a 2034 request through EventBus once the permission check
     * answers. There are three modes: fresh keys on the newest item, loadMore on the oldest, and
     * neither is the first load.
     */
    private void requestFeed(final boolean fresh, final boolean loadMore) {

        hideEmptyView();
        hideNoNetView();
        // The callback runs whether or not the permission is granted; the answer only sets
        // haspermission.
        checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean permissionGranted) {
                ParamsResult result = new ParamsResult();
                result.code = 2034;

                HashMap<String, String> param = new HashMap<>();
                param.put("pageSize", String.valueOf(20));
                param.put("page", String.valueOf(HomeFragment.this.page));
                param.put("haspermission", permissionGranted ? "yes" : "no");
                // Reads the id and type saved by the last successful reply; the defaults are -1
                // and an empty string.
                int freshType = PreferenceHelper.getInstance().getInt2("key_home_fresh_type", -1);
                String freshId = PreferenceHelper.getInstance().getString2("key_home_fresh_id", "");
                // fresh takes priority if both flags are set; only the initial mode shows the
                // loading view.
                if (fresh) {
                    param.put("type", String.valueOf(latestType));
                    param.put("id", latestId);

                } else if (loadMore) {
                    param.put("type", String.valueOf(oldestType));
                    param.put("id", oldestId);
                } else {
                    // When an id was saved, the first load asks for content relative to it and
                    // sets pendingRefresh so the reply replaces the list. With no saved id, only
                    // page, size and permission are sent.
                    showLoading();
                    if (!TextUtils.isEmpty(freshId)) {
                        pendingRefresh = true;
                        param.put("type", String.valueOf(freshType));
                        param.put("id", freshId);
                    }

                }
                result.params = param;

                EventBus.getDefault().post(result);
            }
        });

    }

    private TextView refreshCountText = null;

    /**
     * Handles replies for feed (2034) and follow (2032), and the locally posted city change
     * (2042). Runs on the thread EventBus delivers on, since no thread mode is given.
     */
    @Subscribe
    public void onEvent(Response2 result) {
        switch (result.code) {
            case 2034:
                if (result.status == 0) {

                    HouseSearchResult.SearchResponse responseParse = (HouseSearchResult.SearchResponse) result.data;
                    hideLoading();
                    // A successful reply with no body still closes the refresh header and marks
                    // the footer finished.
                    if (responseParse == null) {
                        if (refreshing) {
                            ptrFrame.refreshComplete();
                        }
                        loadMoreContainer.loadMoreFinish(true, loadMoreEndText,false,loadMoreEmptyText);
                        break;
                    }
                    // Page size is fixed at 20. For example, a total of 45 with page 2 gives 40 <
                    // 45, so more remain; page 3 gives 60, so the footer reports the end.
                    if (responseParse.currentPage * 20 < responseParse.totalCount) {
                        loadMoreContainer.loadMoreFinish(false, loadMoreEndText,true,loadMoreEmptyText);
                    } else {
                        loadMoreContainer.loadMoreFinish(true, loadMoreEndText,true,loadMoreEmptyText);
                    }
                    refreshCount = responseParse.total;
                    ArrayList<HouseSearchResult.SearchItem> items = responseParse.items;
                    if (items != null && !items.isEmpty()) {
                        // Only a refresh or a resumed first load clears the list; a plain
                        // load-more appends.
                        if (refreshing || pendingRefresh) {
                            pendingRefresh = false;
                            feedItems.clear();
                            ptrFrame.refreshComplete();
                            // Shows the count bar and posts its hide 1000 ms later through
                            // uiHandler.
                            if (refreshCount > 0) {
                                topTypeLayout.setVisibility(View.VISIBLE);
                                refreshCountText.setText(getString(R.string.refresh_num, refreshCount));
                                //1s 后隐藏
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        topTypeLayout.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }

                        }
                        // After appending, the first item becomes the refresh key and the last
                        // becomes the load-more key.
                        feedItems.addAll(items);

                        // Saved to preferences so the next first load in requestFeed can resume
                        // from this id and type.
                        latestId = feedItems.get(0).sortLabel;
                        latestType = feedItems.get(0).sortOrder;

                        // Save latest Id.
                        PreferenceHelper.getInstance().putValue("key_home_fresh_id", latestId);
                        PreferenceHelper.getInstance().putValue("key_home_fresh_type", latestType);

                        // Index of the last item; feedItems is non-empty here, so it is at least
                        // 0.
                        int feedIndex = feedItems.size() - 1;
                        oldestId = feedItems.get(feedIndex).sortLabel;
                        oldestType = feedItems.get(feedIndex).sortOrder;

                        // set item to adapter
                        feedAdapter.setItems(feedItems);


                        // The same list object is handed back each time; notify redraws it.
                        feedAdapter.notifyDataSetChanged();


                    } else if (refreshing) {
                        ptrFrame.refreshComplete();
                    }
                } else {
                    // A failed reply closes the loading view and any refresh, then shows the
                    // no-network view if offline, otherwise the empty view.
                    hideLoading();
                    if (refreshing) {
                        ptrFrame.refreshComplete();
                    }
                    // The empty view's text shares the retry path in onClick.
                    if (!ConnectivityUtils.isConnected(getActivity())) {
                        showNoNetView();
                    } else {
                        showEmptyView();
                    }
                }
                break;
            case 2032:
                hideLoading();
                // Statuses 0, 110032 and 14 all count as success and flip the follow state; any
                // other status shows the server message.
                if (result.status == 0 || result.status == 110032 || result.status == 14) {
                    if(clickedTextView!=null){
                        // Reads back the feed index stored as the tag by addAttention or
                        // removeAttention, and checks it against the adapter size first.
                        int attationType = (Integer) clickedTextView.getTag();
                        if (feedAdapter != null && feedAdapter.getCount() > attationType) {
                            HouseSearchResult.SearchItem item = feedAdapter.getFeedItem(attationType);
                            if (item != null) {
                                // pageNo is used as the follow flag here and toggles between 0 and
                                // 1, so a repeated success flips it back.
                                if (item.pageNo == 0) {
                                    item.pageNo = 1;
                                } else {
                                    item.pageNo = 0;
                                }

                                if(feedAdapter != null){
                                    feedAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }

                }else{
                    ToastUtil.showToast(getActivity(),result.message);
                }

                break;
            case 2042:
                // Marking a refresh makes the banner reply for the new city replace the old
                // banners rather than append to them.
                refreshing = true;
                HashMap<String, String> param = (HashMap<String, String>) result.data;
                if(param != null){
                    // city_id was written from an int in the picker callback, so it parses back to
                    // the same number.
                    int cityId = Integer.valueOf(param.get("city_id"));
                    // 城市 586、2857 时，整装套餐与自助下单入口不可用
                    boolean b = false;
                    switch (cityId){
                        case 586 :
                        case 2857 :
                            b = true;
                            break;
                    }

                    // Sets bottom to 1 on the package and self-order tiles for the two listed
                    // cities and to 0 otherwise; the grid's click handler reads that flag.
                    List<Dimensions> featureItems = featureAdapter.getItems();
                    for(Dimensions item : featureItems){
                        switch (item.left){
                            case R.id.home_feature_package:
                            case R.id.home_feature_self_order:
                                item.bottom = b ? 1 : 0;
                                break;
                        }
                    }
                    featureAdapter.notifyDataSetChanged();
                    // Fetches the banner for the new city; the feed is not requested again here.
                    requestOwnerInfo(cityId);

                }
                // Shows the picked city name in the title bar.
                if(locationText != null){
                    locationText.setText(param.get("cityName"));
                }

                break;
        }
    }

}
