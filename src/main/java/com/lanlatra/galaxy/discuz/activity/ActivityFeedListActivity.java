/*
 * Shows a paged list of activity schedules for the selected city and opens each entry either as a
 * feed detail or as a web page. Every request uses code 2055 with the city name, a page number and
 * a page size of 20. buildRequest and the reload listener ask for page 1, and onLoadMore asks for
 * the page after currentPage. handleResult replaces the list on page 1, appends on later pages and
 * tells the load-more footer whether more remain, so currentPage and cityName are the state these
 * paths share.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.discount.view.YiQiGroupActionActivity;
import com.lanlatra.galaxy.discuz.adapter.ActivityListAdapter;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.forum.Booking;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityFeedListActivity extends BaseActivity implements LoadMoreHandler{
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private ActivityListAdapter adapter;
    /**
     * Page number reported by the last 2055 reply; onLoadMore requests the page after it.
     */
    private int currentPage;
    /**
     * City sent with every request. It is read at creation and again on each resume, so a city
     * changed elsewhere is used by the next request, though the current list is not reloaded here.
     */
    private String cityName;
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_activity_list,null,false);
        getTitleView().setText(R.string.home_feature_activity_new);
        cityName = GalaxyAppliaction.getInstance().getSelectedCityName();
        LogUtil.error("yi", "createContentView >> cityName : " + cityName);
        loadMoreContainer = (LoadMoreRecycleViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) view.findViewById(R.id.recycle_view);
        adapter = new ActivityListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                Booking.Schedule schedule = adapter.getItem(position);
                // An entry with no organizer opens the feed detail, passing note as the feed id
                // and title as the picture extra; otherwise organizer is passed as the URL of the
                // web page to open.
                if(TextUtils.isEmpty(schedule.organizer)) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityFeedListActivity.this, FeedDetailActivity.class);
                    intent.putExtra("feed_id", schedule.note);
                    intent.putExtra("key_feed_pic",schedule.title);
                    intent.putExtra("key_feed_is_activity", true);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(ActivityFeedListActivity.this,YiQiGroupActionActivity.class);
                    intent.putExtra("key_web_url",schedule.organizer);
                    startActivity(intent);
                }

            }
        });
        // Retrying after a failure starts again from page 1 with the same parameters buildRequest
        // uses.
        setReloadListener(recyclerView, new ReloadListener() {
            @Override
            public void onReload() {
                ParamsResult monthParams = new ParamsResult();
                monthParams.code = 2055;
                HashMap<String, String> requestHashMap = new HashMap<String, String>();
                requestHashMap.put("cityName", StringUtils.formatParam(cityName));
                requestHashMap.put("page", String.valueOf(1));
                requestHashMap.put("pageSize", String.valueOf(20));
                monthParams.params = requestHashMap;
                sendRequest(monthParams);
            }
        });
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cityName = GalaxyAppliaction.getInstance().getSelectedCityName();
    }

    @Override
    protected ParamsResult buildRequest(ParamsResult fecthEvent) {
        fecthEvent.code = 2055;
        HashMap<String, String> requestHashMap = new HashMap<String, String>();
        requestHashMap.put("cityName", StringUtils.formatParam(cityName));
        requestHashMap.put("page", String.valueOf(1));
        requestHashMap.put("pageSize", String.valueOf(20));
        fecthEvent.params = requestHashMap;
        return fecthEvent;
    }

    @Override
    protected void handleResult(int code, Object data) {
        if(code == 2055) {
            hideLoading();
            Booking booking = (Booking)data;
            ArrayList<Booking.Schedule> operateList = booking.schedules;
            // enabled carries the returned page number and visible the total; both are parsed with
            // Integer.valueOf, so a null or non-numeric value throws NumberFormatException.
            String currentPageStr = booking.enabled;
            String totalPageStr = booking.visible;
            // A total of zero shows the empty view and leaves the adapter and currentPage
            // unchanged.
            if(Integer.valueOf(totalPageStr) == 0) {
                showEmptyView();
            }else {
                showContentView();
                currentPage = Integer.valueOf(currentPageStr);
                // Page 1 replaces the rows, so a reload does not keep old entries; later pages are
                // appended.
                if (currentPage == 1) {
                    adapter.setItems(operateList);
                } else {
                    adapter.addItems(operateList);
                }
                adapter.notifyDataSetChanged();
                // More remain while the rows requested so far are fewer than the total: on page 2
                // with a total of 45, 2 * 20 = 40 < 45 keeps loading, while on page 3, 60 < 45 is
                // false and the footer stops.
                loadMoreContainer.loadMoreFinish(adapter.getItemCount() == 0 ? true : false, loadMoreEmptyHint, currentPage * 20 < Integer.valueOf(totalPageStr), loadMoreHint);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer frame) {
        ParamsResult monthParams = new ParamsResult();
        monthParams.code = 2055;
        HashMap<String, String> requestHashMap = new HashMap<String, String>();
        requestHashMap.put("cityName", StringUtils.formatParam(cityName));
        requestHashMap.put("page", String.valueOf(currentPage + 1));
        requestHashMap.put("pageSize", String.valueOf(20));
        monthParams.params = requestHashMap;
        sendRequest(monthParams);
    }
}
