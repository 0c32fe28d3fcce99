/*
 * Shows a paged list of the user's orders (vouchers) for one tab, with pull-to-refresh, load-more
 * paging and stub views for the loading, empty and no-network states. OrderListPresenter is
 * created with this fragment as its view. The fragment asks it for pages through setSelection, and
 * the presenter calls back into onOrderListLoaded and the show/hide methods. Loaded vouchers go
 * into OrderListAdapter, which keeps appending them across pages. totalPages holds the page count
 * last reported in a reply and is the base for the next load-more request.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.discount.model.Voucher;
import com.lanlatra.galaxy.discount.model.VoucherList;
import com.lanlatra.galaxy.discount.presenter.OrderListPresenter;
import com.lanlatra.galaxy.discount.presenter.SelectionListener;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.lib.api.common.Pager;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 我的订单列表
 */

public class MyOrderListFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DiscountDetailListView, LoadMoreHandler, PtrHandler {

    //1、加载中stub
    private ViewStub loadingStub;
    /**
     * Inflated from loadingStub on the first showLoading call and null until then, which is why
     * hideLoading checks for null.
     */
    private View loadingView;

    //2、空数据stub
    private ViewStub emptyStub;
    private View emptyView;

    //3、无网络stub
    private ViewStub noNetStub;
    /**
     * Inflated on the first showNoNet call; it holds the retry button whose id is refresh.
     */
    private View noNetView;
    /**
     * Its clicks reach onClick, which repeats the initial request.
     */
    private DrawableCenterTextView retryButton;

    //1、iListView加上下拉+加载更多功能
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Starts at 0, so the first request asks for page 0. After each reply it holds page.count, and
     * load-more asks for totalPages + 1.
     */
    private int totalPages;

    private OrderListAdapter adapter;
    private ListView listView;
    /**
     * Read from the "tab_id" argument and left at 0 when no arguments are set; it is passed to
     * every presenter request.
     */
    private int tabId;

    private String noMoreText;
    private String loadFinishText;
    private SelectionListener presenter;

