package com.lanlatra.lib.api;

import com.lanlatra.lib.api.event.Response2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Response2 answers posted on EventBus while this is registered there. The clients answer on
 * other threads, so await runs the main looper until one comes under the code; fails after 5 s.
 */
public class Responses {

    private final List<Response2> results = new CopyOnWriteArrayList<Response2>();

    @Subscribe
    public void onResponse(Response2 response) {
        results.add(response);
    }

    public void clear() {
        results.clear();
    }

    public Response2 await(int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Response2 response : results) {
                if (response.code == code) {
                    return response;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply under " + code);
    }
}
