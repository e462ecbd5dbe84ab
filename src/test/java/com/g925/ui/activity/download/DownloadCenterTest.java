package com.g925.ui.activity.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.queue.DTaskQueue;
import com.arialyy.aria.core.task.DownloadTask;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.application.BaseApplication;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.fragment.RankingFragment;
import com.g925.ui.fragment.ranking.BestSellerListFragment;
import com.welralia.net.model.UserModel;
import com.welralia.util.file.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import okhttp3.FormBody;

/** Download centre jobs; its static helpers serve the ranking and kaifu list tests too. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
    private MainActivity main;
    private ActivityController<DownloadCenterActivity> centreScreen;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        slowLink(0);
        BaseApplication.sInstalledApps.clear();
    }

    private static String name(int i) {
        return TestSupport.post("index/ranking/listdata", new FormBody.Builder().add("ran_id", "1"))
                .getAsJsonArray("data").get(i).getAsJsonObject().get("name").getAsString();
    }

    /** The main screen on its ranking tab, the start-up permission dialog answered no. */
    private Fragment openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, false);
        main.findViewById(R.id.ll_ranking).performClick();
        TestSupport.waitUntil(() -> shown(main.getSupportFragmentManager(), BestSellerListFragment.class) != null
                && row(shown(main.getSupportFragmentManager(), BestSellerListFragment.class), name(3)) != null, 10000);
        return shown(main.getSupportFragmentManager(), BestSellerListFragment.class);
    }

    /** Downloads these rows of the ranking list (index in the list) as a user does. */
    private void download(int... rows) {
        grantStorage();
        Fragment list = openMain();
        for (int i : rows) {
            row(list, name(i)).findViewById(R.id.tv_download).performClick();
            // The download starts once the server's download check has answered.
            TestSupport.waitForCalls(5000);
            TestSupport.settle(300);
        }
    }

    /** The download centre, opened from the icon of the ranking tab. */
    private DownloadCenterActivity openCentre(int tab) {
        shown(main.getSupportFragmentManager(), RankingFragment.class).getView().findViewById(R.id.iv_download).performClick();
        centreScreen = Robolectric.buildActivity(DownloadCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DownloadCenterActivity centre = centreScreen.get();
        ((ViewPager) centre.findViewById(R.id.view_pager)).setCurrentItem(tab);
        TestSupport.settle(500);
        return centre;
    }

    private static Fragment page(DownloadCenterActivity centre) {
        return shown(centre.getSupportFragmentManager(), Fragment.class);
    }

    /** The user's played games as the server records them (JSON). */
    public static String records(UserModel user) {
        return TestSupport.post("index/person/gamesrecord", new FormBody.Builder()
                .add("user_id", String.valueOf(user.getUser_id())).add("type", "1")).get("data").toString();
    }

    private static void record(UserModel user, int... games) {
        for (int id : games) {
            TestSupport.post("index/person/record", new FormBody.Builder().add("user_id", String.valueOf(user.getUser_id()))
                    .add("games_id", String.valueOf(id)).add("type", "1"));
        }
    }

    @Test
    public void recentlyPlayedGoesToTheGame() {
        UserModel user = TestSupport.loginAs("13914000301");
        record(user, 1, 2);
        openMain();
        DownloadCenterActivity centre = openCentre(0);
        TestSupport.waitUntil(() -> row(page(centre), "星河战纪") != null && row(page(centre), "剑影江湖") != null, 5000);
        View row = row(page(centre), "星河战纪");
        assertTrue(text(row, R.id.tv_time).endsWith("在玩"));
        assertEquals("去玩", text(row, R.id.tv_open));
        row.findViewById(R.id.tv_open).performClick();
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("game_id", -1));
    }

    /** Downloading: live progress, a tap pauses and another resumes; once done it is downloaded. */
    @Test
    public void downloadingShowsProgressPausesResumesAndEndsDownloaded() {
        TestSupport.loginAs("13914000302");
        slowLink(8);
        download(3);
        String file = name(3) + ".apk";
        DownloadCenterActivity centre = openCentre(1);
        Fragment running = page(centre);
        TestSupport.waitUntil(() -> row(running, file) != null && progress(row(running, file).findViewById(R.id.progress_bar)) > 0, 10000);
        row(running, file).findViewById(R.id.progress_bar).performClick();
        TestSupport.waitUntil(() -> Aria.download(centre).getTaskList().get(0).getState() == IEntity.STATE_STOP, 5000);
        assertEquals(-1, progress(row(running, file).findViewById(R.id.progress_bar)), 0);
        long paused = Aria.download(centre).getTaskList().get(0).getCurrentProgress();
        TestSupport.settle(800); // stopped: no bytes come
        assertEquals(paused, Aria.download(centre).getTaskList().get(0).getCurrentProgress());
        row(running, file).findViewById(R.id.progress_bar).performClick();
        TestSupport.waitUntil(() -> row(running, file) == null, 15000);
        ((ViewPager) centre.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestSupport.settle(500);
        assertEquals("安装", text(row(page(centre), file), R.id.tv_open));
    }

    /**
     * Downloaded: start when installed, install opens the installer; edit mode deletes the task, its file and record
     * (a row ticked before edit mode was left and entered again is not ticked).
     */
    @Test
    public void downloadedStartsInstallsAndDeletes() {
        UserModel user = TestSupport.loginAs("13914000303");
        download(3, 4);
        String one = name(3), two = name(4);
        BaseApplication.sInstalledApps.put(two, "com.example.two");
        TestSupport.waitUntil(() -> records(user).contains(one) && records(user).contains(two), 10000);
        DownloadCenterActivity centre = openCentre(2);
        Fragment done = page(centre);
        assertEquals("启动", text(row(done, two + ".apk"), R.id.tv_open));
        row(done, one + ".apk").findViewById(R.id.tv_open).performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(centre).getNextStartedActivity().getType());

        centre.findViewById(R.id.tv_edit).performClick();
        row(done, two + ".apk").performClick();
        centre.findViewById(R.id.tv_edit).performClick();
        centre.findViewById(R.id.tv_edit).performClick();
        row(done, one + ".apk").performClick();
        done.getView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.waitUntil(() -> !records(user).contains(one), 5000);
        assertNull(row(done, one + ".apk"));
        assertTrue(records(user).contains(two));
        assertFalse(new File(PathUtils.getExtDownloadsPath(), one + ".apk").exists());
    }

    /** A download done while the downloaded page shows empty comes into its list; deleting it empties the page again. */
    @Test
    public void aDownloadDoneOnTheEmptyDownloadedPageShowsThenDeletes() {
        TestSupport.loginAs("13914000305");
        grantStorage();
        Fragment list = openMain();
        DownloadCenterActivity centre = openCentre(2);
        Fragment done = page(centre);
        View empty = done.getView().findViewById(R.id.iv_img);
        assertTrue(empty.isShown());
        String file = name(3) + ".apk";
        row(list, name(3)).findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> row(done, file) != null, 10000);
        assertFalse(empty.isShown());
        centre.findViewById(R.id.tv_edit).performClick();
        row(done, file).performClick();
        done.getView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        assertTrue(empty.isShown());
        // The deleted task leaves Aria's queue on the main looper; a test ended first leaves it there for the next.
        TestSupport.waitUntil(() -> DTaskQueue.getInstance().getCurrentCachePoolNum() == 0, 5000);
    }

    /** Edit mode: rows ticked one by one then "select all" selects every row; deletion asks first. */
    @Test
    public void selectAllAfterSomeRowsSelectsEveryRow() {
        UserModel user = TestSupport.loginAs("13914000304");
        record(user, 1, 2, 4);
        openMain();
        DownloadCenterActivity centre = openCentre(0);
        Fragment recent = page(centre);
        RecyclerView list = recent.getView().findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> list.getChildCount() == 3, 5000);
        centre.findViewById(R.id.tv_edit).performClick();
        row(recent, "星河战纪").performClick();
        row(recent, "剑影江湖").performClick();
        recent.getView().findViewById(R.id.tv_selected_all).performClick();
        View delete = recent.getView().findViewById(R.id.tv_delete);
        assertTrue(delete.isEnabled());
        delete.performClick();
        answerPermissions(centre, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.waitUntil(() -> "[]".equals(records(user)), 5000);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A page first opened after 编辑 is in edit mode; the next tap leaves every page out of it; closed, no page hears events. */
    @Test
    public void pagesOpenedLaterFollowTheEditTitle() {
        openMain();
        DownloadCenterActivity centre = openCentre(0);
        ViewPager pager = centre.findViewById(R.id.view_pager);
        centre.findViewById(R.id.tv_edit).performClick();
        pager.setCurrentItem(2);
        TestSupport.settle(500);
        assertEquals(View.VISIBLE, page(centre).getView().findViewById(R.id.ll_bottom).getVisibility());
        centre.findViewById(R.id.tv_edit).performClick();
        assertEquals("编辑", ((TextView) centre.findViewById(R.id.tv_edit)).getText().toString());
        for (int i = 0; i < 3; i++) {
            Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(View.GONE, f.getView().findViewById(R.id.ll_bottom).getVisibility());
        }
        centreScreen.pause().stop().destroy();
        for (int i = 0; i < 3; i++) {
            assertFalse(EventBus.getDefault().isRegistered(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i)));
        }
    }

    /** The replacement server sends download files at this many KB/s (0: at once), as on a slow link. */
    public static void slowLink(int kbPerSecond) {
        TestSupport.server().setLinkRate(kbPerSecond);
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

    /** The shown fragment of the type (not hidden; the ViewPager's current page), or null. */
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

    /** The list row of the page whose name is the given one, or null (none, or the list hidden). */
    public static View row(Fragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the page's row download on a slow link, then the page cancels its task in Aria once bytes come; answers that task. */
    public static DownloadTask cancelledDownload(Fragment page, String name, String url) {
        slowLink(8);
        row(page, name).findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> DTaskQueue.getInstance().getTask(url) != null
                && DTaskQueue.getInstance().getTask(url).getCurrentProgress() > 0, 10000);
        DownloadTask task = DTaskQueue.getInstance().getTask(url);
        Aria.download(page).load(task.getDownloadEntity().getId()).cancel(true);
        TestSupport.waitUntil(() -> task.getState() == IEntity.STATE_CANCEL, 5000);
        return task;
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
