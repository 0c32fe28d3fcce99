/*
 * Shows merchant categories as tabs of grids, loaded by a request sent over EventBus. onCreate
 * shows loading and calls requestOrderInfo, which posts parameters tagged with code 2059. onEvent
 * takes the reply carrying the same code, replaces merchantList, prepends an aggregate category
 * and calls setupPager to build one MerchantGridFragment per category. Pull-to-refresh resends the
 * same request. A bottom dialog opened by a click is created lazily and dismissed on destroy.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.merchant.Business;
import com.lanlatra.lib.api.merchant.BusinessCategory;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.CustomFragmentPagerAdapter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.scrolllayout.PagerSlidingTabLayout;
import in.srain.cube.views.scrolllayout.ScrollableHelper;
import in.srain.cube.views.scrolllayout.ScrollableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自主下单。
 */
public class AddOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Dialog bottomDialog;
    private PtrClassicFrameLayout refreshLayout;
    private PagerSlidingTabLayout tabLayout;
    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    private SimpleDraweeView headerAdImage;
    /**
     * Categories in tab order. After a successful load, index 0 holds the aggregate category built
     * in onEvent.
     */
    private ArrayList<BusinessCategory> merchantList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initTitleBar(0);

        getTitleView().setText(R.string.self_order);
        showLoading();
        requestOrderInfo();
    }

    @Override
    protected void onDestroy() {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("ZiZhuXiaDan");   //"ZiZhuXiaDan"即页面名称，自定义
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ZiZhuXiaDan");     //"ZiZhuXiaDan"即页面名称，自定义
        super.onPause();
    }

    /**
     * Builds the pager from the current merchantList, so it must run after that list is filled.
     * Each fragment gets its category under "merchant_list", and the category name becomes its tab
     * title. It reads fragments.get(0), so at least one category is required; onEvent guarantees
     * this by prepending the aggregate entry.
     */
    public void setupPager(ViewPager viewPager, PagerSlidingTabLayout tabLayout, final ScrollableLayout scrollableLayout) {
        final ArrayList<Fragment> fragments = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        int listSize = merchantList.size();
        for (int i = 0; i < listSize; i++) {
            MerchantGridFragment merchantGridFragment = MerchantGridFragment.newInstance(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchant_list", merchantList.get(i));
            merchantGridFragment.setArguments(bundle);
            fragments.add(merchantGridFragment);
            titles.add(merchantList.get(i).name);
        }
        CustomFragmentPagerAdapter pagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Each fragment is cast to ScrollableContainer, so MerchantGridFragment must implement it.
        // The layout uses the current container to share scrolling between the header and the
        // inner grid.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.e("yi", "onPageSelected page:" + position);
                // Keeps the scrollable container in step with the visible tab, so scrolling
                // follows the page being shown rather than the first one.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when scrollableLayout.canPtr() allows it. The field is
                // read at callback time, after createContentView has assigned it.
                return scrollableLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestOrderInfo();
                // The header closes after 100 ms whether or not the reply has arrived. The new
                // data comes later through onEvent.
                AddOrderActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddOrderActivity.this.refreshLayout.refreshComplete();
                    }
                }, 100L);
            }
        });
        refreshLayout.setResistance(1.7F);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, refresh starts on release instead of as soon as the pull
        // passes the threshold. The next setting keeps the header shown while refreshing.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View result = inflater.inflate(R.layout.activity_add_order_layout, null);
        headerAdImage = (SimpleDraweeView) result.findViewById(R.id.header_ad_image);
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("http://images.example/icon/zizhuxiadanbenner(1).png"));
        // Progressive rendering lets the banner appear while it is still loading, and this request
        // skips the disk cache.
        imageRequestBuilder.setProgressiveRenderingEnabled(true);
        imageRequestBuilder.disableDiskCache();
        ImageRequest iRequest = imageRequestBuilder.build();
        PipelineDraweeController newDraweeController = (PipelineDraweeController) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(iRequest)).build();
        headerAdImage.setController(newDraweeController);
        this.scrollableLayout = ((ScrollableLayout) result.findViewById(R.id.scrollable_layout));
        this.tabLayout = ((PagerSlidingTabLayout) result.findViewById(R.id.pager_sliding_tab_layout));
        this.viewPager = ((ViewPager) result.findViewById(R.id.pager_sliding_viewpager));

        // scrollableLayout is assigned above this call, and the refresh handler reads it only when
        // a pull happens.
        initRefreshLayout(result);
        result.findViewById(R.id.yiqi_protect_server).setOnClickListener(this);
        return result;
    }

    @Override
    public void onEvent(Response2 response) {
        // Only replies carrying the code that requestOrderInfo sends are handled; other responses
        // on the bus are ignored.
        if (response != null && response.code == 2059) {
            hideLoading();
            if (response.status == 0) {
                if (this.merchantList != null) this.merchantList.clear();
                // The old list is cleared and then replaced by the response data, which is used as
                // a list of BusinessCategory.
                this.merchantList = ((ArrayList) response.data);
                if (merchantList != null) {
                    // Builds a synthetic category named 全部 holding the businesses of every
                    // category, concatenated in order. It is inserted at index 0 so it becomes the
                    // first tab. For example, categories with 3 and 5 businesses give an extra
                    // first tab with 8.
                    BusinessCategory tempCategory = new BusinessCategory();
                    ArrayList<Business> allList = new ArrayList<>();
                    tempCategory.name = "全部";
                    for (BusinessCategory category : this.merchantList) {
                        allList.addAll(category.businesses);
                    }
                    tempCategory.businesses = allList;
                    this.merchantList.add(0, tempCategory);
                    LogUtil.e("yi", "onEvent ");
                    // Every successful reply, including one triggered by pull-to-refresh, rebuilds
                    // the fragments and the adapter from scratch.
                    setupPager(viewPager, tabLayout, scrollableLayout);
                }
            } else {
                // A non-zero status shows the load-failed state and leaves merchantList unchanged.
                showLoadFailed();
            }
        }
    }

    @Override
    protected void handleEvent(int i, Object o) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yiqi_protect_server:
                // The dialog is built once and reused. The isShowing check avoids calling show on
                // a dialog that is already visible.
                if (bottomDialog == null) {
                    bottomDialog = createBottomDialog(this);
                }
                if (!bottomDialog.isShowing()) {
                    bottomDialog.show();
                }
                break;
            default:
        }
    }

    /**
     * Inflates the bottom layout into a dialog with the selectorDialog style and returns it
     * without showing it.
     */
    public static Dialog createBottomDialog(final Context applicationContext) {
        View localView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_add_order_bottom_dialog, null);
        Dialog localDialog = new Dialog(applicationContext, R.style.selectorDialog);
        localDialog.setContentView(localView);
        localDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 82 dismisses the dialog. Returning false leaves every key, including
                // this one, unconsumed for default handling.
                if (82 == keyCode) dialog.dismiss();
                return false;
            }
        });
        Window window = localDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Docks the window at the bottom at full width (-1, MATCH_PARENT) and content height (-2,
        // WRAP_CONTENT).
        window.setLayout(-1, -2);
        return localDialog;
    }

    public void requestOrderInfo() {
        ParamsResult paramsResult = new ParamsResult();
        paramsResult.code = 2059;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getSingleSupplementInfo");
        // The city comes from the application's current selection. The user type comes from
        // preferences and defaults to "0" when no login type is stored.
        params.put("cityId", String.valueOf(GalaxyAppliaction.getInstance().getSelectedCityId()));
        params.put("userType", PrefsHelper.getInstance(this).getString("key_login_user_type", "0"));
        paramsResult.params = params;
        // The request is posted on the default EventBus instead of being sent here, and the reply
        // comes back through onEvent with code 2059.
        EventBus.getDefault().post(paramsResult);
    }

}
