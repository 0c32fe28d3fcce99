/*
 * Polls the payment core for the outcome of a checkout and broadcasts that outcome inside the app.
 * Each query intent built by PayManager (weixin, POS or Alipay) is unpacked in onHandleIntent and
 * starts a query chain. Success callbacks are handed to payHandler, whose thread sleeps and
 * queries again until the server answers "success" or the retry budget runs out, and then
 * checkPayment makes the final call. Every chain ends either in sendPayResult or in a login
 * redirect, and each of these lowers pendingQueries. The pay thread is quit once that count
 * reaches zero.
 */
package com.lanlatra.galaxy.discount.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.log.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 支付服务
 */
public class PayIntentService extends IntentService {

  /**
   * Pause between polls. With MAX_RETRIES this allows at most 10 waits, about 20 seconds, before
   * checkPayment is called.
   */
  private static final int QUERY_INTERVAL_MS = 2000;
  /**
   * Attempts 1 through 10 that do not return "success" sleep and query again. A non-success answer
   * to attempt 11 falls through to checkPayment.
   */
  private static final int MAX_RETRIES = 10;

  /**
   * Error code from the core that sends the user to LoginActivity instead of broadcasting a
   * result.
   */
  private static final int CODE_LOGIN_REQUIRED = 3;

  /**
   * Cached core instance. It is set in onCreate and cleared in onDestroy, and the query methods
   * fetch it again when it is null.
   */
  private DiscountCore payService;

  /**
   * Thread that runs the retry loop, so the sleeps between polls happen here rather than on the
   * IntentService worker.
   */
  private HandlerThread payThread;
  private Handler payHandler;
  /**
   * Number of query chains still running. It goes up once per chain on the first attempt and down
   * once when the chain ends, and the chain that brings it to zero quits payThread.
   */
  private final AtomicInteger pendingQueries = new AtomicInteger();

  public PayIntentService() {
    super("PayIntentService");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    payService = getPayService();

    payThread = new HandlerThread("#Pay-Thread");
    payThread.start();
    // getLooper waits until the started thread has its looper, so the handler is bound to
    // payThread before any query can post to it.
    payHandler = new Handler(payThread.getLooper());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Only the reference is dropped; payThread is quit once its last query finishes.
    if (payService != null) {
      payService = null;
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (TextUtils.equals(action, AppConstants.IntentActions.ACTION_QUERY_WEIXIN_PAY)) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          String checkoutId = extras.getString("checkout_id");
          String payChannel = extras.getString("pay_channel");
          String payType = extras.getString("pay_type");
          String paySource = extras.getString("pay_source");

          // The weixin branch needs all four extras. If any one is empty, the intent is dropped
          // and nothing is broadcast.
          if (!TextUtils.isEmpty(checkoutId) && !TextUtils.isEmpty(payChannel) && !TextUtils.isEmpty
              (payType) && !TextUtils.isEmpty(paySource)) {
            int number = 1;
            queryPayResult(checkoutId, payChannel, payType, paySource, number, true);
          }
        }
      } else if (TextUtils.equals(action, AppConstants.IntentActions.ACTION_QUERY_POS_PAY)) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          String checkoutId = extras.getString("checkout_id");
          String payChannel = extras.getString("pay_channel");
          String paySource = extras.getString("pay_source");

