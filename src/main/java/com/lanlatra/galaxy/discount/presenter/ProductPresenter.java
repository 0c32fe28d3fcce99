/*
 * Loads one channel's detail for a DisDetailView and maps it onto a DiscountDetail. loadProduct
 * and refreshProduct both go through fetchProduct and differ only in the refresh flag. That flag
 * decides whether the view gets onProductLoaded or onProductRefreshed and whether
 * onRefreshComplete is called. Each request requires login; otherwise only the no-network view is
 * shown.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.model.DiscountDetail;
import com.lanlatra.galaxy.discount.pay.ChannelApi;
import com.lanlatra.galaxy.discount.pay.ChannelRepository;
import com.lanlatra.galaxy.discount.view.DisDetailView;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

/**
 * 渠道详情业务对象.
 *
 */
public class ProductPresenter extends LoginRedirector implements ProductActions {

  private Context context;
  private DisDetailView view;
  private ChannelApi repository;

  public ProductPresenter(Context context, DisDetailView view) {
    this.context = context;
    this.view = view;
    this.repository = new ChannelRepository(context);
  }

  public void refreshProduct(String tag, String id) {
    fetchProduct(tag, id, true);
  }

  /**
   * Either load hides the no-network view in onFinish.
   */
  @Override public void loadProduct(String tag, String id) {
    fetchProduct(tag, id, false);
  }

  /**
   * 加载渠道详情.
   *
   * @param tag 标签
   * @param id 渠道ID
   * @param refresh 是否为刷新
   */
  public void fetchProduct(String tag, String id, final boolean refresh) {
    if (checkLogin(context)) {
      view.showLoading();
      repository.fetchChannelDetail(tag, id, new Callbacks.Callback<ChannelRepository.Results.ExtendedChannelDetail>() {
        @Override public void onFinish() {
          // A refresh too: the retry button refreshes once the product has loaded.
          view.hideNoNetView();
        }

        @Override public void onError(int errorCode, String errorMessage) {
          // An error that redirectToLogin does not handle shows the empty view; in every case a
          // refresh is completed, the error message shown and loading hidden.
          if (!redirectToLogin(context, errorCode)) view.showEmptyView();
          if (refresh) view.onRefreshComplete();
          LogUtil.error("yi", "----->cons---->" + errorMessage);
          view.showErrorMessage(errorMessage);
          view.hideLoading();
        }

        @Override public void onSuccess(ChannelRepository.Results.ExtendedChannelDetail result) {
          // Loading is hidden before the null check, so both branches leave it hidden.
          view.hideLoading();
          if (result != null) {
            view.hideEmptyView();

            DiscountDetail item = new DiscountDetail();
            item.title = result.channelSubCode;
            LogUtil.error("yi","title====>"+result.channelSubCode);
            // The remaining fields map across: sort to discountPrice, type to originalPrice, rate
            // to saleNumber, count to count, status to prePayPrice, maxFee to processId.
            item.discountPrice = result.sort;
            item.originalPrice = result.type;
            item.saleNumber = result.rate;
            item.count = result.count;
            item.prePayPrice = result.status;
            item.processId = result.maxFee;
            // Fresh lists mean null brand or detail pictures become empty lists rather than null.
            item.bannerImages = new ArrayList<>();
            item.detailImages = new ArrayList<>();
            if (result.tags != null) item.bannerImages.addAll(result.tags);
            if (result.images != null) item.detailImages.addAll(result.images);
            if (refresh) {
              view.onProductRefreshed(item);
              view.onRefreshComplete();
            }else view.onProductLoaded(item);
          } else {
            // A null result shows the empty view, and a refresh is still completed on the view.
            view.showEmptyView();
            if (refresh) view.onRefreshComplete();
          }
        }
      });
    } else view.showNoNetView();
  }



}
