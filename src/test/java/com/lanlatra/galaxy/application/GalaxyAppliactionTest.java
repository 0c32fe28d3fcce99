/*
 * Checks under Robolectric that the application class named in the manifest is the running
 * application and that, on start, it has set up Fresco, the universal image loader and the
 * preference store.
 */
package com.lanlatra.galaxy.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalaxyAppliactionTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // Fresco's start-up goes through SoLoader, and test mode keeps it from loading native
        // libraries that a JVM host does not have.
        SoLoader.setInTestMode();
    }

    @Test
    public void startsFromTheManifestAndSetsUpItsParts() {
        assertSame(RuntimeEnvironment.getApplication(), GalaxyAppliaction.getInstance());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ImageLoader.getInstance().isInited());

        PreferenceHelper.getInstance().put("key_city_local_id", 12);
        // The read uses a default of 2, not 12, so the assertion only passes if the earlier put
        // was stored.
        assertEquals(12, PreferenceHelper.getInstance().getInt("key_city_local_id", 2));
    }
}
