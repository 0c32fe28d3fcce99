/*
 * Builds a decoration-package home screen: a header with an auto-scrolling banner pager, two
 * package cards and three shortcut entries sits above a recycler list filled from the server.
 * createContentView wires the views and fires the banner and city-package requests. Replies come
 * back through onEvent, which routes by response code to the list, the banner parser or the
 * package cards. Click handlers read back the tags that onEvent stored on the cards and open web
 * pages. A background AutoScrollThread advances the banner every five seconds, gated by
 * autoScrollAllowed and pageLock, which the pager's scroll-state callbacks and resetBannerData
 * toggle, and onDestroy stops it.
 */
package com.lanlatra.galaxy.decoration;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.adapter.BannerPagerAdapter2;
import com.lanlatra.galaxy.common.bean.HeaderFocusImg;
import com.lanlatra.galaxy.common.view.FlowImageIndicator;
import com.lanlatra.galaxy.decoration.adapter.CatalogAdapter;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.galaxy.web.WebActivity2;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.RequestCodes;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.merchant.CityPackageList;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修套餐首页
 */
public class DecorationHomeActivity extends BaseActivity implements View.OnClickListener, LoadMoreHandler {

    private LinearLayout packageLayout;//套餐分类

    private TextView leftNameText;  //左侧名字
    private TextView leftPriceText;  //左侧价格

    private TextView rightNameText; //右侧名字
    private TextView rightPriceText;  //右侧价格


    private ImageView packageIcon;//右侧图标

    private ViewPager bannerPager;

    private List<HeaderFocusImg> bannerList;

    private BannerPagerAdapter2 bannerAdapter;

    private FlowImageIndicator bannerIndicator;

    private AutoScrollThread autoScrollThread;

    private LoadMoreRecycleViewContainer loadMoreContainer;

    private CatalogAdapter listAdapter;

    private LinearLayout lookSiteLayout;

    private LinearLayout groupLayout;
    private LinearLayout decorationSiteLayout;

    private LinearLayout leftLayout, rightLayout;

    /**
     * Holds the last list from a 2045 reply; each reply replaces it wholesale, and it becomes null
     * if the reply's data is null.
     */
    private ArrayList<Models.ProductDetail> packageList = new ArrayList<Models.ProductDetail>();

    /**
     * When true, resetBannerData clears bannerList before appending the newly parsed entries.
     */
    private boolean hasBannerData = false;

    /**
     * One inflated drawee view per parsed banner entry, in JSON order; its size sets the indicator
     * count and the modulo in onPageSelected.
     */
    private ArrayList<SimpleDraweeView> bannerViews = new ArrayList<SimpleDraweeView>();

    /**
     * Monitor shared by the UI thread and AutoScrollThread: the thread waits on it while scrolling
     * is paused, and resumeAutoScroll notifies on it.
     */
    private final Object pageLock = new Object();

    /**
     * Gate for auto-scroll; it starts false, is set by resumeAutoScroll and is cleared by
     * pauseAutoScroll.
     */
    private boolean autoScrollAllowed = false;

