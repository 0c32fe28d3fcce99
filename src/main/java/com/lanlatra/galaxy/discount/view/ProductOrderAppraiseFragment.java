/*
 * Shows customer appraisals for one business in a paged RecyclerView. buildRequest fills the first
 * request (page 1, 20 items, code 2010), and replies reach onResponse, while onLoadMore sends
 * later pages under the same code. onResponse replaces the list on page 1 and appends on later
 * pages. It keeps the page number from the reply so the next load asks for page + 1. Item clicks
 * open the feed detail, and avatar clicks open the other user's home screen.
 */
package com.lanlatra.galaxy.discount.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discount.view.adapter.AppraiseAdapter;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.base.BaseRequestFragment;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;
import in.srain.cube.views.scrolllayout.ScrollableHelper;

import java.util.HashMap;

/**
 * 顾客评价界面
 */

public class ProductOrderAppraiseFragment extends BaseRequestFragment implements View.OnClickListener, AppraiseAdapter.AppraiseActionListener, LoadMoreHandler, ScrollableHelper.ScrollableContainer {

    private FamiliarRecyclerView recyclerView;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    /**
     * Last page number reported in a reply's mode field; it starts at 0, and onLoadMore asks for
     * page + 1.
     */
    private int page;

   
    private AppraiseAdapter adapter;

    private String blockName;
    private String blockCityName;
    private String businessId;

    /**
     * Returns a fragment without arguments. onCreate reads block_name, block_city_name and
     * businessId from the arguments without a null check, so callers must set the bundle first.
     */
    public static ProductOrderAppraiseFragment newInstance(Context context){
    	ProductOrderAppraiseFragment productOrderAppraiseFragment = new ProductOrderAppraiseFragment();
    	LogUtil.error("yi", "ProductOrderAppraiseFragment newInstance");
        return productOrderAppraiseFragment;
	 }
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        blockName = bundle.getString("block_name");
        blockCityName = bundle.getString("block_city_name");
        businessId = bundle.getString("businessId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * The adapter and loadMoreContainer created here are used by onResponse and the click
     * handlers, so this must run before any reply is handled.
     */
    private void initViews(View contentView) {

        recyclerView = (FamiliarRecyclerView) contentView.findViewById(R.id.id_recycler_view);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // Extras come from the HouseInfo fields as named: subtitle as feed_id, status as
                // key_feed_des and address as key_from_name. key_feed_pic is the first tag and is
                // added only when tags is non-empty.
                ItemDetail.HouseInfo houseInfo = adapter.getAppraise(position);
                Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                intent.putExtra("feed_id", houseInfo.subtitle);

                if(houseInfo.tags!=null && houseInfo.tags.size() > 0) {
                	intent.putExtra("key_feed_pic", houseInfo.tags.get(0));
                }
                intent.putExtra("key_feed_des", houseInfo.status);
                intent.putExtra("key_from_name", houseInfo.address);
                startActivity(intent);
            }
        });

        loadMoreContainer = (LoadMoreRecycleViewContainer) contentView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        adapter = new AppraiseAdapter(getActivity());
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected ParamsResult buildRequest(ParamsResult result) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Code 2010 tags this request and every load-more request; onResponse ignores replies with
        // any other code.
        result.code = 2010;
        params.put("name", blockName);
        params.put("cityName", blockCityName);
        params.put("sopId", businessId);
        params.put("page", String.valueOf(1));//设置了第一页
        params.put("pageSize", String.valueOf(20));
        result.params = params;

        return result;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.app_discuz_newest, null);
        initViews(contentView);

        return contentView;
    }

    @Override
    protected void onResponse(Response2 response) {
        if (response.code == 2010) {

            hideProgress();

            if (response.status == 0) {
                //请求成功的处理
                ItemDetail itemList = (ItemDetail)response.data;
                // mode carries the page number and layout the total count, both as strings; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                String mode = itemList.mode;
                String layout = itemList.layout;
                int moreSize = Integer.valueOf(layout);
                // A total of zero or less shows the empty message and switches load-more off.
                if(moreSize>0) {//有返回值的操作
                	page = Integer.valueOf(mode);
                	if(page == 1) {
                    	adapter.setAppraises(itemList.sections);
                    	
                    } else {
                    	adapter.addAppraises(itemList.sections);
                    }
                    adapter.notifyDataSetChanged();

                    // More pages remain while page times 20 is below the total. With a total of
                    // 45, page 2 gives 40 < 45 and load-more stays on, while page 3 gives 60 and
                    // stops it. The first argument is true only when the adapter is still empty.
                    boolean remain = page * 20 < Integer.valueOf(layout);//布局显示是否加载更多
                    loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadFinishText, remain, noMoreText);
                } else {
                	showEmptyView("此品牌暂无评价！快去写下您宝贵建议吧");
                	loadMoreContainer.loadMoreFinish(true, loadFinishText, false, noMoreText);
                }
            } else {
                //提示用户错误信息
                handleError(response.code, response.message);
                // Errors stop load-more, and show the empty message when nothing is listed.
                if (adapter.getItemCount() == 0) {
                    showEmptyView("此品牌暂无评价！快去写下您宝贵建议吧");
                }
            	loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadFinishText, false, noMoreText);
            }
        }
    }


    @Override
    public void onSelect(View parent, String userId) {
    }

    @Override
    public void onAvatarClick(View parent, String userId) {
        Intent otherUserIntent = new Intent(getActivity(), OtherHomeActivity.class);
        otherUserIntent.putExtra("other_user_id", userId);
        startActivity(otherUserIntent);
    }

    /**
     * Asks for READ_PHONE_STATE, then sends the next page whatever the outcome, reporting it as
     * haspermission yes or no. Without a network it shows a message and passes true as the third
     * argument, which leaves load-more available for another attempt.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new BaseRequestFragment.PermissionCallback() {
                @Override
                public void onPermissionResult(boolean success) {
                    ParamsResult result = new ParamsResult();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("haspermission", success ? "yes" : "no");
                    result.code = 2010;
                    params.put("name", blockName);
                    params.put("sopId", businessId);
                    params.put("cityName", blockCityName);
                    // page changes only in onResponse, so repeated calls before a reply arrives
                    // ask for the same page.
                    params.put("page", String.valueOf(page + 1));
                    params.put("pageSize", String.valueOf(20));
                    result.params = params;
                
                    sendRequest(result);
                }
            });
        } else {
            StringUtils.showMessage(getActivity(), getResources().getString(R.string.network_unavailable));
            this.loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0, loadFinishText, true, noMoreText);
        }
    }

	/**
	 * Returns the RecyclerView so the enclosing scroll layout can check its scroll position.
	 */
	@Override
	public View getScrollableView() {
		return recyclerView;
	}
}
