/*
 * Shows a discounted brand's detail page: a header with logo, name and rating, up to two nearby
 * merchants, a three-tab pager of discount text, topic posts and appraisals, and an order button.
 * Requests go out as ParamsResult objects posted on the EventBus with a numeric code, and replies
 * come back through onEvent as Response2 carrying the same code, which picks the handler. The
 * intent decides the mode: without "block_name" the Business arrives serialized in the intent and
 * the page is built at once; with it, the Business is fetched by name (code 2064) and the header
 * and pager are built only when that reply lands. City and coordinates feed requestMerchants, and
 * the order button leads through a 2063 check to a pre-order screen whose result closes this page.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.discuz.block.TopicListFragment;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.merchant.Business;
import com.lanlatra.lib.api.merchant.Merchant;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.map.BaseMapActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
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
 * 商品详情页
 */

public class BlockProductDetailActivity extends BaseFragmentActivity implements View.OnClickListener, AMapLocationListener {

    private SimpleDraweeView productIcon;
    private TextView productName;
    /**
     * Row holding the merchant count and names; hidden entirely when a shop reply lists no
     * merchants.
     */
    private LinearLayout nearLayout;
    private TextView nearNumText;
    private TextView lookMoreText;
    private android.widget.TextView merchantFirstText;
    private TextView merchantSecondText;
    private RatingBar ratingBar;
    /**
     * Divider between the two merchant names, hidden when exactly one merchant exists.
     */
    private View merchantFirstGap;

    private PagerSlidingTabLayout tabLayout;
    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    private PtrClassicFrameLayout refreshLayout;
    private TextView sureOrderButton;
    private String categoryId;
    /**
     * Product being shown: taken from the intent in brand mode, or from the 2064 reply in block
     * mode and null until then, which is why the order button checks it.
     */
    private Business discountInfo;
    private String cityName;
    private AMapLocationClient locationClient = null;
    /**
     * -1 until initCityAndLocation copies the application's selected city; a location fix may
     * replace it, and it is sent as "location" or "cityid" in requestMerchants.
     */
    private int cityId = -1;
    /**
     * Shops from the 2062 or 2064 reply; the click handlers read index 0 and 1, which holds
     * because the matching text views are hidden when the list is shorter.
     */
    ArrayList<Merchant> merchants;

    /**
     * Sent as the page number of the nearby-shop request, with a fixed page size of 20; this class
     * never changes it from 1.
     */
    private int page = 1;

    /**
     * Coordinates sent as lat/lng; -1 until copied from the application or a location fix.
     */
    private float latitude = -1;
    private float longitude = -1;