    /**
     * Inflates the list and a header holding the banner, shortcuts and package cards, binds every
     * header view, then starts the banner and package requests before returning the view.
     */
    @Override
    protected View createContentView(LayoutInflater layoutinflater) {
        setTitleBarVisibility(0);
        getTitleView().setText(R.string.home_feature_package_new);
        View contentView = layoutinflater.inflate(R.layout.activity_decoration_list, null);
        loadMoreContainer = (LoadMoreRecycleViewContainer) contentView.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        FamiliarRecyclerView mRecyclerView = (FamiliarRecyclerView) contentView.findViewById(R.id.recycler_view);

        View header = layoutinflater.inflate(R.layout.activity_zhengzhuang_header_layout, null);

        bannerPager = (ViewPager) header.findViewById(R.id.banner_pager);
        bannerIndicator = (FlowImageIndicator) header.findViewById(R.id.indicator_header_viewpager);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the pager position onto an indicator dot, because positions keep growing
                // under auto-scroll; for example, page 7 with 3 banner views selects dot 1. The
                // empty check avoids a division by zero before any banners are parsed.
                bannerIndicator.setSeletion(bannerViews.isEmpty() ? 0 : arg0 % bannerViews.size());
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {
                // States 1 and 2 are ViewPager's dragging and settling states, so auto-scroll
                // pauses while the user touches the pager or a page animates, and resumes on idle
                // (0). A smooth scroll started by AutoScrollThread also passes through settling
                // and idle, so each step pauses and then resumes the thread.
                if (arg0 == 1 || arg0 == 2) {
                    pauseAutoScroll();
                } else {
                    resumeAutoScroll();
                }
            }
        });

        bannerList = new ArrayList<HeaderFocusImg>();

        lookSiteLayout = (LinearLayout) header.findViewById(R.id.look_site_playing);
        lookSiteLayout.setOnClickListener(this);

        groupLayout = (LinearLayout) header.findViewById(R.id.yiqi_group_ll);
        groupLayout.setOnClickListener(this);

        decorationSiteLayout = (LinearLayout) header.findViewById(R.id.decoration_site_playing);
        decorationSiteLayout.setOnClickListener(this);

        packageLayout = (LinearLayout) header.findViewById(R.id.ll_taocan_layout);
        leftLayout = (LinearLayout) header.findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) header.findViewById(R.id.right_layout);
        rightLayout.setOnClickListener(this);

        leftPriceText = (TextView) header.findViewById(R.id.left_layout_price);
        leftNameText = (TextView) header.findViewById(R.id.left_layout_name);
        packageIcon = (ImageView) header.findViewById(R.id.iv_two_icon);
        rightPriceText = (TextView) header.findViewById(R.id.right_layout_price);
        rightNameText = (TextView) header.findViewById(R.id.right_layout_name);


        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The header is inflated without a parent, so it gets explicit RecyclerView params at full
        // screen width to span the list.
        header.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addHeaderView(header);
        listAdapter = new CatalogAdapter(this);
        mRecyclerView.setAdapter(listAdapter);

        setupRefresh(mRecyclerView, new BaseActivity.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The 2054 set here is overwritten by fillRequestParams, which sets 2045, so a
                // pull-to-refresh is answered in the 2045 branch of onEvent, where stopRefresh
                // runs.
                ParamsResult result = new ParamsResult();
                result.code = 2054;
                sendRequest(fillRequestParams(result));
            }
        });

        mRecyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView,
                    View view, int position) {
                // The tapped item's code becomes the last path segment of the site-detail page
                // opened in WebActivity.
                String building_code = listAdapter.getItemAt(position).code;
                Intent intent = new Intent(DecorationHomeActivity.this, WebActivity.class);
                intent.putExtra(ExtraKeys.titleKey, "工地详情");
                intent.putExtra(ExtraKeys.typeKey, ExtraKeys.typeValue);
                intent.putExtra("key_web_url", "http://m.beijing.site.example/appgongdidetail/" + building_code);
                startActivity(intent);
            }
        });

        // Both requests are asynchronous and their replies arrive in onEvent, so the header fields
        // they fill must already be bound above.
        requestBanners();
        requestPackageInfo();
        return contentView;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZhuangXiuGongSi");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhuangXiuGongSi");
    }

    /**
     * Routes the header taps. The two package cards carry a tag that onEvent sets in the form
     * name&&price&&url. The right card has no tag when the server sent only one package, and a tap
     * on it then shows a toast instead of opening a page.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.look_site_playing:
                startActivity(new Intent(this, DecorationSiteMapActivity.class));
                break;
            case R.id.yiqi_group_ll:
                startActivity(new Intent(this, YiQiGroupActivity.class));
                break;
            case R.id.decoration_site_playing:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(ExtraKeys.titleKey, "工地详情");
                String cityName = GalaxyAppliaction.getInstance().getSelectedCityName();
                intent.putExtra(ExtraKeys.typeKey, ExtraKeys.typeValue);
                intent.putExtra("key_web_url", "http://m.beijing.site.example/appcitygongdidetail/" + cityName);
                startActivity(intent);
                break;
            case R.id.left_layout:   //左侧套餐
                MobclickAgent.onEvent(getApplicationContext(),"WoYaoYuYue_697");

                // 标签格式: 名称&&价格&&链接
                String leftTag = (String) v.getTag();
                // For example, splitting "A&&99&&u" gives the name A, the price 99 (passed on as
                // the maidian extra) and the url u. The left tag is read without a null check, so
                // it depends on onEvent having filled the cards first.
                String name = leftTag.split("&&")[0];
                String maidian = leftTag.split("&&")[1];
                String leftUrl = leftTag.split("&&")[2];

                intent = new Intent(this, WebActivity2.class);
                intent.putExtra(ExtraKeys.typeKey, ExtraKeys.typeValue);
                intent.putExtra(ExtraKeys.titleKey, name);
                // Passes the price exactly as displayed on the card, not the value from the tag.
                intent.putExtra("key_channel_new", leftPriceText.getText().toString());
                intent.putExtra("type", "package");
                intent.putExtra("maidian", maidian);
                intent.putExtra("key_web_url", leftUrl);
                startActivity(intent);
                break;
            case R.id.right_layout:
                if (v.getTag() == null) { //右侧数据为空的话，只有暂未开通
                    ToastUtil.show(this, "敬请期待最新套餐");
                    return;
                }

                MobclickAgent.onEvent(getApplicationContext(),"WoYaoYuYue_797");

                String rightTag = (String) v.getTag();
                String name2 = rightTag.split("&&")[0];
                String maidian2 = rightTag.split("&&")[1];
                String rightUrl = rightTag.split("&&")[2];

                intent = new Intent(this, WebActivity2.class);
                intent.putExtra(ExtraKeys.typeKey, ExtraKeys.typeValue);
                intent.putExtra(ExtraKeys.titleKey, name2);
                intent.putExtra("key_channel_new", rightPriceText.getText().toString());
                intent.putExtra("type", "package");
                intent.putExtra("maidian", maidian2);
                intent.putExtra("key_web_url", rightUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty: the list comes from a single request, and no paging parameters are ever sent.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadmorecontainer) {
    }

    /**
     * Replaces any params on the passed object with the selected city's id and name, and forces
     * the code to 2045, so a caller gets a list request whatever code it set.
     */
    @Override
    protected ParamsResult fillRequestParams(ParamsResult paramsresult) {
        HashMap<String, String> params = new HashMap<String, String>();
        paramsresult.params = params;
        params.put("city_id", String.valueOf(GalaxyAppliaction.getInstance().getSelectedCityId()));
        params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
        paramsresult.code = 2045;
        return paramsresult;
    }

    /**
     * 获取装修套餐信息
     */
    private void requestPackageInfo() {
        // Sends only the city name; the reply, keyed by RequestCodes.CITY_PACKAGE, fills the two
        // package cards in onEvent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
        ParamsResult result = new ParamsResult();
        result.params = params;
        result.code = RequestCodes.CITY_PACKAGE;
        sendRequest(result);
    }


    /**
     * Dispatches responses by code. Only replies with status 0 change the screen, except that
     * every 2045 reply ends the refresh indicator whatever its status.
     */
    @Override
    public void onEvent(Response2 response2) {
        if (response2 != null) {
            if (response2.code == 2045) {
                stopRefresh();
                if (response2.status == 0) {
                    // A null or empty list leaves the adapter's previous items in place; the
                    // non-empty case and the null or empty case differ only in the first argument
                    // passed to loadMoreFinish.
                    packageList = (ArrayList<Models.ProductDetail>) response2.data;
                    if (packageList != null && !packageList.isEmpty()) {
                        listAdapter.setItems(packageList);
                        listAdapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(false, "暂无数据", false, "没有更多数据了");
                    } else if (packageList == null) {
                        loadMoreContainer.loadMoreFinish(true, "暂无数据", false, "没有更多数据了");
                    } else if (packageList.isEmpty()) {
                        loadMoreContainer.loadMoreFinish(true, "暂无数据", false, "没有更多数据了");
                    }
                }
            } else if (response2.code == 2050) {
                if (response2.status == 0) {
                    // The banner reply carries its JSON array as a string, which resetBannerData
                    // parses.
                    resetBannerData((String) response2.data);
                }
            } else if (response2.code == RequestCodes.CITY_PACKAGE) {
                if (response2.status == 0) {
                    CityPackageList list = (CityPackageList) response2.data;
                    if (list != null) {
                        ArrayList<CityPackageList.CityPackage> lists = list.items;
                        if (lists != null && !lists.isEmpty() && lists.size() > 0) {
                            packageLayout.setVisibility(View.VISIBLE);
                            CityPackageList.CityPackage right;
                            // The first package always fills the left card, and the tag written
                            // here is what onClick splits.
                            CityPackageList.CityPackage mLeft = lists.get(0);
                            leftPriceText.setText(mLeft.price);
                            leftNameText.setText(mLeft.name);
                            leftLayout.setTag(mLeft.name + "&&" + mLeft.price + "&&" + mLeft.url);

                            //有可能服务器只返回一条信息
                            if (lists.size() > 1) {
                                right = lists.get(1);
                                // Colours and icon are set in both branches, so whichever reply
                                // arrives last decides how the right card looks.
                                rightPriceText.setTextColor(getResources().getColor(R.color.my_top_bg));
                                rightNameText.setTextColor(getResources().getColor(R.color.textcolor));
                                packageIcon.setImageResource(R.drawable.old_house_icon);
                                rightPriceText.setText(right.price);
                                rightNameText.setText(right.name);
                                rightLayout.setTag(right.name + "&&" + right.price + "&&" + right.url);
                            } else {  //只有一条数据的时候直接显示敬请期待
                                // No tag is set on rightLayout in this branch, so a tap on it
                                // shows the toast, provided no earlier reply had tagged it.
                                rightPriceText.setTextColor(getResources().getColor(R.color.soft_gray));
                                rightNameText.setTextColor(getResources().getColor(R.color.soft_gray));
                                packageIcon.setImageResource(R.drawable.no_start_icon);
                                rightNameText.setText("敬请期待最新套餐");
                                rightPriceText.setText("待定/m²");
                            }
                        } else {
                            packageLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the 2050 request straight to the default EventBus rather than through sendRequest; the
     * reply returns to onEvent with its data as a JSON string.
     */
    private void requestBanners() {
        ParamsResult paramsresult = new ParamsResult();
        paramsresult.params = new HashMap<String, String>();
        paramsresult.code = 2050;
        EventBus.getDefault().post(paramsresult);
    }

    /**
     * Parses the banner array into HeaderFocusImg entries and inflates one drawee view per entry,
     * tagged with that entry. It then installs a fresh BannerPagerAdapter2, resets to page 0,
     * sizes the indicator and starts auto-scroll. A null or empty string does nothing. tid and
     * type fall back to defaults when absent, but an item without imagesrc2 throws, and the catch
     * then logs it and skips the adapter setup.
     */
    private void resetBannerData(String json) {
        if (StringUtils.isNotEmpty(json)) {
            LogUtil.error("yi", "resetBannerData json " + json);
            try {
                JSONArray array = new JSONArray(json);
                LinkedList<HeaderFocusImg> _list = new LinkedList<HeaderFocusImg>();
                int count = array.length();
                for (int index = 0; index < count; index++) {
                    JSONObject item = array.getJSONObject(index);
                    HeaderFocusImg entry = new HeaderFocusImg();
                    entry.setHeaderTitle(item.optString("tid"));
                    entry.setHeaderType(item.optInt("type"));
                    if (item.has("banner_url")) {
                        entry.setHeaderContent(item.getString("banner_url"));
                    }
                    entry.setHeaderUrl(item.getString("imagesrc2"));
                    _list.add(entry);
                    SimpleDraweeView linktoimageview = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.simple_drawee_view, null);
                    linktoimageview.setTag(R.id.free_draweeview, entry);
                    bannerViews.add(linktoimageview);
                }
                if (hasBannerData) {
                    if (bannerList != null) {
                        bannerList.clear();
                    }
                }
                if (bannerViews != null) {
                    bannerList.addAll(_list);
                    bannerAdapter = new BannerPagerAdapter2(bannerViews, null, bannerList);
                    bannerAdapter.setContext(this);
                    bannerPager.setAdapter(bannerAdapter);
                    bannerPager.setCurrentItem(0);
                    bannerIndicator.setCount(bannerViews.size());
                    bannerAdapter.notifyDataSetChanged();
                    // startAutoScroll creates the thread only once, so later banner replies reuse
                    // it; resumeAutoScroll then lets it advance.
                    startAutoScroll();
                    resumeAutoScroll();
                }
            } catch (JSONException e) {
                LogUtil.error("yi", "", e);
            }
        }
    }

    @Override
    protected void onDataResult(int what, Object obj) {


    }


    /**
     * Ends the auto-scroll thread so it stops posting page changes once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAutoScroll();
    }

    /**
     * 每 5 秒将轮播图翻到下一页，暂停时在 pageLock 上等待
     */
    class AutoScrollThread extends Thread {

        /**
         * Checked once per loop. stopAutoScroll clears it and also interrupts, so a thread that is
         * sleeping or waiting exits through the InterruptedException instead of finishing its
         * current wait.
         */
        public boolean running = true;

        @Override
        public void run() {
            try {
                while (running) {
                    Thread.sleep(5000);
                    synchronized (pageLock) {
                        // Waits only while paused. When resumeAutoScroll's notifyAll wakes it, it
                        // advances one page straight away without checking the flag again.
                        if (!autoScrollAllowed) {
                            pageLock.wait();
                        }
                        if (bannerPager != null) {
                            // The page change is posted to the pager's UI thread, because views
                            // may only be changed on that thread.
                            bannerPager.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (bannerPager != null) {
                                        // The position grows by one on each step; onPageSelected
                                        // maps it back onto the indicator with a modulo.
                                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                                    }
                                }
                            });
                        }
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates and starts the thread only on the first call; later calls do nothing.
     */
    private void startAutoScroll() {
        if (autoScrollThread == null) {
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        }
    }

    /**
     * Sets the flag and wakes the thread while holding pageLock, the same monitor the thread waits
     * on.
     */
    private void resumeAutoScroll() {
        synchronized (pageLock) {
            autoScrollAllowed = true;
            pageLock.notifyAll();
        }
    }

    /**
     * Clears the flag only; the thread sees it at its next check after the five-second sleep and
     * then waits.
     */
    private void pauseAutoScroll() {
        autoScrollAllowed = false;
    }

    /**
     * Does nothing if the thread was never started.
     */
    private void stopAutoScroll() {
        if (autoScrollThread != null) {
            autoScrollThread.running = false;
            autoScrollThread.interrupt();
        }
    }


}
