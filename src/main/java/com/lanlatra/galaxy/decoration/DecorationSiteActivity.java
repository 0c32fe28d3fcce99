/*
 * Shows one decoration site: a header with its cover image, title, description, status and up to
 * five staff members, above a paged list of follow-up tracks. Requests are ParamsResult objects,
 * either posted on the default EventBus or passed to sendRequest, and replies arrive in onEvent
 * sorted by code: 2046 carries the site, 2049 a page of tracks, 2040 a delete result and 2065 a
 * sign-up result. A site reply sets buildingId and then asks for tracks, so the track list depends
 * on a site or a buildingId extra being present. The page, shownTracks and buildingId fields are
 * shared by the resume, refresh, load-more and reply code. Whether the userId extra is empty
 * decides which action layout shows, what the add-track button does and whether staff icons open
 * profiles.
 */
package com.lanlatra.galaxy.decoration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.view.CustomImageZoomView;
import com.lanlatra.galaxy.decoration.adapter.SiteTrackAdapter;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.view.OrderAddRemarkActivity;
import com.lanlatra.galaxy.discount.view.SiteAddFollowActivity;
import com.lanlatra.galaxy.discount.view.SubCategoryView;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for staff icons, as the adapter's listener for delete, comment
 * and share on a track, and as the load-more handler that raises page.
 */
public class DecorationSiteActivity extends BaseActivity implements View.OnClickListener, SiteTrackAdapter.OnTrackActionListener, SubCategoryView, LoadMoreHandler {

    /**
     * The last site from a 2046 reply; it is null until one arrives, and while it is null the
     * appraise button ignores taps.
     */
    private Models.ProductList siteInfo = null;

    /**
     * Starts as the intent extra and is replaced by each site reply's building id; loadFollowList
     * posts nothing while it is empty.
     */
    private String buildingId = "";

    private LinearLayout mySiteOptLayout;
    private LinearLayout yuyueLayout;

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView siteStatusTv;


    private ImageView stateFirstIv, stateSecondIv, stateThirdIv, stateForthIv, stateFifthIv;
    private TextView stateFirstTv, stateSecondTv, stateThirdTv, stateForthTv, stateFifthTv;

    private LinearLayout designerLayout;
    private LinearLayout listenerLayout;
    private LinearLayout leaderLayout;
    private LinearLayout secretaryLayout;
    private LinearLayout adviserLayout;

    private SimpleDraweeView designerIcon;
    private SimpleDraweeView listenerIcon;
    private SimpleDraweeView leaderIcon;
    private SimpleDraweeView secretaryIcon;
    private SimpleDraweeView adviserIcon;

    private TextView designerName;
    private TextView listenerName;
    private TextView leaderName;
    private TextView secretaryName;
    private TextView adviserName;

    private TextView designerType;
    private TextView listenerType;
    private TextView leaderType;
    private TextView secretaryType;
    private TextView adviserType;

    private CustomImageZoomView imageZoomView;

    private ListView listView;
    private SiteTrackAdapter adapter;

    /**
     * Zero-based track page being fetched. Resume, pull refresh and a successful delete reset it
     * to 0, and each load-more adds one; above 0 a 2049 reply is appended instead of replacing the
     * list.
     */
    private int page = 0;
    /**
     * Tracks gathered across pages; a later page is added into this list, which is then handed to
     * the adapter.
     */
    private ArrayList<Models.ShareOrder> shownTracks;

    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Selects which analytics page name and sign-up success event are reported; any value other
     * than the two tested reports neither.
     */
    private String maidian = "";
    /**
     * Empty means the sign-up layout and clickable staff icons; when set it is also sent with the
     * site request and compared with the site owner to enable comments.
     */
    private String userId;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Any of these extras may be absent; the checks in this class use TextUtils or equals
        // called on a literal, so a missing extra acts like an empty one here.
        buildingId = getIntent().getStringExtra("buildingId");
        userId = getIntent().getStringExtra("userId");
        maidian = getIntent().getStringExtra("maidian");
        LogUtil.error("yi", "createContentView buildingId " + buildingId);
        View contentView = inflater.inflate(R.layout.activity_my_site_layout, null, false);
        mySiteOptLayout = (LinearLayout) contentView.findViewById(R.id.my_site_opt);

        yuyueLayout = (LinearLayout) contentView.findViewById(R.id.yuyue_layout);

        getTitleView().setText(getString(R.string.fgmy_site));

