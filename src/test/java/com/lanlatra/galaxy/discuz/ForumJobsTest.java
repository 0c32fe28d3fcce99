/*
 * Drives the forum screens end to end under Robolectric. Each test starts a screen, clicks or
 * types, then starts the next screen from the intent the first one launched. It waits for rows
 * filled from the server's answers. The helpers share one pattern: shows lays a view tree out at a
 * fixed 480x4000 size so lists create their rows, and views and texts walk that tree by id in
 * layout order, so the conditions given to waitFor turn true once enough rows exist. Results flow
 * back through returnResult, and intents pass through relayed, which copies them via a Parcel.
 * Logins go through the real login screen whenever a screen sends the visitor there.
 */
package com.lanlatra.galaxy.discuz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.StandInTest;
import com.lanlatra.galaxy.discount.view.YiQiGroupActionActivity;
import com.lanlatra.galaxy.discuz.activity.ActivityFeedListActivity;
import com.lanlatra.galaxy.community.activity.CustomTopicSelectedActivity;
import com.lanlatra.galaxy.community.activity.ReplyPostrActivity;
import com.lanlatra.galaxy.community.bean.TopicRow;
import com.lanlatra.galaxy.discuz.activity.CustomPostFeedActivity;
import com.lanlatra.galaxy.discuz.activity.CustomTagSelectedActivity;
import com.lanlatra.galaxy.discuz.activity.DiscuzBlockActivity;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.discuz.activity.SearchTagActivity;
import com.lanlatra.galaxy.discuz.activity.OtherFeedListActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeListActivity;
import com.lanlatra.galaxy.discuz.activity.SearchActivity;
import com.lanlatra.galaxy.home.activity.PostsDetailActivity;
import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.service.ApiService;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.umwidget.imagepicker.helper.ImagePickActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The forum's jobs against the stand-in server, each run from the screen that opens it. */
public class ForumJobsTest extends StandInTest {