    /**
     * Selects the mode: null or empty means brand mode with everything in the intent, otherwise
     * the business is fetched by this name.
     */
    private String blockName;
    /**
     * Passed through as "sopid" in the block-mode request only.
     */
    private String sopId;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0);
        getTitleView().setText(R.string.self_order);
    }

    @Override
    protected void onDestroy() {
        // Stops updates before releasing the client; the null check covers the case where no
        // client was ever created.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        // 友盟统计页面
        MobclickAgent.onPageStart("ZiZhuXiaDan");
        super.onResume();
    }

    /**
     * Ends the analytics page started in onResume, using the identical page name so the two calls
     * pair up.
     */
    @Override
    protected void onPause() {
        // 友盟统计页面
        MobclickAgent.onPageEnd("ZiZhuXiaDan");
        super.onPause();
    }

    /**
     * Builds the three tabs in fixed order (discount text, topic posts, appraisals) and keeps the
     * ScrollableLayout scrolling whichever fragment is on screen. Every fragment is cast to
     * ScrollableHelper.ScrollableContainer, so each one added here must implement it or the cast
     * throws. It reads discountInfo, so it may run only after that is set: directly in brand mode,
     * and from the 2064 reply in block mode.
     */
    public void setupViewPager(ViewPager viewPager, PagerSlidingTabLayout tabLayout, final ScrollableLayout scrollableLayout) {
        final ArrayList<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        ProductDescFragment productDescFragmentOne = ProductDescFragment.newInstance(this);
        Bundle bundle1 = new Bundle();
        // The first tab gets the raw discount description under key_feed_des.
        bundle1.putString("key_feed_des", discountInfo.discountInfo);
        productDescFragmentOne.setArguments(bundle1);

        fragments.add(productDescFragmentOne);
        titles.add("折扣");

        TopicListFragment topicListFragment = TopicListFragment.newInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("block_type", 2);
        bundle.putInt("block_content_type", 1);
        // The topic list is scoped by the product name and its city, both passed through
        // StringUtils.encode.
        bundle.putString("block_name", StringUtils.encode(discountInfo.name));
        bundle.putString("block_city_name", StringUtils.encode(discountInfo.cityName));
        bundle.putInt("key_id", 1);
        topicListFragment.setArguments(bundle);
        fragments.add(topicListFragment);
        titles.add("帖子");

        ProductOrderAppraiseFragment productOrderAppraiseFragment = ProductOrderAppraiseFragment.newInstance(this);
        Bundle bundle2 = new Bundle();
        // Appraisals are loaded per businessId, with the same encoded name and city as the topic
        // tab.
        bundle2.putString("businessId", discountInfo.businessId);
        bundle2.putString("block_name", StringUtils.encode(discountInfo.name));
        bundle2.putString("block_city_name", StringUtils.encode(discountInfo.cityName));
        productOrderAppraiseFragment.setArguments(bundle2);
        fragments.add(productOrderAppraiseFragment);
        titles.add("评价");

        // Fragments and titles are parallel lists, so index i of one must match index i of the
        // other; a new tab goes into both at the same position.
        CustomFragmentPagerAdapter<Fragment> pagerAdapter = new CustomFragmentPagerAdapter<>(
                getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        // Page 0 is shown first, so its fragment becomes the scroll target before any page-change
        // callback fires.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtil.e("yi", "onPageSelected page:" + i);
                // Moves the header's scroll handoff to the newly selected fragment; without this,
                // scrolling would keep driving the previous tab's list.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Inflates the page and binds its views, then branches on blockName. In brand mode every input
     * is in the intent, so the header and pager are built at once, nearby shops are requested, a
     * separate 2061 request fetches the brand score, and the floating post button is hidden. In
     * block mode only the floating button is wired and the request is sent; the rest waits for the
     * 2064 reply in onEvent.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        blockName = getIntent().getStringExtra("block_name");
        sopId = getIntent().getStringExtra("sopid");
        View layout = inflater.inflate(R.layout.activity_product_detail_layout, null);
        ratingBar = (RatingBar) layout.findViewById(R.id.product_rating_bar);
        sureOrderButton = (TextView) layout.findViewById(R.id.sure_order);
        sureOrderButton.setOnClickListener(this);
        scrollableLayout = (ScrollableLayout) layout.findViewById(R.id.scrollable_layout);
        productIcon = (SimpleDraweeView) layout.findViewById(R.id.product_icon);
        productName = (TextView) layout.findViewById(R.id.product_name);
        nearLayout = (LinearLayout) layout.findViewById(R.id.product_near_rl);
        nearNumText = (TextView) layout.findViewById(R.id.product_near_num);
        lookMoreText = (TextView) layout.findViewById(R.id.product_look_more);
        lookMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockProductDetailActivity.this, MerchantListActivity.class);
                // The merchant list is filtered by brand; in block mode discountInfo only exists
                // after the 2064 reply.
                intent.putExtra("brandId", discountInfo.brandId);
                startActivity(intent);
            }
        });
        merchantFirstText = (android.widget.TextView) layout.findViewById(R.id.product_merchant_first);
        merchantFirstText.setOnClickListener(this);
        merchantSecondText = (TextView) layout.findViewById(R.id.product_merchant_second);
        merchantSecondText.setOnClickListener(this);
        merchantFirstGap = layout.findViewById(R.id.product_merchant_first_gap);
        tabLayout = (PagerSlidingTabLayout) layout.findViewById(R.id.pager_sliding_tab_layout);
        viewPager = (ViewPager) layout.findViewById(R.id.pager_sliding_viewpager);

        // Pull-to-refresh is set up before the branch so both modes have it.
        initPullRefresh(layout);
        if (TextUtils.isEmpty(blockName)) {
            discountInfo = (Business) getIntent().getSerializableExtra("disMerChantBean");
            categoryId = getIntent().getStringExtra("categoryId");
            bindProductInfo();
            setupViewPager(viewPager, tabLayout, scrollableLayout);
            initCityAndLocation();
            // Score request; the 2061 branch of onEvent applies the reply to the rating bar.
            ParamsResult result = new ParamsResult();
            result.code = 2061;
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getScoreByBrandId");
            params.put("brandid", discountInfo.brandId);
            result.params = params;
            EventBus.getDefault().post(result);
            layout.findViewById(R.id.float_layer_menu).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.float_layer_menu).setOnClickListener(this);
            initCityAndLocation();
        }

        return layout;
    }

    /**
     * One handler for the order button, both merchant names and the floating post button,
     * dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_order:
                // Ordering needs a login; a guest is sent to LoginActivity and nothing is posted.
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    // In block mode discountInfo stays null until the 2064 reply, so taps before
                    // then do nothing.
                    if (discountInfo == null) break;
                    ParamsResult result1 = new ParamsResult();
                    result1.code = 2063;
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("thirdId", discountInfo.businessId);
                    result1.params = params1;
                    EventBus.getDefault().post(result1);
                    // The loading state stays up until the 2063 reply calls hideLoading.
                    showLoading();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.product_merchant_first:
                // merchants is null until a shop reply arrives; index 0 exists because this view
                // is hidden when the list is empty.
                if (merchants == null) break;
                // Opens the map page with the shop's title, address, phone, transit lines, opening
                // hours and coordinates as extras.
                Intent i = new Intent(this, BaseMapActivity.class);
                Merchant merchant = merchants.get(0);
                i.putExtra("title", merchant.title);
                i.putExtra("address", merchant.address);
                i.putExtra("phone", merchant.phone);
                i.putExtra("busLine", merchant.busLines);
                i.putExtra("railLine", merchant.subwayLines);
                i.putExtra("workTime", merchant.businessHours);
                i.putExtra("coordinatesLat", merchant.latitude);
                i.putExtra("coordinatesLng", merchant.longitude);
                startActivity(i);
                break;
            case R.id.product_merchant_second:
                if (merchants == null) break;
                Intent i1 = new Intent(this, BaseMapActivity.class);
                // Index 1 exists whenever this view is visible, since onEvent hides it for lists
                // shorter than two.
                Merchant merchant1 = merchants.get(1);
                i1.putExtra("title", merchant1.title);
                i1.putExtra("address", merchant1.address);
                i1.putExtra("phone", merchant1.phone);
                i1.putExtra("busLine", merchant1.busLines);
                i1.putExtra("railLine", merchant1.subwayLines);
                i1.putExtra("workTime", merchant1.businessHours);
                i1.putExtra("coordinatesLat", merchant1.latitude);
                i1.putExtra("coordinatesLng", merchant1.longitude);
                startActivity(i1);
                break;
            // Reachable only in block mode, because brand mode hides this button; the
            // discountInfo.name branch below covers an empty blockName.
            case R.id.float_layer_menu:
                Intent intent = new Intent();
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    intent.setClass(this, PrePostFeedActivity.class);
                    // The new post is tagged with the ordinal of FEED_TYPE_PINPAI and the current
                    // topic name.
                    intent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal());
                    if (TextUtils.isEmpty(blockName))
                        intent.putExtra("current_topicname", discountInfo.name);
                    else
                        intent.putExtra("current_topicname", blockName);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles replies for this page, choosing the branch by event.code, which matches the code set
     * on the outgoing ParamsResult. Status 0 means success; other statuses show event.message as a
     * toast. Codes not listed are ignored.
     */
    @Override
    public void onEvent(Response2 event) {
        if (event != null) {
            // No request in this class posts 2059; this branch only clears the loading state and
            // reports failures.
            if (event.code == 2059) {
                hideLoading();
                if (event.status != 0) {
                    ToastUtil.show(this, event.message);
                }
            } else if (event.code == 2062) {
                hideLoading();
                if (event.status == 0) {
                    // Nearby-shop reply to requestMerchants in brand mode.
                    merchants = (ArrayList) event.data;
                    if (merchants != null) {
                        // The count is shown in brackets, e.g. 3 shops gives "（3个商家）"; two or more
                        // fill both names, one hides the second name and its gap, zero hides the
                        // whole row.
                        int size = merchants.size();
                        nearNumText.setText("（" + size + "个商家）");
                        if (size >= 2) {
                            merchantFirstText.setText(merchants.get(0).title);
                            merchantSecondText.setText(merchants.get(1).title);
                        } else {
                            if (size == 1) {
                                merchantFirstText.setText(merchants.get(0).title);
                                merchantSecondText.setVisibility(View.GONE);
                                merchantFirstGap.setVisibility(View.GONE);
                            } else {
                                merchantFirstText.setVisibility(View.GONE);
                                merchantSecondText.setVisibility(View.GONE);
                                nearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ToastUtil.show(this, event.message);
                }
            } else if (event.code == 2063) {
                hideLoading();
                if (event.status == 0) {
                    // This reply supplies the sku and group-buy fields; product id, name, discount
                    // text and logo still come from discountInfo.
                    Business info = (Business) event.data;
                    Intent intent = new Intent();
                    intent.setClass(this, ActionPreOrderActivity.class);
                    intent.putExtra("key_id", discountInfo.businessId);
                    intent.putExtra("key_name", discountInfo.name);
                    intent.putExtra("key_discount_info", discountInfo.discountInfo);
                    intent.putExtra("key_discount_logo", discountInfo.logo);
                    intent.putExtra("key_sku_id", info.skuId);
                    intent.putExtra("key_image", info.pictureUrl);
                    intent.putExtra("key_discount_band_name", info.itemName);
                    intent.putExtra("key_discount_group_time", info.groupValidTime);
                    intent.putExtra("key_discount_group_name", info.grouponName);
                    intent.putExtra("key_support", info.selfSupport);
                    intent.putExtra("from", "self");
                    // Request code 20 is what onActivityResult checks to treat the return as a
                    // completed payment.
                    startActivityForResult(intent, 20);
                } else {
                    ToastUtil.show(this, event.message);
                }
            } else if (event.code == 2061) {
                if (event.status == 0) {
                    // The score arrives as a string, e.g. "4.5", parsed to 4.5f for the rating
                    // bar.
                    String scroce = (String) event.data;
                    float scroce_f = Float.parseFloat(scroce);
                    ratingBar.setRating(scroce_f);
                }
            } else if (event.code == 2064) {
                hideLoading();
                if (event.status == 0) {
                    // Block-mode reply: it replaces discountInfo, takes its shops list with the
                    // same count and visibility rules as 2062, then does what brand mode did in
                    // createView (rating from the score field, header and pager).
                    discountInfo = (Business) event.data;
                    merchants = discountInfo.shops;
                    if (merchants != null) {
                        int size = merchants.size();
                        nearNumText.setText("（" + size + "个商家）");
                        if (size >= 2) {
                            merchantFirstText.setText(merchants.get(0).title);
                            merchantSecondText.setText(merchants.get(1).title);
                        } else {
                            if (size == 1) {
                                merchantFirstText.setText(merchants.get(0).title);
                                merchantSecondText.setVisibility(View.GONE);
                                merchantFirstGap.setVisibility(View.GONE);
                            } else {
                                merchantFirstText.setVisibility(View.GONE);
                                merchantSecondText.setVisibility(View.GONE);
                                nearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    ratingBar.setRating(discountInfo.score);
                    bindProductInfo();
                    setupViewPager(viewPager, tabLayout, scrollableLayout);
                } else {
                    ToastUtil.show(this, event.message);
                }
            }
        }
    }

    /**
     * Configures the pull header. A pull is allowed only when ScrollableLayout.canPtr() allows it,
     * and a refresh reloads nothing; it just closes the header after 100 ms.
     */
    private void initPullRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return scrollableLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                viewPager.getCurrentItem();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }

                }, 100);
            }
        });

        // With resistance 1.7 the header moves slower than the finger, pulling past 1.2 times the
        // header height arms the refresh, and with pullToRefresh false the refresh starts on
        // release rather than as soon as that threshold is crossed.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void onInfoResult(int event, Object paramResult) {

    }

    /**
     * Closes the page with a thank-you message after the pre-order screen returns. The first
     * branch needs request code 20, RESULT_OK and self_support_order true, which is also its
     * default when absent. The second accepts any request or result code as long as data carries
     * self_support_order false, and names the goods from self_support_goods_name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == RESULT_OK && data.getBooleanExtra("self_support_order", true)) {
            StringUtils.showMessage(this, "已成功支付，感谢您使用示例应用！");
            finish();
        } else if (data != null && !data.getBooleanExtra("self_support_order", true)) {
            StringUtils.showMessage(this, data.getStringExtra("self_support_goods_name") + "已下单成功，感谢您使用示例应用！");
            finish();
        }
    }

    /**
     * Turns a location fix into the current city and coordinates, stores them on the application
     * object and in preferences, then sends requestMerchants again with the new values. Error code
     * 0 means a valid fix; any other code shows the SDK's error text, and a null location shows a
     * generic failure toast, both clearing the loading state.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        LogUtil.e("yi", "onLocationChanged location " + location);
        if (location != null) {
            LogUtil.e("yi", "onLocationChanged location getErrorCode " + location.getErrorCode());
            if (location.getErrorCode() == 0) {
                cityName = location.getCity();
                GalaxyAppliaction.getInstance().setCityName(cityName);
                // 设置当前城市id
                if (cityName != null) {
                    // The city id is looked up by the located city name in the local city table;
                    // an unmatched name keeps cityName but falls back to id 2.
                    ArrayList<City> tempList = City.queryCities(this, "ct_city_name = ?", new String[]{cityName}, null);
                    if (tempList != null && tempList.size() != 0) {
                        cityId = tempList.get(0).cityId;
                    } else {
                        cityId = 2;// 默认北京
                    }
                } else {
                    cityName = getString(R.string.city_beijing);
                    cityId = 2;// 默认北京
                }

                // The hotline for the resolved city id is read from the city table and cached in
                // preferences.
                CityBean city_bean = CityBean.queryCity(this, "ch_tab_city_id=?", new String[]{String.valueOf(cityId)}, null);
                PreferenceHelper.getInstance().putValue("key_hot_line", city_bean.hotline);

                PreferenceHelper.getInstance().putValue("key_city_local_id", cityId);
                String locatedProvince = location.getProvince();
                PreferenceHelper.getInstance().putValue("key_baidu_province", locatedProvince);
                String city = location.getDistrict();
                PreferenceHelper.getInstance().putValue("key_baidu_distriction", city);
                String locatedRoad = location.getRoad();
                PreferenceHelper.getInstance().putValue("key_baidu_addrstr", locatedRoad);
                // Coordinates are narrowed from double to float, matching the float fields and the
                // stored preference values.
                latitude = (float) location.getLatitude();
                GalaxyAppliaction.getInstance().setLatitude(latitude);
                longitude = (float) location.getLongitude();
                GalaxyAppliaction.getInstance().setLongitude(longitude);
                PreferenceHelper.getInstance().putValue("key_current_latitude", latitude);
                PreferenceHelper.getInstance().putValue("key_current_longitude", longitude);
                requestMerchants();
            } else {
                hideLoading();
                ToastUtil.show(this, "" + location.getErrorInfo());
            }
        } else {
            hideLoading();
            ToastUtil.show(this, "定位失败，请稍后重试");
        }
    }

    /**
     * Shows the loading indicator and sends requestMerchants with the city and coordinates the
     * application already holds, without waiting for a fix; the matching 2062 or 2064 reply clears
     * the loading state.
     */
    private void initCityAndLocation() {
        showLoading();

        cityId = GalaxyAppliaction.getInstance().getSelectedCityId();
        cityName = GalaxyAppliaction.getInstance().getSelectedCityName();
        // A stored current-city name wins; the selected city name is only the default when that
        // preference is absent.
        cityName = PreferenceHelper.getInstance().getString2("key_current_city_name", cityName);
        latitude = GalaxyAppliaction.getInstance().getLatitude();
        longitude = GalaxyAppliaction.getInstance().getLongitude();

        LogUtil.e("yi", "cityId " + cityId + ", latitude " + latitude + ", longitude " + longitude);
        requestMerchants();
    }

    /**
     * Needs discountInfo set; the logo string is parsed as a URI for the drawee view.
     */
    private void bindProductInfo() {
        productIcon.setImageURI(Uri.parse(discountInfo.logo));
        productName.setText(discountInfo.name);
    }

    /**
     * Builds the mode-specific request and posts it on the EventBus. The mode is again chosen by
     * blockName, so the reply code lands in the matching branch of onEvent.
     */
    private void requestMerchants() {
        ParamsResult result = new ParamsResult();
        HashMap<String, String> params = new HashMap<>();
        // Brand mode asks for nearby shops by brand, with the city id sent as "location", the
        // current page and a page size of 20.
        if (TextUtils.isEmpty(blockName)) {
            result.code = 2062;
            params.put("action", "NearbyShop");
            params.put("brand_id", discountInfo.brandId);
            params.put("location", String.valueOf(cityId));
            params.put("page", String.valueOf(page));
            params.put("pageSize", String.valueOf(20));
        } else {
            // Block mode asks for the full business by encoded name, city id and sopId; its reply
            // also carries the shop list.
            result.code = 2064;
            params.put("businessname", StringUtils.encode(blockName));
            params.put("action", "getinfoByBusinessNameAndCityId");
            params.put("cityid", String.valueOf(cityId));
            params.put("sopid", sopId);
        }
        // Both modes send the coordinates as decimal strings, e.g. 31.2f becomes "31.2".
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        result.params = params;
        EventBus.getDefault().post(result);
    }
}
