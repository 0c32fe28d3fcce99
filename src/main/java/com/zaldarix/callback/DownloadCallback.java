package com.zaldarix.callback;

/**
 * Hears that a download finished, with the path of the saved file. Called on a worker thread.
 */
public interface DownloadCallback {

    void onSuccess(String path);
}
