package com.lanlatra.galaxy.discount.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.AccountApi;
import com.lanlatra.galaxy.discount.pay.PayManager;
import com.lanlatra.galaxy.discount.view.DiscountStateView;

/**
 * 付款页面相关业务实现器.
 *
 */
public class PayPresenter extends LoginRedirector implements PayActions {

  private DiscountStateView view;
  private Context context;
  private String orderId;

  private AccountApi repository;

  /**
   * Both constructors behave the same; this overload accepts a plain Context.
   */
  public PayPresenter(Context context, DiscountStateView view) {
    this.context = context;
    this.view = view;
    this.repository = new PayManager(context);
  }

  public PayPresenter(Activity activity, DiscountStateView view) {
    this.context = activity;
    this.view = view;
    this.repository = new PayManager(activity);
  }

  /**
   * Ignores the context argument and asks the repository whether WeChat pay is supported.
   */
  @Override public boolean isPayAvailable(Context context) {
    return repository.isWxPaySupported();
  }

  /**
   * 查询付款状态.
   */
  @Override public void queryPayStatus(long orderId) {
    // The removeAccount result drives the view's enabled state; finish and error are ignored, so a
    // failure leaves that state unchanged.
    repository.removeAccount(orderId, new Callbacks.Callback<Boolean>() {
      @Override public void onFinish() {
      }

      @Override public void onError(int errorCode, String errorMessage) {

      }

      @Override public void onSuccess(Boolean result) {
        view.setWxPayEnabled(result);
      }
    });
  }

  @Override public void close() {
    view.finishPayment();
  }

  /**
   * Buttons are disabled before the request is sent; only the error path hides loading, while
   * success and finish leave the view as it is.
   */
  @Override public void payOrder(String checkoutId) {
    if (checkLogin(context)) {
      view.showLoading();
      view.disableConfirm();
      repository.payContractByWeixin(checkoutId, new Callbacks.Callback<String>() {
        @Override public void onFinish() {
        }

        @Override public void onError(int errorCode, String errorMessage) {
          view.showToast("主人，支付异常啦，请稍后再试");
          view.hideLoading();
        }

        @Override public void onSuccess(String result) {
        }
      });
    } else {
      view.showToast("主人，支付异常啦，请稍后再试");
      view.hideLoading();
    }
  }

  /**
   * 提交付款.
   *
   * @param orderId 订单号
   * @param remark 备注
   */
  @Override public void submitPayment(String orderId, String remark) {
    // A failed login check does nothing here, unlike payOrder, which shows an error.
    if (checkLogin(context)) {
      repository.fetchContractCheckoutIdLegacy(orderId, remark, new Callbacks.Callback<String>() {
        @Override public void onFinish() {
          view.showLoading();
        }

        @Override public void onError(int errorCode, String errorMessage) {
          view.hideLoading();
          // Buttons are re-enabled only when the error code does not trigger a login redirect.
          if (!redirectToLogin(context, errorCode)) {
              view.showToast(errorMessage);
              view.setWxPayEnabled(true);
          }
        }

        @Override public void onSuccess(String result) {
          if (!TextUtils.isEmpty(result)) view.setCheckoutId(result);
          view.hideLoading();
        }
      });
    }
  }


  /**
   * 发起微信付款.
   *
   * @param checkoutId 交易流水号
   * @param orderId 订单号
   */
  @Override public void payWeixin(String checkoutId, String orderId, boolean paySucceeded) {
    // With paySucceeded, a non-empty checkoutId is reported directly; otherwise a non-empty orderId
    // goes through fetchCheckoutId with "3" first; if both are empty, showPayError runs. Without
    // paySucceeded the weixin channel is used.
    if (paySucceeded) {
        if (!TextUtils.isEmpty(checkoutId)) {
          repository.queryWeixinPayResult(checkoutId);
        } else if (!TextUtils.isEmpty(orderId)) {
        repository.fetchCheckoutId(orderId, "3", new Callbacks.Callback<String>() {
          @Override public void onFinish() {
          }

          @Override public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) repository.queryWeixinPayResult(result);
          }

          @Override public void onError(int errorCode, String errorMessage) {
            if (!redirectToLogin(context, errorCode)) {
              view.showToast(errorMessage);
            }
          }
        });

      } else view.showPayError();
    } else view.showPayChannel("weixin");
  }

  /**
   * 发起代金券抵扣.
   *
   * @param checkoutId 交易流水号
   */
  @Override public void payByAlipay(String checkoutId) {
    if (checkLogin(context)) {
      view.showLoading();
      view.disableConfirm();
      // Same view handling as payOrder: buttons are disabled and only an error hides loading.
      repository.payContractByAlipay(checkoutId, new Callbacks.Callback<String>() {
        @Override public void onFinish() {
        }

        @Override public void onSuccess(String result) {
        }

        @Override public void onError(int errorCode, String errorMessage) {
          view.showToast("主人，支付异常啦，请稍后再试");
          view.hideLoading();
        }
      });
    } else {
      view.showToast("主人，支付异常啦，请稍后再试");
      view.hideLoading();
    }
  }

  /**
   * 发起支付宝付款.
   *
   * @param checkoutId 交易流水号
   * @param orderId 订单号
   */
  @Override public void payAlipay(String checkoutId, String orderId, boolean paySucceeded) {
    // Mirrors payWeixin, but the checkoutId or the returned result is passed to queryAlipayPayResult, and the
    // channel is alipay.
    if (paySucceeded) {
        if (!TextUtils.isEmpty(checkoutId)) {
          repository.queryAlipayPayResult(checkoutId);
        } else if (!TextUtils.isEmpty(orderId)) {
        repository.fetchCheckoutId(orderId, "3", new Callbacks.Callback<String>() {
          @Override public void onFinish() {
          }

          @Override public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) repository.queryAlipayPayResult(result);
          }

          @Override public void onError(int errorCode, String errorMessage) {
            if (!redirectToLogin(context, errorCode)) {
              view.showToast(errorMessage);
            }
          }
        });
      } else view.showPayError();
    } else view.showPayChannel("alipay");
  }

  /**
   * bindRequired is ignored; only a non-empty orderId starts the request, and a non-empty result is
   * passed to queryPosPayResult.
   */
  @Override public void queryOrder(String orderId, boolean bindRequired) {
    if (checkLogin(context)) {
    if (!TextUtils.isEmpty(orderId)) {
        repository.fetchCheckoutId(orderId, "3", new Callbacks.Callback<String>() {
          @Override public void onFinish() {
          }

          @Override public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) repository.queryPosPayResult(result);
          }

          @Override public void onError(int errorCode, String errorMessage) {
            if (!redirectToLogin(context, errorCode)) {
              view.showToast(errorMessage);
            }
          }
        });
      }
    } else view.showToast(context.getResources().getString(com.lanlatra.galaxy.R.string.network_isnot_available));
  }

  /**
   * 由客户端处理第三方渠道付款回调.
   *
   * @param returnCode 第三方渠道反馈的付款结果
   * @param channel 付款渠道
   */
  @Override public void showPayResult(boolean returnCode, String channel) {
    // Loading is hidden first; on failure the same channel is handed back to showPayChannel.
    view.hideLoading();
    if (returnCode) view.onPaySuccess(channel);
    else view.showPayChannel(channel);
  }


}
