/*
 * Supplies a ViewPager with image pages that cycle through a list of URLs. getCount reports a
 * fixed 1000 pages, and instantiateItem builds a new drawee view for every page and loads the URL
 * at position modulo the list size. destroyItem removes each page from the container, and
 * getItemPosition returning POSITION_NONE makes the pager rebuild all pages after
 * notifyDataSetChanged.
 */
package com.lanlatra.galaxy.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {

    private ArrayList<String> urls;
    private Context context;

    public BannerAdapter(
            ArrayList<String> urls,
            Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed whatever the list size, so swiping wraps through the URLs; with 3
        // URLs, page 7 shows urls.get(1).
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView iv = createImageView(context);
        iv.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Guards the modulo against division by zero; with an empty list the page shows only the
        // hierarchy's placeholder.
        if(urls.size()!=0) {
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
        // The built hierarchy is attached only when getHierarchy() returns null; otherwise the
        // view keeps the hierarchy it already has.
        if (simpleDraweeView.getHierarchy() == null) {
            simpleDraweeView.setHierarchy(hierarchy);
        }
        return simpleDraweeView;
    }
}
