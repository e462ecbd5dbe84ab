/*
 * Exercises MainActivity's bottom tabs and Back handling under Robolectric, with the test server
 * started before each test. shown() idles the main looper and returns the single non-hidden
 * fragment in mMainLayout, failing if two are visible; tap() clicks a tab and reads it back
 * through shown(). opened() drains the activities started so far and returns the first one in the
 * app's own package. The tests cover the login gate, logout, the "id" extra, the timed two-press
 * exit, Back in a fullscreen video, and recreation while a request is in flight.
 */
package com.g925.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.other.UserManager;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.HomeFragment;
import com.g925.ui.fragment.KaifuFragment;
import com.g925.ui.fragment.RankingFragment;
import com.g925.ui.fragment.chat.ChatFragment;
import com.g925.ui.fragment.me.MeFragment;
import com.g925.ui.fragment.shop.ShopFragment;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

/** The main screen: its tabs, the login gate of chat and me, the shop start, leaving with Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void tabsGateChatAndMeUntilLoginAndLogoutReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no extra the kaifu tab is shown first.
        assertEquals(KaifuFragment.class, shown(main));
        // Without a login each gated tab starts LoginActivity and leaves the kaifu tab in place.
        for (int gated : new int[]{R.id.ll_chat, R.id.ll_me}) {
            main.findViewById(gated).performClick();
            assertEquals(LoginActivity.class.getName(), opened(main));
            assertEquals(KaifuFragment.class, shown(main));
        }
        assertEquals(ShopFragment.class, tap(main, R.id.ll_shop));
        assertEquals(RankingFragment.class, tap(main, R.id.ll_ranking));
        assertEquals(HomeFragment.class, tap(main, R.id.ll_home));
        assertEquals(KaifuFragment.class, tap(main, R.id.ll_kaifu));

        TestSupport.loginAs("13910000001");
        assertEquals(ChatFragment.class, tap(main, R.id.ll_chat));
        assertEquals(MeFragment.class, tap(main, R.id.ll_me));
        // Once logged in, the gated tabs show their fragments and start no activity.
        assertNull(opened(main));

        // Logging out on the me tab: the confirm of its dialog, then the server's answer.
        main.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        // Logout completes only when the server answers, so this polls until the home tab shows
        // instead of checking at once.
        TestSupport.waitUntil(() -> shown(main) == HomeFragment.class, 10000);
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void idExtraOneOpensTheShopAndTwoBacksWithinTwoSecondsLeave() {
        // An "id" extra of 1 makes the shop the starting tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        assertEquals(ShopFragment.class, shown(main));

        main.onBackPressed();
        assertEquals(main.getString(R.string.text_main_exit), ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms passes the two-second window, so the next Back counts as a first press
        // again: a second toast, no finish. The third Back falls inside the new window and
        // finishes.
        TestSupport.settle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromAFullScreenVideoLeavesTheVideoNotTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout box = new FrameLayout(main);
        ((FrameLayout) main.findViewById(android.R.id.content)).addView(box);
        JzvdStd video = new JzvdStd(main);
        box.addView(video);
        // Any URL on the local server is enough to set up the player; only its screen mode is
        // checked.
        video.setUp("http://localhost:" + TestSupport.PORT + "/files/game1.apk", "video");
        // Registering the video as Jzvd's current player is what lets Back find it and leave
        // fullscreen.
        Jzvd.setCurrentJzvd(video);
        video.fullscreenButton.performClick();
        assertEquals(Jzvd.SCREEN_FULLSCREEN, video.screen);

        // The first Back only leaves fullscreen and shows no exit toast; the second is then
        // treated as the first exit press.
        main.onBackPressed();
        assertEquals(Jzvd.SCREEN_NORMAL, video.screen);
        assertEquals(0, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.text_main_exit), ShadowToast.getTextOfLatestToast());
        // Clears Jzvd's static current player so it does not carry into later tests.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void recreatedMainKeepsOneFragmentPerTab() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The kaifu tab's lists come first; the home page's list answers after the rotation, when
        // the page that asked for it is gone.
        TestSupport.waitForCalls(15000);
        TestSupport.settle(200);
        CountDownLatch rotated = new CountDownLatch(1);
        // holdRequests returns the client in use and makes navdata requests wait on the latch; the
        // finally block restores that client and releases the latch.
        OkHttpClient online = TestSupport.holdRequests("navdata", rotated);
        tap(controller.get(), R.id.ll_home);
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until the navdata call is actually running, so the recreation happens while its
        // answer is pending.
        TestSupport.waitUntil(() -> calls.runningCalls().stream()
                .anyMatch(call -> call.request().url().encodedPath().endsWith("navdata")), 15000);
        MainActivity main;
        try {
            // Recreates the activity (a rotation) while the request is held; the answer is
            // released only after the old home page is gone.
            main = controller.recreate().get();
        } finally {
            OkGo.getInstance().setOkHttpClient(online);
            rotated.countDown();
        }
        // Gives the released answer time to arrive and be handled by the destroyed page.
        TestSupport.settle(500);
        assertEquals(KaifuFragment.class, shown(main));
        // Six fragments, one for each of kaifu, home, ranking, shop, chat and me; any duplicate
        // left by recreation would raise the count.
        assertEquals(6, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.mMainLayout).count());
        assertEquals(HomeFragment.class, tap(main, R.id.ll_home));
        // The home tab's lists answer before the next test, whose start would otherwise run them.
        TestSupport.waitForCalls(15000);
        TestSupport.settle(200);
    }

    /** Taps a bottom tab; the tab now shown. */
    private static Class<?> tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        return shown(main);
    }

    /** The class of the tab fragment shown in the main layout. */
    private static Class<?> shown(MainActivity main) {
        // Idling commits pending fragment transactions before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.mMainLayout && !f.isHidden()) {
                // Fails when a second visible tab fragment is found.
                assertNull("one tab at a time", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The next app screen the activity opened (permission requests aside), null when none. */
    private static String opened(Activity activity) {
        // Each getNextStartedActivity call consumes one intent. Skipped intents, such as
        // permission requests, are gone, so later calls only see newer starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.g925")) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }
}
