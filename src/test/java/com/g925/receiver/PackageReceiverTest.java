/*
 * Drives the main screen through one app install and one uninstall under Robolectric. The shadow
 * package manager gains or loses a package labelled GAME, a matching package broadcast is sent,
 * and the main looper is idled so it is handled. Each step is checked in three places:
 * BaseApplication.sInstalledApps (label to package), the InstallEvents caught by an Events
 * subscriber on the default EventBus, and the text on screen. The finally block unregisters the
 * subscriber and drops the map entry, since both live in static state that outlasts the test.
 */
package com.g925.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.application.BaseApplication;
import com.g925.other.event.InstallEvent;
import com.g925.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Apps added and removed while the main screen runs: the app map, InstallEvent and the rows' buttons. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    /**
     * GAME serves both as the installed app's label and as a row name the main screen shows, which
     * is how an install reaches that row's button.
     */
    private static final String GAME = "星河战纪";
    private static final String PACKAGE = "com.example.xinghe";

    /** Collects the InstallEvents posted. */
    public static class Events {
        /**
         * Events are appended in posting order, so index 0 is the install and index 1 the removal.
         */
        final List<InstallEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(InstallEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void addedAppIsMappedAndOpenableRemovedAppIsDroppedAndDownloadable() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String open = main.getString(R.string.open);
        String download = main.getString(R.string.download);
        // Waits for the row to load first, so the missing open label at the next line reflects the
        // row's state and not an empty screen.
        TestSupport.waitUntil(() -> TestSupport.screenText(main).contains(GAME), 15000);
        assertFalse(TestSupport.screenText(main).contains(open));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            PackageInfo info = new PackageInfo();
            info.packageName = PACKAGE;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = PACKAGE;
            info.applicationInfo.nonLocalizedLabel = GAME;
            // The package is installed before the broadcast so its label (nonLocalizedLabel =
            // GAME) can be read when the added broadcast is handled.
            shadowOf(main.getPackageManager()).installPackage(info);
            main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
            // Idling runs the broadcast's delivery and any UI updates it posts before the
            // assertions read them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PACKAGE, BaseApplication.sInstalledApps.get(GAME));
            assertTrue(events.seen.get(0).isInstall);
            assertEquals(GAME, events.seen.get(0).name);
            assertTrue(TestSupport.screenText(main).contains(open));

            // Once removed, the app has no label left: the map gives its name.
            shadowOf(main.getPackageManager()).deletePackage(PACKAGE);
            main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PACKAGE)));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(BaseApplication.sInstalledApps.containsKey(GAME));
            assertFalse(events.seen.get(1).isInstall);
            assertEquals(GAME, events.seen.get(1).name);
            assertFalse(TestSupport.screenText(main).contains(open));
            assertTrue(TestSupport.screenText(main).contains(download));
        } finally {
            EventBus.getDefault().unregister(events);
            // sInstalledApps is static and shared by every test in the process, so the entry is
            // removed even when an assertion fails.
            BaseApplication.sInstalledApps.remove(GAME);
        }
    }
}
