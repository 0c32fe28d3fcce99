/*
 * A full-screen zoom popup that pages through image URLs with PhotoPagerAdapter and shows a
 * "current / total" counter. initView inflates the layout, attaches the adapter and listener, and
 * sets the popup's size, focus and touch behaviour. setUrls swaps the list and runs initView
 * again. That rebuilds the content view with fresh pager and counter views, which reopen at the
 * last position set.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.adapter.ImageLongClickListener;
import com.lanlatra.galaxy.common.adapter.PhotoPagerAdapter;

import java.util.List;

public class CustomImageZoomView extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context mContext;
    private ViewPager viewPager;
    private TextView tv_currentPage;
    private TextView tv_totalPage;
    /**
     * Set from the list size in the constructors and again in setUrls, before initView writes it
     * to the label.
     */
    private int totalPosition;
    private int currentPosition;
    private List<String> urls;
    private PhotoPagerAdapter pagerAdapter;
    private ImageLongClickListener listener;

    public CustomImageZoomView(Context context, List<String> urls, ImageLongClickListener listener) {
        this.mContext = context;
        this.urls = urls;
        totalPosition = urls.size();
        pagerAdapter = new PhotoPagerAdapter(mContext, urls);
        this.listener = listener;
        initView(mContext);
    }

    public CustomImageZoomView(Context context, List<String> urls) {
        this.mContext = context;
        this.urls = urls;
        totalPosition = urls.size();
        pagerAdapter = new PhotoPagerAdapter(mContext, urls);
        initView(mContext);
    }

    /**
     * Positions are zero-based while the label is one-based; the value is kept so a later rebuild
     * in setUrls reopens here.
     */
    public void setPosition(int position) {
        viewPager.setCurrentItem(position);
        currentPosition = position;
        tv_currentPage.setText(String.valueOf(position + 1));
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tv_currentPage.setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * May run more than once: each call inflates new views, reassigns viewPager and the counters,
     * and re-attaches the same adapter.
     */
    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.app_comm_zoom_image_view, null);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        viewPager = (ViewPager) inflate.findViewById(R.id.vp_act_specpic_show_img);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tv_currentPage = (TextView) inflate.findViewById(R.id.current_num_tv);
        tv_totalPage = (TextView) inflate.findViewById(R.id.total_num_tv);
        tv_totalPage.setText(String.valueOf(totalPosition));
        setAnimationStyle(R.style.AnimationZoomImage);
        pagerAdapter.setPopupWindow(this);
        // Null with the two-argument constructor; a listener given later through setEvent reaches
        // the adapter only when this runs again.
        pagerAdapter.setLongClickListener(listener);
        // After setUrls this restores the last setPosition value, e.g. 3 reopens the fourth page
        // and the label reads "4".
        viewPager.setCurrentItem(currentPosition);
        tv_currentPage.setText(String.valueOf(currentPosition + 1));
        setContentView(inflate);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
    }

    /**
     * Only stores the listener; the adapter receives it on the next initView call, made by
     * setUrls.
     */
    public void setEvent(ImageLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter and totalPosition are updated before initView, so the rebuilt counter shows the
     * new size, e.g. "5" for five URLs.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
        pagerAdapter.setImageUrls(urls);
        totalPosition = urls.size();
        pagerAdapter.notifyDataSetChanged();
        initView(mContext);
    }
}
