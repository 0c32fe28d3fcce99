/*
 * Starts a local HTTP server on a free port that answers every path with the same token JSON and
 * records the path. setUp points BaseApi at it, creates ApiService and registers a Responses
 * collector on the default EventBus. The test posts a ParamsResult with code 2041 and an empty
 * parameter map. It waits for the Response2 under that code and checks the path the service called
 * and the token fields parsed from the reply. tearDown undoes the setUp steps in reverse, so no
 * subscriber, service, base URL or server is left for the next test.
 */
package com.lanlatra.galaxy.service;

import static org.junit.Assert.assertEquals;

import com.facebook.soloader.SoLoader;
import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.Responses;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.OssToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A request a screen posts on EventBus reaches ApiService, which asks the server through the
 * client that answers its code, and comes back under that code (here the upload token that
 * OssUploadManager asks for with 2041).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private HttpServer server;
    private ServiceController<ApiService> service;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String lastPath;
    private final Responses responses = new Responses();

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the base URL
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                lastPath = exchange.getRequestURI().getPath();
                byte[] body = "{\"baseOutput\":{\"code\":0,\"message\":\"ok\"},\"data\":{\"accessKeyId\":\"id1\",\"securityToken\":\"t1\"}}"
                        .getBytes("UTF-8");
                // The length sent in the headers must match the bytes written, which is why the
                // body is encoded first.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        BaseApi.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        service = Robolectric.buildService(ApiService.class).create();
        EventBus.getDefault().register(responses);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(responses);
        service.destroy();
        BaseApi.setBaseUrl(null);
        server.stop(0);
    }

    @Test
    public void postedRequestComesBackUnderItsCode() throws Exception {
        ParamsResult request = new ParamsResult();
        request.code = 2041;
        request.params = new HashMap<String, String>();
        EventBus.getDefault().post(request);

        Response2 response = responses.await(2041);
        // Code 2041 is expected to become a request to /oss/token; lastPath holds the path of the
        // most recent request.
        assertEquals("/oss/token", lastPath);
        assertEquals(0, response.status);
        assertEquals("id1", ((OssToken) response.data).accessKeyId);
        assertEquals("t1", ((OssToken) response.data).securityToken);
    }
}
