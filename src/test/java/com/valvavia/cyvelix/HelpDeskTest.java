/*
 * Drives the help desk screens end to end under Robolectric: each test signs a user in through
 * KfUserSetup, opens a screen, taps through it and then waits on the main looper until lists,
 * dialogs or toasts show the server's answers. Before each test a new StubServer starts and its
 * URL is stored under key_kf5_host. The Navigator singleton is released and a bare Activity is
 * built as the host. Screens are never launched for real: next() takes the last started intent,
 * checks its class and builds that activity from it. Chat tests subscribe to ChatEvent, so they
 * can assert which event types arrived, in what order and how often.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;
import com.cyvelix.init.Navigator;
import com.cyvelix.model.Comment;
import com.cyvelix.model.CommentStatus;
import com.cyvelix.utils.SdkPrefs;
import com.facebook.soloader.SoLoader;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.stubserver.HelpDeskApi;
import com.lanlatra.stubserver.StubServer;
import com.zaldarix.model.ChatEvent;
import com.zaldarix.model.ChatMessage;
import com.zaldarix.model.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The help desk's jobs, each from the screen that opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    private StubServer server;
    private Application app;
    private Activity host;
    private ZaldaRixActivity chat;
    /**
     * Filled only after openChat registers this test on EventBus. It keeps arrival order, so
     * indexOf gives ordering checks and Collections.frequency gives counts.
     */
    private final List<Integer> chatEvents = new ArrayList<Integer>();

    @BeforeClass
    public static void hostHasNoNativeLibrariesAndBindsRealServices() {
        SoLoader.setInTestMode();
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindRealServices() {
        // The property was set JVM-wide, so it is cleared after the class to keep it from reaching
        // later test classes in the same run.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void pointTheHelpDeskAtTheStandIn() throws Exception {
        // Each test gets its own server, so a test that stops it midway leaves the others
        // unaffected.
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Navigator is a singleton that outlives a test. It is released here and again in stop(),
        // so one test's initialisation never carries into the next.
        Navigator.INSTANCE.release();
        // This must be stored before any sign-in or screen reads the host preference.
        PrefsHelper.getInstance(app).put("key_kf5_host", HelpDeskApi.url(server));
        // A plain activity, fully set up, used as the context for sign-in and for opening the
        // chat.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Finishing the chat and idling the looper lets its teardown run while the server is still
        // up and before the next test.
        if (chat != null) {
            chat.finish();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only tests that went through openChat registered this subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Navigator.INSTANCE.release();
        server.stop();
    }

    @Test
    public void consultButtonOpensTheChatOnceTheUserIsSignedIn() throws Exception {
        // No one has signed in yet, so openChat only shows the not-initialised alert. It starts
        // nothing.
        com.cyvelix.init.Navigator.INSTANCE.openChat(host);
        assertEquals("客服系统尚未初始化成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a web page's consult button signs the stored mobile in, then opens the chat
        PrefsHelper.getInstance(app).put("key_user_mobile", "13800000001");
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("key_web_url", "http://m.decor.example/")).setup().get();
        page.findViewById(R.id.zixun_web).performClick();
        // The click signs in asynchronously. peek leaves the intent queued, so the next line can
        // still take it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ZaldaRixActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browsesHelpCategoriesAndArticlesAndSearchesThem() throws Exception {
        // The sign-in waits only until SdkPrefs.canStart holds. It does not open the chat.
        signIn("13800000001", false);
        HelpCenterTypeActivity help = Robolectric.buildActivity(HelpCenterTypeActivity.class).setup().get();
        ListView forums = help.findViewById(R.id.kf5_help_center_listview);
        until(() -> forums.getCount() == 4);
        // Position 2 is the forum whose two posts are checked next. Its first post title is
        // asserted on the following lines.
        forums.performItemClick(null, 2, 0);
        HelpCenterTypeChildActivity payment = next(HelpCenterTypeChildActivity.class);
        ListView posts = payment.findViewById(R.id.kf5_listview);
        until(() -> posts.getCount() == 2);
        assertEquals("装修款如何申请退款", title(posts, 0));
        posts.performItemClick(null, 0, 0);
        TextView content = next(HelpCenterTypeDetailsActivity.class).findViewById(R.id.kf5_post_content);
        until(() -> content.getText().toString().contains("申请退款"));

        EditText search = help.findViewById(R.id.kf5_search_content_edittext);
        // A whitespace-only search comes first. The wait for two rows below then shows that the
        // list ends up holding the results of the real query.
        search.setText("  ");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.setText("订单");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> forums.getCount() == 2);
        // Search results reuse the forum list view. Row 1 opens the details screen with the post
        // id as the "id" extra.
        assertEquals("发票开具说明", title(forums, 1));
        forums.performItemClick(null, 1, 0);
        assertEquals("202", next(HelpCenterTypeDetailsActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void leavesAFeedbackTicketAndListsMyTickets() throws Exception {
        signIn("13800000001", false);
        Robolectric.buildActivity(HelpCenterTypeActivity.class).setup().get().findViewById(R.id.kf5_help_center_connect_us)
                .performClick();
        // This screen is kept as a controller rather than an activity, so it can be paused and
        // resumed later to reload.
        ActivityController<LookFeedBackActivity> list = Robolectric.buildActivity(LookFeedBackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ListView tickets = list.get().findViewById(R.id.kf5_listview);
        until(() -> tickets.getCount() == 2);
        list.get().findViewById(R.id.kf5_list_right_button).performClick();
        FeedBackActivity form = next(FeedBackActivity.class);
        // With an empty content field, submitting only shows the "please enter content" toast.
        form.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.kf5_activity_feed_back_content)).setText("厨房水槽漏水");
        form.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        // The form finishes itself after a successful submit.
        until(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After the pause and resume the list holds three tickets, the new one first, with its
        // status in brackets after two spaces.
        list.pause().resume();
        until(() -> tickets.getCount() == 3);
        assertTrue(tickets.getItemAtPosition(0).toString().startsWith("厨房水槽漏水  [新建]"));
    }

    @Test
    public void opensATicketAndRepliesWithTextAndPictures() throws Exception {
        signIn("13800000001", false);
        LookFeedBackActivity list = Robolectric.buildActivity(LookFeedBackActivity.class).setup().get();
        ListView tickets = list.findViewById(R.id.kf5_listview);
        until(() -> tickets.getCount() == 2);
        tickets.performItemClick(null, 0, 0);
        // The intent is peeked and kept so the same ticket can be opened again at the end of the
        // test.
        Intent open = shadowOf(app).peekNextStartedActivity();
        FeedBackDetailsActivity ticket = next(FeedBackDetailsActivity.class);
        ListView comments = ticket.findViewById(R.id.kf5_activity_feed_back_details_listview);
        until(() -> comments.getCount() == 2);
        View submit = ticket.findViewById(R.id.kf5_activity_feed_back_submit);
        submit.performClick();
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());

        ticket.findViewById(R.id.kf5_activity_feed_back_select_img).performClick();
        // The picture chooser is a dialog, so the tree walk in click() finds and taps the item
        // labelled "相册".
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        Intent picked = new Intent().putStringArrayListExtra("select_result", pictures("floor1.png", "floor2.png"));
        // This delivers the picker's result as if ImageSelectorActivity had returned two file
        // paths under select_result.
        shadowOf(ticket).receiveResult(new Intent(ticket, com.cyvelix.image.ImageSelectorActivity.class), Activity.RESULT_OK, picked);
        ((EditText) ticket.findViewById(R.id.kf5_activity_feed_back_content)).setText("师傅看过了，照片在这里");
        submit.performClick();
        // The reply is shown at once as the third comment. The wait lasts until its status becomes
        // SUCCESS, not just until the row appears.
        until(() -> comments.getCount() == 3 && ((com.cyvelix.model.Comment) comments.getItemAtPosition(2)).getStatus()
                == com.cyvelix.model.CommentStatus.SUCCESS);

        ticket.findViewById(R.id.kf5_message_detail).performClick();
        ListView fields = next(OrderAttributeActivity.class).findViewById(R.id.kf5_listview);
        // The ticket's detail button opens its attribute list, which has six fields.
        until(() -> fields.getCount() == 6);
        // Opening the ticket again from the saved intent loads its comments anew. The reply comes
        // back with both pictures attached.
        ListView again = Robolectric.buildActivity(FeedBackDetailsActivity.class, open).setup().get()
                .findViewById(R.id.kf5_activity_feed_back_details_listview);
        until(() -> again.getCount() == 3);
        // Row 2's view is built straight from the adapter to reach the attachment list inside it.
        ListView files = again.getAdapter().getView(2, null, again).findViewById(R.id.kf5_comment_attachments);
        assertEquals(2, files.getCount());
        files.performItemClick(null, 1, 0);
        ImageActivity gallery = next(ImageActivity.class);
        // Tapping the second picture passes index 1 and both URLs to the gallery.
        assertEquals(1, gallery.getIntent().getIntExtra("image_index", -1));
        assertEquals(2, gallery.getIntent().getStringArrayListExtra("image_urls").size());
    }

    @Test
    public void scrollingToTheEndOfATicketLoadsItsNextPageOfComments() throws Exception {
        signIn("13800000001", false);
        // Ticket 1 starts with 2 comments, so 99 more make 101. The first page shows 100, and the
        // next page adds the one left over.
        for (int i = 0; i < 99; i++) {
            reply("1", "第" + i + "次跟进");
        }
        ListView comments = Robolectric.buildActivity(FeedBackDetailsActivity.class, new Intent().putExtra("id", "1"))
                .setup().get().findViewById(R.id.kf5_activity_feed_back_details_listview);
        until(() -> comments.getCount() == 100);
        // A large scroll brings the list to its end, which is where the next page is requested.
        comments.smoothScrollBy(100000, 1000);
        until(() -> comments.getCount() == 101);
    }

    @Test
    public void aReplyOrResendThatGetsNoAnswerIsMarkedFailed() throws Exception {
        signIn("13800000001", false);
        FeedBackDetailsActivity ticket = Robolectric.buildActivity(FeedBackDetailsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ListView comments = ticket.findViewById(R.id.kf5_activity_feed_back_details_listview);
        until(() -> comments.getCount() == 2);
        // The comments are already loaded, so only the reply below goes unanswered.
        server.stop();
        ((EditText) ticket.findViewById(R.id.kf5_activity_feed_back_content)).setText("还没人来修吗");
        ticket.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        // The reply is added at position 2 before any answer arrives. The same object is polled
        // for its status.
        Comment sent = (Comment) comments.getAdapter().getItem(2);
        until(() -> sent.getStatus() == CommentStatus.FAILED);

        // Long-pressing the failed comment brings up a dialog, and its positive button sends the
        // comment again.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks are run one at a time, at most 10, so the SENDING state is caught before the
        // failure lands. until() would idle the looper straight past it.
        for (int i = 0; i < 10 && sent.getStatus() != CommentStatus.SENDING; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(CommentStatus.SENDING, sent.getStatus());
        until(() -> sent.getStatus() == CommentStatus.FAILED);
    }

    @Test
    public void aForumOpensItsPostsAfterASearchThatGotNoAnswer() throws Exception {
        signIn("13800000001", false);
        HelpCenterTypeActivity help = Robolectric.buildActivity(HelpCenterTypeActivity.class).setup().get();
        ListView forums = help.findViewById(R.id.kf5_help_center_listview);
        until(() -> forums.getCount() == 4);
        // The forums loaded before the stop. The search then goes unanswered, and the test waits
        // for its loading dialog to close.
        server.stop();
        EditText search = help.findViewById(R.id.kf5_search_content_edittext);
        search.setText("订单");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        forums.performItemClick(null, 2, 0);
        // next() asserts that the posts screen was started even after the failed search.
        next(HelpCenterTypeChildActivity.class);
    }

    @Test
    public void liveChatAsksTheRobotQueuesForAnAgentAndRatesTheAnswer() throws Exception {
        openChat();
        EditText ai = chat.findViewById(R.id.kf5_ai_text_view);
        View askRobot = chat.findViewById(R.id.kf5_ai_textview_send_message);
        ListAdapter messages = messages(chat);
        // A click with no text comes first. The count reaches 2 only with the real question and
        // its answer.
        askRobot.performClick();
        ai.setText("退款要多久");
        askRobot.performClick();
        until(() -> messages.getCount() == 2);
        ai.setText("今天下雨吗");
        askRobot.performClick();
        until(() -> messages.getCount() == 4);
        assertTrue(message(messages, 1).getContent().startsWith("《装修款如何申请退款》"));
        assertTrue(message(messages, 3).getContent().startsWith("抱歉"));

        chat.findViewById(R.id.kf5_ai_to_agent_btn).performClick();
        TextView title = chat.findViewById(R.id.kf5_textview_agent_name);
        until(() -> "客服小林".equals(title.getText().toString()));
        int queued = chatEvents.indexOf(3100);
        // A queue event must arrive, and it must arrive before any event of type 3300.
        assertTrue(queued >= 0 && queued < chatEvents.indexOf(3300));
        EditText input = chat.findViewById(R.id.kf5_chat_with_text);
        View send = chat.findViewById(R.id.kf5_textview_send_message);
        // Sending empty text again adds nothing. Six messages means the agent question and its
        // answer were added.
        send.performClick();
        input.setText("怎么预约免费设计");
        send.performClick();
        until(() -> messages.getCount() == 6);
        assertTrue(message(messages, 5).getContent().startsWith("《如何预约免费设计》"));

        // The rating dialog opens by itself. Confirming it adds the thank-you message as the
        // seventh message.
        until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "请对本次服务进行评价".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> messages.getCount() == 7);
        assertEquals("感谢您的评价", message(messages, 6).getContent());
    }

    @Test
    public void chatOpensALinkOfAnAnswerAndShowsASentPicture() throws Exception {
        openChat();
        ((EditText) chat.findViewById(R.id.kf5_ai_text_view)).setText("退款规则");
        chat.findViewById(R.id.kf5_ai_textview_send_message).performClick();
        ListAdapter messages = messages(chat);
        until(() -> messages.getCount() == 2);
        // The robot's answer row is built from the adapter. Tapping its text opens the answer's
        // link in LinkUrlActivity.
        row(chat, 1).findViewById(R.id.kf5_message_item_with_text).performClick();
        WebView page = next(LinkUrlActivity.class).findViewById(R.id.kf5_webview);
        assertEquals("https://www.decor.example/help/refund", shadowOf(page).getLastLoadedUrl());

        chat.findViewById(R.id.kf5_ai_to_agent_btn).performClick();
        until(() -> "客服小林".equals(((TextView) chat.findViewById(R.id.kf5_textview_agent_name)).getText().toString()));
        chat.findViewById(R.id.kf5_chat_by_others).performClick();
        // The picture option only exists once the other-options panel is shown, so the wait is for
        // the view to exist.
        until(() -> chat.findViewById(R.id.kf5_textview_choice_from_image) != null);
        chat.findViewById(R.id.kf5_textview_choice_from_image).performClick();
        ArrayList<String> picture = pictures("crack.png");
        shadowOf(chat).receiveResult(new Intent(chat, com.cyvelix.image.ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picture));
        // The picture message is checked only after event type 1400 has been seen twice.
        until(() -> Collections.frequency(chatEvents, 1400) == 2);
        assertEquals(MessageType.IMAGE, message(messages, 2).getMessageType());
        row(chat, 2).findViewById(R.id.kf5_message_item_image).performClick();
        ImageBrowerActivity viewer = next(ImageBrowerActivity.class);
        // The viewer is given the local file path that was picked, not a server URL.
        assertEquals(picture.get(0), viewer.getIntent().getStringExtra("url"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void chatClosesItsLoadingDialogWhenTheChatRequestFails() throws Exception {
        signIn("", false);
        // The server is stopped before the chat screen is built, so its first request fails. Its
        // loading dialog must still close.
        server.stop();
        chat = Robolectric.buildActivity(ZaldaRixActivity.class).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reconnectingWhileQueuedDoesNotSendTheQueueHint() throws Exception {
        openChat();
        ListAdapter messages = messages(chat);
        // what MessageService posts for a place in the queue, then for its stream opened again
        EventBus.getDefault().post(new ChatEvent(3100, 0));
        until(() -> messages.getCount() == 1 && message(messages, 0).getMessageType() == MessageType.QUEUE_WAITING);
        EventBus.getDefault().post(new ChatEvent(11, null));
        ((EditText) chat.findViewById(R.id.kf5_ai_text_view)).setText("退款要多久");
        chat.findViewById(R.id.kf5_ai_textview_send_message).performClick();
        // Three messages are expected: the queue hint plus the robot question and answer. No event
        // of type 500 may have reached the screen.
        until(() -> messages.getCount() == 3);
        assertFalse(chatEvents.contains(500));
    }

    /** The chat's own events, in the order they reach the screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        // Delivery on the main thread means this list only changes while the looper runs, between
        // the checks of until().
        chatEvents.add(event.getType());
    }

    /** What the consult buttons run: the user by mobile number (or none), then the chat once signed in. */
    private void signIn(String mobile, final boolean thenChat) throws Exception {
        // An empty mobile is what the chat tests use for a visitor.
        com.cyvelix.init.MobileUser user = new com.cyvelix.init.MobileUser();
        user.mobile = mobile;
        // onFailure does nothing. A failed sign-in therefore shows up as the wait below running
        // out of time.
        KfUserSetup.setUp(host, user, new com.cyvelix.callback.KfCallback() {
            @Override
            public void onSuccess(String s) {
                if (thenChat) {
                    com.cyvelix.init.Navigator.INSTANCE.openChat(host);
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
        until(() -> SdkPrefs.canStart(host));
    }

    /** A reply to the ticket straight through the help desk API, once it is answered. */
    private void reply(String ticketId, String content) throws Exception {
        // Both callbacks count down, so the await only proves an answer came within 10 seconds,
        // not that the reply succeeded.
        final CountDownLatch answered = new CountDownLatch(1);
        Map<String, String> form = new HashMap<String, String>();
        form.put("ticket_id", ticketId);
        form.put("content", content);
        ApiClient.getInstance(app).replyTicket(app, form, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                answered.countDown();
            }

            @Override
            public void onFailure(String message) {
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    /** A visitor's chat, connected, with the robot answering. */
    private void openChat() throws Exception {
        // Registering before sign-in means no chat event sent while the chat opens is missed.
        EventBus.getDefault().register(this);
        signIn("", true);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        chat = next(ZaldaRixActivity.class);
        // The adapter check matters because messages() casts it, and that cast fails while it is
        // still null.
        until(() -> "小装机器人".equals(((TextView) chat.findViewById(R.id.kf5_textview_agent_name)).getText().toString())
                && ((ListView) chat.findViewById(R.id.kf5_listview)).getAdapter() != null);
    }

    private static ListAdapter messages(ZaldaRixActivity chat) {
        // The list wraps its adapter in a HeaderViewListAdapter. Unwrapping it makes positions
        // count messages only, with no header rows.
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.kf5_listview)).getAdapter()).getWrappedAdapter();
    }

    private static ChatMessage message(ListAdapter messages, int position) {
        return (ChatMessage) messages.getItem(position);
    }

    private static View row(ZaldaRixActivity chat, int position) {
        // A fresh row view is built (no convertView) so its children can be clicked. It is not the
        // row on screen.
        return messages(chat).getView(position, null, (ViewGroup) chat.findViewById(R.id.kf5_listview));
    }

    private static String title(ListView list, int position) {
        // Both forum rows and search results are ForumItem objects, so one helper serves both
        // lists.
        return ((com.cyvelix.model.ForumItem) list.getItemAtPosition(position)).getTitle();
    }

    /** Small PNG files, as the album gives them. */
    private ArrayList<String> pictures(String... names) throws Exception {
        // The same bytes are written under each name in the app's cache directory. Absolute paths
        // are returned, as the picker gives them.
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM40OAARAwQCgAsDgYB7KiQrwAAAABJRU5ErkJggg==", 0);
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            File file = new File(app.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(png);
            out.close();
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** The screen the last one started, built from its intent. */
    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so the next call sees the
        // screen started after it. With none queued it is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(View root, String text) {
        // The walk is depth-first and does not stop at a match, so every TextView whose text
        // matches exactly is clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Runs the main looper, where the help desk's answers arrive, until check holds (30 s at most). */
    private static void until(Callable<Boolean> check) throws Exception {
        // There are 1500 rounds with a 20 ms sleep each, so the wait is about 30 seconds plus idle
        // time. Each round first runs queued main-looper tasks, so answers posted from other
        // threads are handled before check is read.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the help desk did not answer in time");
    }
}
