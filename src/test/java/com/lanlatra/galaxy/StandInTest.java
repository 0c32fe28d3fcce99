package com.lanlatra.galaxy;

import android.app.Activity;
import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.task.RequestManager;
import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.stubserver.HelpDeskApi;
import com.lanlatra.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: the stand-in server (stubs/server) runs in-process on a free port and the
 * app's settings point at it, as a tester would set them (RequestManager's base URL, BaseApi's
 * base URL and the key_test_host preference of the pay facade, the help desk host); services that
 * screens bind are really created and bound. The app's singletons keep the Context they were made
 * with, so each test starts them afresh on its own Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    private static final String[] SINGLETONS = {
            "com.lanlatra.galaxy.common.task.RequestManager", "com.lanlatra.galaxy.service.OssUploadManager",
            "com.lanlatra.galaxy.discount.core.PayServiceImpl", "com.lanlatra.galaxy.discount.core.HttpClient",
            "com.lanlatra.galaxy.home.citybudget.CityPicker", "com.lanlatra.decoration.lib.share.ShareUtil",
            "com.lanlatra.lib.log.PrefsHelper", "com.lanlatra.lib.log.PermissionUtil", "com.lanlatra.lib.api.ApiFacade",
            "com.lanlatra.lib.api.ad.AdDelegate", "com.lanlatra.lib.api.user.PhoneCodeApi",
            "com.lanlatra.lib.api.account.AccountApi", "com.lanlatra.lib.api.common.payment.PaymentDelegate",
            "com.lanlatra.lib.api.common.device.DeviceDelegate", "com.lanlatra.lib.api.forum.ForumApi",
            "com.lanlatra.lib.api.callback.EventDelegate", "com.lanlatra.lib.api.merchant.MerchantApi",
            "com.lanlatra.lib.api.model2.NetworkDelegate"};

    protected StubServer server;
    protected GalaxyAppliaction app;

    @BeforeClass
    public static void hostHasNoNativeLibrariesAndBindsRealServices() {
        SoLoader.setInTestMode();
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        forgetSingletons();
        server = StubServer.start(0);
        app = (GalaxyAppliaction) RuntimeEnvironment.getApplication();
        RequestManager.getInstance(app).setBaseUrl(server.baseUrl());
        BaseApi.setBaseUrl(server.baseUrl());
        PreferenceHelper.getInstance().put("key_test_host", server.facadeUrl());
        PrefsHelper.getInstance(app).put("key_kf5_host", HelpDeskApi.url(server));
    }

    @After
    public void stopTheStandIn() throws Exception {
        BaseApi.setBaseUrl(null);
        server.stop();
        forgetSingletons();
    }

    /** Also after each test: the next test class may not reset them (a logged-in token would leak into it). */
    private static void forgetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Creates, starts and resumes the activity for intent. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Runs the main looper until done returns true (the stand-in answers on other threads); fails after 10 s. */
    protected void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