        // The two action layouts are exclusive: an empty userId shows the sign-up layout, any
        // other value shows the other action layout.
        if (TextUtils.isEmpty(userId)) {
            mySiteOptLayout.setVisibility(View.GONE);
            yuyueLayout.setVisibility(View.VISIBLE);

        } else {
            mySiteOptLayout.setVisibility(View.VISIBLE);
            yuyueLayout.setVisibility(View.GONE);
        }


        TextView toAddTackerView = (TextView) contentView.findViewById(R.id.add_tracker);
        TextView toAppraiseView = (TextView) contentView.findViewById(R.id.add_appraise);

        // Passes the loaded site's staff list, building id, current state and state list to the
        // appraisal list; the current state's id is sent a second time as progressId.
        toAppraiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DecorationSiteActivity.this, SiteAppraiseListActivity.class);
                if (siteInfo != null) {
                    intent.putExtra("users", siteInfo.coupons);
                    intent.putExtra("buildingId", siteInfo.head.buildingId);

                    intent.putExtra("progressId", siteInfo.head.currentState.id);
                    intent.putExtra("mCurrentState", siteInfo.head.currentState);
                    intent.putExtra("mStates", siteInfo.head.states);
                    startActivity(intent);
                }
            }
        });

        // Without userId the tap starts the sign-up flow; otherwise a logged-in user adds a track
        // for the current buildingId and anyone else is sent to login.
        toAddTackerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    showSignUpDialog();
                    return;
                }
                if (GalaxyAppliaction.getInstance().isLogin()) {

                    Intent intent = new Intent();
                    intent.setClass(DecorationSiteActivity.this, SiteAddFollowActivity.class);
                    intent.putExtra("buildingId", buildingId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DecorationSiteActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The container calls onLoadMore when more rows are wanted; the loadMoreFinish calls in
        // onEvent tell it whether the list is empty and whether more pages exist.
        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView) contentView.findViewById(R.id.list_view);
        // The site header scrolls as the list's header row; bindViews keeps its child views in
        // fields, so it must run before any site reply is bound.
        View headerView = inflater.inflate(R.layout.activity_site_header_layout, null);
        bindViews(headerView);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int listViewWidth = dm.widthPixels;
        // A header inflated without a parent has no list layout params; screen width and wrap
        // height make it fill the row.
        headerView.setLayoutParams(new AbsListView.LayoutParams(listViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView);
        adapter = new SiteTrackAdapter(this);
        adapter.setUserId(userId);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        // Pull refresh reloads the site through loadData; the tracks follow when the 2046 reply
        // calls loadFollowList, with page already back at 0.
        setPullRefresh(listView, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadData();
            }
        });
        contentView.findViewById(R.id.join_yiqi_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignUpDialog();
            }
        });

        // Passes the stored mobile, or the stored name only when no mobile is stored, to
        // KfUserSetup.setUp; the chat opens only from the success callback, and a failure is only
        // logged.
        contentView.findViewById(R.id.zixun_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.cyvelix.init.MobileUser user = new com.cyvelix.init.MobileUser();
                user.mobile = PrefsHelper.getInstance(DecorationSiteActivity.this).getString("key_user_mobile", "");
                if (TextUtils.isEmpty(user.mobile)) {
                    user.name = PrefsHelper.getInstance(DecorationSiteActivity.this).getString("key_user_name", "");
                }

                com.valvavia.cyvelix.KfUserSetup.setUp(DecorationSiteActivity.this, user, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.error("yi", "initKFUser onSuccess " + s);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(DecorationSiteActivity.this);
                    }

                    @Override
                    public void onFailure(String s) {
                        LogUtil.error("yi", "initKFUser onFailure " + s);
                    }
                });
            }
        });

        return contentView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the same analytics page onResume started, so both methods must test maidian the
        // same way to keep starts and ends paired.
        if ("GongDiZhiBo".equals(maidian)) {
            MobclickAgent.onPageEnd("GongDiZhiBo");
        } else if ("ZhuangXiuZhiBoXiang".equals(maidian)) {
            MobclickAgent.onPageEnd("ZhuangXiuZhiBoXiang");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("GongDiZhiBo".equals(maidian)) {
            MobclickAgent.onPageStart("GongDiZhiBo");
            MobclickAgent.onEvent(this, "GongDiZhiBo");
        } else if ("ZhuangXiuZhiBoXiang".equals(maidian)) {
            MobclickAgent.onPageStart("ZhuangXiuZhiBoXiang");
            MobclickAgent.onEvent(this, "ZhuangXiuZhiBoXiang");
        }
        // Each resume reloads tracks from page 0, so returning from the add-track or comment
        // screens shows current data; offline, the reload runs from the retry listener instead,
        // after showLoadingState.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            hideNetworkError();
            page = 0;
            loadFollowList();
        } else {
            retryWhenConnected(new OnNetworkRetryListener() {
                @Override
                public void onRetry() {
                    showLoadingState();
                    page = 0;
                    loadFollowList();
                }
            });
        }
    }

    @Override
    protected void handleMessage(int type, Object data) {
    }

    @Override
    public void onEvent(Response2 response) {
        // Replies with other codes, and a null reply, are ignored.
        if (response == null) {
            return;
        }

        // When the delete succeeds, the list is reloaded from page 0.
        if (response.code == 2040) {
            // On success the loading shown by the delete dialog stays up until the reload's 2049
            // reply calls hideLoading.
            if (response.status == 0) {
                ToastUtil.showToast(this, "删除跟进成功");
                page = 0;
                loadFollowList();
            } else {
                hideLoading();
                ToastUtil.showToast(this, response.message);
            }
        } else if (response.code == 2046) {
            hideLoading();
            // A null site leaves the header and buildingId as they were and requests no tracks.
            siteInfo = (Models.ProductList) response.data;
            if (siteInfo != null) {
                bindSiteInfo();
                // buildingId must be taken from the site before loadFollowList below, because a
                // screen opened with only a userId has no building id until now.
                buildingId = siteInfo.head.buildingId;
                // Comments are enabled only when the owner's id equals this screen's userId;
                // TextUtils.equals treats two nulls as equal, and with no owner the adapter keeps
                // its previous setting.
                if (siteInfo.head.owner != null) {
                    if (TextUtils.equals(siteInfo.head.owner.userId, userId)) {
                        adapter.setCommentEnabled(true);
                    } else {
                        adapter.setCommentEnabled(false);
                    }
                }
                loadFollowList();
            }
        } else if (response.code == 2049) {
            hideLoading();
            if (response.status == 0) {
                // The reply data is cast unchecked, so a 2049 reply must carry a list of
                // ShareOrder.
                ArrayList<Models.ShareOrder> tracks = (ArrayList<Models.ShareOrder>) response.data;
                // hasMore is true only when a full page of 20 tracks arrived. A later page is added
                // below the tracks already shown.
                boolean fullPage = tracks != null && tracks.size() >= 20;
                // Example: page 0 returns 20 tracks, so hasMore is true; load-more fetches page 1,
                // which returns 7, giving 27 shown tracks and hasMore false. The merge comes
                // before the empty test, so an empty later page keeps the shown tracks.
                if (page > 0 && shownTracks != null && tracks != null) {
                    shownTracks.addAll(tracks);
                    tracks = shownTracks;
                }
                shownTracks = tracks;
                // A null or empty first page clears the whole list and shows the empty tip.
                if (tracks == null || tracks.isEmpty()) {
                    adapter.setTracks(null);
                    adapter.notifyDataSetChanged();
                    boolean isEmpty = true;
                    boolean hasMore = false;
                    loadMoreContainer.loadMoreFinish(isEmpty, "暂无工地内容", hasMore, "暂无更多工地内容");
                    return;
                }
                if (adapter != null) {
                    adapter.setTracks(tracks);
                    adapter.notifyDataSetChanged();
                    // isEmpty is read from the adapter after the new list is set, so it reflects
                    // what the adapter reports rather than the reply size.
                    boolean isEmpty = adapter.getCount() == 0;
                    boolean hasMore = fullPage;
                    loadMoreContainer.loadMoreFinish(isEmpty, emptyTip, hasMore, noMoreTip);
                }
            }
        }else if (response.code==2065){
            hideLoading();
            // Only a successful sign-up reports a maidian-specific analytics event; status 5 and
            // other failures only show a toast.
            if (response.status==0){
                ToastUtil.showToast(this,"报名成功!");
                if ("GongDiZhiBo".equals(maidian)) {
                    MobclickAgent.onEvent(getApplication(), "WoYaoYuYue_GongDiZhiBo");
                } else if ("ZhuangXiuZhiBoXiang".equals(maidian)) {
                    MobclickAgent.onEvent(getApplication(), "WoYaoYuYue_ZhuangXiuZhiBo");
                }
            }else if (response.status == 5) { //报名重复 用户已经报名了
                ToastUtil.showToast(this, "您已经报过名了，稍后会有工作人员与您联系！");
            } else {
                ToastUtil.showToast(this,response.message);
            }

        }
    }

    @Override
    protected ParamsResult buildParams(ParamsResult args) {
        // Builds the 2046 site request that loadData sends; the site can be looked up by building
        // id, by user id or both, and the selected city is always included.
        args.code = 2046;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
        if (!TextUtils.isEmpty(buildingId)) {
            paramMap.put("buildingId", buildingId);
        }

        if (!TextUtils.isEmpty(userId)) {
            paramMap.put("userId", userId);
        }
        args.params = paramMap;
        return args;
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // page is raised before the request, so it names the page being fetched; if buildingId is
        // empty nothing is posted but the counter still advances.
        page++;
        loadFollowList();
    }

    @Override
    public void onDataLoaded(ArrayList<PayRepository.OrderDetail> data) {

    }

    @Override
    public void onDeleteTrack(final Models.ShareOrder order) {
        // Deletion waits for confirmation in the dialog.
        showDeleteDialog(order);
    }

    @Override
    public void onCommentTrack(Models.ShareOrder order) {
        // The track's title field is what this screen sends to identify a track: here as reply_id,
        // and in the delete request as trackId.
        Intent intent = new Intent(this,OrderAddRemarkActivity.class);
        intent.putExtra("reply_id",order.title);
        intent.putExtra("reply_parent_id",order.parentId);
        intent.putExtra("update_type",2);
        startActivity(intent);
    }

    @Override
    public void onShareTrack(final Models.ShareOrder item) {
        // Sharing needs a stored api token; without one the user is sent to login with
        // intent_key_finish set, and this method does not retry the share afterwards.
        String userToken = PrefsHelper.getInstance(this).getString("api_token","");
        if (TextUtils.isEmpty(userToken)){
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("intent_key_finish",true);
            startActivity(intent);
        }else {
            // A track without share data is ignored without any message.
            if (item.share == null) {
                return;
            }

            ShareBean shareBean = new ShareBean();
            shareBean.text = item.title;
            shareBean.shareIcon = R.drawable.app_share_icon;
            // The first tag is used as the share image; with no tags imageUrl is left unset.
            if (item.tags != null && !item.tags.isEmpty()) {
                shareBean.imageUrl = item.tags.get(0);
            }

            shareBean.title = item.share.title;
            shareBean.description = item.share.description;
            shareBean.circleTitle = item.share.circleTitle;

            // An empty target URL falls back to a fixed target so the share always has one.
            if (TextUtils.isEmpty(item.share.targetUrl)) {
                shareBean.targetUrl = "community.example";
            } else {
                shareBean.targetUrl = item.share.targetUrl;
            }
            // shareBean is inherited from BaseActivity and receives the filled bean.
            shareBean(shareBean);
        }
    }

    /**
     * 分页加载工地跟进列表
     */
    private void loadFollowList() {
        // Posts on the default EventBus and returns at once; the reply comes back in onEvent as
        // code 2049. The pageSize of 20 must match the full-page test of 20 in onEvent, or hasMore
        // would be wrong.
        if (!TextUtils.isEmpty(buildingId)) {
            ParamsResult args = new ParamsResult();
            args.code = 2049;
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("buildingId", buildingId);
            paramMap.put("page", String.valueOf(page));
            paramMap.put("pageSize", "20");
            args.params = paramMap;
            EventBus.getDefault().post(args);
        }
    }

    private void showDeleteDialog(final Models.ShareOrder order) {
        // show runs before setContentView because an AlertDialog installs its default content when
        // first shown, which would replace a layout set earlier; the transparent window background
        // lets the custom layout draw its own frame.
        final AlertDialog alerDialog = new AlertDialog.Builder(this).create();
        alerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alerDialog.show();
        alerDialog.setContentView(R.layout.lib_style_comom_alert_dialog);
        TextView msgView = (TextView) alerDialog.getWindow().findViewById(R.id.dialog_msg);
        msgView.setText("确认要删除该跟进信息吗？");

        View noView = alerDialog.getWindow().findViewById(R.id.action_no);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
            }
        });
        View yesView = alerDialog.getWindow().findViewById(R.id.action_yes);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before posting; the 2040 reply hides it on failure or reloads
                // the tracks on success.
                showLoading();
                ParamsResult args = new ParamsResult();
                args.code = 2040;
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("trackId", order.title);
                args.params = paramMap;
                EventBus.getDefault().post(args);
                alerDialog.dismiss();
            }
        });
    }

    private void bindSiteInfo() {

        int screenWith = GalaxyAppliaction.getInstance().getScreenWidth();
        // The cover is decoded at screen width by 240 dp instead of full size, and
        // setOldController lets Fresco reuse the current controller when a later site reply
        // rebinds the header.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(siteInfo.head.imageUrl))
                .setResizeOptions(new ResizeOptions(screenWith, StringUtils.dpToPx(this, 240.0F))).build();

        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(iconView.getController()).setImageRequest(imageRequest).build();
        iconView.setController(controller);

        titleView.setText(siteInfo.head.title);
        // Reads through head.detail.info, so a site reply needs each of these objects present.
        descView.setText(siteInfo.head.detail.info.desc);

        siteStatusTv.setText("当前状态 : " + siteInfo.head.status);

        // The staff row is rebuilt on every site reply, so bindAdviserViews must reset views
        // before showing any.
        bindAdviserViews();
    }

    /**
     * Shows progress over five steps: all five are first painted grey with the unfinished icon,
     * then steps 1 through the current state's step are painted green with the finished icon.
     */
    private void updateProgressState() {

        int size = siteInfo.head.states.size();

        for (int i = 0; i < size; i++) {


            Models.Range range = siteInfo.head.states.get(i);
            if (range.id == siteInfo.total || range.step == 1) {
                break;
            }
        }

        // The reset is needed because the switch below paints only finished steps; without it,
        // rebinding at a lower step would keep earlier green markers.
        stateFirstIv.setImageResource(R.drawable.not_finish_icon);
        stateFirstTv.setBackgroundColor(Color.parseColor("#A0A0A0"));
        stateSecondIv.setImageResource(R.drawable.not_finish_icon);
        stateSecondTv.setBackgroundColor(Color.parseColor("#A0A0A0"));
        stateThirdIv.setImageResource(R.drawable.not_finish_icon);
        stateThirdTv.setBackgroundColor(Color.parseColor("#A0A0A0"));
        stateForthIv.setImageResource(R.drawable.not_finish_icon);
        stateForthTv.setBackgroundColor(Color.parseColor("#A0A0A0"));
        stateFifthIv.setImageResource(R.drawable.not_finish_icon);
        stateFifthTv.setBackgroundColor(Color.parseColor("#A0A0A0"));

        Models.Range mCurrentState = siteInfo.head.currentState;

        // With no current state every step stays grey.
        if (mCurrentState == null) {
            return;
        }

        // The cases have no break, so step 3 enters at case 3 and paints steps 3, 2 and 1; a step
        // outside 1 to 5 leaves all five grey.
        switch (mCurrentState.step) {
            case 5:
                stateFifthIv.setImageResource(R.drawable.finish_icon);
                stateFifthTv.setBackgroundColor(Color.parseColor("#00a051"));
            case 4:
                stateForthIv.setImageResource(R.drawable.finish_icon);
                stateForthTv.setBackgroundColor(Color.parseColor("#00a051"));
            case 3:
                stateThirdIv.setImageResource(R.drawable.finish_icon);
                stateThirdTv.setBackgroundColor(Color.parseColor("#00a051"));
            case 2:
                stateSecondIv.setImageResource(R.drawable.finish_icon);
                stateSecondTv.setBackgroundColor(Color.parseColor("#00a051"));
            case 1:
                stateFirstIv.setImageResource(R.drawable.finish_icon);
                stateFirstTv.setBackgroundColor(Color.parseColor("#00a051"));
            default:

                break;
        }
    }

    /**
     * Fills up to five staff slots from siteInfo.coupons in list order: designer, listener,
     * leader, secretary, adviser.
     */
    private void bindAdviserViews() {
        ArrayList<ApiModels.UserInfo> userInfos = siteInfo.coupons;

        int size = userInfos.size();

        // All slots are hidden first so a shorter list in a later reply leaves no stale staff
        // visible.
        designerLayout.setVisibility(View.GONE);
        listenerLayout.setVisibility(View.GONE);
        leaderLayout.setVisibility(View.GONE);
        secretaryLayout.setVisibility(View.GONE);
        adviserLayout.setVisibility(View.GONE);

        // The cases fall through: with 3 staff, case 3 fills the leader from index 2, then the
        // listener from index 1, then the designer from index 0; a list of 0 or more than 5 shows
        // no staff.
        switch (size) {

            case 5:

                adviserLayout.setVisibility(View.VISIBLE);
                ApiModels.UserInfo adviserBean = userInfos.get(4);
                adviserIcon.setImageURI(Uri.parse(adviserBean.avatarUrl));
                // Each icon stores its UserInfo under its own view id, which onClick reads back
                // with getTag(v.getId()).
                adviserIcon.setTag(R.id.adviser_icon, adviserBean);
                adviserName.setText(adviserBean.name);
                // getRoleName calls equals on the code, so each roleCode must not be null.
                adviserType.setText(getRoleName(adviserBean.roleCode));

            case 4:
                secretaryLayout.setVisibility(View.VISIBLE);
                ApiModels.UserInfo secretaryBean = userInfos.get(3);
                secretaryIcon.setImageURI(Uri.parse(secretaryBean.avatarUrl));
                secretaryIcon.setTag(R.id.secretary_icon, secretaryBean);
                secretaryName.setText(secretaryBean.name);
                secretaryType.setText(getRoleName(secretaryBean.roleCode));
            case 3:

                leaderLayout.setVisibility(View.VISIBLE);
                ApiModels.UserInfo leaderBean = userInfos.get(2);
                leaderIcon.setImageURI(Uri.parse(leaderBean.avatarUrl));
                leaderIcon.setTag(R.id.leader_icon, leaderBean);
                leaderName.setText(leaderBean.name);
                leaderType.setText(getRoleName(leaderBean.roleCode));
            case 2:

                listenerLayout.setVisibility(View.VISIBLE);
                ApiModels.UserInfo listenerBean = userInfos.get(1);
                listenerIcon.setImageURI(Uri.parse(listenerBean.avatarUrl));
                listenerIcon.setTag(R.id.listener_icon, listenerBean);
                listenerName.setText(listenerBean.name);
                listenerType.setText(getRoleName(listenerBean.roleCode));

            case 1:

                designerLayout.setVisibility(View.VISIBLE);
                ApiModels.UserInfo designerBean = userInfos.get(0);
                designerIcon.setImageURI(Uri.parse(designerBean.avatarUrl));
                designerIcon.setTag(R.id.designer_icon, designerBean);
                designerName.setText(designerBean.name);
                designerType.setText(getRoleName(designerBean.roleCode));

                break;

        }

        // Profile links are only attached in the sign-up mode; with a userId the icons are not
        // clickable.
        if (TextUtils.isEmpty(userId)) {
            designerIcon.setOnClickListener(this);
            listenerIcon.setOnClickListener(this);
            leaderIcon.setOnClickListener(this);
            secretaryIcon.setOnClickListener(this);
            adviserIcon.setOnClickListener(this);
        }
    }

    /**
     * Only looks up views inside the header; the stored fields are what bindSiteInfo,
     * bindAdviserViews and updateProgressState write to later.
     */
    private void bindViews(View root) {
        iconView = (SimpleDraweeView) root.findViewById(R.id.icon);
        titleView = (TextView) root.findViewById(R.id.title);
        descView = (TextView) root.findViewById(R.id.desc);

        designerLayout = (LinearLayout) root.findViewById(R.id.designer_layout);
        listenerLayout = (LinearLayout) root.findViewById(R.id.listener_layout);
        leaderLayout = (LinearLayout) root.findViewById(R.id.leader_layout);
        secretaryLayout = (LinearLayout) root.findViewById(R.id.secretary_layout);
        adviserLayout = (LinearLayout) root.findViewById(R.id.adviser_layout);

        designerIcon = (SimpleDraweeView) root.findViewById(R.id.designer_icon);
        listenerIcon = (SimpleDraweeView) root.findViewById(R.id.listener_icon);
        leaderIcon = (SimpleDraweeView) root.findViewById(R.id.leader_icon);
        secretaryIcon = (SimpleDraweeView) root.findViewById(R.id.secretary_icon);
        adviserIcon = (SimpleDraweeView) root.findViewById(R.id.adviser_icon);

        designerName = (TextView) root.findViewById(R.id.designer_name);
        listenerName = (TextView) root.findViewById(R.id.listener_name);
        leaderName = (TextView) root.findViewById(R.id.leader_name);
        secretaryName = (TextView) root.findViewById(R.id.secretary_name);
        adviserName = (TextView) root.findViewById(R.id.adviser_name);

        designerType = (TextView) root.findViewById(R.id.designer_type);
        listenerType = (TextView) root.findViewById(R.id.listener_type);
        leaderType = (TextView) root.findViewById(R.id.leader_type);
        secretaryType = (TextView) root.findViewById(R.id.secretary_type);
        adviserType = (TextView) root.findViewById(R.id.adviser_type);

        stateFirstIv = (ImageView) root.findViewById(R.id.state_first_iv);
        stateSecondIv = (ImageView) root.findViewById(R.id.state_second_iv);
        stateThirdIv = (ImageView) root.findViewById(R.id.state_third_iv);
        stateForthIv = (ImageView) root.findViewById(R.id.state_forth_iv);
        stateFifthIv = (ImageView) root.findViewById(R.id.state_fifth_iv);

        stateFirstTv = (TextView) root.findViewById(R.id.state_first_tv);
        stateSecondTv = (TextView) root.findViewById(R.id.state_second_tv);
        stateThirdTv = (TextView) root.findViewById(R.id.state_third_tv);
        stateForthTv = (TextView) root.findViewById(R.id.state_forth_tv);
        stateFifthTv = (TextView) root.findViewById(R.id.state_fifth_tv);
        siteStatusTv = (TextView) root.findViewById(R.id.tv_site_status);

    }

    /**
     * Sends the 2046 site request through sendRequest when connected, showing loading first;
     * offline, the retry listener calls loadData again so the check repeats.
     */
    private void loadData() {
        ParamsResult args = new ParamsResult();
        args = buildParams(args);
        if (args != null) {
            if (ConnectivityUtils.isNetworkConnected(this)) {
                showLoading();
                sendRequest(args);
            } else {
                retryWhenConnected(new OnNetworkRetryListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adviser_icon:
            case R.id.designer_icon:
            case R.id.leader_icon:
            case R.id.listener_icon:
            case R.id.secretary_icon:
                // Reads the UserInfo that bindAdviserViews stored under this icon's id; only
                // filled slots are visible, so every icon that can be tapped carries one.
                ApiModels.UserInfo adviserBean = (ApiModels.UserInfo) v.getTag(v.getId());
                // This local userId is the staff member's id and shadows the field of the same
                // name.
                String userId = adviserBean.userId;
                Intent webIntent = new Intent(this, WebActivity.class);

                webIntent.putExtra(ExtraKeys.AppConfig.NATIVE_INTENT_TYPE_FROM, ExtraKeys.AppConfig.APPLICATION_CHANNEL_SCHEME);
                webIntent.putExtra(ExtraKeys.AppConfig.NATIVE_WEB_PAGE_TITLE, "一起人");
                webIntent.putExtra(ExtraKeys.AppConfig.NATIVE_WEB_PAGE_TITLE, "一起人");
                webIntent.putExtra("type", "personal");

                webIntent.putExtra("channelKey", adviserBean.name);

                // The profile page is a web page on the payment client's base URL, with the staff
                // member's id as vendorId.
                webIntent.putExtra("key_web_url", PaymentClient.getBaseUrl() + "/h5/user/index.html?vendorId=" + userId);
                startActivity(webIntent);
                break;
        }
    }



    /**
     * Maps role codes 1701 to 1705 to their labels; any other code gives an empty label.
     */
    private String getRoleName(String user) {
        String role = "";
        if (user.equals("1701")) { //设计师
            role = "设计师";
        } else if (user.equals("1702")) {
            role = "监理管家";
        } else if (user.equals("1703")) {
            role = "工长";
        }else if (user.equals("1704")) {
            role = "小秘书";
        }else if (user.equals("1705")) {
            role = "材料顾问";
        }
        return role;
    }
    /**
     * Sign-up flow: counts the tap, sends a logged-out user to login, and otherwise asks for
     * confirmation before posting a 2065 request whose reply onEvent reports.
     */
    private void showSignUpDialog() {
        // The event is counted before the login check, so taps by logged-out users are counted
        // too.
        MobclickAgent.onEvent(getApplicationContext(), "WoYaoYuYue");
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        final Dialog commonDialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
        TextView confirmTitle = (TextView) commonDialog.findViewById(R.id.dialog_title);
        confirmTitle.setText("");
        TextView confirmContent = (TextView) commonDialog.findViewById(R.id.dialog_msg);
        confirmContent.setText(R.string.join_yiqi_aciton);

        View cancelBtn = commonDialog.findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        View confirmBtn = commonDialog.findViewById(R.id.dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();

                // Values saved by an earlier form come first; the account's name and mobile fill
                // only the gaps, and an account mobile that fails isValidMobile is not used.
                String saveUserName = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                String savePhone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);

                String userName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                String userPhone = PreferenceHelper.getInstance().getString2("key_user_mobile", null);

                // Example: no saved values, an account name and an account mobile that fails
                // isValidMobile leave savePhone empty, so the form opens with the name filled and
                // the phone blank.
                if (TextUtils.isEmpty(saveUserName)) {
                    if (!TextUtils.isEmpty(userName)) {
                        saveUserName = userName;
                    }
                }
                if (TextUtils.isEmpty(savePhone)) {
                    if (!TextUtils.isEmpty(userPhone)) {
                        if (StringUtils.isValidMobile(userPhone)) {
                            savePhone = userPhone;
                        }
                    }
                }

                // If either value is still missing or the phone is not valid, a form is shown with
                // whatever is known already filled in. Otherwise the request is sent at once with
                // no form.
                if (TextUtils.isEmpty(saveUserName) || TextUtils.isEmpty(savePhone) || !StringUtils.isValidMobile(savePhone)) {
                    // The form's fields start from the merged values, so the user only has to
                    // supply what is missing.
                    final Dialog freeApplyDialog = DialogUtil.showDialogWithStyle(DecorationSiteActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);
                    final EditText name = (EditText) freeApplyDialog.findViewById(R.id.free_dialog_name);
                    final EditText phone = (EditText) freeApplyDialog.findViewById(R.id.free_dialog_phone);

                    if (!TextUtils.isEmpty(saveUserName)) {
                        name.setText(saveUserName);
                    }
                    if (!TextUtils.isEmpty(savePhone)) {
                        phone.setText(savePhone);
                    }
                    TextView freeApplyAction = (TextView) freeApplyDialog.findViewById(R.id.free_apply);
                    freeApplyAction.setText("我要预约");
                    freeApplyAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phoneValue = phone.getText().toString();
                            String nameValue = name.getText().toString();

                            // Both values are saved before validation, so the next form is
                            // prefilled even with a rejected name or number. The form closes
                            // when sending, and the reply is handled under 2065.
                            PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                            PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
                            LogUtil.error("yi", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);
                            if (TextUtils.isEmpty(nameValue)) {
                                ToastUtil.showToast(DecorationSiteActivity.this, "姓名不能为空");
                                return;
                            }
                            if (!StringUtils.isValidMobile(phoneValue)) {
                                ToastUtil.showToast(DecorationSiteActivity.this, "手机号码不正确");
                                return;
                            }

                            // Reached only after both checks pass; a rejected name or number
                            // leaves the form open.
                            ParamsResult args = new ParamsResult();
                            args.code = 2065;
                            HashMap<String, String> paramMap = new HashMap<>();
                            // The request rereads name and mobile from PrefsHelper under the keys
                            // PreferenceHelper has just written, rather than using nameValue and
                            // phoneValue.
                            paramMap.put("name", PrefsHelper.getInstance(DecorationSiteActivity.this).getString("pre_order_user_name", null));
                            paramMap.put("mobile", PrefsHelper.getInstance(DecorationSiteActivity.this).getString("pre_order_phone_num", ""));
                            paramMap.put("channelFirst", "App");
                            paramMap.put("channelSecond", "工地详情");
                            // channelKey carries this screen's buildingId, which links the sign-up
                            // to the site; it is empty if neither the intent nor a site reply has
                            // set it.
                            paramMap.put("channelKey",buildingId);
                            paramMap.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());


                            args.params = paramMap;
                            freeApplyDialog.dismiss();
                            EventBus.getDefault().post(args);

                        }
                    });

                    TextView titleTv = (TextView) freeApplyDialog.findViewById(R.id.free_dialog_title);
                    titleTv.setText("请填写报名信息");
                } else {
                    // Name and phone both passed the checks above, so no form is shown and nothing
                    // is written back to preferences before sending.
                    ParamsResult args = new ParamsResult();
                    args.code = 2065;
                    HashMap<String, String> paramMap = new HashMap<>();
                    // The name sent is saveUserName, whether it came from an earlier form or from
                    // the account data.
                    paramMap.put("name", saveUserName);
                    paramMap.put("mobile", savePhone);
                    paramMap.put("channelFirst", "App");
                    paramMap.put("channelSecond", "工地详情");
                    paramMap.put("channelKey",buildingId);
                    paramMap.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());

                    args.params = paramMap;
                    EventBus.getDefault().post(args);
                }
            }
        });
    }

}
