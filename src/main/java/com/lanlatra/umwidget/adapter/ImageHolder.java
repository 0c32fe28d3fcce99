/*
 * Holder for one selected-image cell, with a square image, a delete button and a cover label,
 * inflated from the selected-image item layout.
 */
package com.lanlatra.umwidget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.umwidget.R;
import com.lanlatra.umwidget.view.SquareImageView;

public class ImageHolder extends ViewHolder {

    public SquareImageView image;

    public ImageView deleteButton;

    public TextView coverLabel;

   

    @Override
    protected int getLayoutId() {
        return R.layout.comm_image_selected_item;
    }

    @Override
    protected void findViews() {
        image = (SquareImageView) findView(R.id.comm_image_selected);
        deleteButton = (ImageView) findView(R.id.comm_image_delete);
        coverLabel = (TextView) findView(R.id.comm_image_cover);

        // The delete button starts out visible; LocalImageAdapter hides it for the add-image
        // placeholder cell and shows it again for real images.
        deleteButton.setVisibility(View.VISIBLE);
    }
}
