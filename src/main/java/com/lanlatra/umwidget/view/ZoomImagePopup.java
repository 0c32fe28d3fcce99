/*
 * A full-screen popup that pages through image paths in a ViewPager and shows a 1-based current
 * index next to the total. initView inflates the layout and wires the pager to an
 * ImagePagerAdapter. That adapter gets a reference back to this popup and the long-press listener.
 * Page changes update the index through onPageSelected. setImages replaces the paths and rebuilds
 * the whole view.
 */
package com.lanlatra.umwidget.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.adapter.ImageLongPressListener;
import com.lanlatra.umwidget.adapter.ImagePagerAdapter;

import java.util.List;

/**
 * 图像放大弹出视图
 */
public class ZoomImagePopup extends PopupWindow implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private int currentPosition;
	private Context context;
	private TextView currentNumText;
	private List<String> images;

	private TextView totalNumText;
	private ViewPager viewPager;
	private int imageCount;
	private ImagePagerAdapter adapter;
	private ImageLongPressListener listener;

	/**
	 * images, imageCount and adapter must be set before initView, because initView reads all
	 * three.
	 */
	public ZoomImagePopup(Context context,List<String> images,ImageLongPressListener listener){
		this.context = context;
		this.images = images;
		this.imageCount = images.size();
		this.adapter = new ImagePagerAdapter(context,images);
        this.listener = listener;
        initView(this.context);
	}

	/**
	 * listener stays null here, so the adapter is given a null long-press listener.
	 */
	public ZoomImagePopup(Context context, List<String> images) {
		this.context = context;
		this.images = images;
		this.imageCount = images.size();
		this.adapter = new ImagePagerAdapter(context, images);
		initView(context);
	}

	/**
	 * Use this after construction to open on a given image; position 2 shows "3".
	 */
	public void setCurrentPosition(int currentPosition) {
		viewPager.setCurrentItem(currentPosition);
		this.currentPosition = currentPosition;
		currentNumText.setText(String.valueOf(currentPosition + 1));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		this.currentPosition = position;
		currentNumText.setText(String.valueOf(position + 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * On the first build currentPosition is 0, so the counter reads "1". When rebuilt from
	 * setImages, it keeps the last position.
	 */
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.app_comm_zoom_image_view, null);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// Each call inflates a fresh layout and registers this popup as a page listener on the new
		// pager.
		viewPager =  (ViewPager) view.findViewById(ResourceIds.IdRes.vp_act_specpic_show_img);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		currentNumText = (TextView) view.findViewById(ResourceIds.IdRes.current_num_tv);
		totalNumText = (TextView) view.findViewById(ResourceIds.IdRes.total_num_tv);
		totalNumText.setText(String.valueOf(imageCount));

		this.setAnimationStyle(ResourceIds.StyleRes.AnimationZoomImage);

		// The adapter receives the listener as it is at this moment; a later setListener only
		// takes effect on the next initView.
		adapter.setPopupWindow(this);
		adapter.setLongPressListener(listener);

		viewPager.setCurrentItem(currentPosition);
		currentNumText.setText(String.valueOf(currentPosition + 1));

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);//设置全屏
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);//设置具有焦点
		
		this.setBackgroundDrawable(new BitmapDrawable());
		
		this.setTouchable(true);//设置popuwindow可点击
        this.setOutsideTouchable(true);
	}

	/**
	 * 设置事件监听器
	 * @param listener
	 */
	public void setListener(ImageLongPressListener listener){
		this.listener = listener;
	}

	/**
	 * The adapter gets the new paths and is notified, then the whole view is rebuilt so the total
	 * count text matches the new list.
	 */
	public void setImages(List<String> images) {
		this.images = images;
		this.adapter.setPaths(images);

		this.imageCount = images.size();
		this.adapter.notifyDataSetChanged();

		initView(context);
	}
}
