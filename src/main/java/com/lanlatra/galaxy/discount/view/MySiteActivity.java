/*
 * Lists the user's site progress tracks, fetched through ServiceListPresenter and shown by
 * SiteTrackAdapter, and handles the adapter's delete, comment and share actions. Each resume
 * checks the network and calls loadData, which asks the presenter to load and binds
 * pull-to-refresh; the presenter answers through onDataLoaded. Deleting is confirmed in a dialog
 * and sends a request with code 2040, and the matching code in handleMessage reloads the list.
 * Commenting opens OrderAddRemarkActivity in reply mode. Sharing builds a ShareBean that points at
 * a server share page, or sends a user with no stored token to login first.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.view.CustomImageZoomView;
import com.lanlatra.galaxy.discount.pay.PayRepository.OrderDetail;
import com.lanlatra.galaxy.discount.presenter.ServiceListPresenter;
import com.lanlatra.galaxy.discount.view.adapter.SiteTrackAdapter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.ApiConfig;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MySiteActivity extends BaseActivity implements SiteTrackAdapter.TrackActionListener,SubCategoryView,LoadMoreHandler{


    private ListView mListView;
    private SiteTrackAdapter mAdapter;
    private ServiceListPresenter mPresenter;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private CustomImageZoomView mImageZoomView;

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_my_site_layout, null, false);
        getTitleView().setText("677工地直播间");

        TextView addTracker = view.findViewById(R.id.add_tracker);
        addTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MySiteActivity.this,SiteAddFollowActivity.class);
                startActivity(intent);
            }
        });
        // The container gets the default footer and this activity as its handler; onDataLoaded
        // calls its loadMoreFinish once the tracks are set.
        mLoadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
        mLoadMoreContainer.useDefaultFooter();
        mLoadMoreContainer.setLoadMoreHandler(this);
        mPresenter = new ServiceListPresenter(this,this);
        mListView = view.findViewById(R.id.list_view);
        mAdapter = new SiteTrackAdapter(this);
        // The adapter is given the user id saved under the api_uid key, or an empty string if none
        // was saved.
        mAdapter.setUserId(PreferenceHelper.getInstance().getString2("api_uid",""));
        mListView.setAdapter(mAdapter);

        mAdapter.setActionListener(this);

        return  view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so tracks added or commented on in the screens this
        // one opens show up on return. Without a network, the retry clears the error and calls
        // loadData, which checks connectivity again.
        if(ConnectivityUtils.isNetworkAvailable(this)){
            hideEmptyView();
            loadData();
        }else{
            showNetworkError(new RetryCallback() {
                @Override
                public void onRetry() {
                    hideNetworkError();
                    loadData();
                }
            });
        }

    }

    @Override
    protected void handleMessage(int what, Object payload) {
        // 2040: track deleted
        if(what == 2040){
            ToastUtil.show(this,"删除跟进成功");
            loadData();
        }
    }

    /**
     * Offline, this shows the network error with a retry that loads only if a connection is back
     * and shows a toast otherwise. Online, it shows the loading indicator before asking the
     * presenter. Either way it binds pull-to-refresh, whose callback calls the presenter directly
     * without the loading indicator.
     */
    private void loadData(){
        if (!ConnectivityUtils.isConnected(this)){
            showNetworkError(new RetryCallback() {
                @Override
                public void onRetry() {
                    if(ConnectivityUtils.isConnected(MySiteActivity.this)){
                        mPresenter.loadServiceList();
                    }else{
                        ToastUtil.show(MySiteActivity.this,R.string.network_isnot_available);
                    }
                }
            });
        }else{
            displayLoading();
            mPresenter.loadServiceList();
        }
        bindRefresh(mListView, new RefreshCallback() {
            @Override
            public void onRefresh() {
                mPresenter.loadServiceList();
            }
        });
    }

    @Override
    public void onDataLoaded(ArrayList<OrderDetail> orderDetails) {
        // Loading is dismissed first for every result, empty ones included.
        dismissLoading();
        // A null or empty list shows the empty-state message and leaves the adapter's earlier
        // tracks in place.
        if(orderDetails == null || orderDetails.isEmpty()){
            showEmptyView("暂无工地内容，开工后可以在此处查看工地的每日进展");
        }else{
            hideNetworkError();
            hideEmptyView();

            if (mAdapter != null) {
                mAdapter.setTracks(orderDetails);
                mAdapter.notifyDataSetChanged();
                // The first argument is true only when the adapter reports no rows after
                // setTracks.
                mLoadMoreContainer.loadMoreFinish(mAdapter.getCount() == 0, hasMore,false,pageSize);
            }

        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }

    @Override
    public void onDeleteClick(OrderDetail orderDetail) {
        showDeleteDialog(orderDetail);
    }

    @Override
    public void onCommentClick(OrderDetail orderDetail) {
        Intent intent = new Intent(this,OrderAddRemarkActivity.class);
        // The track's merchant value goes in as reply_id and its remark as reply_parent_id. With
        // update_type 2, OrderAddRemarkActivity sends them as trackId and buildingId in a code
        // 2044 request.
        intent.putExtra("reply_id",orderDetail.merchant);
        intent.putExtra("reply_parent_id",orderDetail.remark);
        // 2: reply mode
        intent.putExtra("update_type",2);
        startActivity(intent);
    }

    @Override
    public void onShareClick(OrderDetail orderDetail) {
        // An empty or missing token sends the user to LoginActivity instead of sharing;
        // intent_key_finish is passed as true for the login screen to read.
        String token = PreferenceHelper.getInstance().getString2("api_token","");
        if (TextUtils.isEmpty(token)) {
            // 跳转到登录
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("intent_key_finish", true);
            startActivity(intent);
        } else {
            ShareBean shareItem =  new ShareBean();
            shareItem.text = orderDetail.merchant;
            LogUtil.error("yi","trackID----->"+orderDetail.merchant);
            shareItem.shareIcon = R.drawable.app_share_icon;
            // 跟进的第一张图作为分享的封面图
            if(orderDetail.tags != null && !orderDetail.tags.isEmpty()){
                shareItem.imageUrl = orderDetail.tags.get(0);
            }
            // payer is read with no null check for the title here and for sponsorId below, so a
            // track must carry a payer to be shared.
            shareItem.title = "邀请你查看"+orderDetail.payer.nickname+"("+orderDetail.payer.title+")"+"的施工进展";
            shareItem.description = orderDetail.status;
            shareItem.circleTitle = orderDetail.status;
            // For example, with merchant t1, payer userId u2 and stored uid u3, the URL ends in
            // jiazhuangShare.html?trackId=t1&sponsorId=u2&relayId=u3; a missing uid leaves relayId
            // empty.
            String serverUrl = ApiConfig.getServerUrl()+"/share/templates/jiazhuangShare.html"+"?trackId="+orderDetail.merchant+"&sponsorId="+orderDetail.payer.userId+"&"
                    +"relayId="+ PreferenceHelper.getInstance().getString2("api_uid","");
            LogUtil.error("yi","serverUrl=====>"+serverUrl.replace(token,"***"));
            if(TextUtils.isEmpty(serverUrl)){
                shareItem.targetUrl = "bbs.decor.example";
            }else{
                shareItem.targetUrl = serverUrl;
            }

            LogUtil.error("yi","shareItem share.webUrl "+shareItem.targetUrl.replace(token,"***"));
            shareContent(shareItem);
        }

    }

    private void showDeleteDialog(OrderDetail orderDetail) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The custom layout is set after show(), because an AlertDialog builds its own content
        // when first shown and would replace a layout set earlier. The views are then looked up
        // through the dialog's window.
        dialog.setContentView(R.layout.lib_style_comom_alert_dialog);
        TextView dialogMsg = ((TextView)dialog.getWindow().findViewById(R.id.dialog_msg));
        dialogMsg.setText("确认要删除该跟进信息吗？");
        dialog.getWindow().findViewById(R.id.action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.action_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator is not dismissed here. Once code 2040 comes back,
                // handleMessage reloads the list and the next onDataLoaded dismisses it.
                displayLoading();
                // 2040: delete track request
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2040;
                HashMap<String,String> params = new HashMap<>();
                params.put("trackId",orderDetail.merchant);
                paramsResult.params = params;
                sendRequest(paramsResult);
                dialog.dismiss();
            }
        });
    }
}
