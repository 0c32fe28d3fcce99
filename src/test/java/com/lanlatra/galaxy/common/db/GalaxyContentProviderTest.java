/*
 * Queries the manifest's content provider through the application's ContentResolver, the same way
 * app code would. It then checks two columns of one seeded row, and that an id absent from the
 * seed yields a cursor with no rows.
 */
package com.lanlatra.galaxy.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider named in the manifest answers a city's hotline from its seeded database, and no
 * row for a city it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyContentProviderTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // The application starts Fresco, which loads native code through SoLoader; test mode skips
        // that on the JVM.
        SoLoader.setInTestMode();
    }

    @Test
    public void seededCityHasItsHotlineAndAnUnknownCityNoRow() {
        // City id 800 must match the seeded row whose name and hotline are asserted below;
        // moveToFirst fails on an empty cursor.
        Cursor shanghai = query("800");
        assertTrue(shanghai.moveToFirst());
        assertEquals("上海", shanghai.getString(shanghai.getColumnIndex(GalaxyContract.ChTab.COLUMN_CITY_NAME)));
        assertEquals("400-000-0002", shanghai.getString(shanghai.getColumnIndex(GalaxyContract.ChTab.COLUMN_CITY_HOTLINE)));
        shanghai.close();

        Cursor unknown = query("424242");
        // An unknown id must still return a cursor with zero rows; a null cursor here would throw
        // instead of failing the assertion.
        assertEquals(0, unknown.getCount());
        unknown.close();
    }

    private Cursor query(String cityId) {
        // The column name is written out in the selection, and the id goes in as a bound string
        // argument rather than being concatenated into the SQL.
        return RuntimeEnvironment.getApplication().getContentResolver().query(GalaxyContract.ChTab.CONTENT_URI,
                GalaxyContract.ChTab.PROJECTION, "ch_tab_city_id=?", new String[]{cityId}, null);
    }
}
