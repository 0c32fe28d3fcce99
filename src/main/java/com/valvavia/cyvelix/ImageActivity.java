/*
 * Shows the image URLs from the "image_urls" extra in a pager, one full page each, starting at the
 * page given by "image_index" (0 by default). Each page is a fresh ImageView filled by the shared
 * image loader, and tapping any page closes the screen. Pages are added to the pager when
 * instantiated and removed again when destroyed.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvelix.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages through a ticket's images (extra "image_urls"), starting at "image_index"; a tap closes.
 */
public class ImageActivity extends BaseActivity {

    private List<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_image"));
        // The extra must be present, because getCount reads the list's size directly.
        urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(ResourceHelper.getViewId("kf5_viewPager"));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageActivity.this);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The loader fills the view asynchronously, so the page is added before its image
                // arrives.
                ImageLoader.getInstance().displayImage(urls.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The adapter is set first, so the pager has pages to move to when the start index is
        // applied.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
