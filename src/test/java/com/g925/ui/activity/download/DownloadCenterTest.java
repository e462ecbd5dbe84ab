package com.g925.ui.activity.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.g925.R;
import com.g925.TestSupport;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Arrays;

/** Download centre jobs; its static helpers serve the ranking and kaifu list tests too. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    /**
     * What a device gives Aria that Robolectric doesn't: Android's own HTTP client (its header map
     * ignores case, the JVM's doesn't, and the JVM's HTTP server spells "Content-length"), free
     * space on the storage, the install-time INTERNET permission; and no download tasks left by
     * earlier tests (Aria keeps them in its first test's database for the whole run).
     */
    public static void deviceHost() {
        TestSupport.server();
        try {
            URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySet) {
            // set by an earlier test of the run
        }
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Aria.download(app).removeAllTask(true);
        TestSupport.settle(300);
    }

    /** The user's yes to the storage permission (Android grants the whole group). */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The user's answer to the oldest permission dialog the activity shows; a yes grants the storage group. */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(names);
            grantStorage(); // the only group it asks for here
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The shown fragment of the type (not hidden, the ViewPager's current page), or null. */
    public static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f.isHidden() || !f.getUserVisibleHint() || f.getView() == null) {
                continue;
            }
            T inner = type.isInstance(f) ? type.cast(f) : shown(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The list row of the page whose name is the given one, or null. */
    public static View row(Fragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(View parent, int id) {
        View v = parent.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** The download bar's percentage, or -1 while it shows "continue" (stopped). */
    public static float progress(View bar) {
        return (Boolean) ReflectionHelpers.getField(bar, "mStop") ? -1 : (Float) ReflectionHelpers.getField(bar, "mProgress");
    }
}
