/*
 * Shows one discounted product: a ListView whose two header views hold a banner pager with dot
 * indicators, price, sales and a countdown, and whose rows are detail images. onCreate wires the
 * views and, when the Intent carries a community id, asks ProductPresenter to load the product.
 * Results arrive through the DisDetailView methods: onProductLoaded fills everything the first
 * time, and onProductRefreshed replaces it after pull-to-refresh or a retry. Both write into the
 * shared bannerImages and detailImages lists that the adapters read, so each list change must be
 * followed by notifyDataSetChanged. A Runnable that reposts itself moves the banner forward every
 * 4 seconds unless the user is dragging, and onDestroy removes it.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.TimeTextView;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.presenter.ProductPresenter;
import com.lanlatra.galaxy.home.adapter.BannerAdapter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.android.volley.ui.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 商品详情：头部信息作为ListView的HeaderView，详情图片使用ListView展示
 * */
public class DisDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, DisDetailView {

    /**
     * Stays -1 when the Intent has no "community_id"; first load, retry and booking then go
     * nowhere useful, though pull-to-refresh still sends the request.
     */
    private long communityId; //社区Id号
    private String goodsName;
    private ListView listView;
    /**
     * The same list object is handed to BannerAdapter, so it is only ever cleared and refilled in
     * place; the dot count must equal its size for onPageSelected to move the dots.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();
    /**
     * Shared by reference with ImageListAdapter, which reads it directly for every row.
     */
    private ArrayList<String> detailImages = new ArrayList<>();

    private LayoutInflater inflater;

    // 预付款金额相关
    private int prePayPrice = -1;

    // 头部信息
    private View infoHeadView;
    private View guaranteeHeadView;

    // 头文件中的图片滚动栏
    private ViewPager bannerPager; // viewpager
    private LinearLayout dotContainer; // dot容器
    private TextView titleView; // title
    private TextView discountView; // 活动价
    private TextView priceView; // 商品价格
    private TextView saleNumberView; // 销量
    private TimeTextView endTimeView; // 剩余结束时间
    private TextView telView; // 电话
    private TextView preMeasureView; // 预约量尺


    // 空、加载、断网界面
    private ViewStub emptyStub; // 空View的ViewStub
    private View emptyView; // 空View
    private TextView emptyText;
    private View loadingView; // 加载
    private ViewStub loadingStub; // 加载View的ViewStub
    private ViewStub noNetStub; // 断网的ViewStub
    private View noNetView; // 没有网络界面的View
    private TextView refreshButton;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * Index of the dot currently drawn white, so onPageSelected can turn exactly that one back to
     * half white.
     */
    private int currentDot; // 当前的dotIndex

    /**
     * Set only after a non-null first load; the no-network retry button uses it to choose
     * refreshProduct over loadProduct.
     */
    private boolean dataLoaded = false; // 数据是否加载了

    // 适配器
    private ImageListAdapter adapter;
    private BannerAdapter bannerAdapter;

    /**
     * Written by onPageScrollStateChanged; the auto-scroll tick skips its page change while this
     * is true but still reschedules itself.
     */
    private boolean isDragging = false; // 是否正在拖拽

    // 自动轮播定时器是否已启动
    private boolean autoScrollStarted = false;
    /**
     * Kept so onDestroy can take it off the pager's message queue; autoScrollStarted stops
     * onProductRefreshed from posting a second copy, which would double the scroll rate.
     */
    private Runnable autoScrollRunnable;

    // 展示页面的Present
    private ProductPresenter presenter;

