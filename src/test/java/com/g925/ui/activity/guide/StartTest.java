/*
 * Robolectric tests of the start flow. The splash screen ignores back and waits past 1.9 seconds,
 * then opens the guide on a first run and the main screen once a token is stored. The guide's
 * pager leaves for the main screen on a tap on its last page, on a long left swipe on that page,
 * or on a real drag that starts on it. The tap also reports the device to the server. The helper
 * `opened` drains started intents down to the first one in the app's own package. The helper
 * `swipe` feeds a bare down/up pair straight to the pager's touch listener.
 */
package com.g925.ui.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.google.gson.JsonObject;
import com.welralia.util.sp.SpUtils;

import java.time.Duration;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash routes to the guide once, then to the main screen; the guide's ways out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before every test, because both the splash and the guide talk to the server as soon
        // as they are built.
        TestSupport.server();
    }

    @Test
    public void splashOpensGuideOnFirstStartAndMainAfterwardsIgnoringBack() {
        // `setup()` takes the splash through create, start and resume; back is pressed at once to
        // show it neither finishes nor routes early.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // After 1900 ms of main-looper time nothing has started yet, so the routing delay must be
        // longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // `peek` leaves the intent queued, so `getNextStartedActivity` on the next line still
        // finds it.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The second run below expects the main screen, so the test first waits until a non-empty
        // token is stored.
        TestSupport.waitUntil(() -> !SpUtils.getCustomAppProfile("token").isEmpty(), 10000);

        Activity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(later).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideTapOnLastPageOpensMainAndReportsTheDevice() {
        // `nanoTime` makes the id unique, so no earlier run can have reported it; the later lookup
        // can only succeed through this test's report.
        String device = "device-" + System.nanoTime();
        // The telephony shadow returns this id, and the permission is granted so it can be read
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(device);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        // Three pages, so the last one is at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Child 2 is taken as the last page's view; tapping it is the way out being tested.
        pager.getChildAt(2).performClick();
        assertEquals(MainActivity.class.getName(), opened(guide));
        assertTrue(guide.isFinishing());

        // The report is in once the app's calls are done: the server already knows the device.
        TestSupport.waitForCalls(10000);
        JsonObject again = TestSupport.post("index/transport/devicestatistics", new FormBody.Builder().add("device_number", device));
        assertEquals("设备已记录", again.getAsJsonObject("data").get("info").getAsString());
    }

    @Test
    public void guideLeavesOnALongLeftSwipeOnTheLastPageOnly() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        View.OnTouchListener swipe = shadowOf(pager).getOnTouchListener();
        int width = guide.getResources().getDisplayMetrics().widthPixels;

        // A long left swipe on the first page: with width 320 it runs from 288 to 32. The
        // assertion further down shows this does not leave.
        swipe(swipe, pager, width * 9 / 10, width / 10);
        pager.setCurrentItem(2);
        // On the last page a short swipe from 288 to 256 (32 px for width 320) must not leave
        // either.
        swipe(swipe, pager, width * 9 / 10, width * 8 / 10);
        // `opened` drains every queue entry, so a null here covers both earlier swipes.
        assertNull(opened(guide));
        assertFalse(guide.isFinishing());

        // The same long swipe as on the first page, now on the last page, is the one that exits.
        swipe(swipe, pager, width * 9 / 10, width / 10);
        assertEquals(MainActivity.class.getName(), opened(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideLeavesOnASwipeStartingOnTheLastPagesTappableView() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        // Jumps without animation; `idle` then runs layout, so `getWidth` and `getHeight` below
        // are no longer zero.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        // Unlike `swipe`, these go through `dispatchTouchEvent`, so the last page's own view sees
        // the DOWN first, as with a real finger.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Each move steps 10% of the width left: i=1 gives 0.8w and i=8 gives 0.1w, ending
            // where the UP is sent.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        assertEquals(MainActivity.class.getName(), opened(guide));
        assertTrue(guide.isFinishing());
    }

    /** The next app screen the activity opened (permission requests aside), null when none. */
    private static String opened(Activity activity) {
        // Consumes intents until one names a `com.g925` class. Intents with no component or from
        // another package, such as a permission request, are skipped, and null comes back once the
        // queue is empty.
        for (android.content.Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.g925")) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    private static void swipe(View.OnTouchListener listener, View pager, float fromX, float toX) {
        // There is no MOVE between down (time 0) and up (time 50); y stays at 100, so only the
        // horizontal distance varies.
        listener.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(pager, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
