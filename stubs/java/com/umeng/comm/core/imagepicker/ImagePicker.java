// Stand-in for the Umeng community SDK's ImagePicker: opens a page to pick pictures and reads
// the pictures picked from its result.
package com.umeng.comm.core.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface ImagePicker {
    void jumpToPickImagesPage(Activity activity, ArrayList<String> selectedImages);

    List<String> parsePickedImageList(Intent data);
}
