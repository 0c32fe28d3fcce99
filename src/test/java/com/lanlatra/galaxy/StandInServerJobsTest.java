/*
 * These tests drive the app's request paths against a StubServer started in-process for each test,
 * with a Responses subscriber registered on the default EventBus for as long as the test runs. The
 * screen tests create MessageService, bind a Screen to it, send coded Bundles through the Screen
 * and poll the main looper until a reply with the same code arrives. The ApiService test posts a
 * ParamsResult on the EventBus and waits on Responses. The upload test routes HTTP through the
 * server and polls a list that the upload callback fills from another thread.
 */
package com.lanlatra.galaxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.task.RequestManager;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.galaxy.service.OssUploadManager;
import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.Responses;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's request paths against the stand-in server (stubs/server) started in-process: a
 * screen's request through MessageService and RequestManager, a ParamsResult through ApiService,
 * a picture through OssUploadManager, and a refused login.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerJobsTest {

    private StubServer server;
    /**
     * Set only by startScreen, so tearDown destroys it only in the screen tests.
     */
    private ServiceController<MessageService> messageService;
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh Responses for the
     * Response2 events that ApiService posts.
     */
    private final Responses responses = new Responses();

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // Lets SoLoader work on the JVM without loading native libraries.
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the choice of port to the server, and every URL is then read back from it.
        server = StubServer.start(0);
        // Registered before any request is sent, so that an early reply is not lost.
        EventBus.getDefault().register(responses);
    }

    @After
    public void tearDown() throws Exception {
        // The default EventBus lives on after this test, so leaving this subscriber registered
        // would let it receive later tests' events.
        EventBus.getDefault().unregister(responses);
        if (messageService != null) {
            messageService.destroy();
        }
        server.stop();
    }

    @Test
    public void screenRequestComesBackUnderItsCodeAndAnErrorReplyAsError() throws Exception {
        Screen screen = startScreen();

        send(screen, 433, ApiParams.buildCheckMobileOrEmail("13800000001"), null);
        assertEquals("1", reply(await(screen, 433)).getString("data"));

        HashMap<String, String> session = ApiParams.buildSessionOnly("not-a-session");
        send(screen, 250, ApiParams.buildUserInfo(), session);
        assertEquals(402, reply(await(screen, 250)).getInt("error"));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        Screen screen = startScreen();

        // The phone and password go in the form body under key_post_data, not in the query string.
        send(screen, 216, ApiParams.buildLoginByPwd(), ApiParams.buildPwdLogin("13800000001", "galaxy124"));
        JSONObject reply = reply(await(screen, 216));
        assertEquals(1, reply.getInt("error"));
        assertEquals("", reply.getString("data"));
    }

    @Test
    public void paramsResultIsAnsweredByApiServiceFromTheStore() throws Exception {
        // The base URL is static, so it is reset at 119.
        BaseApi.setBaseUrl(server.baseUrl());
        ServiceController<ApiService> service = Robolectric.buildService(ApiService.class).create();
        ParamsResult request = new ParamsResult();
        request.code = 2000;
        request.params = new HashMap<String, String>();
        request.params.put("page", "1");
        request.params.put("pageSize", "20");
        EventBus.getDefault().post(request);

        Response2 response = responses.await(2000);
        // The service is destroyed and the URL cleared before any assertion, so a failing assert
        // cannot leave them set for the next test.
        service.destroy();
        BaseApi.setBaseUrl(null);
        assertEquals(0, response.status);
        ItemDetail digests = (ItemDetail) response.data;
        assertEquals(2, digests.sections.size());
        assertEquals("我家90平北欧装修日记（一）", digests.sections.get(0).status);
        assertEquals("1", digests.mode);
    }

    @Test
    public void uploadedPictureLandsInTheStore() throws Exception {
        // OSS requests still name the real bucket host, as the URL checked at 155 shows, and the
        // proxy sends them to the server.
        server.useAsHttpProxy();
        OssUploadManager.endpoint = server.ossEndpoint();
        OssUploadManager.accessKeyId = "stand-in-id";
        OssUploadManager.accessKeySecret = "stand-in-secret";
        File picture = File.createTempFile("site", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        // The callback runs on an upload thread while the test thread polls, so the list must be
        // safe for concurrent use.
        final List<String> uploaded = new CopyOnWriteArrayList<String>();

        OssUploadManager.getInstance(RuntimeEnvironment.getApplication()).uploadFile("site-701.jpg", picture.getPath(),
                new OssUploadManager.UploadCallback() {
                    public void onProgress2(int progress, int index, int total) {
                    }

                    public void onSuccess2(String ossKey, String filePath, int index, int total) {
                        uploaded.add(ossKey);
                    }

                    public void onFailure2(String filePath, String errorInfo, int index, int total) {
                        uploaded.add("failed: " + errorInfo);
                    }
                }, 0, 1);

        // This waits at most 1000 × 10 ms = 10 s and stops early on either a success or a failure
        // entry, so a failure shows its error text at 155.
        for (int i = 0; i < 1000 && uploaded.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("http://jiazhuang-picture.oss-cn-beijing.aliyuncs.com/jiagenjin/site-701.jpg", uploaded.get(0));
        assertArrayEquals(bytes, server.object("jiagenjin/site-701.jpg"));
    }

    /** A screen as the app's screens are: bound to MessageService through BaseActivity, listening for its codes. */
    public static class Screen extends BaseActivity {
        /**
         * The handler writes to this list and await reads from it.
         */
        final List<Message> replies = new CopyOnWriteArrayList<Message>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The messenger is replaced before doBindService so that replies reach this handler.
            // Each Message is copied with obtain because the looper recycles the original once
            // handleMessage returns.
            mMessenger = new Messenger(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    replies.add(Message.obtain(msg));
                }
            });
            // startScreen waits for a reply under 105 before it hands back the screen.
            doBindService(new MessengerServiceConnection("Screen", new int[]{105, 216, 250, 433}));
        }
    }

    /**
     * Robolectric hands every bindService the binder registered beforehand, but MessageService
     * makes its binder in onCreate, where RequestManager already binds; this binder stands for it.
     */
    private static final class LateBinder extends Binder {
        final MessageService service;

        LateBinder(MessageService service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // The lookup is resolved on each call, so it reaches the binder that onBind returns
            // after onCreate, not one taken when this object was built.
            return service.onBind(new Intent()).queryLocalInterface(descriptor);
        }
    }

    /** MessageService (with its RequestManager pointed at the stand-in) and a screen bound to it. */
    private Screen startScreen() throws InterruptedException {
        // The service is built but not yet created, so its binder can be registered before
        // onCreate starts RequestManager's bind.
        messageService = Robolectric.buildService(MessageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), new LateBinder(messageService.get()));
        messageService.create();
        // RequestManager is a singleton, and it is pointed at the server only after MessageService
        // has been created.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        await(screen, 105);
        return screen;
    }

    /**
     * The query is always serialized. A form is attached as a Params parcelable only when it is
     * non-null.
     */
    private static void send(Screen screen, int code, HashMap<String, String> query, HashMap<String, String> form) {
        Bundle data = new Bundle();
        data.putString("key_params", ApiParams.toQueryString(query));
        if (form != null) {
            Params post = new Params();
            post.map.putAll(form);
            data.putParcelable("key_post_data", post);
        }
        assertTrue(screen.sendMessage(code, data));
    }

    private static JSONObject reply(Message message) throws Exception {
        // A reply that carries an error still sets key_status to true. The error code is inside
        // the JSON found under key_data.
        assertTrue(message.getData().getBoolean("key_status"));
        return new JSONObject(message.getData().getString("key_data"));
    }

    private static Message await(Screen screen, int code) throws InterruptedException {
        // Each pass idles the main looper so the handler receives pending replies, and the loop
        // gives up after about 500 × 10 ms = 5 s. Earlier replies are never removed, so a second
        // request under the same code would get the first reply back.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Message message : screen.replies) {
                if (message.what == code) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply under " + code);
    }
}
