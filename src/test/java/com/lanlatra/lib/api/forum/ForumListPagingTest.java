/*
 * Starts a local server that answers any request with a one-item thread list on page 2 of 45. The
 * test calls loadFeeds with code 2000 and page parameters, then polls for the reply. The test
 * object itself is the EventBus subscriber. The subscription, base URL and server are undone in
 * finally, so they are released even when the call or the wait throws.
 */
package com.lanlatra.lib.api.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.facebook.soloader.SoLoader;
import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.event.Response2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The forum lists page by the ItemDetail a thread list reply becomes: mode is the page just
 * received and layout the total, and a list asks for more while page * 20 is below the total.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumListPagingTest {

    /**
     * Set on whichever thread EventBus delivers on and read by the polling loop, hence volatile;
     * it stays null if no reply comes.
     */
    private volatile Response2 reply;

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Subscribe
    public void onResponse(Response2 response) {
        reply = response;
    }

    @Test
    public void threadListPageAndTotalReachModeAndLayout() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("{\"error\":0,\"data\":[{\"tid\":\"31\",\"subject\":\"Tiles\"}],"
                        + "\"page\":{\"currentPage\":\"2\",\"totalCount\":\"45\"}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        BaseApi.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        EventBus.getDefault().register(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "2");
        params.put("pageSize", "20");
        try {
            ForumApi.getInstance(RuntimeEnvironment.getApplication())
                    .loadFeeds(RuntimeEnvironment.getApplication(), params, 2000);
            // Polls up to 500 times with 10 ms sleeps, about 5 s. Each pass idles the main looper
            // so a reply posted to the main thread gets delivered, and the loop ends early once
            // reply is set.
            for (int i = 0; i < 500 && reply == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            EventBus.getDefault().unregister(this);
            BaseApi.setBaseUrl(null);
            server.stop(0);
        }

        // Trace: currentPage "2" is expected in mode and totalCount "45" in layout; since 2 * 20 =
        // 40 is below 45, a list would ask for a third page. The item's tid and subject are
        // expected in subtitle and status.
        assertNotNull(reply);
        assertEquals(2000, reply.code);
        ItemDetail page = (ItemDetail) reply.data;
        assertEquals("2", page.mode);
        assertEquals("45", page.layout);
        assertEquals("31", page.sections.get(0).subtitle);
        assertEquals("Tiles", page.sections.get(0).status);
    }
}
