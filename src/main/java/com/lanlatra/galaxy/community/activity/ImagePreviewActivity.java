/*
 * Shows a list of images passed by the picker in a swipeable pager, with a tab indicator tracking
 * the current page. The back button only closes the screen and returns nothing to the caller.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.community.adapter.ImagePreviewAdapter;
import com.lanlatra.galaxy.community.bean.Image;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

/**
 * - 打开图片预览Activity
 * - 滑动切换图片
 */
public class ImagePreviewActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ViewPager viewPager;

    private ArrayList<Image> images;

    private ImagePreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_preview);

        Intent intent = getIntent();
        if (null != intent) {
            // The picker's preview action puts its marked images under key_images.
            images = intent.getParcelableArrayListExtra("key_images");
        }

        adapter = new ImagePreviewAdapter(images);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.indicator);
        // Binding the indicator to the pager keeps the highlighted tab in step with swipes.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }
}
