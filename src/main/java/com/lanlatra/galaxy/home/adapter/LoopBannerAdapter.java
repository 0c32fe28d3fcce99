/*
 * Supplies a ViewPager with center-cropped image pages that loop through a list of URLs. getCount
 * reports 1000 pages, and instantiateItem builds a new drawee view for each page, first setting a
 * default drawable and then loading the URL at position modulo the list size. Pages are removed on
 * destroy, and POSITION_NONE makes the pager rebuild all pages after notifyDataSetChanged.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class LoopBannerAdapter extends PagerAdapter {

    private ArrayList<String> urls;
    private Context context;

    public LoopBannerAdapter(
            ArrayList<String> urls,
            Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed whatever the list size; with 4 URLs, page 9 shows urls.get(1).
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        SimpleDraweeView iv = createImageView(context);

        // Center-crop fills the page and trims whatever overflows.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The default drawable is set before the URI, so it is what remains on screen when the
        // list is empty.
        iv.setImageResource(R.drawable.icon_default);
        // Guards the modulo against division by zero when the list is empty.
        if (urls.size() != 0) {
            iv.setImageURI(Uri.parse(urls.get(position % urls.size())));
        }
        container.addView(iv);

        return iv;
    }

    @Override
    public void destroyItem(
            ViewGroup container,
            int position,
            Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public SimpleDraweeView createImageView(Context context) {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_default))
                .build();
        // The built hierarchy is used only when getHierarchy() returns null; otherwise the view
        // keeps its existing one.
        if (simpleDraweeView.getHierarchy() == null) {
            simpleDraweeView.setHierarchy(hierarchy);
        }
        return simpleDraweeView;
    }

}
