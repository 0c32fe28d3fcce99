/*
 * Pages through image paths, building a zoomable PhotoView for each page and removing it when the
 * pager destroys it. Tapping a photo dismisses the popup window from setPopupWindow if it is
 * showing, and long-pressing passes that page's path to the long-press listener. Both handlers use
 * the popup and the listener directly, so both must be set before the user can touch a page.
 */
package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter implements
		PhotoViewAttacher.OnPhotoTapListener {

	private Context context;
	private List<String> paths;
	private PopupWindow popupWindow;
	private ImageLongPressListener longPressListener;

	public ImagePagerAdapter(Context context, List<String> paths) {
		super();
		this.context = context;
		this.paths = paths;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		// A null path list gives zero pages.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Checking a view also registers this adapter as its tap listener; the cast assumes that
		// the pager holds only the PhotoViews made in instantiateItem.
		boolean isSame = view == (View) object;
		PhotoView imageView = (PhotoView) view;
		imageView.setOnPhotoTapListener(this);
		return isSame;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so calling
		// setPaths and then notifying rebuilds all pages from the new list.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoView imageView = new PhotoView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final String path = paths.get(position);
		// A null or empty path leaves the page blank instead of loading an image.
		if (!TextUtils.isEmpty(path )) {
			imageView.setImageURI( Uri.parse(path));
		}

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				longPressListener.onImageLongPress(path);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		imageView.setOnPhotoTapListener(this);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void setLongPressListener(ImageLongPressListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to rebuild the pages.
	 */
	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
}
