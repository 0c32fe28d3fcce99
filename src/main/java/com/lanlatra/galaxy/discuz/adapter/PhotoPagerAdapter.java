package com.lanlatra.galaxy.discuz.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.galaxy.common.util.CommonUtils;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private final ArrayList<Image> images;

    public PhotoPagerAdapter(ArrayList<Image> images) {
        this.images = images;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        Image image = images.get(position);
        if (image != null) {
            boolean isThumb = image.thumbnail != null;
            String imageUri = isThumb ? Uri.decode(image.thumbnail.toString()) : Uri.decode(image.uri.toString());
            if (isThumb) {
                // The thumbnail path is loaded through setImageURI with no resize option.
                photoView.setImageURI(Uri.parse("file://" + imageUri));
            } else {
                ImageRequest inRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + imageUri)).setResizeOptions(new ResizeOptions(CommonUtils.dp2px(container.getContext(), 120), CommonUtils.dp2px(container.getContext(), 120))).build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(inRequest);
                controllerBuilder.build();
                // In this branch the image shown comes from this setImageURI call on the full file
                // path.
                photoView.setImageURI(Uri.parse("file://" + imageUri));
            }
        }

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return photoView;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to the
        // shared images list appear on screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, because instantiateItem returns the same view it added as
        // the page key.
        return view == (View) object;
    }
}
