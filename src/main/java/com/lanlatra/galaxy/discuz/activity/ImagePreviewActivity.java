/*
 * Shows the images passed in the key_images extra as swipeable pages, with a tab indicator bound
 * to the pager; the back button just closes the screen.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.discuz.adapter.PhotoPagerAdapter;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageButton backButton; // 返回按钮
    private ViewPager viewPager; // 显示多图的view
    private PhotoPagerAdapter pagerAdapter; // PhotoPagerAdapter
    private ArrayList<Image> selectedImages; // 预览的图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);

        Intent intent = getIntent();
        if (intent != null) {
            // This list is handed straight to PhotoPagerAdapter and is the pager's only data
            // source.
            selectedImages = intent.getParcelableArrayListExtra("key_images");
        }

        pagerAdapter = new PhotoPagerAdapter(selectedImages);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.indicator);
        // Binding happens after setAdapter, so the indicator reflects the pages built from
        // selectedImages and follows swipes.
        viewPagerTab.setViewPager(viewPager);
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
        }
    }
}
