/*
 * Builds one zoomable image page per RenderingsMitoBean for a ViewPager and loads each bean's url
 * into it. A tap on any page fades one shared overlay layout in or out. A long press toggles the
 * overlay the same way, logs the url and passes it to the listener set through setListener. Pages
 * are built fresh in instantiateItem, added to the container and removed again in destroyItem.
 */
package com.lanlatra.galaxy.picture.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.picture.bean.RenderingsMitoBean;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.zoomview.ZoomableDraweeView;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * May be null, in which case getCount returns 0 and the pager never asks for a page.
     */
    private final ArrayList<RenderingsMitoBean> photos;
    /**
     * One overlay is shared by every page, so a tap on any page toggles the same layout.
     */
    private RelativeLayout overlayLayout;
    /**
     * Must be set before the first long press, because onLongClick calls it without a null check.
     */
    private StringCallback listener;

    public PhotoPagerAdapter(ArrayList<RenderingsMitoBean> photos, Context context, RelativeLayout relativeLayout) {
        this.photos = photos;
        this.context = context;
        this.overlayLayout = relativeLayout;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        ZoomableDraweeView photoView = new ZoomableDraweeView(context);
        photoView.setAdjustViewBounds(true);
        // FIT_CENTER shows the whole image scaled to fit inside the page. Zooming then starts from
        // that fitted view.
        photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Captured as final so both the long-press listener and the log message use this page's
        // url.
        final String url = photos.get(position).url;
        // A null or empty url leaves the page without an image, but its listeners are still
        // attached.
        if (!TextUtils.isEmpty(url)) {
            photoView.setImageURI(Uri.parse(url));
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    Animation startAnim = AnimationUtils.loadAnimation(context, R.anim.dark_fade_out);
                    overlayLayout.setAnimation(startAnim);
                    overlayLayout.setVisibility(View.GONE);
                } else {
                    Animation startAnim = AnimationUtils.loadAnimation(context, R.anim.dark_fade_in);
                    overlayLayout.setAnimation(startAnim);
                    overlayLayout.setVisibility(View.VISIBLE);
                }

                LogUtil.error("setOnLongClickListener", "setOnLongClickListener " + url);

                listener.onResult(url);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        photoView.setOnPhotoTapListener(new ZoomableDraweeView.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View tappedView, float x, float y) {
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    Animation startAnim = AnimationUtils.loadAnimation(context, R.anim.dark_fade_out);
                    overlayLayout.setAnimation(startAnim);
                    overlayLayout.setVisibility(View.GONE);
                } else {
                    Animation startAnim = AnimationUtils.loadAnimation(context, R.anim.dark_fade_in);
                    overlayLayout.setAnimation(startAnim);
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        // The same view is added to the container and returned as the page key. isViewFromObject
        // matches by identity.
        view.addView(photoView);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so list changes show up.
        return POSITION_NONE;
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
