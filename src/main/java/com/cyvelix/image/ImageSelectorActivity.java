/*
 * Reads the file path of every image in the device's external media store, newest added first,
 * into images and shows them in a grid through an inner adapter built on that same list. Each tap
 * goes through onItemClick: in single mode it returns the tapped path at once, and in multiple
 * mode it adds or removes the path in selected, up to maxCount. Both the done button and single
 * mode end in finishWithResult, which returns selected with RESULT_OK. The adapter draws each
 * row's mark from selected, so every change to selected is followed by a redraw.
 */
package com.cyvelix.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.adapter.BaseItemAdapter;
import com.cyvelix.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvavia.cyvelix.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images, newest first. In mode 0 a tap returns the picture; in
 * mode 1 taps mark up to "max_select_count" pictures and the done button returns them. The paths
 * come back under "select_result".
 */
public class ImageSelectorActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView doneButton;
    private List<String> images = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private ImageGridAdapter adapter;
    private int maxCount;
    private boolean multiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_image_selector"));
        // With no extra the limit is one picture.
        maxCount = getIntent().getIntExtra("max_select_count", 1);
        // A missing mode extra counts as 1, so the screen is in multiple mode unless the caller
        // passes another value such as 0.
        multiple = getIntent().getIntExtra("select_count_mode", 1) == 1;
        setTopBar("选择图片");
        doneButton = (TextView) findViewById(ResourceHelper.getViewId("kf5_list_right_button"));
        doneButton.setOnClickListener(this);
        // The done button exists only in multiple mode; in single mode the first tap returns.
        doneButton.setVisibility(multiple ? View.VISIBLE : View.GONE);
        // The counter starts at 0 of maxCount and is refreshed after every tap.
        showCount();
        // Only the DATA column, the file path, is read, sorted by DATE_ADDED descending; a null
        // cursor leaves images empty and the grid blank.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(ResourceHelper.getViewId("kf5_gridview"));
        // The adapter is made after images is filled and shares that list.
        adapter = new ImageGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    private void showCount() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes images directly because the adapter is built on that list.
        String path = images.get(position);
        if (!multiple) {
            selected.add(path);
            finishWithResult();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            // At the limit, for example 3 of 3 marked, a tap on a new picture only shows a toast
            // and changes nothing.
            showToast("最多选择" + maxCount + "张图片");
        }
        showCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    /**
     * Pressing done with nothing marked returns an empty list, still with RESULT_OK.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageGridAdapter extends BaseItemAdapter<String> {

        ImageGridAdapter() {
            super(ImageSelectorActivity.this, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so the image and the mark are set on every call to keep a
                // recycled row from showing the previous picture's state.
                convertView = inflater.inflate(ResourceHelper.getLayoutId("kf5_image_selector_item"), parent, false);
            }
            String path = getItem(position);
            ImageLoader.getInstance().displayImage("file://" + path,
                    (ImageView) convertView.findViewById(ResourceHelper.getViewId("kf5_imageview")));
            convertView.findViewById(ResourceHelper.getViewId("kf5_image_selected_mark"))
                    .setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
