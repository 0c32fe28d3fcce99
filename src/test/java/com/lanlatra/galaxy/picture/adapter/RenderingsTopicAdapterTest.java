/*
 * Checks what RenderingsTopicAdapter puts into its row views for two topics. Each row is built by
 * getView and its RenderingsTopicHolder is read back from the row's tag. A liked topic is expected
 * to show its collect count plus one. A topic with empty description text is expected to hide that
 * text. The view count is expected to appear as plain digits.
 */
package com.lanlatra.galaxy.picture.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.picture.bean.SpecialTopicBean;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderingsTopicAdapterTest {

    @BeforeClass
    public static void hostHasNoNativeLibraries() {
        // Runs once before any test so that SoLoader does not try to load native libraries on the
        // JVM host.
        SoLoader.setInTestMode();
    }

    @Test
    public void likedTopicCountsTheUserAndEmptyTextIsHidden() {
        SpecialTopicBean liked = topic("1", "7", 1, "");
        SpecialTopicBean other = topic("2", "3", 0, "小户型");
        ArrayList<SpecialTopicBean> topics = new ArrayList<SpecialTopicBean>();
        topics.add(liked);
        topics.add(other);
        RenderingsTopicAdapter adapter = new RenderingsTopicAdapter(RuntimeEnvironment.getApplication(), topics);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A null convert view makes getView build a new row; the cast fails unless the tag holds
        // the holder.
        RenderingsTopicAdapter.RenderingsTopicHolder first =
                (RenderingsTopicAdapter.RenderingsTopicHolder) adapter.getView(0, null, parent).getTag();
        RenderingsTopicAdapter.RenderingsTopicHolder second =
                (RenderingsTopicAdapter.RenderingsTopicHolder) adapter.getView(1, null, parent).getTag();

        // Trace: the liked topic has collectCount "7" and isCollect 1, so the expected count is 7
        // + 1 = 8, while the other has isCollect 0 and keeps "3".
        assertEquals("8", first.likeCount.getText().toString());
        assertEquals(View.GONE, first.content.getVisibility());
        assertEquals("3", second.likeCount.getText().toString());
        assertEquals("小户型", second.content.getText().toString());
        assertEquals("600", second.seenCount.getText().toString());
    }

    private static SpecialTopicBean topic(String id, String count, int liked, String text) {
        SpecialTopicBean topic = new SpecialTopicBean();
        topic.id = id;
        topic.title = "专题" + id;
        topic.url = "http://img.example/" + id + ".jpg";
        topic.description = text;
        topic.collectCount = count;
        topic.isCollect = liked;
        topic.viewCount = 600;
        return topic;
    }
}