          // POS queries carry no pay type, so only three extras are checked and an empty string is
          // passed in its place.
          if (!TextUtils.isEmpty(checkoutId) && !TextUtils.isEmpty(payChannel) && !TextUtils
              .isEmpty(paySource)) {
            queryPayResult(checkoutId, payChannel, "", paySource, 1, false);
          }
        }
      } else if (TextUtils.equals(action, AppConstants.IntentActions.ACTION_QUERY_ALIPAY_PAY)) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          String checkoutId = extras.getString("checkout_id");
          String payChannel = extras.getString("pay_channel");
          String paySource = extras.getString("pay_source");

          if (!TextUtils.isEmpty(checkoutId) && !TextUtils.isEmpty(payChannel) && !TextUtils
              .isEmpty(paySource)) {
            queryPayResult(checkoutId, payChannel, "", paySource, 1, false);
          }
        }
      }
    }
  }

  /**
   * Fetches the core from PayServiceLocator on first use and caches it in payService.
   */
  private DiscountCore getPayService() {
    if (payService == null) {
      payService = PayServiceLocator.getService(this);
    }
    return payService;
  }

  private void queryPayResult(final String checkoutId, final String payChannel, final String payType, final String
      paySource, final int attempt, final boolean waitResult) {
    // Only the first attempt counts the chain. Retries call back into this method with higher
    // attempt numbers and must not count it again.
    if (attempt == 1) {
      pendingQueries.incrementAndGet();
    }
    if (payService == null) {
      payService = getPayService();
    }

    payService.queryPayResult(checkoutId, payChannel, payType, paySource, new Callbacks.Callback<String>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onSuccess(String result) {
        // Results are handled on payHandler so that the sleep and the next query run on payThread.
        // For example, attempt 3 returning anything but "success" logs, sleeps 2000 ms and then
        // calls this method with attempt 4.
        payHandler.post(new Runnable() {
          @Override
          public void run() {
            LogUtil.error("yi", "###############################################");
            LogUtil.error("yi", "queryResultFormServer >> result : " + result);
            LogUtil.error("yi", "###############################################");
            // Only the exact string "success" ends the chain as paid. Any other result, including
            // null, counts as not paid yet.
            if (TextUtils.equals("success", result)) {
              sendPayResult(checkoutId, 0, "支付成功", payChannel);
            } else {
              LogUtil.error("yi", "###############################################");
              LogUtil.error("yi", "queryResultFormServer >> number : " + attempt);
              LogUtil.error("yi", "###############################################");
              if (attempt <= MAX_RETRIES) {
                try {
                  LogUtil.error("yi", "###############################################");
                  LogUtil.error("yi", "queryResultFormServer >>  Thread.currentThread().getName(); : " + Thread.currentThread().getName());
                  LogUtil.error("yi", "###############################################");
                  Thread.sleep(QUERY_INTERVAL_MS);
                } catch (InterruptedException e) {
                  LogUtil.error("yi", "wait pay error", e);
                }
                queryPayResult(checkoutId, payChannel, payType, paySource,
                    attempt + 1, waitResult);
              } else {
                checkPayment(checkoutId, payChannel, payType, paySource);
              }
            }
          }
        });
      }

      @Override
      public void onError(int code, String message) {
        // A login-required error opens the login screen and ends the chain without a broadcast, so
        // the counter is lowered here instead of in sendPayResult.
        if (code == CODE_LOGIN_REQUIRED) {
          Intent intent1 = new Intent();
          intent1.setClass(PayIntentService.this, LoginActivity.class);
          intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent1);
          if (pendingQueries.decrementAndGet() == 0 && payThread != null) {
            payThread.quit();
          }
        } else {
          // Every other error ends the chain by broadcasting the core's code and message.
          sendPayResult(checkoutId, code, message, payChannel);
        }
      }
    });

  }

  /**
   * Final check after polling gives up. A "success" result reports code 0, any other result
   * reports -1, and an error passes on the core's code and message. Every path ends in
   * sendPayResult, which closes the chain.
   */
  private void checkPayment(final String checkoutId, final String payChannel, final String payType,
                            final String paySource) {
    if (payService == null) {
      payService = getPayService();
    }
    payService.checkPayment(checkoutId, payChannel, payType, paySource, new Callbacks.Callback<String>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onSuccess(String result) {
        if (TextUtils.equals("success", result)) {
          sendPayResult(checkoutId, 0, "支付成功", payChannel);
        } else {
          sendPayResult(checkoutId, -1, "支付失败", payChannel);
        }
      }

      @Override
      public void onError(int code, String message) {
        sendPayResult(checkoutId, code, message, payChannel);
      }
    });
  }

  /**
   * Broadcasts the outcome as a Bundle under "pay_result" with keys checkout_id, error_code,
   * error_msg and key_channel, where error_code 0 means paid.
   */
  private void sendPayResult(String checkoutId, int code, String message, String channel) {
    Intent intent = new Intent(AppConstants.IntentActions.ACTION_PAY_RESULT);
    Bundle bundle = new Bundle();
    bundle.putString("checkout_id", checkoutId);
    bundle.putInt("error_code", code);
    bundle.putString("error_msg", message);
    bundle.putString("key_channel", channel);

    intent.putExtra("pay_result", bundle);
    sendBroadcast(intent);

    // The stored pre_checkout_id is removed only when this checkout succeeded and matches it. A
    // failed checkout or a different one leaves it in place.
    String preCheckoutId = PreferenceHelper.getInstance().getString2("pre_checkout_id", "");
    if (code == 0 && TextUtils.equals(checkoutId, preCheckoutId)) {
      PreferenceHelper.getInstance().removeValue("pre_checkout_id");
    }

    // Pairs with the increment on attempt 1. When the last running chain finishes, it stops
    // payThread.
    if (pendingQueries.decrementAndGet() == 0 && payThread != null) {
      payThread.quit();
    }
  }
}
