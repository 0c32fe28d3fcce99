/*
 * Sends a list of two RenderingsMitoBean through a Bundle that is written to a Parcel and read
 * back. It then checks that every field set on the first bean survives, along with the id and the
 * untouched liked flag of the second. A field the parcelling code skips or reads out of order
 * shows up here as a wrong value.
 */
package com.lanlatra.galaxy.picture.bean;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.facebook.soloader.SoLoader;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderingsMitoBeanTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void galleryListReachesTheBigPictureWithLikesAndViews() {
        RenderingsMitoBean liked = new RenderingsMitoBean();
        liked.picId = "7";
        liked.url = "http://img.example/7.jpg";
        liked.tags = "# 客厅";
        liked.liked = 1;
        liked.likeCount = "12";
        liked.seenCount = 600;
        RenderingsMitoBean other = new RenderingsMitoBean();
        other.picId = "8";
        ArrayList<RenderingsMitoBean> gallery = new ArrayList<RenderingsMitoBean>();
        gallery.add(liked);
        gallery.add(other);

        // The gallery hands its list to BigPicActivity under the "" extra, as a parcel.
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("", gallery);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // The read position must go back to the start before readBundle, or reading would begin
        // after the data just written.
        parcel.setDataPosition(0);
        // The bean's class loader is passed so the bundle can recreate RenderingsMitoBean objects
        // when the list is read out.
        Bundle received = parcel.readBundle(RenderingsMitoBean.class.getClassLoader());
        parcel.recycle();
        ArrayList<RenderingsMitoBean> pictures = received.getParcelableArrayList("");

        assertEquals(2, pictures.size());
        RenderingsMitoBean first = pictures.get(0);
        assertEquals("7", first.picId);
        assertEquals("http://img.example/7.jpg", first.url);
        assertEquals("# 客厅", first.tags);
        assertEquals(1, first.liked);
        assertEquals("12", first.likeCount);
        assertEquals(600, first.seenCount);
        assertEquals("8", pictures.get(1).picId);
        // The second bean set only picId, so liked is expected at the int default of 0 after the
        // trip.
        assertEquals(0, pictures.get(1).liked);
    }
}
