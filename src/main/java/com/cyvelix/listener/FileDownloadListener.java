/*
 * On a long press of an attachment row, it either reports that the file already exists in the
 * download directory or asks for confirmation and then starts a download through the API client.
 * One confirmation dialog is built on first use and reused after that. Its confirm handler reads
 * selectedFile and selectedFileName, which are set just before each show, so it acts on the most
 * recently pressed row. Success is shown by a toast posted to the UI thread, and only when the
 * context is an Activity.
 */
package com.cyvelix.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zaldarix.callback.DownloadCallback;
import com.zaldarix.util.FilePath;
import com.cyvelix.api.ApiClient;
import com.cyvelix.listener.BaseItemLongClickListener;
import com.cyvelix.model.Attachment;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.view.CustomDialog;

import java.io.File;
import java.util.List;

public class FileDownloadListener extends BaseItemLongClickListener {

    private CustomDialog dialog;
    private List<Attachment> files;
    private Attachment selectedFile;
    private String selectedFileName;

    public FileDownloadListener(List<Attachment> files, Context context) {
        super(context);
        this.files = files;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Attachment file = files.get(position);
        // Only the last path segment of the attachment name is kept. For example, "docs/a.pdf"
        // becomes "a.pdf" for both the existence check and the saved file name.
        final String fileName = new File(file.getName()).getName();
        // The directory and name are joined with no separator added, so the path is only right
        // when DOWNLOAD_DIR ends with one.
        if (new File(new StringBuilder(String.valueOf(FilePath.DOWNLOAD_DIR)).append(fileName).toString()).exists()) {
            Toast.makeText(context, ResourceHelper.getStringId("kf5_downed"), Toast.LENGTH_SHORT).show();
        } else {
            if (dialog == null) {
                dialog = new CustomDialog(context);
                dialog.setTitle("温馨提示").setMessage("是否下载当前文件？")
                        .setLeftButton("取消", null).setRightButton("确定", new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        Toast.makeText(context, context.getResources().getString(ResourceHelper.getStringId("kf5_downing")), Toast.LENGTH_SHORT).show();
                        ApiClient.getInstance(context).downloadFile(selectedFile.getUrl(), FilePath.DOWNLOAD_DIR, selectedFileName, new DownloadCallback() {
                            @Override
                            public void onSuccess(final String path) {
                                // The download callback is not assumed to run on the UI thread, so
                                // the toast is posted through the Activity.
                                if (context != null && context instanceof Activity) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getString(ResourceHelper.getStringId("kf5_downing_ok"), FilePath.DOWNLOAD_DIR), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
            // These fields must be refreshed on every press because the confirm handler, made once
            // with the first dialog, reads them at click time instead of capturing a file.
            selectedFile = file;
            selectedFileName = fileName;
            dialog.show();
        }
        // Returning true marks the long press as handled in both branches.
        return true;
    }
}
