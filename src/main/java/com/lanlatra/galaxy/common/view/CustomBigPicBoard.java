/*
 * A full-screen popup that pages through a list of image URLs in a ViewPager backed by
 * ImagePagerAdapter, with a "current / total" page counter. Each constructor stores the list and
 * its size and builds the adapter before calling initView. initView inflates the layout, attaches
 * the adapter, wires the counters and sets the popup's size, focus and touch behaviour. setList
 * refills the board's list in place and refreshes the adapter. setPosition jumps to a page, and
 * onPageSelected keeps the counter in step as the user swipes.
 */
package com.lanlatra.galaxy.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.discuz.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class CustomBigPicBoard extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Activity mActivity;
    private ViewPager viewPager;
    private TextView tv_currentPage;
    private TextView tv_totalPage;

    /**
     * Total shown in tv_totalPage; it stays 0 with the one-argument constructor until setList
     * runs.
     */
    private int totolPosition;
    /**
     * Starts at 0, so initView opens on the first page and the counter reads "1".
     */
    private int currentPosition;
    /**
     * Default empty list for the one-argument constructor; setList clears and refills it rather
     * than replacing the reference.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;
    private StringCallback listener;

    public CustomBigPicBoard(Activity mActivity) {
        this.mActivity = mActivity;
        pagerAdapter = new ImagePagerAdapter(mActivity, urls);
        initView(mActivity);
    }

    public CustomBigPicBoard(Activity mActivity, ArrayList<String> urls) {
        this.mActivity = mActivity;
        this.urls = urls;
        totolPosition = urls.size();
        pagerAdapter = new ImagePagerAdapter(mActivity, urls);
        initView(mActivity);
    }

    public CustomBigPicBoard(Activity mActivity, ArrayList<String> urls, StringCallback listener) {
        this.mActivity = mActivity;
        this.urls = urls;
        totolPosition = urls.size();
        pagerAdapter = new ImagePagerAdapter(mActivity, urls);
        this.listener = listener;
        initView(mActivity);
    }

    public void setList(ArrayList<String> list) {
        // Copies first so that passing this board's own list does not empty it through clear()
        // before addAll reads it.
        ArrayList<String> items = new ArrayList<>(list);
        this.urls.clear();
        this.urls.addAll(items);
        totolPosition = urls.size();
        tv_totalPage.setText(String.valueOf(totolPosition));
        // The adapter is given the refilled list before being notified, so the pager reads the new
        // size.
        pagerAdapter.refresh(urls);
        pagerAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Positions are zero-based while the label is one-based, e.g. position 2 shows "3".
     */
    public void setPosition(int position) {
        viewPager.setCurrentItem(position);
        this.currentPosition = position;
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
     * Must run after pagerAdapter and totolPosition are set, since both are read here.
     */
    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_special_pic, null);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        viewPager = (ViewPager) inflate.findViewById(R.id.vp_act_specpic_show_img);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tv_currentPage = (TextView) inflate.findViewById(R.id.tv_currentnum);
        tv_totalPage = (TextView) inflate.findViewById(R.id.tv_totolnum);
        tv_totalPage.setText(String.valueOf(totolPosition));
        setAnimationStyle(R.style.AnimationPicSpecil);
        pagerAdapter.setPopupWindow(this);
        // Null for the first two constructors; setEvent supplies the callback later.
        pagerAdapter.setLongClickListener(listener);
        viewPager.setCurrentItem(currentPosition);
        tv_currentPage.setText(String.valueOf(currentPosition + 1));
        setContentView(inflate);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A background drawable is set so that, with outside touch enabled, touches outside the
        // popup and the back key can dismiss it on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
    }

    /**
     * Forwards to the adapter as well, because initView already handed the adapter the earlier
     * value.
     */
    public void setEvent(StringCallback listener) {
        this.listener = listener;
        pagerAdapter.setLongClickListener(listener);
    }
}