    /**
     * Seconds-style countdown value from the "end_time" extra; it defaults to 0, and a value of 0
     * or less disables the booking button in onCreate.
     */
    int endTime; //活动剩余结束时间
    private Button actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dis_detail);

        // 获取传递过来的社区
        communityId = getIntent().getLongExtra("community_id", -1);

        // Created before anything below can trigger a load or refresh, since both callbacks go
        // through it.
        presenter = new ProductPresenter(this, this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built on detailImages before the list exists, so later addAll calls show up once
        // notifyDataSetChanged runs.
        adapter = new ImageListAdapter(detailImages);

        // 初始化Header部分
        initHeaderLayout("", getString(R.string.discount_detail), "");

        // The fallback is the field's own current value, 0, so a missing extra counts as an ended
        // campaign.
        endTime = getIntent().getIntExtra("end_time", endTime); //获取结束时间

        // 下拉刷新
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_act_order_mgr);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // The handler lets a pull start only when the list is scrolled to its top, and a refresh
        // asks the presenter for fresh data; the header stays open until onRefreshComplete calls
        // refreshComplete.
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // 检查是否可以刷新， 可以刷新的话检索listView内容是否有在滑动
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新数据
                presenter.refreshProduct(String.valueOf(communityId), null);
            }
        });
        // Pull tuning: resistance 1.7, a pull of 1.2 times the header height to trigger, 200 ms
        // and 1000 ms close animations; setPullToRefresh(false) makes the refresh fire on release
        // rather than as soon as the height is reached.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);

        // 电话与预约量尺
        telView = (TextView) findViewById(R.id.ll_act_dis_detail_tel);
        telView.setOnClickListener(this);
        preMeasureView = (TextView) findViewById(R.id.ll_act_dis_detail_pre_measure);
        preMeasureView.setOnClickListener(this);

        // 修改字体大小
        String tel = getString(R.string.tel_yiqi);
        SpannableString telFinal = new SpannableString(tel);
        // The text before the first newline is bold and the rest, from the newline on, is drawn at
        // 90% size; for "AB\nCD" that is bold 0..2 and small 2..5. The string must contain a
        // newline, since indexOf returning -1 would make setSpan throw.
        telFinal.setSpan(new RelativeSizeSpan(0.9f), tel.indexOf("\n"), tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        telFinal.setSpan(new StyleSpan(Typeface.BOLD), 0, tel.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        telView.setText(telFinal);
        // Same two-part styling as the phone label, with the same need for a newline in the
        // string.
        String preMeas = getString(R.string.pre_meas);
        SpannableString preMeasFinal = new SpannableString(preMeas);
        preMeasFinal.setSpan(new RelativeSizeSpan(0.9f), preMeas.indexOf("\n"), preMeas.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        preMeasFinal.setSpan(new StyleSpan(Typeface.BOLD), 0, preMeas.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        preMeasureView.setText(preMeasFinal);

        // 底部的展示消息
        emptyStub = (ViewStub) findViewById(R.id.empty_layout_stub);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        // ListView
        listView = (ListView) findViewById(R.id.lv_act_dis_detail_show);
        // Inflated with no parent so the ListView supplies its own layout params when the view is
        // added as a header.
        infoHeadView = inflater.inflate(R.layout.activity_disdetail_info_head, null);
        bannerPager = (ViewPager) infoHeadView.findViewById(R.id.vp_act_dis_detail_banner);
        bannerPager.addOnPageChangeListener(this); // 设置OnPageChangeListener进行dot的控制
        titleView = (TextView) infoHeadView.findViewById(R.id.item_title);
        discountView = (TextView) infoHeadView.findViewById(R.id.item_discount);
        priceView = (TextView) infoHeadView.findViewById(R.id.item_commodity_price);
        saleNumberView = (TextView) infoHeadView.findViewById(R.id.item_sale_number);
        endTimeView = (TimeTextView) infoHeadView.findViewById(R.id.item_end_time);

        dotContainer = (LinearLayout) infoHeadView.findViewById(R.id.ll_act_merchant_dot);

        guaranteeHeadView = inflater.inflate(R.layout.activity_disdetail_yiqi_bao_head, null);

        // listView初始化
        listView.addHeaderView(infoHeadView);
        // Both headers are added before setAdapter, so ListView wraps the adapter with them; the
        // image rows from ImageListAdapter come after these two header positions.
        listView.addHeaderView(guaranteeHeadView);
        listView.setAdapter(adapter);

        // 根据传递过来的id号进行网络请求，获取头部，尾部等内容信息
        if (communityId != -1) {
            // Without a valid id no request is made and the page stays empty until a
            // pull-to-refresh.
            presenter.loadProduct(String.valueOf(communityId), "");
        }

        // The countdown is started only if it is not already running, and only then is the booking
        // button's enabled state and color set from endTime.
        endTimeView.setTimes(endTime); //设置结束时间
        if (!endTimeView.isRun()) {
            endTimeView.run();
            if (endTime > 0) {
                preMeasureView.setEnabled(true); //设置预约量尺可点击
                preMeasureView.setTextColor(getResources().getColor(R.color.white));
            } else {
                preMeasureView.setEnabled(false);
                preMeasureView.setTextColor(getResources().getColor(R.color.half_white));
            }
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("ShangPin_XiangQingYe"); //统计页面
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ShangPin_XiangQingYe");// 统计页面
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting auto-scroll loop so it no longer runs against a destroyed
        // activity.
        bannerPager.removeCallbacks(autoScrollRunnable);
        super.onDestroy();
    }

    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused on
            // later calls.
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        // The icon is set again on every call, which keeps it consistent no matter how often the
        // view is shown.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    @Override
    public void hideEmptyView() {
        if ((emptyView != null) && (emptyView.getVisibility() == View.VISIBLE)) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (loadingStub != null && loadingView == null) {
            // Inflated on first use; later calls only toggle visibility on the cached view.
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetView() {
        if (noNetStub != null && noNetView == null) {
            // First call inflates the stub; the retry listener below is attached only once because
            // refreshButton is then non-null.
            noNetView = noNetStub.inflate();
        }

        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击刷新
                    if (communityId != -1) {
                        // Before any successful load a retry repeats the first load, so
                        // onProductLoaded still gets to set up dots and the timer.
                        if (dataLoaded) {
                            presenter.refreshProduct(String.valueOf(communityId), "");
                        } else {
                            presenter.loadProduct(String.valueOf(communityId), "");
                        }
                    }
                }
            });
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoNetView() {
        if ((noNetView != null) && (noNetView.getVisibility() == View.VISIBLE)) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Closes the pull-to-refresh header once the refresh finishes.
        refreshLayout.refreshComplete();
    }

    @Override
    public void onProductLoaded(DiscountDetail detail) {
        // A null detail changes nothing and leaves dataLoaded false, so a retry will call
        // loadProduct again.
        if (detail != null) {
            // 第一次加载数据成功
            detailImages.addAll(detail.detailImages);
            adapter.notifyDataSetChanged();
            bannerImages.addAll(detail.bannerImages);
            titleView.setText(detail.title);
            goodsName = detail.title;
            prePayPrice = detail.prePayPrice;
            // 设置活动价格
            discountView.setText(String.valueOf(ToastUtil.formatPrice(this, detail.discountPrice, 28f)));
            // 添加删除线
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // 设置商品原价
            priceView.setText(ToastUtil.formatPrice(this, detail.originalPrice, 28f));
            // 设置销量
            saleNumberView.setText(getResources().getString(R.string.discount_sale_number, String.valueOf(detail.saleNumber)));

            // 为图片轮播设置adapter
            bannerAdapter = new BannerAdapter(bannerImages, this);
            // A fresh adapter is bound here; onProductRefreshed reuses it and only creates one if
            // this path never ran.
            bannerPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();

            // Dots and auto-scroll are set up only for two or more images; with one image the
            // container stays empty, so onPageSelected's count check skips dot updates.
            if (bannerImages.size() > 1) {
                // 添加dot
                for (int i = 0; i < bannerImages.size(); i++) {
                    ImageView dot = new ImageView(this);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // 10 px left padding spaces the dots apart; every dot starts half white.
                    dot.setPadding(10, 0, 0, 0);
                    dot.setImageResource(R.drawable.circle_dot_half_white);

                    dotContainer.addView(dot);
                }

                bannerAdapter.notifyDataSetChanged();

                // 默认显示第0个的dot
                if (bannerImages.size() > 0) {
                    ((ImageView) dotContainer.getChildAt(0))
                            .setImageResource(R.drawable.circle_dot_white);
                    // The size check above is always true inside this branch, so dot 0 is always
                    // the first one drawn white.
                    currentDot = 0;
                }

                // 添加定时器进行定时更新ViewPager
                bannerPager.postDelayed(autoScrollRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Each tick moves one page forward, and the repost below always runs, so
                        // the loop continues every 4000 ms until onDestroy removes it.
                        if (!isDragging) {
                            // 更新ViewPager位置
                            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                        }
                        // 延时4s
                        bannerPager.postDelayed(this, 4000);
                    }
                }, 4000);
                // Lets onProductRefreshed see that a timer is already running and not post a
                // second one.
                autoScrollStarted = true;
            }

            // Marked only after the whole first load, so retries switch to refreshProduct from now
            // on.
            dataLoaded = true;
        }
    }

    /**
     * 刷新后更新商品详情
     *
     * @param detail 详情信息
     */
    @Override
    public void onProductRefreshed(DiscountDetail detail) {
        // A null detail leaves the page as it was.
        if (detail != null) {
            titleView.setText(detail.title);
            goodsName = detail.title;
            // 设置活动商品价格
            discountView.setText(String.valueOf(ToastUtil.formatPrice(this, detail.discountPrice, 40f)));
            // 添加删除线
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // 设置商品原价
            priceView.setText(String.valueOf(ToastUtil.formatPrice(this, detail.originalPrice, 28f)));
            saleNumberView.setText(getResources().getString(R.string.discount_sale_number, String.valueOf(detail.saleNumber)));

            // 更新底部信息
            detailImages.clear();
            // Cleared and refilled in place so the adapter's shared reference stays valid.
            detailImages.addAll(detail.detailImages);
            adapter.notifyDataSetChanged();
            // 更新头文件信息
            bannerImages.clear();
            bannerImages.addAll(detail.bannerImages);
            // Covers the case where the first load never bound an adapter, for example when it
            // returned null before a pull-to-refresh.
            if (bannerAdapter == null) {
                bannerAdapter = new BannerAdapter(bannerImages, this);
                bannerPager.setAdapter(bannerAdapter);
            }
            bannerAdapter.notifyDataSetChanged();
            // Dots are rebuilt from scratch so their count matches the new image count; with one
            // or no images none are added and the dot indicator goes away.
            dotContainer.removeAllViews(); // 清除dot
            if (bannerImages.size() > 1) {
                // 添加dot
                for (int i = 0; i < bannerImages.size(); i++) {
                    ImageView dot = new ImageView(this);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    dot.setPadding(10, 0, 0, 0);
                    dot.setImageResource(R.drawable.circle_dot_half_white);

                    dotContainer.addView(dot);
                }

                // 默认显示第0个的dot
                if (bannerImages.size() > 0) {
                    ((ImageView) dotContainer.getChildAt(0))
                            .setImageResource(R.drawable.circle_dot_white);
                    currentDot = 0;
                }

                // 此前没有添加定时器则添加，
                if (!autoScrollStarted) {
                    // 添加定时器进行定时更新ViewPager
                    bannerPager.postDelayed(autoScrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Same tick as the first-load timer; it runs only when no timer was
                            // started earlier.
                            if (!isDragging) {
                                // 更新ViewPager位置
                                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                            }
                            // 延时4s
                            bannerPager.postDelayed(this, 4000);
                        }
                    }, 4000);
                    // Set right after posting so a further refresh does not start another timer.
                    autoScrollStarted = true;
                }
            }

            bannerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Updates dots only when there is one dot per image. Page indexes keep growing with
        // auto-scroll, so they are reduced modulo the image count: with 3 images and currentDot 0,
        // page 4 whitens dot 1 and half-whitens dot 0.
        if ((dotContainer != null) && (bannerImages.size() > 0)
                && (dotContainer.getChildCount() == bannerImages.size())) {
            // 更新dot位置
            ((ImageView) dotContainer.getChildAt(currentDot))
                    .setImageResource(R.drawable.circle_dot_half_white);
            ((ImageView) dotContainer.getChildAt(i % bannerImages.size()))
                    .setImageResource(R.drawable.circle_dot_white);
            currentDot = i % bannerImages.size();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // IDLE falls through into SETTLING and both clear isDragging; only DRAGGING sets it, which
        // pauses the auto-scroll tick.
        switch (i) {
            case ViewPager.SCROLL_STATE_IDLE:
                isDragging = false;
            case ViewPager.SCROLL_STATE_SETTLING:
                isDragging = false; // 空闲状态或者静止状态
                break;
            case ViewPager.SCROLL_STATE_DRAGGING: // 拖拽状态
                isDragging = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_act_dis_detail_tel:
                    // ACTION_CALL dials straight away rather than opening the dialer, which
                    // requires the CALL_PHONE permission.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567")));
                    break;
                case R.id.ll_act_dis_detail_pre_measure:
                    // 判断是否登录
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        // Booking needs the pre-pay amount from the first load; until then only a
                        // loading toast is shown.
                        if (prePayPrice != -1) {
                            //添加预约量尺统计
                            MobclickAgent.onEvent(this, "YuYueLiangChi");
                            Intent intent = new Intent();
                            intent.setClass(this, PreOrderActivity.class);
                            intent.putExtra("goods_name", goodsName);
                            intent.putExtra("community_id", communityId);
                            intent.putExtra("pre_pay_price", prePayPrice);
                            // Request code 100 is matched in onActivityResult together with result
                            // code 200.
                            startActivityForResult(intent, 100);
                        } else {
                            ToastUtil.showToast(this, "数据加载中...");
                        }
                    } else {
                        // 跳转到登录界面
                        Intent intent = new Intent();
                        // Without a login the user is sent to LoginActivity and must tap the
                        // booking button again afterwards.
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the booking request finishing with result code 200 shows the success toast; any
        // other result is ignored.
        if (requestCode == 100 && resultCode == 200) {
            // 进行支付成功的消息显示
            ToastUtil.showToast(this, "已成功支付，感谢您使用示例平台！");
        }
    }

    /**
     * ListView的适配器
     */
    private class ImageListAdapter extends BaseAdapter {
        /**
         * Holds the activity's detailImages list by reference, so changes made there are seen
         * here.
         */
        private ArrayList<String> items;

        public ImageListAdapter(ArrayList<String> items) {
            this.items = items;
        }

        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; the image view is cached in a
            // holder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(DisDetailActivity.this)
                        .inflate(R.layout.activity_discount_listview_item_layout, null);
                viewHolder.image = (RecyclingImageView) convertView
                        .findViewById(R.id.iv_act_disDetail_item);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
            // Every row, new or recycled, first shows the default drawable and is tagged with its
            // own URL, so a recycled row never keeps the previous row's image.
            viewHolder.image.setImageResource(R.drawable.bg_default);
            viewHolder.image.setTag(items.get(i));
            if (!items.get(i).isEmpty()
                    && viewHolder.image.getTag() == items.get(i)) {
            }

            return convertView;
        }

        /**
         * Holds the one image view of a row so getView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            RecyclingImageView image;
        }
    }
}
