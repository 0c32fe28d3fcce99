/*
 * Backs a grid of local images and reuses each row's views through a holder kept in the view's
 * tag. For each position it loads the image's thumbnail path when one is set, and otherwise the
 * full image path downsized by a 120dp resize option. It shows a check icon whose colour follows
 * the image's selected flag, along with the formatted file size. The check icon is hidden for the
 * whole grid when selectable is 0.
 */
package com.lanlatra.galaxy.discuz.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.util.CommonUtils;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseListAdapter {

    private final Context context;

    private final ArrayList<Image> images;

    /**
     * A value of 0 hides every check icon, and any other value shows them on all rows.
     */
    private final int selectable;


    public ImageGridAdapter(Context context, int selectable, ArrayList<Image> images) {
        this.context = context;
        this.selectable = selectable;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images == null ? null : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageGridViewHolder holder;
        // A new row inflates the layout and caches its three child views in a holder. A recycled
        // row reads the holder back from its tag, so the findViewById lookups run once per row
        // view rather than once per bind.
        if (convertView == null) {
            view = View.inflate(context, R.layout.image_grid_item, null);
            holder = new ImageGridViewHolder();
            holder.thumbnail = (SimpleDraweeView) view.findViewById(R.id.thumbnail);
            holder.checkStatus = (ImageView) view.findViewById(R.id.check_status);
            holder.fileSize = (TextView) view.findViewById(R.id.file_size);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageGridViewHolder) view.getTag();
        }

        holder.checkStatus.setVisibility(selectable == 0 ? View.GONE : View.VISIBLE);

        Image image = images.get(position);
        if (image != null) {
            boolean isThumb = image.thumbnail != null;
            String imageUri = isThumb ? Uri.decode(image.thumbnail.toString()) : Uri.decode(image.uri.toString());
            // The drawee's tag holds the path it last loaded. A recycled row that is asked to show
            // the same path skips the reload, while a different path or an unset tag starts a new
            // load.
            String oldTag = (String) holder.thumbnail.getTag();
            if (oldTag == null || !oldTag.equals(imageUri)) {
                if (isThumb) {
                    holder.thumbnail.setImageURI(Uri.parse("file://" + imageUri));
                } else {
                    // Without a thumbnail, the full file goes through a Fresco request with a
                    // resize option of dp2px(context, 120) on both sides, so the whole image is
                    // not decoded at full size for a grid cell.
                    ImageRequest inRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + imageUri)).setResizeOptions(new ResizeOptions(CommonUtils.dp2px(context, 120), CommonUtils.dp2px(context, 120))).build();
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(inRequest);
                    holder.thumbnail.setController(controllerBuilder.build());
                }
            }

            // The tag is written on every bind so the next bind of this recycled view can compare
            // against the path it now shows.
            holder.thumbnail.setTag(imageUri);

            // A selected value of 0 means unselected and gets the gray icon, and any other value
            // gets the white one.
            if (image.selected == 0) {
                holder.checkStatus.setImageResource(R.drawable.ic_check_circle_gray);
            } else {
                holder.checkStatus.setImageResource(R.drawable.ic_check_circle_white);
            }

            holder.fileSize.setText(CommonUtils.formatFileSize(image.size));
        }

        return view;
    }

    private final static class ImageGridViewHolder {
        SimpleDraweeView thumbnail;
        ImageView checkStatus;
        TextView fileSize;
    }
}
