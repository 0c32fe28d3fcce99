/*
 * Lets the user pick local images from the media store. In mode 0 the tapped image is returned at
 * once; in mode 1 up to ten images are toggled in a grid and then returned or previewed. onCreate
 * wires the views and starts LoadImagesTask. On a background thread that task builds a thumbnail
 * lookup, reads all external images newest first and groups them by folder, with every image also
 * under the key "全部"; onPostExecute then fills the folder spinner and the grid. The grid always
 * shows the images list, and onItemSelected swaps its contents for the chosen folder. Selection
 * lives in each Image's selected flag, with selectedCount kept beside it, and both done and
 * preview gather flagged images from the "全部" list.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discuz.adapter.ImageGridAdapter;
import com.lanlatra.galaxy.discuz.bean.Image;
import com.lanlatra.lib.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从相册选择图片的自定义相册页面，支持多选和单选，多选支持预览，单选点击直接返回该图片
 */
public class ImagePickerActivity extends BaseWhiteActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    private ImageButton backButton; // 返回按钮
    private Button doneButton; // 完成按钮
    private ImageButton takePhotoButton; // 拍照按钮
    private Button previewButton; // 预览按钮
    private GridView gridView; // 显示图片的view
    private Spinner folderSpinner; // 显示文件夹的view
    /**
     * Built over the same images list object, so the grid changes by clearing and refilling that
     * list and then calling notifyDataSetChanged.
     */
    private ImageGridAdapter imageAdapter;
    private ArrayAdapter<String> folderAdapter;
    /**
     * Format string for the done label, filled with selectedCount once at least one image is
     * picked.
     */
    private String doneFormat;
    private LoadImagesTask loadTask;
    private ImageHandler handler;
    /**
     * Backs folderAdapter directly; it stays empty until onPostExecute copies the loaded names in,
     * with "全部" at index 0.
     */
    private final ArrayList<String> folderNames = new ArrayList<>(); // 本地所有图片所在的文件夹
    /**
     * Maps each folder name, plus "全部" for every image, to its images; filled in doInBackground
     * and read by the click and spinner handlers.
     */
    private final HashMap<String, ArrayList<Image>> imagesByFolder = new HashMap<>();
    private final ArrayList<Image> images = new ArrayList<>(); // 本地所有的图片，默认为全部图片
    /**
     * Rebuilt from scratch on each done or preview click, so it only holds the list last sent.
     */
    private final ArrayList<Image> selectedImages = new ArrayList<>(); // 选中的图片
    /**
     * Counts flagged images across all folders, not only the shown one, because the flags sit on
     * Image objects shared by every list.
     */
    private int selectedCount = 0; // 当前选中的数量
    private static final int MAX_SELECT_COUNT = 10; // 最大可选择的图片数
    /**
     * Set from the key_mode extra in onCreate.
     */
    private int mode = 1; // 0-单图，1-多图

    private static final String LOG_TAG = "yi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_picker);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the key_mode extra the picker stays in multi-select mode.
            mode = intent.getIntExtra("key_mode", 1);
        }
        doneFormat = getResources().getString(R.string.done_num);
        // The images list is still empty here and is filled when loading finishes.
        imageAdapter = new ImageGridAdapter(this, mode, images);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.action_done);
        doneButton.setOnClickListener(this);
        takePhotoButton = (ImageButton) findViewById(R.id.action_take_phone);
        takePhotoButton.setOnClickListener(this);
        previewButton = (Button) findViewById(R.id.action_preview);
        previewButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.image_grid);
        folderSpinner = (Spinner) findViewById(R.id.folder_spinner);

        // 根据模式显示状态
        doneButton.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        previewButton.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);

        gridView.setOnItemClickListener(this);
        gridView.setAdapter(imageAdapter);

        // 显示目录的弹框
        folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Loading the images
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask =  new LoadImagesTask(this);
        // Loading runs off the main thread; the grid and spinner stay empty until onPostExecute.
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a load that finishes
        // late does not touch this destroyed activity's views.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_done:
                // The all list is scanned, and there is no count check, so an
                // empty list can be returned.
                selectedImages.clear();
                // Gathering from "全部" includes picks made while other folders were shown, in
                // newest-first order; before loading fills the map, the fallback to images yields
                // no picks.
                ArrayList<Image> allImages = imagesByFolder.get("全部");
                for (Image image : allImages != null ? allImages : images) {
                    if (image.selected == 1) {
                        selectedImages.add(image);
                    }
                }

                Intent intent = new Intent();
                // The caller reads the picks from key_images with RESULT_OK; this extra needs
                // Image to be Parcelable.
                intent.putParcelableArrayListExtra("key_images", selectedImages);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.action_take_phone:
                Intent intent1 = new Intent();
                // Returns no images, only key_result_code 2 with RESULT_OK, leaving the caller to
                // act on that code.
                intent1.putExtra("key_result_code", 2);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.action_preview:
                // With zero picks a toast is shown and no preview screen opens.
                if (selectedCount > 0) {
                    selectedImages.clear();
                    ArrayList<Image> allSelectable = imagesByFolder.get("全部");
                    for (Image image : allSelectable != null ? allSelectable : images) {
                        if (image.selected == 1) {
                            selectedImages.add(image);
                        }
                    }
                    // The preview screen receives the same flagged images under the same
                    // key_images extra that done uses.
                    Intent intentImagePreview = new Intent(Intent.ACTION_VIEW);
                    intentImagePreview.addCategory(Intent.CATEGORY_DEFAULT);
                    intentImagePreview.setClass(this, ImagePreviewActivity.class);
                    intentImagePreview.putParcelableArrayListExtra("key_images", selectedImages);
                    startActivity(intentImagePreview);
                }
                else {
                    ToastUtil.show(this, R.string.no_chose_image);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        LogUtil.error(LOG_TAG, "adapterView >> adapterView : " + adapterView + " ; view : " + view
                + " ; id : " + l + " ; mMode : " + mode);
        switch (mode) {
            case 0: // 单选
            {
                // images holds the folder now shown, so position maps straight to the tapped cell;
                // that one Image goes back under key_image.
                Image selectedImage = images.get(position);
                Intent imagePickerIntent = new Intent();
                imagePickerIntent.putExtra("key_image", selectedImage);
                setResult(RESULT_OK, imagePickerIntent);
                finish();
                break;
            }
            case 1: // 多选
            {
                Image image = images.get(position);
                if (image != null) {
                    // At the cap, e.g. selectedCount already 10, tapping an unselected cell only
                    // shows a toast and leaves the flag and count unchanged.
                    if (image.selected == 0) { // 选中
                        if (selectedCount < MAX_SELECT_COUNT) {
                            image.selected = 1;
                            selectedCount++;
                        }
                        else {
                            ToastUtil.show(this, R.string.max_chose_image);
                        }
                    }
                    else { // 取消选中
                        // Deselecting has no lower-bound check; the count drops by one for each
                        // flagged image tapped.
                        image.selected = 0;
                        selectedCount--;
                    }

                    // The label shows the count, e.g. three picks format doneFormat with 3, and
                    // falls back to the plain done string at zero.
                    if (selectedCount > 0) {
                        doneButton.setText(String.format(doneFormat, selectedCount));
                    } else {
                        doneButton.setText(getResources().getString(R.string.done));
                    }
                    // Redraws the cells so the changed selected flag is shown.
                    imageAdapter.notifyDataSetChanged(); // 刷新
                }
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.folder_spinner:
                // Index i matches folderNames because the spinner adapter wraps that same list.
                String folderName = folderNames.get(i);
                ArrayList<Image> results = imagesByFolder.get(folderName);
                // The shown list is refilled in place, not replaced, because the grid adapter
                // keeps this list object; a folder with no map entry leaves the grid as it was.
                if (results != null) {
                    images.clear();
                    images.addAll(results);
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // empty
    }

    /**
     * Queries the media store off the main thread and hands the results to the activity. It is
     * non-static, so doInBackground writes the activity's imagesByFolder directly, while the
     * folder names and the full image list stay in its own fields until onPostExecute.
     */
    private final class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        // images temp
        private final ArrayList<Image> resultImages = new ArrayList<>();
        /**
         * Shadows the activity's folderNames; it is built here and copied over on the main thread.
         */
        private final ArrayList<String> folderNames = new ArrayList<>();
        private final Context context;

        public LoadImagesTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 所有照片文件夹，存储所有出现过的图片所在的文件夹名称
            folderNames.add("全部");
            imagesByFolder.put("全部", new ArrayList<Image>());

            // 先获取缩略图，存储imageId-uri关系的HashMap
            // 然后获取图片，这样每个图片都有了缩略图uri
            HashMap<Integer, String> thumbnails = new HashMap<>();
            ContentResolver cr = context.getContentResolver();
            String[] projectionForThumbnail = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            // Indices 0 and 1 below follow the column order of projectionForThumbnail.
            Cursor cursorForThumbnail = cr.query(MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI, projectionForThumbnail, null, null, null);
            if (cursorForThumbnail != null) {
                while (cursorForThumbnail.moveToNext()) {
                    int imageId = cursorForThumbnail.getInt(0);
                    String thumbnailUri = cursorForThumbnail.getString(1);
                    // Only thumbnails whose path names an existing regular file are kept.
                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        File thumbnailFile = new File(thumbnailUri);
                        if (thumbnailFile.exists() && thumbnailFile.isFile()) {
                            thumbnails.put(imageId, thumbnailUri);
                        }
                    }
                }
                cursorForThumbnail.close();
            }
            // External thumbnails are read second, so for an id present in both stores the
            // external path replaces the internal one.
            cursorForThumbnail = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projectionForThumbnail, null, null, null);
            if (cursorForThumbnail != null) {
                while (cursorForThumbnail.moveToNext()) {
                    int imageId = cursorForThumbnail.getInt(0);
                    String thumbnailUri = cursorForThumbnail.getString(1);
                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        File thumbnailFile = new File(thumbnailUri);
                        if (thumbnailFile.exists() && thumbnailFile.isFile()) {
                            thumbnails.put(imageId, thumbnailUri);
                        }
                    }
                }
                cursorForThumbnail.close();
            }

            String[] projectionForContent = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE};
            // Sorted by DATE_ADDED descending, so the "全部" list and every folder list come out
            // newest first.
            Cursor cursorForContent = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionForContent, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursorForContent != null) {
                while (cursorForContent.moveToNext()) {
                    int imageId = cursorForContent.getInt(cursorForContent.getColumnIndex(MediaStore.Images.Media._ID));
                    String imagePath = cursorForContent.getString(cursorForContent.getColumnIndex(MediaStore.Images.Media.DATA));
                    long imageSize = cursorForContent.getLong(cursorForContent.getColumnIndex(MediaStore.Images.Media.SIZE));
                    // The folder name is the map key; an empty one gets no entry, so such an image
                    // lands only in the "全部" list.
                    String folder = ToastUtil.getFolderName(imagePath);
                    if (!TextUtils.isEmpty(folder)) {
                        // A folder is registered before the file check below, so a folder whose
                        // files are all missing still appears in the spinner with an empty list.
                        if (!folderNames.contains(folder)) {
                            folderNames.add(folder);
                            imagesByFolder.put(folder, new ArrayList<Image>());
                        }
                    }

                    File imageFile = new File(imagePath);
                    // Rows whose DATA path is not an existing regular file are skipped entirely.
                    if (imageFile.exists() && imageFile.isFile()) {
                        Uri imageUri = Uri.fromFile(imageFile);
                        Uri thumbnailUri = null;
                        // An image with no kept thumbnail gets a null thumbnailUri.
                        if (thumbnails.containsKey(imageId)) {
                            thumbnailUri = Uri.fromFile(new File(thumbnails.get(imageId)));
                        }
                        int imageOrientation = cursorForContent.getInt(cursorForContent.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        // The all list and the folder list share the same Image object, so a
                        // selected flag on one is seen on the other.
                        Image loadedImage = new Image(imageId, folder, imagePath, imageSize, thumbnailUri, imageUri, imageOrientation);
                        resultImages.add(loadedImage);
                        ArrayList<Image> results = imagesByFolder.get(folder);
                        if (results != null) {
                            results.add(loadedImage);
                        }
                    }
                }
                cursorForContent.close();
            }
            // The "全部" list is filled last, from resultImages, so it keeps the same newest-first
            // order.
            ArrayList<Image> results = imagesByFolder.get("全部");
            results.addAll(resultImages);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // 因为已经确定了主线程，所以直接更新图片和对应的文件夹
            ImagePickerActivity.this.folderNames.clear();
            ImagePickerActivity.this.folderNames.addAll(this.folderNames);
            // The adapter is attached only now, so the spinner first appears with the loaded
            // names.
            folderSpinner.setAdapter(folderAdapter);
            // Index 0 is "全部", which matches the grid, since the grid is filled with every loaded
            // image just below.
            folderSpinner.setSelection(0, true);
            folderSpinner.setOnItemSelectedListener(ImagePickerActivity.this);
            // The grid gets the same Image objects that sit in the "全部" list and in the folder
            // lists, so a flag set from any folder view shows everywhere.
            images.clear();
            images.addAll(resultImages);
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory; handleMessage returns at once if the activity has been collected.
     */
    private static final class ImageHandler extends Handler {

        private final WeakReference<ImagePickerActivity> activityRef;

        public ImageHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Bundle data = msg.getData();
            switch (msg.what) {
            }
        }
    }
}
