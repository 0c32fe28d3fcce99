package com.lanlatra.galaxy;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.task.RequestManager;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.stubserver.HelpDeskApi;
import com.lanlatra.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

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
            "com.lanlatra.lib.api.model2.NetworkDelegate", "org.greenrobot.eventbus.EventBus",
            "com.lanlatra.galaxy.common.db.GalaxyDbHelper"};

    protected StubServer server;
    protected GalaxyAppliaction app;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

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
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        BaseApi.setBaseUrl(null);
        server.stop();
        // Tests that follow, on the stand-in or not, keep nothing of this one (a login token, say).
        forgetSingletons();
    }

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

    /** Logs in as a user does: LoginActivity with phone and password, until it finishes. */
    protected void logIn(String phone, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edtv_act_login_common_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_password)).setText(password);
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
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

    /** Starts the launcher that the manifest names, as the home screen does. */
    protected Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Plays the system's part until the app starts its next screen, and opens it: runs the services
     * started so far and lets time pass (the splash waits 3 s); fails after 100 s of the app's time.
     */
    protected Activity next() throws Exception {
        for (int i = 0; i < 1000; i++) {
            runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return open(intent);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    private Activity open(Intent intent) throws Exception {
        return start(Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name)
                .asSubclass(Activity.class), intent);
    }

    /**
     * Robolectric only records startService: this creates each service the app has started, once
     * per class, and delivers its start commands (services bound are created by the real binding;
     * one the manifest lacks is not started, as on a device).
     */
    protected void runStartedServices() throws Exception {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
            if (found == null) {
                continue;
            }
            ServiceController<? extends Service> service = null;
            for (ServiceController<? extends Service> running : services) {
                if (running.get().getClass().getName().equals(found.serviceInfo.name)) {
                    service = running;
                }
            }
            if (service == null) {
                service = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), intent)
                        .create();
                services.add(service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** What a person sees under view: the text of every TextView shown, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
