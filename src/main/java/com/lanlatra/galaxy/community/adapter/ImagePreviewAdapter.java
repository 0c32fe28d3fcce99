/*
 * Supplies a ViewPager with one PhotoView per Image; each view is created when the pager asks for
 * a page and removed when the pager drops it.
 */
package com.lanlatra.galaxy.community.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.community.bean.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable page per picture.
 */
public class ImagePreviewAdapter extends PagerAdapter {

    private final List<Image> images;

    public ImagePreviewAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        // Loads the full image from its uri rather than a thumbnail, so each Image must hold a
        // non-null uri.
        ImageLoader.getInstance().displayImage(images.get(position).uri.toString(), photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object from instantiateItem is the view itself, so it is removed directly;
        // isViewFromObject relies on the same identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
