/*
 * Manages a product name for a CartView. searchProducts lists the trade orders for a record id as
 * StatusInfo rows. The name itself is stored under PrefKeys.KEY_PRODUCT_NAME: restoreProductName
 * loads the saved name into the view, and saveProductName stores the trimmed view text and closes
 * the activity.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants.PrefKeys;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.model.StatusInfo;
import com.lanlatra.galaxy.discount.view.CartView;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;

public class ProductNamePresenter extends LoginRedirector {
    private CartView mView;
    private Context context;
    private TradeServiceImpl repository;
    /**
     * One list is created here and reused by every search, and the same instance is handed to
     * showProducts each time.
     */
    private ArrayList<StatusInfo> productList;

    public ProductNamePresenter(CartView mView, Context context) {
        this.mView = mView;
        this.context = context;
        this.repository = new TradeServiceImpl(context);
        this.productList = new ArrayList<>();
    }

    public void searchProducts(String recordId) {
        // Only network availability is checked here, not login. With no network a toast is shown
        // and nothing is requested.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            repository.queryTradeOrders(recordId, new Callback<ArrayList<TradeServiceImpl.TradeOrder>>() {
                @Override
                public void onFinish() {
                    mView.hideLoading();
                }

                @Override
                public void onSuccess(ArrayList<TradeServiceImpl.TradeOrder> result) {
                    // bindEmptyView runs on every success, before the list is rebuilt.
                    mView.bindEmptyView();
                    if (result != null) {
                        // The list is cleared only when a result arrives; a null result leaves the
                        // previous rows in place, and they are shown again.
                        if (productList != null) {
                            productList.clear();
                        }
                        int count = result.size();
                        for (int i = 0; i < count; i++) {
                            TradeServiceImpl.TradeOrder resultInfo = result.get(i);
                            StatusInfo info = new StatusInfo();
                            // orderNo fills message, payStatus fills retryCount, and orderType
                            // fills code.
                            info.message = resultInfo.orderNo;
                            LogUtil.error("yi", "productInfo----->" + resultInfo.orderNo);
                            info.retryCount = resultInfo.payStatus;
                            info.code = resultInfo.orderType;
                            productList.add(info);
                        }
                    }
                    mView.showProducts(productList);
                }

                @Override
                public void onError(int error, String message) {
                    if (!redirectToLogin(context, error)) {
                        mView.bindEmptyView();
                    }
                }
            });
        } else {
            mView.showToast(context.getString(R.string.no_network_connection));
        }
    }

    public void restoreProductName() {
        String productName = PreferenceHelper.getInstance().getString2(PrefKeys.KEY_PRODUCT_NAME, "");
        mView.setGoodsName(productName);
        // The restored name is also passed to onSearchError through showProductName, even when it
        // is empty.
        showProductName(productName);
    }

    public void showProductName(String productName) {
        mView.onSearchError(productName);
    }

    public void saveProductName(Activity activity) {
        // The text is trimmed first, so a name of only spaces counts as empty. It is then not
        // saved, a toast is shown, and the activity stays open.
        String productName = mView.getGoodsName().trim();
        if (TextUtils.isEmpty(productName)) {
            ToastUtil.showToast(activity, "请输入商品名称");
        } else {
            PreferenceHelper.getInstance().putValue(PrefKeys.KEY_PRODUCT_NAME, productName);
            activity.finish();
        }
    }
}
