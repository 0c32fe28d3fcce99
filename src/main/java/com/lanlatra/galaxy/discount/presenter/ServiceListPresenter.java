/*
 * Loads a list of order details from PayRepository.fetchConfig and hands it to a SubCategoryView.
 * No login or network check is made before the request.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.Context;

import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks.Callback;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discount.view.SubCategoryView;

import java.util.ArrayList;

public class ServiceListPresenter extends LoginRedirector {
    private SubCategoryView view;
    private PayRepository repository;
    private Context context;

    public ServiceListPresenter(Context context, SubCategoryView view) {
        this.context = context;
        this.repository = new PayRepository(context);
        this.view = view;
    }

    public void loadServiceList() {
        repository.fetchConfig(new Callback<PayRepository.OrderList>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(PayRepository.OrderList result) {
                // A null result produces no view call at all, so the view keeps whatever it
                // already showed.
                if (result != null) {
                    ArrayList<PayRepository.OrderDetail> list = result.orders;
                    view.onDataLoaded(list);
                }
            }

            @Override
            public void onError(int error, String message) {
                // The view receives null before the redirect check, so it learns of the failure
                // whether or not login handles it. The toast appears only when the error was not
                // redirected.
                view.onDataLoaded(null);
                if (!redirectToLogin(context, error)) {
                    ToastUtil.showToast(context, message);
                }
            }
        });
    }
}
