/*
 * Checks the update dialog MainActivity shows from the server's version answer, with the server's
 * version code and force flag set per test. tearDown resets them to 1 and false because the server
 * is shared across tests. Version 1 gives no dialog. Version 2 shows a closable dialog whose
 * update button downloads xupdate/update_2.apk into the cache and opens the installer. Version 3
 * with force hides close, ignores Back, reports a failed download and then offers install.
 * dialog() waits for the latest shown dialog; installerOpened() drains the started activities,
 * looking for an APK view intent.
 */
package com.g925.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.g925.R;
import com.g925.TestSupport;
import com.xuexiang.xupdate.widget.NumberProgressBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check the main screen runs against the server's android_ver.json. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        TestSupport.server().setVersionCode(1);
        TestSupport.server().setForceUpdate(false);
    }

    @Test
    public void higherVersionOnlyShowsTheDialogAndUpdateDownloadsThenInstalls() {
        // The installed version (1) again: no dialog once the check is answered.
        TestSupport.server().setVersionCode(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the check's answer before asserting that there is no dialog, so an empty
        // result is not just lateness.
        TestSupport.waitForCalls(15000);
        TestSupport.settle(300);
        assertNull(ShadowDialog.getLatestDialog());

        // A second activity started with version 2 on the server gets the dialog.
        TestSupport.server().setVersionCode(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = dialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString().contains("新增开服提醒"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_close).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        NumberProgressBar progress = dialog.findViewById(R.id.npb_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.waitUntil(() -> !dialog.isShowing(), 15000);
        // The APK is looked for under the external cache when one exists, otherwise under the
        // internal cache.
        File cache = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        // 48 * 1024 = 49152 bytes, the full size of the file served.
        assertEquals(48 * 1024, new File(cache, "xupdate/update_2.apk").length());
        assertTrue(installerOpened(main));
    }

    @Test
    public void forcedUpdateCannotBeClosedAndOffersInstall() {
        TestSupport.server().setVersionCode(3);
        TestSupport.server().setForceUpdate(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = dialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_close).getVisibility());
        // A forced dialog stays up when Back is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A download that fails (a folder where the APK goes) is told; the dialog stays for another try.
        Button update = dialog.findViewById(R.id.btn_update);
        String label = update.getText().toString();
        File cache = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        File apk = new File(cache, "xupdate/update_3.apk");
        // A directory at the APK path makes writing the file fail.
        assertTrue(apk.mkdirs());
        update.performClick();
        // The update button is hidden while downloading and shown again once the download fails.
        TestSupport.waitUntil(() -> update.getVisibility() == View.VISIBLE, 15000);
        assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(label, update.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.npb_progress).getVisibility());

        // Removing the directory lets the second attempt write the file.
        assertTrue(apk.delete());
        update.performClick();
        String install = main.getString(R.string.xupdate_lab_install);
        // After a successful download the button's label switches to the install label, and the
        // forced dialog stays up.
        TestSupport.waitUntil(() -> update.getVisibility() == View.VISIBLE && install.contentEquals(update.getText()), 15000);
        assertTrue(dialog.isShowing());
        // Drains any installer intent started when the download finished, so the next check sees
        // only the one from the click.
        installerOpened(main);
        update.performClick();
        assertTrue(installerOpened(main));
    }

    private static Dialog dialog() {
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the activity has opened the system installer for a downloaded APK (since last asked). */
    private static boolean installerOpened(Activity activity) {
        boolean opened = false;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // |= keeps the loop draining every intent even after a match.
            opened |= Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
        }
        return opened;
    }
}
