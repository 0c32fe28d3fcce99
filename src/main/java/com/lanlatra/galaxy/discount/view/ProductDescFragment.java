/*
 * Shows a product description text inside a ScrollView and exposes that ScrollView to the
 * enclosing scrollable layout.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.merchant.BusinessCategory;
import com.lanlatra.lib.log.LogUtil;

import in.srain.cube.views.scrolllayout.ScrollAbleFragment;
import in.srain.cube.views.scrolllayout.ScrollableHelper;

public class ProductDescFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

    private ScrollView scrollView;

    private String feedDesc;
    private TextView descView;
    private BusinessCategory presenter;

    /**
     * Creates the fragment without arguments. Callers must set a bundle holding "key_feed_des"
     * before the view is created, because onCreateView reads it without a null check.
     */
    public static ProductDescFragment newInstance(Context context){
    	ProductDescFragment productDescFragment = new ProductDescFragment();
    	LogUtil.error("yi", "ProductDescFragment newInstance");
        return productDescFragment;
	 }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundles = getArguments();
        // If the key is missing, feedDesc is null and the TextView shows empty text.
        feedDesc = getArguments().getString("key_feed_des");

        View rootView = inflater.inflate(R.layout.fragment_product_desc_layout, container, false);

        scrollView=(ScrollView) rootView.findViewById(R.id.product_desc_sc);
        descView = (TextView) rootView.findViewById(R.id.product_desc);

        descView.setText(feedDesc);

        return rootView;
    }

    /**
     * Returns the ScrollView so the scroll helper can query its scroll position.
     */
    @Override
    public View getScrollableView() {
        return scrollView;
    }
}
