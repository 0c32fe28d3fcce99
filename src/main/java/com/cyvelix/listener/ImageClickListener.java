/*
 * Opens the image viewer when a tapped attachment is an image, judged by its file extension. It
 * passes the URLs of all image attachments in list order plus the index of the tapped one.
 * Non-image attachments are left out of the URL list, so the index counts images only.
 */
package com.cyvelix.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valvavia.cyvelix.ImageActivity;
import com.cyvelix.listener.BaseItemClickListener;
import com.cyvelix.model.Attachment;
import com.cyvelix.utils.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

public class ImageClickListener extends BaseItemClickListener {

    private List<Attachment> images;

    public ImageClickListener(List<Attachment> images, Context context) {
        super(context);
        this.images = images;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only image attachments (checked by file extension) open the image viewer
        if (ErrorReporter.isImage(ErrorReporter.getFileType(images.get(position).getName()))) {
            List<String> imgs = new ArrayList<String>();
            for (int i = 0; i < images.size(); i++) {
                Attachment attachment = images.get(i);
                if (ErrorReporter.isImage(ErrorReporter.getFileType(attachment.getName()))) {
                    imgs.add(attachment.getUrl());
                }
            }
            Intent intent = new Intent(context, ImageActivity.class);
            // indexOf returns the first matching URL. For attachments [pdf, imgA, imgB], tapping
            // imgB at position 2 gives index 1. If two images share a URL, the index points to the
            // first of them.
            intent.putExtra("image_index", imgs.indexOf(images.get(position).getUrl()));
            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) imgs);
            context.startActivity(intent);
        }
    }
}
