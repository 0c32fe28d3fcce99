/*
 * Drives the flash-sale list screen through a DiscountListView and a ChannelRepository built from
 * the same context. Each load checks connectivity first, shows loading, calls the repository and
 * maps the callback data into view models. Without a network, loadCountdown and loadItems show the
 * no-network view instead of requesting. loadCountdown fills the countdown from channel info.
 * loadItems turns channel details into DiscountItem rows and sets the load-more state, and
 * loadIfOnline toasts when offline or otherwise runs a refreshing item load.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.model.DiscountItem;
import com.lanlatra.galaxy.discount.model.KeyValuePair;
import com.lanlatra.galaxy.discount.pay.ChannelApi;
import com.lanlatra.galaxy.discount.pay.ChannelRepository;
import com.lanlatra.galaxy.discount.view.DiscountListView;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

/**
 * 抢购列表业务对象.
 */
public class FlashSalePresenter extends LoginRedirector implements FlashSaleActions {

  private Context context;
  private DiscountListView view;
  private ChannelApi repository;

  public FlashSalePresenter(Context context, DiscountListView view) {
    this.context = context;
    this.view = view;
    this.repository = new ChannelRepository(context);
  }

  /**
   * 抢购渠道首页倒计时刷新.
   */
  @Override public void loadCountdown() {
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      view.showLoading();
      // Until the response arrives the countdown shows this fixed text; success replaces it with
      // the channel name and the id as text, while an error only hides loading and leaves it.
      KeyValuePair item = new KeyValuePair();
      item.value = "10 : 00 ";
      view.showCountdown(item);
      repository.fetchChannelInfo(new Callbacks.Callback<ChannelRepository.ChannelInfo>() {
        @Override public void onFinish() {

        }

        @Override public void onSuccess(ChannelRepository.ChannelInfo result) {
          view.hideLoading();
          KeyValuePair item = new KeyValuePair();
          item.name = result.name;
          item.value = String.valueOf(result.id);
          view.showCountdown(item);
        }

        @Override public void onError(int errorCode, String errorMessage) {
          view.hideLoading();
        }
      });
    } else view.showNoNet();
  }

  @Override public void loadItems(boolean refresh) {
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      view.showLoading();
      repository.fetchChannels(new Callbacks.Callback<ArrayList<ChannelRepository.Results.ChannelDetail>>() {
        // Loading is hidden here only for a refresh; other loads rely on onSuccess or onError to
        // hide it.
        @Override public void onFinish() {
          if (refresh) view.hideLoading();
        }

        // On error the list is replaced by the empty view whatever the refresh flag is.
        @Override public void onError(int errorCode, String errorMessage) {
          view.hideLoading();
          view.showEmpty();
        }

        // A null or empty result still reaches the view as an empty list. Zero rows give
        // setLoadMoreState(false, true), one to nine give (false, false), and ten or more give
        // (true, false); for example 7 channels give (false, false).
        @Override public void onSuccess(ArrayList<ChannelRepository.Results.ChannelDetail> result) {
          ArrayList<DiscountItem> items = new ArrayList<>();
          if (result != null && !result.isEmpty()) {
            LogUtil.error("yi","fetchCommodityItems >> result : " +result.size());
            for (ChannelRepository.Results.ChannelDetail message : result) {
              // Each channel detail maps field by field: channelSubCode to description, sort to
              // amount, type to count, rate to state, minFee to type, channelName to title,
              // channelId to id.
              DiscountItem item = new DiscountItem();
              item.description = message.channelSubCode;
              item.amount= message.sort;
              item.count = message.type;
              item.state = message.rate;
              item.type = message.minFee;
              item.title = message.channelName;
              item.id = message.channelId;


              LogUtil.error("yi","fetchCommodityItems >> item.icon : " +message.channelName
              +"  ; item.id : " +message.channelId
              +"  ; item.apartTime : " +message.minFee);
              items.add(item);
            }
          }
          // 根据条目数量设置加载更多状态
          if (items.isEmpty()) view.setLoadMoreState(false, true);
          else if (items.size() < 10) view.setLoadMoreState(false, false);
          else view.setLoadMoreState(true, false);

          view.hideLoading();
          view.hideEmpty();
          view.showItems(items);
        }
      });
    } else view.showNoNet();
  }



  /**
   * Uses isOnline rather than isNetworkAvailable; offline it toasts the network_unavailable_title
   * string, otherwise it runs loadItems(true), so onFinish also hides loading.
   */
  @Override public void loadIfOnline(Context context) {
    if (!ConnectivityUtils.isOnline(context)) {
      ToastUtil.showToast(context, context.getResources().getString(R.string.network_unavailable_title));
    } else loadItems(true);
  }
}
