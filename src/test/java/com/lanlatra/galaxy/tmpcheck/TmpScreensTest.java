package com.lanlatra.galaxy.tmpcheck;

import android.app.Activity;
import android.content.Intent;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TmpScreensTest {
    @BeforeClass
    public static void so() { SoLoader.setInTestMode(); }

    private void start(String name, Intent extras) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
        Intent i = extras == null ? new Intent() : extras;
        i.setClass(RuntimeEnvironment.getApplication(), c);
        try {
            Robolectric.buildActivity(c, i).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("OK   " + name);
        } catch (Throwable t) {
            System.out.println("FAIL " + name + " : " + t);
            Throwable r = t; while (r.getCause() != null) r = r.getCause();
            for (StackTraceElement e : r.getStackTrace()) { if (e.getClassName().startsWith("com.lanlatra")) { System.out.println("      at " + e); } }
            System.out.println("      root " + r);
        }
    }

    @Test
    public void screens() throws Exception {
        android.os.IBinder binder = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper())).getBinder();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.lanlatra.galaxy.common.service.MessageService.class), binder);
        String[] names = System.getProperty("screens", "").split(",");
        for (String n : names) {
            if (n.isEmpty()) continue;
            Intent i = new Intent();
            i.putExtra("key_name", "楼主 x");
            i.putExtra("key_user_id", 3);
            start(n, i);
        }
    }
}
