/*
 * Starts a loopback HttpServer for each test, stores its address under key_test_host and a token
 * under api_token, and then asks PayServiceLocator for the DiscountCore to drive. The server's one
 * handler records the request path and form body, and answers with whatever status and body
 * reply() last set. Each core call hands its answer to a Result callback, whose await pumps the
 * Robolectric main looper until onSuccess or onError fires. Only after that do the tests check
 * both the recorded request and the parsed result.
 */
package com.lanlatra.galaxy.discount.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pay facade against a local HTTP server: error replies, the WeChat pay string and the order
 * list reach the callbacks as the screens expect them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCoreTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, so it is volatile.
     */
    private volatile String lastRequest;
    /**
     * The handler reads this and replyBody when a request arrives, so reply() must set both before
     * the core call is made.
     */
    private volatile int replyStatus;
    private volatile String replyBody;
    private DiscountCore core;

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // Runs once before every test in the class, so the native library loader does not look for
        // libraries on the JVM host.
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below. The backlog of 0 leaves
        // the queue size to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The "\A" delimiter makes next() return the whole body as one token. Path, "?"
                // and form body then read like a query string for the contains checks below.
                lastRequest = exchange.getRequestURI().getPath() + "?"
                        + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                byte[] body = replyBody.getBytes("UTF-8");
                // The length must be the UTF-8 byte count, not the character count: "待付款" is 3
                // chars but 9 bytes.
                exchange.sendResponseHeaders(replyStatus, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The port is known only after start, because 0 was requested.
        PreferenceHelper.getInstance().put("key_test_host", "http://127.0.0.1:" + server.getAddress().getPort());
        // The core is expected to send this token as token=t1, which the first test checks.
        PreferenceHelper.getInstance().put("api_token", "t1");
        core = PayServiceLocator.getService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next test can bind a fresh one.
        server.stop(0);
    }

    @Test
    public void serverAndHttpErrorsReachOnError() throws Exception {
        // HTTP 200, but baseOutput carries code 7 with an empty message. The core must still call
        // onError with code 7 and its own fixed text.
        reply(200, "{\"baseOutput\":{\"code\":7,\"message\":\"\"},\"data\":\"\"}");
        Result<String> result = new Result<String>();
        core.fetchContractCheckoutIdLegacy("42", "note", result);
        result.await();
        assertTrue(lastRequest, lastRequest.startsWith("/user/contractCheckoutId?"));
        assertTrue(lastRequest, lastRequest.contains("orderId=42") && lastRequest.contains("token=t1"));
        assertEquals(7, result.code);
        assertEquals("服务失败", result.message);

        // A non-2xx HTTP status reaches onError with the status itself as the code.
        reply(500, "{}");
        result = new Result<String>();
        core.fetchContractCheckoutIdLegacy("42", "note", result);
        result.await();
        assertEquals(500, result.code);
    }

    @Test
    public void weixinPayStringBecomesPayRequest() throws Exception {
        // data is an ampersand-separated string whose fields become PayReq members, e.g.
        // prepayid=pp3 becomes prepayId "pp3".
        reply(200, "{\"baseOutput\":{\"code\":0},\"data\":\"appid=wx1&partnerid=p2&prepayid=pp3"
                + "&noncestr=n4&timestamp=55&package=Sign=WXPay&sign=s6\"}");
        Result<PayReq> result = new Result<PayReq>();
        core.fetchContractCheckoutByWeixin("1024", result);
        result.await();
        assertTrue(lastRequest, lastRequest.startsWith("/pay/pay?") && lastRequest.contains("channel=weixin"));
        assertEquals("wx1", result.value.appId);
        assertEquals("pp3", result.value.prepayId);
        assertEquals("Sign=WXPay", result.value.packageValue);
        assertEquals("s6", result.value.sign);
    }

    @Test
    public void orderListReplyBecomesTradeResult() throws Exception {
        // The second order lacks most fields and must still count as an order. page.limit is
        // expected to come from pageTotalNum (2), not pageSize (10).
        reply(200, "{\"baseOutput\":{\"code\":0},\"pageInfo\":{\"pageNo\":1,\"pageSize\":10,\"pageTotalNum\":2},"
                + "\"data\":[{\"itemName\":\"Sofa\",\"orderId\":9,\"orderStatusId\":110,\"orderSourceType\":2,"
                + "\"statusName\":\"待付款\",\"picUrl\":\"a.jpg\"},{\"itemName\":\"Desk\",\"orderId\":10}]}");
        Result<TradeServiceImpl.TradeResult> result = new Result<TradeServiceImpl.TradeResult>();
        // Group 0 and page 1 are sent as groupId=0 and pageNo=1.
        core.queryTradeList(0, 1, result);
        result.await();
        assertTrue(lastRequest, lastRequest.contains("groupId=0") && lastRequest.contains("pageNo=1"));
        assertEquals(2, result.value.orders.size());
        TradeServiceImpl.TradeBase order = result.value.orders.get(0);
        assertEquals("Sofa", order.baseName);
        assertEquals(9, order.baseId);
        assertEquals(110, order.item.itemType);
        assertEquals("待付款", order.item.itemName);
        assertEquals(2, order.baseType);
        assertEquals(2, result.value.page.limit);
    }

    private void reply(int status, String body) {
        replyStatus = status;
        replyBody = body;
    }

    private static class Result<T> implements Callbacks.Callback<T> {
        /**
         * value, code and message are written before this volatile flag, so a reader that sees
         * done also sees them.
         */
        volatile boolean done;
        T value;
        int code;
        String message;

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        void await() throws InterruptedException {
            // Up to 500 rounds of 10 ms (about 5 s). Idling the main looper runs the callbacks the
            // core posted there.
            for (int i = 0; i < 500 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
        }
    }
}
