/*
 * A single-instance enum that downloads a chat file into BASE_DIR through ApiClient and shows a
 * toast when the download succeeds.
 */
package com.zaldarix.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvelix.api.ApiClient;
import com.zaldarix.callback.DownloadCallback;
import com.zaldarix.util.FilePath;

/**
 * Saves a chat file into BASE_DIR and tells the user where it went.
 */
public enum FileDownloader {
    INSTANCE;

    public void download(final Context context, String url, String name) {
        ApiClient.getInstance(context).downloadFile(url, FilePath.BASE_DIR, name, new DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                // The callback runs on a worker thread, so the toast is posted to the main looper;
                // it names the folder, not the saved file's path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "文件保存在:\n" + FilePath.BASE_DIR, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