    /**
     * Builds and wires the whole view tree, then fires the first request last, because the
     * presenter callbacks use the adapter and the stubs set up above.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_order_list, null);

        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("tab_id");
        }
        LogUtil.error("yi", "MyOrderListFragment >> initContentView : " + tabId);

        presenter = new OrderListPresenter(getActivity(), this);
        noMoreText = getActivity().getResources().getString(R.string.no_more);
        loadFinishText = getActivity().getResources().getString(R.string.no_more);

        loadingStub = (ViewStub) contentView.findViewById(R.id.loading_stub);
        emptyStub = (ViewStub) contentView.findViewById(R.id.empty_stub);
        noNetStub = (ViewStub) contentView.findViewById(R.id.no_net_stub);

        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        // A resistance of 1.7 makes the header move slower than the finger, and a pull of 1.2
        // times the header height is needed to refresh. Horizontal drags are ignored so that
        // sideways swipes do not start a refresh.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);

        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);
        // Puts the footer in an initial state before any data arrives; onOrderListLoaded repeats
        // this call with values from each reply.
        loadMoreContainer.loadMoreFinish(false, loadFinishText, false, noMoreText);

        listView = (ListView) contentView.findViewById(R.id.list_view);
        // The header is added before setAdapter, so ListView wraps the adapter and click positions
        // count this header row.
        View headerView = View.inflate(getActivity(), R.layout.fragment_order_head_divider, null);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);

        adapter = new OrderListAdapter(getActivity());
        adapter.setCanDiscuss(tabId == 101);

        listView.setAdapter(adapter);
        // Passes true as the last flag, like the retry button; refresh and load-more pass false.
        presenter.setSelection(tabId, totalPages, true);
        return contentView;
    }

    /**
     * A null reply is ignored and leaves the footer as it was. For loadMoreFinish, the first
     * argument is true when this page carried no vouchers, and the third is false when page.full
     * is set and true otherwise. For example, a page that is not full with 10 vouchers gives
     * (false, ..., true, ...).
     */
    @Override
    public void onOrderListLoaded(VoucherList order) {
        if (order != null) {
            adapter.addItems(order.vouchers);
            adapter.notifyDataSetChanged();

            Pager page = order.page;
            // With count 3, the next onLoadMore asks for page 4.
            totalPages = page.count;
            if (page.full) {
                boolean remain = order.vouchers.isEmpty();
                loadMoreContainer.loadMoreFinish(remain, loadFinishText, false, noMoreText);
            } else {
                boolean remain = order.vouchers.isEmpty();
                loadMoreContainer.loadMoreFinish(remain, loadFinishText, true, noMoreText);
            }
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(getActivity(), text);
    }

    /**
     * The header row was added without data, so getItemAtPosition returns null for it and the null
     * check skips it. Extras are taken from the voucher as named: id, name, code as
     * order_sku_icon, and minAmount as order_source_type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Voucher order = (Voucher) parent.getItemAtPosition(position);
        if (order != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), OrderDetailActivity.class);
            intent.putExtra("order_id", order.id);
            intent.putExtra("order_sku_title", order.name);
            intent.putExtra("order_sku_icon", order.code);
            intent.putExtra("order_source_type", order.minAmount);
            startActivity(intent);
        }
    }

    /**
     * Only the no-network retry button is routed here; it repeats the initial request with the
     * current totalPages.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.refresh:
                    presenter.setSelection(tabId, totalPages, true);
                    break;
            }
        }
    }

    /**
     * Checks listView rather than the given content view, so a pull starts refreshing only when
     * the list itself is scrolled to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    /**
     * Clears the adapter before asking for page 0, so the reply replaces the list instead of
     * extending it. refreshComplete runs right after the request is handed off, so the header
     * closes without waiting for data.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        presenter.setSelection(tabId, 0, false);
        refreshLayout.refreshComplete();
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        presenter.setSelection(tabId, totalPages + 1, false);
    }

    /**
     * A ViewStub can be inflated only once, so each show method keeps the inflated view in a field
     * and reuses it on later calls. Each hide method does nothing until its view exists.
     */
    @Override
    public void showLoading() {
        if (loadingView == null) {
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
        retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    private static class OrderInfo {
        public String orderId;
        public String iconUrl;
        public String title;
        public int status;
        public String statusText;
        public String timeText;
    }

    /**
     * Items are appended across loads; a pull-to-refresh clears them.
     */
    private class OrderListAdapter extends BaseAdapter {
        private Context context;
        /**
         * Cleared directly by onRefreshBegin; addItems ignores null or empty lists.
         */
        private ArrayList<Voucher> items = new ArrayList<Voucher>();
        private boolean canDiscuss = false;

        public OrderListAdapter(Context context) {
            this.context = context;
        }

        public void addItems(ArrayList<Voucher> orders) {
            if (orders != null && !orders.isEmpty()) {
                items.addAll(orders);
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public Voucher getItemAt(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored as the row's tag. On first inflation,
         * the discuss button's original text, background and colors are saved so that a row reused
         * from an evaluated order can be restored to the default look.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(context, R.layout.fragment_my_order_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.discussView = (TextView) convertView.findViewById(R.id.item_order_discuss_tv);
                holder.discussText = holder.discussView.getText();
                holder.discussBackground = holder.discussView.getBackground();
                holder.discussColors = holder.discussView.getTextColors();
                holder.measureTimeView = (TextView) convertView.findViewById(R.id.item_measure_time);
                holder.measureTimeValueView = (TextView) convertView.findViewById(R.id.item_measure_time_value);
                holder.statusValueView = (TextView) convertView.findViewById(R.id.item_order_status_value);
                holder.discussContainer = (LinearLayout) convertView.findViewById(R.id.item_order_discuss);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Voucher order = getItemAt(position);
            if (order != null) {
                //商品照片
                if (!TextUtils.isEmpty(order.code)) {
                    // The voucher's code is used as the image URI; a null or empty code falls back
                    // to icon_default.
                    holder.icon.setImageURI(Uri.parse(order.code));
                } else {
                    holder.icon.setImageResource(R.drawable.icon_default);
                }
                //商品标题
                holder.titleView.setText(order.name);
                //评论
                if(order.status == 0) {
                    // Restores the saved defaults, since this row may have been recycled from a
                    // status 1 order with gray styling.
                    holder.discussView.setText(holder.discussText);
                    holder.discussView.setBackgroundDrawable(holder.discussBackground);
                    holder.discussView.setTextColor(holder.discussColors);
                    // The order id is stored as a tag keyed by the view id and read back on click.
                    // The cast to Long relies on order.id being a long that setTag boxed.
                    holder.discussView.setTag(R.id.item_order_discuss_tv, order.id);
                    holder.discussView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long orderId = (Long) v.getTag(R.id.item_order_discuss_tv);
                            Intent feedIntent = new Intent(getActivity(), PrePostFeedActivity.class);
                            feedIntent.putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal());
                            feedIntent.putExtra("order_id", orderId);
                            startActivity(feedIntent);
                        }
                    });
                }else  if(order.status == 1) {
                    // Removes the listener so that a recycled row of an evaluated order cannot
                    // open the feed screen.
                    holder.discussView.setOnClickListener(null);
                    holder.discussView.setText("已评价");
                    holder.discussView.setBackgroundResource(R.drawable.gray_border_gray_corner);
                    holder.discussView.setTextColor(Color.parseColor("#a0a0a0"));
                }
                //有效期
                if (order.expireTime > 0) {
                    // A positive expireTime is formatted by IdGenerator.formatTime; zero or a
                    // negative value shows "待定".
                    holder.measureTimeValueView.setText(IdGenerator.formatTime(order.expireTime));
                } else {
                    holder.measureTimeValueView.setText("待定");
                }
                holder.statusValueView.setText(order.type);

                // An amount of exactly 180 grays the status and hides the discuss button. Any
                // other amount shows green text and makes the button visible again, which undoes
                // the hiding on recycled rows.
                if (order.amount == 180) {
                    holder.statusValueView.setTextColor(Color.parseColor("#a0a0a0"));
                    holder.discussView.setVisibility(View.GONE);
                } else {
                    holder.statusValueView.setTextColor(Color.parseColor("#00a051"));
                    holder.discussView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        public void setCanDiscuss(boolean canDiscuss) {
            this.canDiscuss = canDiscuss;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView discussView;
            public CharSequence discussText;
            public Drawable discussBackground;
            public ColorStateList discussColors;
            public TextView measureTimeView;
            public TextView measureTimeValueView;
            public TextView unusedView;
            public TextView statusValueView;
            public LinearLayout discussContainer;
        }
    }

}
