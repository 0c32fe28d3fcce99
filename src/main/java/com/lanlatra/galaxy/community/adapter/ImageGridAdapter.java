/*
 * Serves one grid cell per picture from one of two sources: a list of Image objects given to the
 * three-argument constructor, or a list of path strings. A non-null images list takes precedence
 * in getCount, getItem and getView, so setImages changes nothing visible on an adapter built with
 * images. Cells are reused through a ViewHolder held in the view's tag.
 */
package com.lanlatra.galaxy.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.community.bean.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of pictures. Built with a mode and a list of local images it is the picker's grid, where
 * multi-select mode (1) shows each image's check mark; built with a context alone it shows the
 * picture paths given to setImages.
 */
public class ImageGridAdapter extends BaseListAdapter {

    private final Context context;
    private int mode;
    private ArrayList<Image> images;
    /**
     * Starts as an empty list, so the context-only constructor shows zero cells until setImages is
     * called; getImages returns this same reference.
     */
    private List<String> paths = new ArrayList<String>();

    public ImageGridAdapter(Context context, int mode, ArrayList<Image> images) {
        this.context = context;
        this.mode = mode;
        this.images = images;
    }

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public List<String> getImages() {
        return paths;
    }

    public void setImages(List<String> paths) {
        // A null list gives a count of zero.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        if (images != null) {
            return images.size();
        }
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns an Image in the first mode and a String in the second, so callers cast according
        // to how the adapter was built.
        return images != null ? images.get(position) : paths.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comm_image_grid_item, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.comm_grid_picture);
            holder.checkStatus = (ImageView) convertView.findViewById(R.id.comm_grid_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (images != null) {
            Image image = images.get(position);
            // The thumbnail is shown when the media store has one, else the picture itself.
            String uri = image.thumbnail != null ? image.thumbnail.toString() : image.uri.toString();
            ImageLoader.getInstance().displayImage(uri, holder.picture);
            // Only mode 1 shows the check mark. Its image is still set from status either way: 1
            // gives the white circle, any other value the gray one.
            holder.checkStatus.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            holder.checkStatus.setImageResource(image.status == 1 ? R.drawable.ic_check_circle_white : R.drawable.ic_check_circle_gray);
        } else {
            String path = paths.get(position);
            ImageLoader.getInstance().displayImage(path.startsWith("/") ? "file://" + path : path, holder.picture);
            // Path cells never show the check mark, and hiding it here also clears one left
            // visible on a recycled cell.
            holder.checkStatus.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
        ImageView checkStatus;
    }
}
