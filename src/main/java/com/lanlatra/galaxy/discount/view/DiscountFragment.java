/*
 * Shows a list of DiscountItem rows under a header image and update-time line, with
 * pull-to-refresh and a load-more footer, and drives it through a FlashSalePresenter built with
 * this fragment as its DiscountListView. createContentView wires the views and then asks the
 * presenter for the first load. The presenter answers by calling showItems, showCountdown,
 * setLoadMoreState and the show and hide methods for the loading, empty and no-network overlays.
 * Each overlay sits in a ViewStub that is inflated on its first show and only toggled after that.
 * Tapping a row opens DisDetailActivity, and the header's right text opens the order list, or
 * LoginActivity when no user is logged in.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.TimeTextView;
import com.lanlatra.galaxy.discount.model.DiscountItem;
import com.lanlatra.galaxy.discount.model.KeyValuePair;
import com.lanlatra.galaxy.discount.presenter.FlashSalePresenter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 优惠Fragment
 */
public class DiscountFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        DiscountListView, LoadMoreHandler, PtrHandler {
    private PtrClassicFrameLayout refreshLayout;//刷新layout
    private SimpleDraweeView headImage;//头部图像
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;//加载更多容器
    private DiscountAdapter adapter;
    private TextView updateTimeView;//更新时间
    private ViewStub loadingStub;
    private ViewStub emptyStub;
    private ViewStub noNetStub;
    /**
     * These stay null until the matching stub is first shown, and the hide methods use that null
     * to skip overlays that were never inflated.
     */
    private View loadingView;
    private View emptyView;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    private TextView rightTextView;//我的订单

