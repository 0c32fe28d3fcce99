/*
 * Drives the login, registration, profile, settings, My-tab and message screens as a user would,
 * with each test starting one activity, tapping its views and following the intent it starts.
 * Replies from the server arrive later, so tests poll with waitFor on small conditions built here:
 * a text shown, a toast seen, a screen finishing, or a list growing past a row count. Camera, crop
 * and gallery requests are answered by helpers that write a small JPEG where the screen asked for
 * it and pass a result back with receiveResult. Before each test, the device side is reset: the
 * API service is created, the media provider is registered, the FileProvider root cache is
 * emptied, and the phone permission is granted.
 */
package com.lanlatra.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kyleduo.switchbutton.SwitchButton;
import com.lanlatra.galaxy.common.Constants;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.ImagePickerActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.galaxy.discuz.activity.PrePostFeedActivity;
import com.lanlatra.galaxy.home.activity.HomeInspectionActivity;
import com.lanlatra.galaxy.home.activity.SetHouseInfoActivity;
import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.galaxy.login.activity.BindMobileActivity;
import com.lanlatra.galaxy.login.activity.FollowPwdActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.login.activity.LoginByMessageActivity;
import com.lanlatra.galaxy.login.activity.RegisterActivity;
import com.lanlatra.galaxy.login.activity.ResetPasswordActivity;
import com.lanlatra.galaxy.login.activity.SetMyInforActivity;
import com.lanlatra.galaxy.message.activity.MessageCenterActivity;
import com.lanlatra.galaxy.message.activity.MsgListActivity;
import com.lanlatra.galaxy.message.activity.MyFansActivity;
import com.lanlatra.galaxy.my.activity.AboutActivity;
import com.lanlatra.galaxy.my.activity.CallActivity;
import com.lanlatra.galaxy.my.activity.ChangeAvatarActivity;
import com.lanlatra.galaxy.my.activity.ChangeCommunityActivity;
import com.lanlatra.galaxy.my.activity.ChangeNickNameActivity;
import com.lanlatra.galaxy.my.activity.ChangePasswordActivity;
import com.lanlatra.galaxy.my.activity.ChangeStartTimeActivity;
import com.lanlatra.galaxy.my.activity.MyCollectionActivity;
import com.lanlatra.galaxy.my.activity.MyDetailInforActivity;
import com.lanlatra.galaxy.my.activity.MyLikeAcitivity;
import com.lanlatra.galaxy.my.activity.MyPageActivity;
import com.lanlatra.galaxy.my.activity.PointRuleActivity;
import com.lanlatra.galaxy.my.activity.SettingsActivity;
import com.lanlatra.galaxy.my.activity.VersionActivity;
import com.lanlatra.galaxy.picture.rendering.RenderingsMitoFragment;
import com.lanlatra.galaxy.service.ApiService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the login, my and message screens against the stand-in server, each from the screen that opens it. */
public class UserJobsTest extends StandInTest {

    /**
     * Runs before every test, so each test begins with the service, the provider, an empty
     * FileProvider cache and the permission already in place.
     */
    @Before
    public void startTheDevicePart() throws Exception {
        // IntroduceActivity starts ApiService at launch: captcha, SMS, profile and message lists go through it.
        Robolectric.buildService(ApiService.class).create();
        // Registers DeviceMedia under the media store authority, so the app's queries and calls to
        // MediaStore reach the nested provider below rather than nothing.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // FileProvider keeps the roots it read first, in an earlier test's directories.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField with setAccessible reaches the static field whatever its access;
        // get(null) works because the field is static.
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // The user allowed the phone permission the My tab and the message counts ask for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Point rules open without a login, but Collect needs one: a wrong password shows an error in
     * place, the right one closes the login screen and the My tab fills in the user's name.
     */
    @Test
    public void myTabOpensPointRulesFreelyAndLogsInByPasswordAfterAWrongOne() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Index 3 is the My tab; tab() idles the looper, so the returned view is already built.
        View my = tab(main, 3);
        my.findViewById(R.id.tv_fgmy_point_rule).performClick();
        // next() checks that the last started intent names PointRuleActivity and starts it with
        // that intent.
        PointRuleActivity rules = next(main, PointRuleActivity.class);
        assertEquals("积分规则", text(rules.getWindow().getDecorView(), R.id.header_middle_title));
        assertTrue(((AdapterView<?>) rules.findViewById(R.id.rule_content)).getCount() > 0);
        my.findViewById(R.id.btn_fgmy_collect).performClick();
        final LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.edtv_act_login_common_phone_num, "13800000001");
        type(login, R.id.edtv_act_login_common_password, "galaxy124");
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        // The server answers asynchronously, so the error text is polled for rather than asserted
        // right after the click.
        waitFor(shown(login, R.id.tv_error_show, "用户名或密码错误"));

