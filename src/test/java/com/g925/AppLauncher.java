package com.g925;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.guide.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app here, where Robolectric is its host: the replacement server, then the app as
 * Android does (BaseApplication, the launcher SplashActivity, the screen it opens), printing what
 * each screen shows, then the main screen after a tap on each bottom tab. Not a test: run it with
 * the README's start command (`-Dtest=AppLauncher`); `-Dlaunch.first=false` starts as a later launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final int[] TABS = {R.id.ll_home, R.id.ll_shop, R.id.ll_ranking, R.id.ll_kaifu, R.id.ll_chat, R.id.ll_me};

    @Test
    public void launch() {
        TestSupport.server();
        if (!Boolean.parseBoolean(System.getProperty("launch.first", "true"))) {
            com.welralia.util.sp.SpUtils.setAppFlag("isFirstApp", false);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The splash routes after 2 s of its looper's clock.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Activity screen = next(splash);
        show(screen);
        if (!(screen instanceof MainActivity)) {
            // The guide: a tap on its last page.
            ViewPager pager = screen.findViewById(R.id.mViewPager);
            pager.setCurrentItem(2);
            pager.getChildAt(2).performClick();
            screen = next(screen);
            show(screen);
        }
        for (int tab : TABS) {
            screen.findViewById(tab).performClick();
            TestSupport.settle(1500);
            System.out.println("---- after a tap on " + screen.getResources().getResourceEntryName(tab));
            for (Intent opened; (opened = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (opened.getComponent() != null) {
                    System.out.println("(opens " + opened.getComponent().getShortClassName() + ")");
                }
            }
            show(screen);
        }
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = controller.setup().get();
        TestSupport.settle(1500);
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.print(TestSupport.screenText(activity));
    }
}
