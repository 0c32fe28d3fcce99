package com.lanlatra.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.lanlatra.galaxy.introduce.MainActivity;
import com.lanlatra.galaxy.introduce.StatisticsIntroduceActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Starts the program as its users would and prints what each screen shows: Robolectric opens the
 * launcher that the manifest names, with the real Application, against the stand-in server; the
 * first-run form is skipped (-Dform=fill fills and sends it), then MainActivity shows its four
 * tabs. A tool for people, not a test (its name keeps it out of `mvn test`):
 *     mvn -B -q test -Dtest=StartApp [-Dform=fill]
 */
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        // The user allows the phone-state prompt (the form, the feed and the unread counts ask).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = launch();
        while (!(screen instanceof MainActivity)) {
            show(screen.getClass().getSimpleName(), screen);
            if (screen instanceof StatisticsIntroduceActivity && "fill".equals(System.getProperty("form"))) {
                screen.findViewById(R.id.stage_doing).performClick();
                screen.findViewById(R.id.gender_female).performClick();
                screen.findViewById(R.id.open_main).performClick();
            } else if (screen instanceof StatisticsIntroduceActivity) {
                ((StatisticsIntroduceActivity) screen).getTitleRightView().performClick();
            }
            screen = next();
        }
        FragmentTabHost tabs = (FragmentTabHost) screen.findViewById(android.R.id.tabhost);
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            show("MainActivity, tab " + i, screen);
        }
    }

    /** Prints the screen's texts once the stand-in has had 2 s to answer. */
    private void show(String name, Activity screen) throws Exception {
        final long end = System.currentTimeMillis() + 2000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runStartedServices();
                return System.currentTimeMillis() > end;
            }
        });
        System.out.println("== " + name + ": " + visibleTexts(screen.getWindow().getDecorView()));
    }
}