        type(login, R.id.edtv_act_login_common_password, "galaxy123");
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        waitFor(finished(login));
        // Asserts the exact result code the login screen sets when it finishes after a successful
        // login.
        assertEquals(19, shadowOf(login).getResultCode());
        assertTrue(app.isLogin());
        // The same My-tab view is polled, so the name must show without reopening the tab.
        waitFor(shown(my, R.id.tv_fgmy_username, "李明"));
    }

    /**
     * An SMS login needs a captcha to request the code; a wrong code is refused with an error, and
     * the code the server actually issued logs in and stores the mobile number.
     */
    @Test
    public void smsLoginRefusesAWrongCodeThenLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_login_by_message).performClick();
        final LoginByMessageActivity sms = next(login, LoginByMessageActivity.class);
        type(sms, R.id.phone_number_editor, "13800000002");
        // captcha() blocks until the server has recorded a captcha code, then returns it as the
        // user would read it.
        type(sms, R.id.et_img_verification, captcha());
        sms.findViewById(R.id.action_acquire).performClick();
        waitFor(toast("已发送"));
        type(sms, R.id.verify_code_editor, "000000");
        sms.findViewById(R.id.action_login).performClick();
        waitFor(shown(sms, R.id.tv_error_show, "验证码错误或手机号未注册"));

        // lastCode returns the SMS code the server last issued for this number, so the test types
        // exactly what the phone would receive.
        type(sms, R.id.verify_code_editor, server.lastCode("13800000002"));
        sms.findViewById(R.id.action_login).performClick();
        waitFor(finished(sms));
        assertTrue(app.isLogin());
        assertEquals("13800000002", PreferenceHelper.getInstance().getString2("key_user_mobile", ""));
        // the shop takes the SHA-512 of the SMS code as the password: its uid arrives
        waitFor(new Callable<Boolean>() {
            // Polls until the uid stored under api_uid is "2", which the login produces once its
            // later request has been answered.
            public Boolean call() {
                return "2".equals(PreferenceHelper.getInstance().getString2("api_uid", ""));
            }
        });
    }

    /**
     * Logging in with an unknown number finishes the login screen and opens registration; captcha
     * and SMS complete it, then the info screen takes an avatar and a nickname that is already
     * taken, accepting the suggested one.
     */
    @Test
    public void newMobileRegistersWithCaptchaAndSmsThenSetsAvatarAndAFreeNickname() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edtv_act_login_common_phone_num, "13900000009");
        type(login, R.id.edtv_act_login_common_password, "newpass1");
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        waitFor(finished(login));
        final RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_img_verification, captcha());
        register.findViewById(R.id.btn_act_registnext_requre).performClick();
        waitFor(toast("已发送"));
        type(register, R.id.edtv_act_registnext_ckeck_num, server.lastCode("13900000009"));
        register.findViewById(R.id.btn_act_registnext_ok).performClick();
        waitFor(finished(register));

        final SetMyInforActivity info = next(register, SetMyInforActivity.class);
        // Choosing "take photo" makes the info screen start the camera for a result; takePhoto and
        // then crop answer those two pending requests in that order.
        chooseAvatar(info, R.id.ll_act_set_infor_upload_header, R.id.action_take_phone);
        takePhoto(info);
        crop(info);
        // The avatar counts as uploaded only when its URL is saved and the server holds the object
        // behind it.
        waitFor(avatarUploaded());
        type(info, R.id.tv_ac_myinfor_nickname, "王芳");
        info.findViewById(R.id.set_my_infor_ok).performClick();
        // The taken-nickname dialog appears only after the server replies, so the test polls for
        // any dialog first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog taken = ShadowDialog.getLatestDialog();
        // For the taken name 王芳, the dialog proposes it with "-2" appended, and accepting stores
        // 王芳-2 as the user name.
        assertEquals("建议使用：\"王芳-2\"", text(taken.getWindow().getDecorView(), R.id.tv_nick_name_adj));
        taken.findViewById(R.id.tv_nick_name_adj_ok).performClick();
        waitFor(finished(info));
        assertEquals("王芳-2", PreferenceHelper.getInstance().getString2("key_user_name", ""));
        assertTrue(app.isLogin());
    }

    /**
     * A password reset by SMS is followed by a mismatched confirmation that is refused locally,
     * then a matching one that logs in, and the new password works for a fresh login.
     */
    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_act_login_common_forget).performClick();
        FollowPwdActivity forgot = next(login, FollowPwdActivity.class);
        type(forgot, R.id.phone_number_editor, "13800000001");
        type(forgot, R.id.et_img_verification, captcha());
        forgot.findViewById(R.id.action_acquire).performClick();
        waitFor(toast("已发送"));
        type(forgot, R.id.verify_code_editor, server.lastCode("13800000001"));
        forgot.findViewById(R.id.action_reset).performClick();

        ResetPasswordActivity reset = next(forgot, ResetPasswordActivity.class);
        type(reset, R.id.et_img_verification_first, "fresh123");
        type(reset, R.id.et_img_verification_second, "fresh124");
        reset.findViewById(R.id.action_reset).performClick();
        // Asserted right after the click with no wait: fresh123 against fresh124 is rejected on
        // the device before any request is made.
        assertEquals(app.getString(R.string.pwdErroe), text(reset.getWindow().getDecorView(), R.id.tv_error_show));
        type(reset, R.id.et_img_verification_second, "fresh123");
        reset.findViewById(R.id.action_reset).performClick();
        waitFor(finished(reset));
        assertTrue(app.isLogin());
        // Logging in again with fresh123 shows the server accepted the reset.
        logIn("13800000001", "fresh123");
    }

    /**
     * Binding refuses an empty number and a number already in use, accepts a free one, and a
     * second bind attempt with another number is refused as already done.
     */
    @Test
    public void weChatAccountBindsAFreeMobileOnce() throws Exception {
        // The WeChat login is empty in the app; the open id stands where the openers read it.
        PreferenceHelper.getInstance().putValue("key_weixin_openid", "wx-openid-zhang");
        // HomeInspectionActivity serves only as the screen that opens BindMobileActivity through
        // openBindMobile.
        HomeInspectionActivity opener = start(HomeInspectionActivity.class, new Intent());
        opener.openBindMobile();
        final BindMobileActivity bind = next(opener, BindMobileActivity.class);
        bind.findViewById(R.id.header_right_textview).performClick();
        // An empty field gives a toast; 13800000002 belongs to another account; 13900000003 is
        // free and closes the screen.
        waitFor(toast("手机号码不能为空"));
        type(bind, R.id.mobile_editor, "13800000002");
        bind.findViewById(R.id.header_right_textview).performClick();
        waitFor(toast("手机号码无效或已被其他账号使用"));
        type(bind, R.id.mobile_editor, "13900000003");
        bind.findViewById(R.id.header_right_textview).performClick();
        waitFor(finished(bind));
        assertTrue(ShadowToast.showedToast("手机号码绑定成功"));

        opener.openBindMobile();
        final BindMobileActivity again = next(opener, BindMobileActivity.class);
        type(again, R.id.mobile_editor, "13900000004");
        again.findViewById(R.id.header_right_textview).performClick();
        waitFor(finished(again));
        // The second attempt still finishes the screen, but with the already-bound toast instead
        // of success.
        assertTrue(ShadowToast.showedToast("您已经绑定过手机"));
    }

    /**
     * After a login, the My tab shows the name, the fans and follow counts and the house text, and
     * each entry opens its own screen.
     */
    @Test
    public void myTabShowsTheUserAndCountsAndOpensItsEntries() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        View my = tab(main, 3);
        // Polls for the fans label followed by " 2"; the other fields are then read directly
        // because they are filled by the same answer.
        waitFor(shown(my, R.id.ll_fgmy_fun, app.getString(R.string.fun) + " 2"));
        assertEquals("李明", text(my, R.id.tv_fgmy_username));
        assertEquals(app.getString(R.string.attention) + " 1", text(my, R.id.ll_fgmy_focus));
        // the server's house text, or the same house rebuilt from the preferences that 250 writes when it answers later
        assertTrue(text(my, R.id.tv_fgmy_use_tab).matches("两室一厅、90(\\.0)?平、15(\\.0)?万、.*"));

        // entries and screens are parallel arrays, so the click at index i must start the class at
        // index i.
        int[] entries = {R.id.action_message_center, R.id.btn_fgmy_collect, R.id.btn_fgmy_mlike, R.id.btn_fgmy_setting,
                R.id.ll_fgmy_my_infor, R.id.ll_fgmy_post};
        Class<?>[] screens = {MessageCenterActivity.class, MyCollectionActivity.class, MyLikeAcitivity.class,
                SettingsActivity.class, MyDetailInforActivity.class, MyPageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes one intent per call, so each iteration checks only
            // the screen its own click opened.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        my.findViewById(R.id.btn_site_layout).performClick();
        // The site entry passes the logged-in user's id, "1", as userId.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
    }

    /**
     * One profile session changes the avatar from the gallery, the nickname after a taken one, the
     * password after a wrong old one, the community, the start date and the house layout, and
     * checks that each change shows on the profile.
     */
    @Test
    public void profileEditsAvatarNicknamePasswordCommunityStartDateAndHouse() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        View my = tab(main, 3);
        waitFor(shown(my, R.id.tv_fgmy_username, "李明"));
        my.findViewById(R.id.ll_fgmy_my_infor).performClick();
        final MyDetailInforActivity profile = next(main, MyDetailInforActivity.class);
        assertEquals("阳光花园", text(profile.getWindow().getDecorView(), R.id.tv_ac_myinfor_village));

        chooseAvatar(profile, R.id.ll_ac_myinfor_headpic, R.id.action_pick_photo);
        // Choosing "pick photo" leaves a for-result request for the gallery, which is started here
        // with that same intent so the picker sees its extras.
        IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        final ImagePickerActivity picker = start(ImagePickerActivity.class, asked.intent);
        final AdapterView<?> gallery = (AdapterView<?>) picker.findViewById(R.id.image_grid);
        // The gallery loads asynchronously; DeviceMedia returns one picture, so the count becomes
        // 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.getAdapter().getCount() > 0;
            }
        });
        shadowOf(gallery).performItemClick(0);
        // The picker's result code and intent are handed back to the profile, which then asks for
        // the crop that the next line answers.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        crop(profile);
        waitFor(avatarUploaded());

        profile.findViewById(R.id.ll_ac_myinfor_nickname).performClick();
        final ChangeNickNameActivity nickname = next(profile, ChangeNickNameActivity.class);
        type(nickname, R.id.nick_name_editor, "王芳");
        nickname.findViewById(R.id.header_right_textview).performClick();
        // 王芳 is already taken, having been saved by the register test's server data; 明哥 is then
        // accepted and shows on the profile.
        waitFor(toast("昵称已被使用"));
        type(nickname, R.id.nick_name_editor, "明哥");
        nickname.findViewById(R.id.header_right_textview).performClick();
        waitFor(shown(profile.getWindow().getDecorView(), R.id.tv_ac_myinfor_nickname, "明哥"));

        profile.findViewById(R.id.btn_change_password).performClick();
        final ChangePasswordActivity password = next(profile, ChangePasswordActivity.class);
        type(password, R.id.old_password, "galaxy124");
        type(password, R.id.new_password, "newpass9");
        type(password, R.id.sure_password, "newpass9");
        password.findViewById(R.id.action_change).performClick();
        // A wrong old password gives a toast and keeps the screen open; the right one finishes it.
        waitFor(toast("原密码错误"));
        type(password, R.id.old_password, "galaxy123");
        password.findViewById(R.id.action_change).performClick();
        waitFor(finished(password));

        profile.findViewById(R.id.ll_ac_myinfor_village).performClick();
        asked = shadowOf(profile).getNextStartedActivityForResult();
        final ChangeCommunityActivity community = start(ChangeCommunityActivity.class, asked.intent);
        type(community, R.id.community_name_editor, "望京花园");
        community.findViewById(R.id.header_right_textview).performClick();
        waitFor(finished(community));
        // The community screen's result is passed back by hand, and the profile shows the new name
        // at once.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(community).getResultCode(), shadowOf(community).getResultIntent());
        assertEquals("望京花园", text(profile.getWindow().getDecorView(), R.id.tv_ac_myinfor_village));

        profile.findViewById(R.id.ll_ac_myinfor_start_date).performClick();
        asked = shadowOf(profile).getNextStartedActivityForResult();
        ChangeStartTimeActivity date = start(ChangeStartTimeActivity.class, asked.intent);
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2016, 8, 20);
        date.findViewById(R.id.header_right_textview).performClick();
        // Only the result code is handed back, with no intent, so the profile has to show the new
        // date without reading it from result data.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(date).getResultCode(), null);
        // DatePicker months start at zero, so updateDate(2016, 8, 20) displays as 2016年9月20日.
        assertEquals("2016年9月20日", text(profile.getWindow().getDecorView(), R.id.tv_ac_myinfor_start_date));

        profile.findViewById(R.id.ll_ac_myinfor_label_change).performClick();
        SetHouseInfoActivity house = next(profile, SetHouseInfoActivity.class);
        ViewGroup layouts = (ViewGroup) house.findViewById(R.id.collect_content_container);
        // Taps the item_layout of the fourth child (index 3) of the house-layout container; that
        // child's label must start with 三室两厅.
        layouts.getChildAt(3).findViewById(R.id.item_layout).performClick();
        // Runs the work posted to the main thread, so the profile's label is updated before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(text(profile.getWindow().getDecorView(), R.id.tv_ac_myinfor_labe).startsWith("三室两厅/"));
    }

    /**
     * Tapping the fans count opens MyPage on its third tab, whose tab labels repeat the My tab's
     * counts, and each page's list loads.
     */
    @Test
    public void myPageOpensOnTheFansTabWithTheCountsOfTheMyTab() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        View my = tab(main, 3);
        waitFor(shown(my, R.id.ll_fgmy_fun, app.getString(R.string.fun) + " 2"));
        my.findViewById(R.id.ll_fgmy_fun).performClick();
        MyPageActivity page = next(main, MyPageActivity.class);
        // Index 2 is the fans page, chosen because the fans count was the entry tapped.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.smart_tab)).getChildAt(0);
        // Expected numbers for the three tabs, in tab order.
        String[] counts = {"1", "1", "2"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], text(tabs.getChildAt(i), R.id.tab_number));
        }
        // count(list, 1) requires more than one row: one item plus the load-more footer.
        waitFor(count((AdapterView<?>) page(page, 0).findViewById(R.id.list_view), 1));
        AdapterView<?> follows = (AdapterView<?>) page(page, 1).findViewById(R.id.discovery_list_view);
        waitFor(count(follows, 1));
        shadowOf(follows).performItemClick(0);
        // Tapping the single followed user opens that user's home, with other_user_id "2".
        assertEquals("2", shadowOf(page).getNextStartedActivity().getStringExtra("other_user_id"));
        final RecyclerView fans = (RecyclerView) page(page, 2).findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fans.getAdapter().getItemCount() > 2; // the two fans, load-more footer
            }
        });
    }

    /**
     * The second user has two collected articles and no collected posts.
     */
    @Test
    public void myCollectionsListTheCollectedArticlesAndOpenOne() throws Exception {
        logIn("13800000002", "decor2016");
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, 3).findViewById(R.id.btn_fgmy_collect).performClick();
        MyCollectionActivity collections = next(main, MyCollectionActivity.class);
        final AdapterView<?> articles = (AdapterView<?>) page(collections, 0).findViewById(R.id.collection_articles);
        // More than 2 rows: the two articles plus the footer.
        waitFor(count(articles, 2));
        shadowOf(articles).performItemClick(0);
        Intent article = shadowOf(collections).getNextStartedActivity();
        // The first article opens with news_id "6".
        assertEquals("6", article.getStringExtra("news_id"));
        View posts = page(collections, 1);
        // The posts page shows the no-data message in its lib_api_message view.
        waitFor(shown(posts, R.id.lib_api_message, app.getString(R.string.no_data)));
    }

    /**
     * One liked album and one liked picture are listed; a later reply without a list leaves the
     * pictures in place.
     */
    @Test
    public void myLikesListTheLikedAlbumsAndPictures() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, 3).findViewById(R.id.btn_fgmy_mlike).performClick();
        MyLikeAcitivity likes = next(main, MyLikeAcitivity.class);
        AdapterView<?> albums = (AdapterView<?>) page(likes, 0).findViewById(R.id.fragment_renderings_list);
        waitFor(count(albums, 1));
        AdapterView<?> pictures = (AdapterView<?>) page(likes, 1).findViewById(R.id.fragment_renderings_grid);
        waitFor(count(pictures, 1));
        // a reply without a list, as for an empty page, keeps the liked pictures shown
        ViewPager pager = (ViewPager) likes.findViewById(R.id.view_pager);
        // The count is recorded before feeding the reply, so the assertion compares against what
        // was actually shown.
        int shown = pictures.getAdapter().getCount();
        ((RenderingsMitoFragment) pager.getAdapter().instantiateItem(pager, 1)).parseListJson("{\"error\":0,\"data\":{}}");
        assertEquals(shown, pictures.getAdapter().getCount());
    }

    /**
     * Settings dials the hotline shown on the screen, opens About and Version, turns push off, and
     * logs out; the push choice persists after logout.
     */
    @Test
    public void settingsCallTheHotlineShowAboutAndVersionSwitchPushAndLogOut() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        View my = tab(main, 3);
        my.findViewById(R.id.btn_fgmy_setting).performClick();
        final SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.ll_act_setting_call).performClick();
        CallActivity call = next(settings, CallActivity.class);
        call.findViewById(R.id.action_call).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dial URI is "tel:" followed by exactly the number the settings screen displays.
        assertEquals("tel:" + text(settings.getWindow().getDecorView(), R.id.tv_setting_phone), dial.getDataString());
        settings.findViewById(R.id.btn_setting_about_us).performClick();
        next(settings, AboutActivity.class);
        settings.findViewById(R.id.btn_setting_version_info).performClick();
        VersionActivity version = next(settings, VersionActivity.class);
        waitFor(shown(version.getWindow().getDecorView(), R.id.version_message, app.getString(R.string.app_latest_version)));

        ((SwitchButton) settings.findViewById(R.id.setting_push_switch)).setChecked(false);
        // The default passed is true, so reading false proves the switch wrote the preference.
        assertFalse(PreferenceHelper.getInstance().getBoolean2("key_accept_push", true));
        settings.findViewById(R.id.btn_setting_logout).performClick();
        waitFor(finished(settings));
        assertFalse(app.isLogin());
        // After logout, the fans label shows with no count appended.
        waitFor(shown(my, R.id.ll_fgmy_fun, app.getString(R.string.fun)));
        my.findViewById(R.id.btn_fgmy_setting).performClick();
        SettingsActivity again = next(main, SettingsActivity.class);
        // A new settings screen reads the switch state back from preferences, so it stays off
        // across the logout.
        assertFalse(((SwitchButton) again.findViewById(R.id.setting_push_switch)).isChecked());
    }

    /**
     * Settings opened while logged out offers a login; once logged in, the flipper shows its
     * second child and the complaint entry opens the post screen.
     */
    @Test
    public void settingsOpenedLoggedOutOpenTheComplaintAfterALogIn() throws Exception {
        final SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.btn_setting_login).performClick();
        next(settings, LoginActivity.class);
        logIn("13800000001", "galaxy123");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the same settings instance, so the screen must react to the login without
                // being reopened.
                return ((ViewFlipper) settings.findViewById(R.id.view_flipper)).getDisplayedChild() == 1;
            }
        });
        settings.findViewById(R.id.btn_setting_complain_product).performClick();
        assertEquals(PrePostFeedActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The message tab's counts appear after a login, each count opens its list, and visiting them
     * hides the like badge.
     */
    @Test
    public void messageTabCountsOpenTheListsByTypeAndTheFans() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Tapping the likes row while logged out opens LoginActivity instead of the list.
        tab(main, 2).findViewById(R.id.msg_zan_layout).performClick();
        next(main, LoginActivity.class);
        logIn("13800000001", "galaxy123");
        // With the My tab shown, the test waits until a like count has been stored under
        // ZAN_MSG_COUNT, then returns to tab 2 to read the badges.
        tab(main, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceHelper.getInstance().getInt(Constants.PrefKey.ZAN_MSG_COUNT, 0) > 0;
            }
        });
        View messages = tab(main, 2);
        assertEquals("2", text(messages, R.id.msg_zan_number));
        assertEquals("1", text(messages, R.id.msg_call_me_number));
        assertEquals("1", text(messages, R.id.msg_comment_number));
        // No system messages means the system badge is hidden, not shown as 0.
        assertEquals(View.GONE, messages.findViewById(R.id.msg_system_number).getVisibility());

        messages.findViewById(R.id.msg_zan_layout).performClick();
        MsgListActivity zans = next(main, MsgListActivity.class);
        AdapterView<?> list = (AdapterView<?>) zans.findViewById(R.id.list_view);
        waitFor(count(list, 2));
        // getView with a null convertView builds a fresh row from the adapter, so its text can be
        // read whether or not the row is laid out.
        assertEquals("微信用户小张 赞了你的帖子", text(list.getAdapter().getView(0, null, list), R.id.item_comment_txt));
        // Tapping the feed name inside the first laid-out row opens FeedDetailActivity.
        list.getChildAt(0).findViewById(R.id.item_feed_name).performClick();
        assertEquals(FeedDetailActivity.class.getName(), shadowOf(zans).getNextStartedActivity().getComponent().getClassName());
        messages.findViewById(R.id.msg_call_me_layout).performClick();
        list = (AdapterView<?>) next(main, MsgListActivity.class).findViewById(R.id.list_view);
        waitFor(count(list, 1));
        messages.findViewById(R.id.msg_fans_layout).performClick();
        MyFansActivity fans = next(main, MyFansActivity.class);
        list = (AdapterView<?>) fans.findViewById(R.id.list_view);
        waitFor(count(list, 2));
        shadowOf(list).performItemClick(0);
        assertEquals(OtherHomeActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
        tab(main, 3);
        messages = tab(main, 2);
        // After the lists have been opened and the tabs switched away and back, the like badge is
        // gone.
        assertEquals(View.GONE, messages.findViewById(R.id.msg_zan_number).getVisibility());
    }

    @Test
    public void closingTheFansScreenUnbindsItsServiceConnection() throws Exception {
        // setup runs the activity up to resumed, and destroy closes it, which must release its
        // service binding.
        Robolectric.buildActivity(MyFansActivity.class, new Intent()).setup().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size()); // the screen's MessageService binding
    }

    /**
     * The message centre has three pages, each list loads its rows, and the first comment opens
     * its feed.
     */
    @Test
    public void messageCentrePagerHasItsThreePages() throws Exception {
        logIn("13800000001", "galaxy123");
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, 3).findViewById(R.id.action_message_center).performClick();
        MessageCenterActivity centre = next(main, MessageCenterActivity.class);
        ViewPager pager = (ViewPager) centre.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] rows = {1, 2, 1}; // 新的评论, 新的赞, 系统通知
        for (int i = 0; i < 3; i++) {
            waitFor(count((AdapterView<?>) page(centre, i).findViewById(R.id.list_view), rows[i]));
        }
        AdapterView<?> comments = (AdapterView<?>) page(centre, 0).findViewById(R.id.list_view);
        shadowOf(comments).performItemClick(0);
        // The first comment's feed is opened with feed_id "1".
        assertEquals("1", shadowOf(centre).getNextStartedActivity().getStringExtra("feed_id"));
    }

    /** The device's media store: the scanner the platform asks about a camera's file, and a gallery of one picture. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric will route calls and queries
         * to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Any method is answered the same way: a Bundle whose EXTRA_STREAM is a file URI for the
         * path given in arg; method and extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, and the row values map to those columns by
            // position: id 1, the path, 0 and the file length.
            MatrixCursor rows = new MatrixCursor(projection);
            // Only the external images URI gets the single picture row; any other URI gets an
            // empty cursor.
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                File picture = new File(getContext().getCacheDir(), "IMG_0001.jpg");
                // The picture is written on every query, so its file and length exist whenever the
                // row is read.
                writePicture(picture);
                rows.addRow(new Object[]{1, picture.getPath(), 0, picture.length()});
            }
            return rows;
        }

        /**
         * getType, insert, delete and update store nothing and report nothing: null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a black 8 by 8 RGB JPEG; an IOException becomes an AssertionError, so the test fails
     * at the point of the write.
     */
    private static void writePicture(File file) {
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a picture to uri as another app would, through screen's content resolver. */
    private static void writePicture(Activity screen, Uri uri) {
        // The stream closes the descriptor itself: closing it as a ParcelFileDescriptor fails on this JVM.
        try (OutputStream out = new FileOutputStream(
                screen.getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor())) {
            // The descriptor comes from the content resolver in "w" mode, so the bytes go wherever
            // the screen's URI points, such as a FileProvider file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the avatar row of screen, then choice on ChangeAvatarActivity, and hands its answer back. */
    private void chooseAvatar(Activity screen, int row, int choice) {
        // Tapping the row makes the screen start ChangeAvatarActivity for a result, which is read
        // back on the next line.
        screen.findViewById(row).performClick();
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ChangeAvatarActivity avatar = start(ChangeAvatarActivity.class, asked.intent);
        avatar.findViewById(choice).performClick();
        // Handing the choice back is what makes the screen start the camera or gallery request
        // that the caller answers next.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
    }

    /** The camera screen asked for: a picture in the file it names, and OK. */
    private static void takePhoto(Activity screen) {
        // Reads the camera request the screen started after receiving the avatar choice, and fails
        // if that request is not an image capture.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // From Android 7 a file:// URI handed to the camera app throws.
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        writePicture(screen, output);
        // RESULT_OK comes with null data, so the screen must read the photo from the output URI it
        // supplied.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The cropper screen asked for: the cut picture in the file it names, and OK. */
    private static void crop(Activity screen) {
        // Fails unless the next request is the crop action; the cut picture is written to the
        // crop's EXTRA_OUTPUT.
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writePicture(screen, (Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // An empty Intent rather than null is returned as crop data.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * True once the saved avatar URL lies under the server's /avatar/ path and the server holds
     * that object; for a base B and an avatar B + "/avatar/a.jpg", the key checked is
     * "avatar/a.jpg".
     */
    private Callable<Boolean> avatarUploaded() {
        return new Callable<Boolean>() {
            public Boolean call() {
                String avatar = PreferenceHelper.getInstance().getString2("key_user_avatar", "");
                return avatar.startsWith(server.baseUrl() + "/avatar/")
                        && server.object(avatar.substring(server.baseUrl().length() + 1)) != null;
            }
        };
    }

    /** The picture code of the captcha that the screen just asked for. */
    private String captcha() throws Exception {
        // Polls until the server has issued a captcha, because the screen asks for it
        // asynchronously after opening.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCode("captcha") != null;
            }
        });
        return server.lastCode("captcha");
    }

    /** The view of MainActivity's tab index (2 messages, 3 my). */
    private static View tab(MainActivity main, int index) {
        // Switching the tab host creates the tab's fragment; idling the looper lets that finish so
        // getView is not empty.
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        // The fragment is found by the current tab's tag, so the view returned belongs to the tab
        // just selected.
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
    }

    /** The view of a pager page of screen. */
    private static View page(FragmentActivity screen, int index) {
        // Selecting the page and calling instantiateItem yields the fragment the adapter holds for
        // that position; idling then builds its view.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        ShadowLooper.idleMainLooper();
        return page.getView();
    }

    /** Starts the screen that from opened last, with its intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads and consumes the oldest intent the screen started, fails if it names another
        // class, and starts that class with the intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = start(type, intent);
        // Idles so that work the new screen posts while starting has run before the test touches
        // it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * setText replaces the field's whole content, so retyping into a field overwrites the earlier
     * attempt.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, or with a NullPointerException
     * if it is absent under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the view under the activity's decor view each time it is polled, so a view that is
     * replaced is still found.
     */
    private static Callable<Boolean> shown(final Activity screen, final int id, final String text) {
        return shown(screen.getWindow().getDecorView(), id, text);
    }

    private static Callable<Boolean> shown(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        };
    }

    /**
     * showedToast matches any toast shown so far in the test, not only the latest one.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    /**
     * Becomes true as soon as the screen calls finish, before it is destroyed.
     */
    private static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** More than items rows (the list's load-more footer is one). */
    private static Callable<Boolean> count(final AdapterView<?> list, final int items) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A list with no adapter yet counts as not loaded, and the row count must strictly
                // exceed items because the footer counts as a row.
                return list.getAdapter() != null && list.getAdapter().getCount() > items;
            }
        };
    }
}