    @Before
    public void startTheApiService() throws Exception {
        // IntroduceActivity starts ApiService at launch; the forum's requests go through it.
        app.startService(new Intent(app, ApiService.class));
        // Runs the service just started, before any screen sends a request through it.
        runStartedServices();
        // The user has let the app read the phone state (most forum requests ask for it first).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void communityTabShowsEssenceNewestAndBlocksAndOpensABlock() throws Exception {
        // The city the user picked on the home tab (CityPicker keeps it in the application).
        app.setSelectedCityId(2);
        app.setSelectedCityName("北京");
        // The city must be set before the screen starts: the newest list below is expected to hold
        // that city's titles.
        MainActivity main = start(MainActivity.class, new Intent());
        ViewPager pager = (ViewPager) communityTab(main).findViewById(R.id.view_pager);

        // The community pager's pages are, in order: essence (0), newest (1) and forum blocks (2).
        View essence = page(pager, 0);
        waitFor(shows(essence, R.id.discuz_feed_item_des, 2));
        assertEquals(Arrays.asList("我家90平北欧装修日记（一）", "北欧风客厅软装清单"), texts(essence, R.id.discuz_feed_item_des));

        View newest = page(pager, 1);
        waitFor(shows(newest, R.id.discuz_common_title, 3));
        // Only the first three rows are checked, so the newest list may hold more than three.
        assertEquals(Arrays.asList("北京团购会攻略", "北京家装节抢购指南", "我家90平北欧装修日记（二）"),
                texts(newest, R.id.discuz_common_title).subList(0, 3));

        View blocks = page(pager, 2);
        final AdapterView<?> forums = (AdapterView<?>) blocks.findViewById(R.id.region_discuz_gv);
        // The forum grid is an AdapterView, so the adapter count is polled instead of the laid-out
        // rows. Four forums are expected.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return forums.getAdapter().getCount() == 4;
            }
        });
        assertEquals(4, ((AdapterView<?>) blocks.findViewById(R.id.decoration_purchase_area)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) blocks.findViewById(R.id.brand_hot_area)).getAdapter().getCount());

        // The first forum opens as a block: its latest posts and its essence.
        forums.performItemClick(forums.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscuzBlockActivity.class.getName(), open.getComponent().getClassName());
        DiscuzBlockActivity block = start(DiscuzBlockActivity.class, open);
        ViewPager blockPager = (ViewPager) block.findViewById(R.id.view_pager);
        // A block's pager puts latest at page 1 and essence at page 2, and the latest list orders
        // the forum's posts newest first.
        View latest = page(blockPager, 1);
        waitFor(shows(latest, R.id.discuz_common_title, 3));
        assertEquals(Arrays.asList("我家90平北欧装修日记（二）", "我家90平北欧装修日记（一）", "北欧风客厅软装清单"),
                texts(latest, R.id.discuz_common_title));
        assertEquals("装修日记", ((TextView) latest.findViewById(R.id.discuz_common_name)).getText().toString());
        View blockEssence = page(blockPager, 2);
        waitFor(shows(blockEssence, R.id.discuz_feed_item_des, 2));

        // A forum without posts says so.
        forums.performItemClick(forums.getChildAt(3), 3, 3);
        ViewPager empty = (ViewPager) start(DiscuzBlockActivity.class, shadowOf(main).getNextStartedActivity())
                .findViewById(R.id.view_pager);
        page(empty, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "此版块暂无内容，请去其他地方逛逛吧！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aTagBlockKeepsItsHeaderWhenAForumBlockOpensOverIt() throws Exception {
        // A tag block (type 1, id 11). Both of its pages are read before the forum block starts,
        // so the check at the end sees these same views.
        DiscuzBlockActivity tag = start(DiscuzBlockActivity.class, new Intent().putExtra("block_id", "11").putExtra("block_type", 1));
        final TextView tagName = (TextView) page((ViewPager) tag.findViewById(R.id.view_pager), 0).findViewById(R.id.discuz_common_name);
        final TextView latestTagName = (TextView) page((ViewPager) tag.findViewById(R.id.view_pager), 1).findViewById(R.id.discuz_common_name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "北欧".equals(tagName.getText().toString()) && "北欧".equals(latestTagName.getText().toString());
            }
        });
        // The forum 装修日记 (it has a sticky post) opens over it, from one of its posts say.
        DiscuzBlockActivity forum = start(DiscuzBlockActivity.class, new Intent().putExtra("block_id", "1").putExtra("block_type", 0));
        final TextView forumName = (TextView) page((ViewPager) forum.findViewById(R.id.view_pager), 1).findViewById(R.id.discuz_common_name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "装修日记".equals(forumName.getText().toString());
            }
        });
        assertEquals("北欧", tagName.getText().toString());
        assertEquals("北欧", latestTagName.getText().toString());
    }

    @Test
    public void searchFindsPostsAndUsersAndShowsEmptyForNoMatch() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        communityTab(main).findViewById(R.id.search_action).performClick();
        SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        final View content = search.findViewById(android.R.id.content);
        EditText box = (EditText) search.findViewById(R.id.search_edit);

        // Typing alone starts the search; no submit button is pressed.
        box.setText("北欧");
        waitFor(shows(content, R.id.discuz_feed_item_des, 3));
        assertEquals(3, texts(content, R.id.discuz_feed_item_des).size());
        // A query matching only posts leaves the user section hidden.
        assertEquals(View.GONE, search.findViewById(R.id.user_parent).getVisibility());

        box.setText("王");
        waitFor(shows(content, R.id.item_user_name, 1));
        assertEquals(Arrays.asList("王芳"), texts(content, R.id.item_user_name));

        // Nothing matches: the screen says so instead of showing the last results.
        box.setText("地暖");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View empty = content.findViewById(R.id.empty_text);
                return empty != null && empty.isShown();
            }
        });
    }

    @Test
    public void anotherUsersHomeFollowsAndListsFansAndFeeds() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View newest = page((ViewPager) communityTab(main).findViewById(R.id.view_pager), 1);
        waitFor(shows(newest, R.id.discuz_common_title, 3));
        // The third newest post is 李明's: his picture opens his home.
        views(newest, R.id.discuz_block_icon).get(2).performClick();
        OtherHomeActivity home = start(OtherHomeActivity.class, shadowOf(main).getNextStartedActivity());
        final View page = home.findViewById(android.R.id.content);
        waitFor(shows(page, R.id.discuz_feed_item_des, 2));
        assertEquals("李明", ((TextView) home.findViewById(R.id.other_name)).getText().toString());
        assertEquals(Arrays.asList("我家90平北欧装修日记（二）", "我家90平北欧装修日记（一）"), texts(page, R.id.discuz_feed_item_des));
        // a pull on his home closes again
        pullCloses((PtrFrameLayout) home.findViewById(R.id.classic_frame));

        // Following needs a login: the screen sends the visitor to log in first.
        home.findViewById(R.id.tv_orther_home_add_attiontion).performClick();
        logIn(shadowOf(home).getNextStartedActivity(), "13800000002", "decor2016");
        final View follow = home.findViewById(R.id.tv_orther_home_add_attiontion);
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A successful follow is seen as the button's background switching to the
                // ic_attention_al drawable.
                return shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.ic_attention_al;
            }
        });

        // His fans (王芳 and 小张) and all his posts.
        home.findViewById(R.id.tv_act_otherhome_fan).performClick();
        OtherHomeListActivity lists = start(OtherHomeListActivity.class, shadowOf(home).getNextStartedActivity());
        final View fans = page((ViewPager) lists.findViewById(R.id.view_pager), 1);
        waitFor(shows(fans, R.id.msg_fans_name, 2));
        assertEquals(Arrays.asList("王芳", "微信用户小张"), texts(fans, R.id.msg_fans_name));
        // 王芳 follows 小张 from the list too.
        views(fans, R.id.msg_fans_atten).get(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shows(fans, R.id.msg_fans_atten, 2).call()
                        && texts(fans, R.id.msg_fans_atten).equals(Arrays.asList("加关注", "已关注"));
            }
        });
        home.findViewById(R.id.tv_other_home_feed_look_more).performClick();
        OtherFeedListActivity feeds = start(OtherFeedListActivity.class, shadowOf(home).getNextStartedActivity());
        View feedList = feeds.findViewById(android.R.id.content);
        waitFor(shows(feedList, R.id.discuz_feed_item_des, 2));
        assertEquals(Arrays.asList("我家90平北欧装修日记（二）", "我家90平北欧装修日记（一）"), texts(feedList, R.id.discuz_feed_item_des));
    }

    @Test
    public void activityFeedsOfTheCityOpenTheirSignUpPageAndNoneElsewhere() throws Exception {
        // Nothing in the app opens this list; it shows the activities of the city picked on the home tab.
        app.setSelectedCityName("北京");
        ActivityFeedListActivity list = start(ActivityFeedListActivity.class, new Intent());
        View rows = list.findViewById(android.R.id.content);
        waitFor(shows(rows, R.id.activity_sign_view, 2));
        assertEquals(Arrays.asList("火热报名中...", "活动已结束..."), texts(rows, R.id.activity_sign_view));
        // The tap must land on the whole RecyclerView row, where the click listener sits, not on
        // the label inside it.
        row(views(rows, R.id.activity_sign_view).get(0)).performClick();
        Intent signUp = shadowOf(list).getNextStartedActivity();
        assertEquals(YiQiGroupActionActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up page's URL is built on the server's base URL with the activity's id, here 1.
        assertEquals(server.baseUrl() + "/pages/groupon/1.html", signUp.getStringExtra("key_web_url"));
        // For a city with no activities the list shows the lib_api_message view instead of rows.
        app.setSelectedCityName("上海");
        final ActivityFeedListActivity elsewhere = start(ActivityFeedListActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return elsewhere.findViewById(R.id.lib_api_message).isShown();
            }
        });
    }

    @Test
    public void postAFeedWithTagsFromTheFloatLayer() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Posting needs a login: the float layer's first button opens the login screen first.
        main.findViewById(R.id.float_layer_first).performClick();
        // Lets the float layer's delayed work run before the started intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        logIn(shadowOf(main).getNextStartedActivity(), "13800000001", "galaxy123");
        main.findViewById(R.id.float_layer_first).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        PrePostFeedActivity compose = start(PrePostFeedActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) compose.findViewById(R.id.comm_post_feed_title_et)).setText("新家的北欧客厅");
        EditText content = (EditText) compose.findViewById(R.id.umeng_comm_post_msg_edittext);
        content.setText("沙发选好了");
        compose.findViewById(R.id.header_right_textview).performClick();
        // A five-character body is refused with a toast, and no next screen starts.
        assertEquals("最少输入10个字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(compose).getNextStartedActivity());
        content.setText("沙发和地毯都选了浅灰色，客厅显得很大。");
        // A distinct width per picture gives each test image different content, which the later
        // byte comparison relies on.
        addPicture(compose, "sofa.jpg", 8);
        compose.findViewById(R.id.header_right_textview).performClick();
        CustomPostFeedActivity post = start(CustomPostFeedActivity.class, shadowOf(compose).getNextStartedActivity());

        // A hot tag from the tag picker, then one found by searching.
        post.findViewById(R.id.comm_pick_topic_rl).performClick();
        // The picker gets the intent through a parcel copy, as it would on a device.
        CustomTagSelectedActivity tags = start(CustomTagSelectedActivity.class, relayed(shadowOf(post).getNextStartedActivity()));
        final View grid = tags.findViewById(R.id.topic_list_view);
        waitFor(shows(grid, R.id.topic_name, 2));
        assertEquals(Arrays.asList("北欧", "日记", "团购", "瓷砖", "马可波罗瓷砖", "圣象地板"), texts(grid, R.id.topic_name));
        ((CheckBox) views(grid, R.id.topic_name).get(0)).performClick();
        tags.findViewById(R.id.header_right_textview).performClick();
        returnResult(tags, post);
        // The picker is opened a second time to add a tag found by search.
        post.findViewById(R.id.comm_pick_topic_rl).performClick();
        tags = start(CustomTagSelectedActivity.class, relayed(shadowOf(post).getNextStartedActivity()));
        tags.findViewById(R.id.search_edit_layout).performClick();
        SearchTagActivity search = start(SearchTagActivity.class, shadowOf(tags).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_edit)).setText("瓷");
        final View found = search.findViewById(R.id.recycle_view);
        waitFor(shows(found, R.id.search_tag_item_view, 1));
        // "瓷" matches both tags that contain it, and search results carry # marks.
        assertEquals(Arrays.asList("#瓷砖#", "#马可波罗瓷砖#"), texts(found, R.id.search_tag_item_view));
        row(views(found, R.id.search_tag_item_view).get(0)).performClick();
        // The result is passed back two levels: from search to the picker, then from the picker to
        // the post screen.
        returnResult(search, tags);
        returnResult(tags, post);

        // The tag from the hot list shows bare, while the searched one keeps its # marks.
        assertEquals(Arrays.asList("北欧", "#瓷砖#"), Arrays.asList(((TextView) post.findViewById(R.id.topic_tv1)).getText().toString(),
                ((TextView) post.findViewById(R.id.topic_tv2)).getText().toString()));

        post.findViewById(R.id.header_right_textview).performClick();
        waitFor(finished(post));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Sending finishes the compose screen as well as the post screen.
        assertTrue(compose.isFinishing());
        // The new post heads the community tab's newest list, with its picture.
        showsNewestWithPicture(main, "新家的北欧客厅", "sofa.jpg");

        // A second post, from a forum block, carries its own picture.
        DiscuzBlockActivity block = start(DiscuzBlockActivity.class, new Intent().putExtra("block_id", "1").putExtra("block_type", 0));
        block.findViewById(R.id.float_layer_menu).performClick();
        compose = start(PrePostFeedActivity.class, shadowOf(block).getNextStartedActivity());
        ((EditText) compose.findViewById(R.id.comm_post_feed_title_et)).setText("地毯到货了");
        ((EditText) compose.findViewById(R.id.umeng_comm_post_msg_edittext)).setText("浅灰色的地毯和沙发很配，铺上就不想走。");
        addPicture(compose, "rug.jpg", 16);
        compose.findViewById(R.id.header_right_textview).performClick();
        post = start(CustomPostFeedActivity.class, shadowOf(compose).getNextStartedActivity());
        // Taps the fourth rating star before sending, for a post made from the diary forum.
        post.findViewById(R.id.post_feed_star4).performClick(); // the diary forum's posts are show-offs, rated
        post.findViewById(R.id.header_right_textview).performClick();
        waitFor(finished(post));
        // A new MainActivity instance must show the second post at the top too.
        showsNewestWithPicture(start(MainActivity.class, new Intent()), "地毯到货了", "rug.jpg"); // the app opened anew
    }

    @Test
    public void aPictureThatFailsToUploadIsDroppedSoThePostGoesOn() throws Exception {
        PrePostFeedActivity compose = start(PrePostFeedActivity.class, new Intent().putExtra("fid", "1")
                .putExtra("feed_type", ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()));
        ((EditText) compose.findViewById(R.id.comm_post_feed_title_et)).setText("新家的北欧客厅");
        ((EditText) compose.findViewById(R.id.umeng_comm_post_msg_edittext)).setText("沙发和地毯都选了浅灰色，客厅显得很大。");
        // With the server down, the upload fails and a toast names the picture's full cache path.
        server.stop();
        addPicture(compose, "sofa.jpg", 8);
        // showedToast checks every toast shown, not only the latest, so later toasts don't hide
        // this one.
        assertTrue(ShadowToast.showedToast("图片:" + new File(app.getCacheDir(), "sofa.jpg").getPath() + " 上传失败"));
        compose.findViewById(R.id.header_right_textview).performClick();
        // The failed picture does not block the post: the next screen still opens.
        assertEquals(CustomPostFeedActivity.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyToAPostFromItsPageButNotWithNothing() throws Exception {
        // Nothing in the app opens this page; it shows thread 2 of 王芳.
        Intent open = new Intent().putExtra("news_id", 2).putExtra("key_name", "王芳 楼主")
                .putExtra("key_url", server.baseUrl() + "/thread/2");
        PostsDetailActivity page = start(PostsDetailActivity.class, open);
        // Replying needs a login: the page's menu sends the visitor to log in first.
        page.findViewById(R.id.collection_detail).performClick();
        // The reply action sits in a popup window opened by the page's menu button, not in the
        // page's own layout.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.reply_post).performClick();
        logIn(shadowOf(page).getNextStartedActivity(), "13800000001", "galaxy123");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.reply_post).performClick();
        final ReplyPostrActivity reply = start(ReplyPostrActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("回复：王芳", ((TextView) reply.findViewById(R.id.top_bar_title_text)).getText().toString());

        // An empty reply is refused and the screen stays for another try.
        final View send = reply.findViewById(R.id.top_bar_submit_button);
        send.performClick();
        // Waiting for send to be enabled again lets the refusal finish before the toast is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isEnabled();
            }
        });
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.publish_map_title)).setText("同一批次买够，补货真的有色差");
        send.performClick();
        waitFor(finished(reply));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostsCommentButtonDoesNothingBeforeThePostHasLoaded() throws Exception {
        logIn("13800000001", "galaxy123");
        // Stopped before the detail screen starts, so the post's data never arrives.
        server.stop(); // offline: the post never loads
        FeedDetailActivity detail = start(FeedDetailActivity.class, new Intent().putExtra("feed_id", "1"));
        detail.findViewById(R.id.detail_comment_tv).performClick();
        // No screen starts while the post is unloaded.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aPostSavesNoPictureItHasNotCachedAndClosesAPullWhileOffline() throws Exception {
        FeedDetailActivity detail = start(FeedDetailActivity.class, new Intent().putExtra("feed_id", "1"));
        // a picture that the image loader holds on no disk yet: the save ends in the failure toast; the post stays
        detail.onResult(server.baseUrl() + "/not-loaded.jpg");
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_save).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // A null active network makes the pull report the network-unavailable string.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullCloses((PtrFrameLayout) detail.findViewById(R.id.classic_frame));
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** Pulls the list down and waits until its header has closed again. */
    private void pullCloses(final PtrFrameLayout pull) throws Exception {
        // Starts a refresh in code instead of a touch drag.
        pull.autoRefresh(true, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the pull shows for 500 ms at least
                return !pull.isRefreshing();
            }
        });
    }

    @Test
    public void aTopicTappedInARowJoinsThePostsTopicsOnAdd() throws Exception {
        // The community's post screen, opened from the 厨房 topic, asks for more topics.
        ActivityController<com.lanlatra.galaxy.community.activity.CustomPostFeedActivity> post = Robolectric.buildActivity(
                com.lanlatra.galaxy.community.activity.CustomPostFeedActivity.class,
                new Intent().putExtra("current_topicid", "2").putExtra("current_topicname", "厨房")).setup();
        post.get().findViewById(R.id.comm_pick_topic_rl).performClick();
        CustomTopicSelectedActivity pick = start(CustomTopicSelectedActivity.class, relayed(shadowOf(post.get()).getNextStartedActivity()));
        TopicRow row = new TopicRow();
        row.firstTopicId = "1";
        row.firstTopicName = "客厅";
        row.secondTopicId = "2";
        row.secondTopicName = "厨房";
        row.thirdTopicId = "3";
        row.thirdTopicName = "卧室";
        // The topic list is fed directly, one row of three topics, instead of being loaded.
        pick.onTopicsLoaded(new ArrayList<TopicRow>(Arrays.asList(row))); // a category's topics, as the community answers
        ListView list = (ListView) pick.findViewById(R.id.topic_list_view);
        // Laying out the list makes it create its rows, so getChildAt has children to return.
        shows(list, R.id.comm_topic_first, 1).call();
        View shown = list.getChildAt(1);
        // A tap on 客厅 ticks 客厅 alone; 厨房 stays ticked.
        float x = shown.findViewById(R.id.comm_topic_first).getRight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same spot and time, which the list takes as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, shown.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, shown.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list takes a tap as a click once its press shows
        // Lays out again, because the click makes the list rebuild its rows.
        shows(list, R.id.comm_topic_first, 1).call();
        shown = list.getChildAt(1);
        // 厨房 (second) was ticked from the intent, 客厅 (first) by the tap, and 卧室 stays unticked.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(((CheckBox) shown.findViewById(R.id.comm_topic_first)).isChecked(),
                ((CheckBox) shown.findViewById(R.id.comm_topic_second)).isChecked(), ((CheckBox) shown.findViewById(R.id.comm_topic_third)).isChecked()));
        pick.findViewById(R.id.header_right_textview).performClick();
        assertTrue(pick.isFinishing());
        // The post screen shows the picked topics after a pause and resume: the one it was opened
        // with first, then the added one.
        post.pause().resume();
        assertEquals(Arrays.asList("厨房", "客厅"), Arrays.asList(((TextView) post.get().findViewById(R.id.topic_tv1)).getText().toString(),
                ((TextView) post.get().findViewById(R.id.topic_tv2)).getText().toString()));
    }

    /** Logs in on the login screen that a forum screen opened (as before any action for a user). */
    private void logIn(Intent opened, String mobile, String password) throws Exception {
        // Fails at once if the screen opened something other than the login screen.
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, opened);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_phone_num)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_password)).setText(password);
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        // A final copy so the anonymous Callable can read it.
        final LoginActivity screen = login;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Picks a new picture of that width in the album (相册, then the system's chooser) and waits until no upload is pending. */
    private void addPicture(PrePostFeedActivity compose, String name, int width) throws Exception {
        // Granted before tapping, so the album opens without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        compose.findViewById(R.id.add_content_pic).performClick();
        // second_tv is the album choice in the picture dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_tv).performClick();
        // peek leaves the request in place, so returnResult can take it later.
        ImagePickActivity album = start(ImagePickActivity.class, shadowOf(compose).peekNextStartedActivityForResult().intent);
        File picture = new File(app.getCacheDir(), name);
        // A width x 8 JPEG written into the cache dir, the file showsNewestWithPicture later
        // compares against.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Answers the album's request to the system chooser with RESULT_OK and the file's URI.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        returnResult(album, compose);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS); // the upload starts 2 s after the pick
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "图片上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The newest post, first in the community tab's newest list, is titled title, is marked as having
     * a picture and opens its page with that picture: the compressed file (name) as the server keeps it.
     */
    private void showsNewestWithPicture(MainActivity main, final String title, String name) throws Exception {
        final View newest = page((ViewPager) communityTab(main).findViewById(R.id.view_pager), 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // At least two rows must show, and the first must carry the new title, because an
                // older list may still show first.
                return shows(newest, R.id.discuz_common_title, 2).call() && title.equals(texts(newest, R.id.discuz_common_title).get(0));
            }
        });
        View first = row(views(newest, R.id.discuz_common_title).get(0));
        assertTrue(visibleTexts(first).contains(main.getString(R.string.forum_has_pic)));
        first.performClick();
        String picture = shadowOf(main).getNextStartedActivity().getStringExtra("key_feed_pic");
        // Strips the base URL and its slash from the picture URL: base + "/images/a.jpg" gives
        // "images/a.jpg" as the object key. Its bytes must equal the compressed file under the
        // cache's images folder.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "images/" + name).toPath()),
                server.object(picture.substring(server.baseUrl().length() + 1)));
    }

    /**
     * Depth-first and parent first, so matches come in child-index order, and root itself counts
     * if its id matches.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    private static void returnResult(Activity from, Activity to) {
        // The finished screen must have called finish; its result code and intent are read from
        // its shadow.
        assertTrue(from.isFinishing());
        // Takes the next request `to` started for a result, so calls must follow the order the
        // screens were opened.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), relayed(shadowOf(from).getResultIntent()));
    }

    /** The intent as the next screen gets it on a device: its extras copied through a parcel. */
    private static Intent relayed(Intent intent) {
        // Write, rewind, read back, then recycle. The copy holds only what survives parcelling.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The list row that holds view. */
    private static View row(View view) {
        // Climbs parents until one is a RecyclerView. A view outside any RecyclerView ends in an
        // exception instead of a result.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Switches the main screen to its community tab (DiscuzTabFragment) and returns the tab's view. */
    private static View communityTab(MainActivity main) {
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Tab index 1 is the community tab.
        tabs.setCurrentTab(1);
        // Idling lets the tab's fragment commit before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
    }

    /** Turns the pager to a page, as a swipe does, and returns that page's view. */
    private static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        // Idling lets the pager attach the page before its fragment is fetched.
        ShadowLooper.idleMainLooper();
        // Asks the adapter for the page's fragment at that index; its view is what the tests
        // search.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return page.getView();
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        for (View view : views(root, id)) {
            // Each matching view must be a TextView; CheckBox qualifies, which is how topic names
            // are read.
            found.add(((TextView) view).getText().toString());
        }
        return found;
    }

    private static Callable<Boolean> shows(final View root, final int id, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A fixed 480x4000 measure and layout makes lists create rows for what fits. The
                // check only needs at least count matches, so extra rows pass.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 4000);
                return texts(root, id).size() >= count;
            }
        };
    }
}
