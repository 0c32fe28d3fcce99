/*
 * Runs requests on a shared four-thread pool and posts their results and failures to the listener
 * on the main looper. Text and image requests go through send, which writes an optional
 * URL-encoded form body, turns a status of 400 or more into HttpException and buffers the whole
 * reply; uploads instead run a Volley multipart request synchronously on the pool thread. A reply
 * status becomes the failure code, and errors with no reply become -1.
 */
package com.lanlatra.lib.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the API requests with HttpURLConnection on a small thread pool and hands the results to
 * the listener on the main thread. An HTTP status of 400 or more is a failure with that code; no
 * reply at all is a failure with code -1.
 */
public class HttpClient {

    /**
     * Used for both the connect and the read timeout, so each phase can wait up to 15 seconds;
     * running out throws an IOException that reaches the listener as code -1.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Static, so every HttpClient instance shares these four threads; a fifth request started
     * while four are running waits in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * GET when params is null, otherwise POST with params as the form body. The reply is read as
     * UTF-8 text.
     */
    public void requestString(Context context, final String url, final HashMap<String, String> params,
                              final RequestCallbacks.ResultListener<String> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // HttpException must be caught before IOException, its superclass, or the
                    // second catch would be unreachable and not compile.
                    succeed(listener, new String(send(url, params), "UTF-8"));
                } catch (HttpException e) {
                    fail(listener, e.code, e.getMessage());
                } catch (IOException e) {
                    // Any other IOException means no status was read, such as a timeout or a
                    // refused connection, so code -1 is reported with a fixed message.
                    fail(listener, -1, "网络异常");
                }
            }
        });
    }

    /**
     * POSTs params and decodes the reply as an image (a captcha). The ImageInfo carries the
     * bitmap and a copy of the params sent, so a follow-up request can send them again.
     */
    public void requestObject(Context context, final String url, final HashMap<String, String> params,
                              final RequestCallbacks.ResultListener<ImageInfo> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = send(url, params);
                    ImageInfo info = new ImageInfo();
                    // BitmapFactory returns null for bytes it cannot decode, and that null is
                    // still delivered through succeed.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    info.setBitmap(bitmap);
                    // Copied so that later changes to the caller's map do not show up in the
                    // ImageInfo.
                    info.setParams(new HashMap<String, String>(params));
                    succeed(listener, info);
                } catch (HttpException e) {
                    fail(listener, e.code, e.getMessage());
                } catch (IOException e) {
                    fail(listener, -1, "网络异常");
                }
            }
        });
    }

    /**
     * POSTs the file at filePath to url as the multipart part "file" (VolleyPlus's
     * SimpleMultiPartRequest, sent by the served Volley's network on this pool). The reply is read
     * as UTF-8 text.
     */
    public void upload(Context context, final String url, final String filePath,
                       final RequestCallbacks.ResultListener<String> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No Volley listeners are given because the request is never queued:
                // performRequest below runs it on this pool thread and returns the response
                // directly.
                SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, url, null, null);
                request.addFile("file", filePath);
                try {
                    succeed(listener, new String(new BasicNetwork(new HurlStack()).performRequest(request).data, "UTF-8"));
                } catch (VolleyError e) {
                    // networkResponse is null when no reply came back, giving -1; otherwise the
                    // server's status code is passed on, with the same fixed message.
                    fail(listener, e.networkResponse == null ? -1 : e.networkResponse.statusCode, "网络异常");
                } catch (IOException e) {
                    // Here only the UTF-8 decode can throw this checked exception.
                    fail(listener, -1, "网络异常");
                }
            }
        });
    }

    /**
     * Blocks the calling pool thread until the whole body is read; with params null nothing is
     * written and the connection keeps HttpURLConnection's default GET.
     */
    private static byte[] send(String url, HashMap<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // An empty map still means POST, with an empty body.
            if (params != null) {
                byte[] body = formBody(params).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Asking for the status sends the request; for 4xx and 5xx replies getInputStream
            // would throw, so the status is checked first and carried in HttpException with the
            // reply's status message.
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new HttpException(code, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on both return and throw, so the connection is released after an HttpException
            // too.
            connection.disconnect();
        }
    }

    /**
     * Example: {a=1, b=x y} gives a=1&b=x+y or the pairs swapped, since URLEncoder writes a space
     * as + and the order follows HashMap iteration, not insertion.
     */
    private static String formBody(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static <T> void succeed(final RequestCallbacks.ResultListener<T> listener, final T result) {
        // Posting to the main looper runs the listener on the UI thread after the current
        // main-thread work, never on the pool thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private static void fail(final RequestCallbacks.ResultListener<?> listener, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, message);
            }
        });
    }

    private static class HttpException extends IOException {
        final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
