/*
 * Pages through a list of image URLs, creating a zoomable Fresco view for each page on demand and
 * removing it when the pager drops it. Each page asks Fresco to resize its image to the screen
 * width by 800dp. A long press on a page forwards that page's URL to a StringCallback, and a plain
 * click or photo tap closes the shared PopupWindow. Both setLongClickListener and setPopupWindow
 * must be called before the user touches a page, because the handlers read those fields without
 * checks.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import uk.co.senab.photoview.zoomview.ZoomableDraweeView;

public class ImagePagerAdapter extends PagerAdapter implements ZoomableDraweeView.OnPhotoTapListener {

    private final ArrayList<String> urls;
    private Context context;
    private StringCallback longClickListener;
    private PopupWindow popupWindow;

    public ImagePagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;

    }


    /**
     * Logs the size of the list held since construction and asks the pager to redraw. Because
     * getItemPosition returns POSITION_NONE, every live page is destroyed and built again from
     * urls.
     */
    public void refresh(ArrayList<String> url) {
        LogUtil.error("yi", "PicAdapter =====>" + urls.size());
        notifyDataSetChanged();
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Besides the identity check, this attaches the adapter as the photo tap listener on every
        // view the pager tests.
        boolean result = view == (View) object;
        ((ZoomableDraweeView) view).setOnPhotoTapListener(this);

        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomableDraweeView image = new ZoomableDraweeView(context);
        image.setAdjustViewBounds(true);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The width fills the parent and the height starts at 200 pixels.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 200));

        final String url = urls.get(position);
        // A null or empty URL leaves the page blank, but the page still gets its listeners and is
        // still added, so page positions stay aligned with urls.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.error("yi", "instantiateItem url " + url);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(new ResizeOptions(screenWidth, StringUtils.dp2px(context, 800))).build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
            image.setController(controllerBuilder.build());
        }
        //设置长按监听
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The URL is captured per page, so a long press always reports the image shown on
                // the pressed page.
                longClickListener.onResult(url);

                // Returning false leaves the long press unconsumed, so the click handler can also
                // run when the finger lifts.
                return false;
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        image.setOnPhotoTapListener(this);

        container.addView(image);

        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping old
        // views.
        return POSITION_NONE;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setLongClickListener(StringCallback longClickListener) {
        this.longClickListener = longClickListener;
    }


}