    private FlashSalePresenter presenter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount, null);
        // The presenter is created before any view lookup but first called at the end of this
        // method, after the adapter is attached, because its callbacks write into the adapter and
        // header views.
        presenter = new FlashSalePresenter(getActivity(), this);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_stub);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_stub);
        noNetStub = (ViewStub) view.findViewById(R.id.no_net_stub);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.classic_frame);

        // Keys the classic header's last-update time to this fragment.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        // Resistance 1.7 makes the header trail the finger, and the refresh fires once the pull
        // passes 1.2 times the header height; the close durations are 200 ms and 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the finger is released past the threshold, not while
        // still pulling. Horizontal drags are ignored, so side swipes do not start a pull.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        //load more container
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more);
        // The default footer gives the list its load-more indicator, and this fragment is
        // registered as the handler for reaching the end.
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        View headView = inflater.inflate(R.layout.fragment_discount_head, null);
        headImage = (SimpleDraweeView) headView.findViewById(R.id.head_img);
        updateTimeView = (TextView) headView.findViewById(R.id.head_update_time);

        rightTextView = (TextView) view.findViewById(R.id.header_right_textview);
        rightTextView.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, which older Android versions require. It shifts
        // every list position by one, so position 0 is the header row.
        listView.addHeaderView(headView);
        adapter = new DiscountAdapter(getActivity());
        listView.setAdapter(adapter);

        // The initial load passes true, while pull-to-refresh passes false.
        presenter.loadItems(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause, so the analytics page time covers
        // only the span while the fragment is resumed.
        MobclickAgent.onPageStart("HuiYiQi"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HuiYiQi");
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the header's right text and the no-network refresh button.
        if (null != view) {
            switch (view.getId()) {
                case R.id.header_right_textview:
                    // Without a login the order list is not opened; LoginActivity starts instead,
                    // and the user has to tap again afterwards.
                    if (GalaxyAppliaction.getInstance().isLogin()) {
                        openMyOrderList();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.refresh:
                    // Retry from the no-network overlay hands the reload to the presenter, with
                    // the activity passed along.
                    presenter.loadIfOnline(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition goes through the list's header wrapper, so the header row yields null
        // instead of a DiscountItem, and the check below skips it.
        DiscountItem discountItem = (DiscountItem) adapterView.getItemAtPosition(position);
        if (null != discountItem) {
            MobclickAgent.onEvent(getActivity(),"ShangPinXiangQing");
            Intent intent = new Intent();
            intent.setClass(getActivity(), DisDetailActivity.class);
            // The detail screen receives the item's type under end_time and its id under
            // community_id.
            intent.putExtra("end_time", discountItem.type);
            intent.putExtra("community_id", discountItem.id);
            startActivity(intent);
        }
    }

    private void openMyOrderList() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrderListActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the list view rather than the passed content, so a pull only starts while the list is
     * scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // default is checking whether the boundary of view reached the top
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.loadItems(false);
        // refreshComplete runs right after the load request returns, so the header closes without
        // waiting for the presenter's callbacks.
        refreshLayout.refreshComplete();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
    }

    @Override
    public void showLoading() {
        // ViewStub.inflate can run only once, so the inflated view is kept and later calls only
        // toggle its visibility.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Does nothing if the overlay was never inflated; hideEmpty and hideNoNet follow the same
        // rule.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        noNetView.setVisibility(View.VISIBLE);
        // The refresh button is looked up and given this listener on every show; setting the
        // listener again replaces the earlier one.
        refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);

    }

    @Override
    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCountdown(KeyValuePair keyValuePair) {
        // name holds the header image URI, and a null or empty name falls back to the default
        // icon.
        if (!TextUtils.isEmpty(keyValuePair.name)) {
            headImage.setImageURI(Uri.parse(keyValuePair.name));
        } else {
            headImage.setImageResource(R.drawable.icon_default);
        }
        // value is formatted into the discount_udpate_time string.
        updateTimeView.setText(getActivity().getResources().getString(R.string.discount_udpate_time, keyValuePair.value));
    }

    @Override
    public void showItems(ArrayList<DiscountItem> itemArrayList) {
        // A null or empty result leaves the current rows in place rather than clearing them.
        if (null == itemArrayList || itemArrayList.isEmpty()) {
            return;
        }
        if (null == itemArrayList || itemArrayList.isEmpty()) {
            return;
        }
        // The adapter keeps this list reference, and notifyDataSetChanged makes the list redraw
        // from it.
        adapter.setItems(itemArrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadMoreState(boolean success, boolean isEmpty) {
        // isEmpty is passed first and success second to loadMoreFinish.
        loadMoreContainer.loadMoreFinish(isEmpty, success);
    }

    /**
     * Adapter over the DiscountItem list. It holds no items until setItems runs, and getCount
     * reports 0 while the list is null.
     */
    private class DiscountAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<DiscountItem> items;

        public void setItems(ArrayList<DiscountItem> list) {
            this.items = list;
        }

        public DiscountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return null != items ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public DiscountItem getItemAt(int i) {
            return null != items ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DiscountItemHolder discountItemHolder;
            // Each row is inflated once and its child views are cached in a holder on the tag, so
            // recycled rows reuse the holder.
            if (view == null) {
                discountItemHolder = new DiscountItemHolder();
                view = View.inflate(context, R.layout.fragment_discount_item, null);
                discountItemHolder.icon = (SimpleDraweeView) view.findViewById(R.id.item_img);
                discountItemHolder.title = (TextView) view.findViewById(R.id.item_title);
                discountItemHolder.discount = (TextView) view.findViewById(R.id.item_discount);
                discountItemHolder.price = (TextView) view.findViewById(R.id.item_commodity_price);
                discountItemHolder.saleNumber = (TextView) view.findViewById(R.id.item_sale_number);
                discountItemHolder.endTime = (TimeTextView) view.findViewById(R.id.item_end_time);
                view.setTag(discountItemHolder);
            } else {
                discountItemHolder = (DiscountItemHolder) view.getTag();
            }
            DiscountItem itemBean = getItemAt(i);
            LogUtil.error("yi", "position : " + i + " ; itemBean.icon : " + itemBean.title);
            if (null == itemBean) {
                return view;
            }
            // title holds the image URI. When it is empty, a recycled row keeps the previous row's
            // image.
            if (!TextUtils.isEmpty(itemBean.title)) {
                discountItemHolder.icon.setImageURI(Uri.parse(itemBean.title));
            }

            // In this code description is the title text, amount the discount price, count the
            // struck-through original price and state the sale count.
            discountItemHolder.title.setText(itemBean.description);
            discountItemHolder.discount.setText(ToastUtil.formatPrice(getActivity(), itemBean.amount, 40.0F));
            // setFlags replaces the paint's flags, keeping only strike-through and anti-aliasing.
            discountItemHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            discountItemHolder.price.setText(ToastUtil.formatPrice(getActivity(), itemBean.count, 28.0F));
            discountItemHolder.saleNumber.setText(getResources().getString(R.string.discount_sale_number, String.valueOf(itemBean.state)));
            LogUtil.error("yi", "itemBean.apartTime  : " + itemBean.type);
            // type is signed, and both branches divide it by 1000. A positive value shows the end
            // text and zero or a negative value shows the start text using its absolute value, so
            // 90000 and -90000 both format 90.
            if (itemBean.type > 0) {
                discountItemHolder.endTime.setText(getResources().getString(R.string.discount_end_tiem, IdGenerator.formatTime(itemBean.type / 1000)));
            } else {
                discountItemHolder.endTime.setText(getResources().getString(R.string.discount_start_tiem, IdGenerator.formatTime(Math.abs(itemBean.type) / 1000)));
            }
            return view;
        }

        private class DiscountItemHolder {
            public SimpleDraweeView icon;
            public TextView title;
            public TextView discount;
            public TextView price;
            public TextView saleNumber;
            public TimeTextView endTime;
        }
    }
}
