/*
 * A full-screen popup that pages through image URLs using its own inner adapter. The adapter
 * builds one PhotoView per URL, tags the view with that URL and registers the outer board for taps
 * and long presses. A single photo tap dismisses the popup. A long press passes the tapped view's
 * URL to the StringCallback, if one is set. The board and the adapter hold the same list object,
 * and the page counter works as in the other picture boards: setPosition and onPageSelected write
 * one-based numbers.
 */
package com.lanlatra.galaxy.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.lib.log.LogUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomContractPicBoard extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, PhotoViewAttacher.OnPhotoTapListener {
    private Activity mActivity;
    private ViewPager viewPager;
    private TextView tv_currentPage;
    private TextView tv_totalPage;

    /**
     * Set once from the list size in the constructor; nothing here updates it afterwards.
     */
    private int totolPosition;
    private int currentPosition;
    private List<String> urls;
    private CommunityPicAdapter pagerAdapter;
    /**
     * Read on every long press, so setSaveImageEvent affects later presses without touching the
     * adapter.
     */
    private StringCallback listener;
    public CustomContractPicBoard(Activity mActivity, List<String> urls, StringCallback listener) {
        this.mActivity = mActivity;
        this.urls = urls;
        // urls must be non-null, since size() is called right away.
        totolPosition = urls.size();
        pagerAdapter = new CommunityPicAdapter(mActivity, urls);
        this.listener = listener;
        initView(mActivity);
    }

    public CustomContractPicBoard(Activity mActivity, List<String> urls) {
        this.mActivity = mActivity;
        this.urls = urls;
        totolPosition = urls.size();
        pagerAdapter = new CommunityPicAdapter(mActivity, urls);
        initView(mActivity);
    }

    /**
     * Positions are zero-based; the label shows position + 1.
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
     * The adapter is attached here, so it must be created before this call; currentPosition is
     * still 0, so the pager opens on the first page.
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
     * Replaces the callback that onLongClick reads; the adapter is not involved.
     */
    public void setSaveImageEvent(StringCallback listener) {
        this.listener=listener;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The check avoids calling dismiss when the popup is not on screen.
        if(isShowing()){
            dismiss();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is the URL string stored by instantiateItem; it may be null or empty if the list
        // entry was.
        String url = (String)view.getTag();
        LogUtil.error("yi","long----url"+url);
        if (listener != null) {
            listener.onResult(url);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Non-static inner class, so it can build views from mActivity and register the outer board as
     * their listener.
     */
    public class CommunityPicAdapter extends PagerAdapter {
        private final List<String> mList;
        private StringCallback listener;


        /**
         * Keeps a reference to the given list rather than a copy, so getCount and instantiateItem
         * see later changes to it.
         */
        public CommunityPicAdapter(Context context, List<String> data) {
            this.mList = data;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Matches by identity and re-registers tap and long-press listeners on each check; the
            // casts rely on instantiateItem creating only PhotoViews.
            boolean flag=arg0 == (View)arg1;
            ((PhotoView)arg0).setOnPhotoTapListener(CustomContractPicBoard.this);
            ((PhotoView)arg0).setOnLongClickListener(CustomContractPicBoard.this);
            return flag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is built each time a page is created; nothing is reused across
            // pages.
            PhotoView photoView = new PhotoView(mActivity);
            photoView.setAdjustViewBounds(true);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            String url = mList.get(position);
            LogUtil.error("TAG",url+"sss");
            // A null or empty URL leaves the view blank but still adds a page, so the page count
            // always equals the list size.
            if (!TextUtils.isEmpty(url)) {
                photoView.setImageURI(Uri.parse(url));
            }
            // onLongClick reads this tag to learn which image was pressed.
            photoView.setTag(url);
            photoView.setOnLongClickListener(CustomContractPicBoard.this);
            photoView.setOnPhotoTapListener(CustomContractPicBoard.this);
            // The view itself is returned as the page key, which is what isViewFromObject compares
            // against.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so changes to the list appear.
            return POSITION_NONE;
        }
    }
}
