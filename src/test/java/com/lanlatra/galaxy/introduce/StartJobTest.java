package com.lanlatra.galaxy.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.StandInTest;
import com.lanlatra.galaxy.discuz.block.DiscuzTabFragment;
import com.lanlatra.galaxy.home.budget.HomeFragment;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.message.fragment.MsgCenterFragment;
import com.lanlatra.galaxy.my.fragment.MyFragment;
import com.lanlatra.lib.log.PrefsHelper;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The program's start: launcher, first-run form or splash, then the four tabs of MainActivity. */
public class StartJobTest extends StandInTest {

    private static final Class<?>[] TABS = {HomeFragment.class, DiscuzTabFragment.class, MsgCenterFragment.class,
            MyFragment.class};

    @Test
    public void startsThroughTheFormOrTheSplashToTheFourTabs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A new user: the launcher opens the first-run form; skipped, it leads to the tabs.
        launch();
        StatisticsIntroduceActivity form = (StatisticsIntroduceActivity) next();
        form.getTitleRightView().performClick();
        MainActivity main = (MainActivity) next();
        assertTab(main, 0, "精选自团购交流>");
        assertTab(main, 1, "我家90平北欧装修日记（一）");
        assertTab(main, 2, "系统消息");
        assertTab(main, 3, "登录/注册");
        // The next start offers the form again; filled and sent to the stand-in, it is not offered again.
        launch();
        form = (StatisticsIntroduceActivity) next();
        form.findViewById(R.id.stage_doing).performClick();
        form.findViewById(R.id.gender_female).performClick();
        form.findViewById(R.id.open_main).performClick();
        assertTrue(next() instanceof MainActivity);
        assertTrue(PrefsHelper.getInstance(app).getBoolean("key_static_info_submit", false));
        // Logged in, the start goes through the splash; the badge and the tabs show the user's counts.
        logInAs("13800000001", "galaxy123");
        launch();
        main = (MainActivity) next();
        final View badge = main.findViewById(R.id.msg_prompt);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        assertTab(main, 2, "1");
        assertTab(main, 3, "李明");
        // Back twice leaves.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Opens tab index and waits until its fragment shows text (from the stand-in). */
    private void assertTab(final MainActivity main, int index, final String text) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
                return tab != null && tab.getView() != null && visibleTexts(tab.getView()).contains(text);
            }
        });
        assertEquals(TABS[index], main.getSupportFragmentManager().findFragmentById(R.id.tab_content).getClass());
    }

    /** Logs in as the app does, through LoginActivity (StandInTest has no logIn helper yet). */
    private void logInAs(String phone, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.edtv_act_login_common_password)).setText(password);
        login.findViewById(R.id.btn_act_login_common_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }
}

