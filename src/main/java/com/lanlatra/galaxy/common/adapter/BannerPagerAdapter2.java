/*
 * Supplies a banner carousel for a ViewPager that can be swiped on and on: it reports
 * Integer.MAX_VALUE pages and maps each page position to an item by taking the position modulo the
 * item count. Each page is a newly inflated Fresco drawee that loads the item's header image,
 * resized to the screen width by 360dp. Each page is also tagged with both its item and its raw
 * position. When clicks are enabled, onBannerClick reads those tags and picks a target activity
 * from the item's header type. It then records an analytics event for the slot and starts the
 * activity. setContext must be called before pages are created or clicked, because the constructor
 * never sets the context.
 */
package com.lanlatra.galaxy.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.bean.HeaderFocusImg;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.home.activity.MyBudgetActivity;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed Banner图分页适配器
 */
public class BannerPagerAdapter2 extends PagerAdapter{

    /**
     * The carousel's content; it is indexed by position modulo its size, so pages repeat in a
     * cycle.
     */
    private List<HeaderFocusImg> items;

    private Context context;
    private boolean clickEnabled = false;

    /**
     * Item count, or -1 when the list is null or empty; onBannerClick uses it as the modulus to
     * recover which slot was clicked.
     */
    private int bannerCount = -1;

    /**
     * bannerCount is taken from the list size here and never recomputed, so later size changes to
     * the list do not reach the click analytics.
     */
    public BannerPagerAdapter2(ArrayList<SimpleDraweeView> list, String[] imgrUrl, List<HeaderFocusImg> items) {
        this.items = items;
        if (this.items != null && !this.items.isEmpty()) {
            bannerCount = this.items.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent so that it can be added to the container below.
        SimpleDraweeView banner = (SimpleDraweeView)View.inflate(context,
                R.layout.simple_drawee_view, null);

        if (items != null && items.size() != 0) {
            // Example: with 3 items, positions 0, 3 and 6 all show item 0, and position 7 shows
            // item 1 (7 % 3 = 1).
            banner.setTag(items.get(position % items.size()));

            // 设置自定义标记当前显示是第几项索引
            banner.setTag(R.id.free_draweeview, position);
        }

        // 处理Drawee图片显示逻辑
        if (items != null && !items.isEmpty()) {
            HeaderFocusImg headerFocusImg = items.get(position % items.size());
            Uri uri = Uri.parse(headerFocusImg.getHeaderUrl());

            int screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();
            // Sizing the decode target to the screen width by 360dp converted to pixels keeps the
            // pipeline from decoding the full source size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(screenWidth, StringUtils.dip2px(context, 360.0F)))
                    .build();

            // Passing the old controller lets Fresco reuse it for the new request.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(banner.getController())
                    .setImageRequest(request)
                    .build();
            banner.setController(controller);

            // The listener is attached only if setClickEnabled(true) ran before this page was
            // created; pages already built keep their earlier state.
            if (clickEnabled == true) {
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBannerClick(view);
                    }
                });
            }
        }
        // The page must be added here because the pager treats the returned object as the view
        // itself, and isViewFromObject compares by identity.
        container.addView(banner);

        return banner;
    }

    @Override
    public int getCount() {
        // A very large count lets the user keep swiping, while the modulo mapping above repeats
        // the real items.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
        // existing ones.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Relies on both tags that instantiateItem sets; a view without them cannot be handled here.
     */
    public void onBannerClick(View v) {
        HeaderFocusImg headerFocusImg = (HeaderFocusImg)v.getTag();
        int position = (Integer)v.getTag(R.id.free_draweeview);

        int headerType = headerFocusImg.getHeaderType();

        Intent intent = null;
        LogUtil.error("yi", "Banner onClick" + headerFocusImg);
        switch (headerType) {
            case 0:
                intent = new Intent(context, FeedDetailActivity.class);
                intent.putExtra("feed_id", headerFocusImg.getHeaderTitle());
                MobclickAgent.onEvent(context, "JiaoDianTu_1");
                break;
            case 1:
                intent = new Intent(context, SchoolDetailActivity.class);
                intent.putExtra("news_id", headerFocusImg.getHeaderTitle());
            break;
            case 2:
                intent = new Intent(context, PicSpecialDetailActivity.class);
                intent.putExtra("special_id", headerFocusImg.getHeaderTitle());
                break;
            case 3:
                intent = new Intent(context, MyBudgetActivity.class);
                break;
            case 4:
                intent = new Intent(context, WebActivity.class);

                LogUtil.error("yi", "constance-----> " + position);

                // With 5 items, positions 1, 6 and 11 all leave remainder 1, so only the second
                // slot's web page gets this event id.
                if(position%bannerCount==1){
                    intent.putExtra(AppConstants.PrefKeys.KEY_EVENT_ID, "JiaoDianTu2_677");
                }

                intent.putExtra("key_web_url", headerFocusImg.getHeaderContent());
                intent.putExtra("key_web_img", headerFocusImg.getHeaderUrl());
                intent.putExtra("key_web_title", headerFocusImg.getHeaderLink());
                break;
            default:
                break;
        }

        // Remainders 0 to 4 cover the first five slots; a sixth or later slot logs nothing.
        // Example: with 3 items, position 8 gives 8 % 3 = 2 and logs JiaoDianTu_3.
        switch(position%bannerCount) {
            case 0:
                MobclickAgent.onEvent(context, "JiaoDianTu_1");
                break;
            case 1:
                MobclickAgent.onEvent(context, "JiaoDianTu_2");
                break;
            case 2:
                MobclickAgent.onEvent(context, "JiaoDianTu_3");
                break;
            case 3:
                MobclickAgent.onEvent(context, "JiaoDianTu_4");
                break;
            case 4:
                MobclickAgent.onEvent(context, "JiaoDianTu_5");
                break;
        }

        // A header type outside 0 to 4 leaves intent null, so the click only logs analytics.
        if (intent != null) {
            intent.putExtra("back_title", context.getResources().getString(R.string.main_tab_home));
            context.startActivity(intent);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Returns -1 when the adapter was built with no items.
     */
    public int getBannerCount(){
        return bannerCount;
    }

}
