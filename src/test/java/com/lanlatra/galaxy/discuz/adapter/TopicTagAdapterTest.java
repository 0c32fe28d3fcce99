/*
 * Robolectric test of TopicTagAdapter's limit of four selected topics: it fills the adapter's
 * selected list with four options, offers a checked fifth box, then frees a slot by unchecking
 * one. The helpers give each box its key as the tag and "#" plus the key as its text, the same
 * title an option gets.
 */
package com.lanlatra.galaxy.discuz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckBox;

import com.facebook.soloader.SoLoader;
import com.lanlatra.lib.api.forum.Options.Option;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicTagAdapterTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // Runs once before the tests so that SoLoader does not try to load native libraries on the
        // host JVM.
        SoLoader.setInTestMode();
    }

    private static Option option(String key) {
        Option option = new Option();
        option.key = key;
        option.title = "#" + key;
        return option;
    }

    private static CheckBox box(Activity activity, String key, boolean checked) {
        CheckBox box = new CheckBox(activity);
        box.setTag(key);
        box.setText("#" + key);
        box.setChecked(checked);
        return box;
    }

    @Test
    public void aPostKeepsAtMostFourTopicsAndUncheckingFreesASlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        TopicTagAdapter adapter = new TopicTagAdapter(activity, null);
        ArrayList<Option> selected = new ArrayList<Option>();
        for (String key : new String[] {"1", "2", "3", "4"}) {
            selected.add(option(key));
        }
        adapter.setSelectedTags(selected);

        CheckBox fifth = box(activity, "5", true);
        // With four already selected, the checked fifth box is turned back off and the shared
        // list, which the adapter changes in place, stays at four.
        adapter.updateSelection(fifth);
        assertFalse(fifth.isChecked());
        assertEquals(4, selected.size());

        // Unchecking 2 removes it, so the next checked box is appended at index 3, with its key
        // and title taken from that box.
        adapter.updateSelection(box(activity, "2", false));
        adapter.updateSelection(box(activity, "5", true));
        assertEquals(4, selected.size());
        assertEquals("5", selected.get(3).key);
        assertEquals("#5", selected.get(3).title);
    }
}
