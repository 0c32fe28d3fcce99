/*
 * Lets the user pick one or several device images and returns them to the calling screen. onCreate
 * wires the views and starts ImageLoadTask, which scans MediaStore thumbnails and images in the
 * background. The task groups the images by folder and copies the results into the spinner-backed
 * and grid-backed lists on the main thread. Selection is stored as a status flag on each Image.
 * All folder lists share the same Image objects, so marks survive folder switches and are
 * collected from the 全部 list when the user finishes or previews.
 */
package com.lanlatra.galaxy.community.activity;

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
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.util.FilePathUtils;
import com.lanlatra.galaxy.community.adapter.ImageGridAdapter;
import com.lanlatra.galaxy.community.bean.Image;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * - 打开图片选择Activity
 * - 展示系统图片
 * - 选择单张还是多张
 * - 选择完成以后回传到上个页面
 */
public class ImagePickerActivity extends BaseWhiteActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Limit on marked images in multi-select mode, checked against selectedCount in onItemClick.
     */
    private static final int MAX_SELECTION = 10;

    private ImageButton backButton;
    private Button doneButton;
    private ImageButton takePhotoButton;
    private Button previewButton;
    private GridView imageGrid;
    private Spinner folderSpinner;

    private ImageGridAdapter gridAdapter;
    private ArrayAdapter<String> folderAdapter;

    private String doneFormat;

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private final ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Folder name to its images, with 全部 holding every scanned image. The lists share Image
     * objects, so a status change through one list shows in all of them.
     */
    private final HashMap<String, ArrayList<Image>> folderImages = new HashMap<>();
    /**
     * The grid adapter was built on this instance, so its contents are replaced in place rather
     * than the field being reassigned.
     */
    private final ArrayList<Image> images = new ArrayList<>();
    private final ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * Count of images with status 1, kept in step with the flags by onItemClick; drives the limit
     * and the done label.
     */
    private int selectedCount = 0;
    // 0: 单选, 1: 多选
    private int mode = 1;

    private ImageLoadTask loadTask;
    private ActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_picker);
        // Defaults to cancelled, so leaving by back returns no data.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (null != intent) {
            // key_mode 0 returns one tapped image at once; 1, the default, marks several.
            mode = intent.getIntExtra("key_mode", 1);
        }

        doneFormat = getResources().getString(R.string.done_num);
        gridAdapter = new ImageGridAdapter(this, mode, images);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.action_done);
        doneButton.setOnClickListener(this);
        takePhotoButton = (ImageButton) findViewById(R.id.action_take_phone);
        takePhotoButton.setOnClickListener(this);
        previewButton = (Button) findViewById(R.id.action_preview);
        previewButton.setOnClickListener(this);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        folderSpinner = (Spinner) findViewById(R.id.folder_spinner);

        // Single mode has no done or preview step; INVISIBLE hides the buttons but keeps their
        // layout space.
        doneButton.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        previewButton.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);

        imageGrid.setOnItemClickListener(this);
        imageGrid.setAdapter(gridAdapter);
        // Suspends image loading during flings but not during touch scrolling.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
        imageGrid.setOnScrollListener(listener);

        // The spinner adapter is backed by folderNames, which stays empty until the load task
        // fills it.
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        loadTask = new ImageLoadTask(this);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so scan results are not
        // applied after destruction.
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_take_phone:
                Intent intent = new Intent();
                // Result code 2 under key_result_code reports the take-photo choice; no images are
                // attached.
                intent.putExtra("key_result_code", 2);
                setResult(RESULT_OK, intent);

                finish();
                break;
            case R.id.action_done:
                // The selection is rebuilt from the status flags of the objects in the 全部 list.
                selectedImages.clear();
                // Example: with A and C marked out of A, B, C, the result holds A and C in scan
                // order, whichever folder is shown.
                for (Image image : allImages()) {
                    if (image.status == 1) {
                        selectedImages.add(image);
                    }
                }

                Intent data = new Intent();
                data.putParcelableArrayListExtra("key_images", selectedImages);
                // RESULT_OK is sent even when nothing is marked, with an empty list.
                setResult(RESULT_OK, data);

                finish();
                break;
            case R.id.action_preview:
                // Preview needs at least one mark; otherwise only a toast is shown.
                if (selectedCount > 0) {
                    selectedImages.clear();
                    for (Image image : allImages()) {
                        if (image.status == 1) {
                            selectedImages.add(image);
                        }
                    }

                    Intent previewIntent = new Intent(Intent.ACTION_VIEW);
                    previewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    previewIntent.setClass(this, ImagePreviewActivity.class);
                    previewIntent.putParcelableArrayListExtra("key_images", selectedImages);
                    startActivity(previewIntent);
                } else {
                    Toast.makeText(this, R.string.no_chose_image, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                // Position indexes the list currently shown in the grid, that is, the selected
                // folder.
                Image image = images.get(position);
                Intent data = new Intent();
                data.putExtra("key_image", image);
                setResult(RESULT_OK, data);

                finish();
                break;
            }
            case 1: {
                Image image = images.get(position);
                if (null != image) {
                    if (image.status == 0) {
                        // Example: with 10 already marked, tapping an unmarked image only shows
                        // the limit toast and leaves status 0. Tapping a marked image unmarks it
                        // and drops the count to 9.
                        if (selectedCount < MAX_SELECTION) {
                            image.status = 1;
                            selectedCount++;
                        } else {
                            Toast.makeText(this, R.string.max_chose_image, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        image.status = 0;
                        selectedCount--;
                    }

                    // For example, 3 marks give String.format(doneFormat, 3); at 0 the plain done
                    // text returns.
                    doneButton.setText(
                            selectedCount > 0 ?
                                    String.format(doneFormat, selectedCount) :
                                    getResources().getString(R.string.done));
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.folder_spinner:
                // Shows the chosen folder's list in the grid. Marks and selectedCount carry over
                // because the lists share Image objects.
                ArrayList<Image> arrayList = folderImages.get(folderNames.get(position));
                if (null != arrayList) {
                    images.clear();
                    images.addAll(arrayList);

                    if (null != gridAdapter) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Reads marks from 全部 so images marked while other folders were shown are included. Before the
     * scan creates that key, the shown list is used.
     */
    private ArrayList<Image> allImages() {
        ArrayList<Image> all = folderImages.get("全部");
        return null != all ? all : images;
    }

    /**
     * Keeps only a weak reference, so queued messages do not hold a finished activity in memory.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<ImagePickerActivity> activityRef;

        public ActivityHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerActivity activity = activityRef.get();

            if (null != activity) {
                Bundle data = msg.getData();

                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's fields. It fills folderImages from the
     * background thread, then copies names and images into the activity's adapter-backed lists in
     * applyResult.
     */
    private final class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These task-local lists shadow the activity fields of the same names; applyResult reaches
         * the outer ones through ImagePickerActivity.this.
         */
        private final ArrayList<Image> images = new ArrayList<>();
        private final ArrayList<String> folderNames = new ArrayList<>();

        private final Context context;

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final String allImages = "全部";

            // Added first, so 全部 is spinner index 0 and the initial selection.
            folderNames.add(allImages);
            folderImages.put(allImages, new ArrayList<Image>());

            // 获取缩略图
            HashMap<Integer, String> map = new HashMap<>();
            // Thumbnail paths are keyed by image id, keeping only paths whose file exists.
            ContentResolver resolver = context.getContentResolver();
            String[] projection1 = {
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };

            Cursor cursor1 = resolver.query(MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI,
                    projection1, null, null, null);
            if (null != cursor1) {
                while (cursor1.moveToNext()) {
                    int imageId = cursor1.getInt(0);
                    String path = cursor1.getString(1);

                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            map.put(imageId, path);
                        }
                    }
                }
                cursor1.close();
            }

            // External thumbnails are read after internal ones, so for an id present in both, the
            // external path wins.
            Cursor cursor2 = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection1, null, null, null);
            if (null != cursor2) {
                while (cursor2.moveToNext()) {
                    int imageId = cursor2.getInt(0);
                    String path = cursor2.getString(1);

                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            map.put(imageId, path);
                        }
                    }
                }
                cursor2.close();
            }

            // 扫描系统图库
            String[] projection2 = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE };
            // Ordering by DATE_ADDED descending puts the newest images first in every folder list.
            Cursor cursor3 = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (null != cursor3) {
                while (cursor3.moveToNext()) {
                    int id = cursor3.getInt(cursor3.getColumnIndex(MediaStore.Images.Media._ID));
                    String realPath = cursor3.getString(cursor3.getColumnIndex(MediaStore.Images.Media.DATA));
                    long size = cursor3.getLong(cursor3.getColumnIndex(MediaStore.Images.Media.SIZE));

                    // A folder entry is created the first time a non-empty name appears. An image
                    // with an empty name gets no folder list but still lands in 全部.
                    String category = FilePathUtils.getFolderName(realPath);
                    if (!TextUtils.isEmpty(category) && !folderNames.contains(category)) {
                        folderNames.add(category);
                        folderImages.put(category, new ArrayList<Image>());
                    }

                    // Rows whose file is gone are skipped, though their folder name may already be
                    // listed.
                    File file = new File(realPath);
                    if (file.exists() && file.isFile()) {
                        Uri origin = Uri.fromFile(file);
                        Uri thumb = null;

                        // Images without a stored thumbnail keep a null thumb Uri.
                        if (map.containsKey(id)) {
                            thumb = Uri.fromFile(new File(map.get(id)));
                        }

                        int degree = cursor3.getInt(cursor3.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        Image image = new Image(id, category, realPath, size, thumb, origin, degree);
                        images.add(image);

                        ArrayList<Image> arrayList = folderImages.get(category);
                        if (null != arrayList) {
                            arrayList.add(image);
                        }
                    }
                }
                cursor3.close();
            }

            // 全部 holds the same Image objects as images. The per-folder lists share those
            // objects.
            folderImages.get(allImages).addAll(images);
            // Always true; the value is only passed on to applyResult.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            applyResult(result);
        }

        protected void applyResult(Boolean result) {
            // Cleared and refilled rather than replaced, since folderAdapter holds this list.
            ImagePickerActivity.this.folderNames.clear();
            ImagePickerActivity.this.folderNames.addAll(folderNames);

            folderSpinner.setAdapter(folderAdapter);
            // Selects 全部 before the listener is attached. The grid is filled directly below, so it
            // does not depend on that selection.
            folderSpinner.setSelection(0, true);
            folderSpinner.setOnItemSelectedListener(ImagePickerActivity.this);

            // The grid starts with every scanned image, the same content as 全部.
            ImagePickerActivity.this.images.clear();
            ImagePickerActivity.this.images.addAll(images);
            if (null != gridAdapter) {
                gridAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
