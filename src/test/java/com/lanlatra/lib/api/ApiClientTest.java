/*
 * Each test sets the status and body the local server will send, calls one client method, and
 * waits through Responses for the Response2 under the code that call answers with. The server
 * records path and query of the last request, so a test can also check the request the client
 * built. Between them the tests cover a successful reply mapped into a model, a server error code
 * and an HTTP error both ending in status, and a query built from a parameter map.
 */
package com.lanlatra.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ForumApi;
import com.lanlatra.lib.api.forum.HouseSearchResult;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.model2.NetworkDelegate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API clients against a local HTTP server: replies become the models the screens read, and
 * errors reach them as a status.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private final Responses responses = new Responses();
    /**
     * These cross between the server's handler thread and the test thread, hence volatile.
     */
    private volatile String lastQuery;
    private volatile int replyStatus;
    private volatile String replyBody;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // URI.getQuery returns null when there is no query, so such a request is recorded
                // with the text null after the question mark.
                lastQuery = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
                byte[] body = replyBody.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(replyStatus, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The base URL must be set before any client call, since the clients build their request
        // URLs from it.
        BaseApi.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        EventBus.getDefault().register(responses);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(responses);
        BaseApi.setBaseUrl(null);
        server.stop(0);
    }

    @Test
    public void homeFeedReplyBecomesSearchResponse() throws Exception {
        // reply must run before the client call, because the handler reads replyStatus and
        // replyBody only when the request arrives.
        reply(200, "{\"error\":0,\"data\":[{\"id\":\"7\",\"type\":2,\"title\":\"New kitchen\",\"uid\":\"9\","
                + "\"path\":\"a.jpg\",\"forum\":{\"fid\":\"3\",\"name\":\"Diary\"},\"like_num\":4}],"
                + "\"page\":{\"currentPage\":\"1\",\"totalCount\":\"20\",\"newCount\":\"5\"}}");

        ForumApi.getInstance(RuntimeEnvironment.getApplication()).requestUnsubscribe(RuntimeEnvironment.getApplication(), null);

        Response2 response = responses.await(2034);
        assertEquals(0, response.status);
        // Only the start of the query is fixed; the sign value after it is not compared.
        assertTrue(lastQuery, lastQuery.startsWith(BaseApi.FORUM_PATH + "?a=appindex&c=index&m=misc&sign="));
        HouseSearchResult.SearchResponse feed = (HouseSearchResult.SearchResponse) response.data;
        HouseSearchResult.SearchItem item = feed.items.get(0);
        // Expected mapping: id "7" goes to sortLabel, like_num 4 to filterType, and the page's
        // totalCount "20" and newCount "5" become the ints 20 and 5 in totalCount and total.
        assertEquals("7", item.sortLabel);
        assertEquals("New kitchen", item.title);
        assertEquals("Diary", item.forumName);
        assertEquals("a.jpg", item.paths.get(0));
        assertEquals(4, item.filterType);
        assertEquals(20, feed.totalCount);
        assertEquals(5, feed.total);
    }

    @Test
    public void serverAndHttpErrorsReachTheScreenAsStatus() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        reply(200, "{\"error\":3,\"message\":\"login first\"}");
        ForumApi.getInstance(RuntimeEnvironment.getApplication()).requestMessageRead(RuntimeEnvironment.getApplication(), params);

        Response2 response = responses.await(2018);
        assertEquals(3, response.status);
        assertEquals("login first", response.message);
        assertNull(response.data);

        // The first reply under 2018 is still held; without clear, await would return it again at
        // once.
        responses.clear();
        reply(500, "{}");
        ForumApi.getInstance(RuntimeEnvironment.getApplication()).requestMessageRead(RuntimeEnvironment.getApplication(), params);
        // With HTTP status 500 the test expects the HTTP code itself as status, whatever the body
        // says.
        assertEquals(500, responses.await(2018).status);
    }

    @Test
    public void profileReplyFillsUserDetail() throws Exception {
        reply(200, "{\"error\":0,\"data\":{\"userId\":\"9\",\"userName\":\"Li\",\"fanCount\":\"12\","
                + "\"houseInfo\":{\"area\":\"90\"},\"feedItems\":[{\"title\":\"t1\",\"bedrooms\":2}]}}");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "9");

        NetworkDelegate.getInstance(RuntimeEnvironment.getApplication()).onLoadProfile(RuntimeEnvironment.getApplication(), params);

        Response2 response = responses.await(2024);
        // The query is expected to start with an empty pair before uid and to end with an empty
        // token value.
        assertEquals("/user/detail?&uid=9&token=", lastQuery);
        ApiModels.UserDetail detail = (ApiModels.UserDetail) response.data;
        assertEquals("Li", detail.userName);
        assertEquals("12", detail.fanCount);
        assertEquals("90", detail.houseInfo.area);
        assertEquals(2, detail.feedItems.get(0).bedrooms);
    }

    private void reply(int status, String body) {
        replyStatus = status;
        replyBody = body;
    }
}
