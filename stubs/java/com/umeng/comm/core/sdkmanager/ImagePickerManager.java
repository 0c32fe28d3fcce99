// Stand-in for the Umeng community SDK's ImagePickerManager. The SDK's own picker pages are
// not here, so the picker in use is Android's: it asks for pictures with GET_CONTENT
// (several allowed) under Constants.PICK_IMAGE_REQ_CODE and reads the picked pictures' URIs
// from the result. It cannot show the pictures already chosen.
package com.umeng.comm.core.sdkmanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerManager {

    private static final ImagePickerManager INSTANCE = new ImagePickerManager();

    private final ImagePicker systemPicker = new ImagePicker() {
        @Override
        public void jumpToPickImagesPage(Activity activity, ArrayList<String> selectedImages) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(intent, Constants.PICK_IMAGE_REQ_CODE);
        }

        @Override
        public List<String> parsePickedImageList(Intent data) {
            ArrayList<String> images = new ArrayList<String>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    images.add(clip.getItemAt(i).getUri().toString());
                }
            } else if (data.getData() != null) {
                images.add(data.getData().toString());
            }
            return images;
        }
    };

    public static ImagePickerManager getInstance() {
        return INSTANCE;
    }

    public ImagePicker getCurrentSDK() {
        return systemPicker;
    }
}
