/*
 * Robolectric tests for the ranking tab's list, run against the server that TestSupport.server()
 * prepares. openRanking starts MainActivity, refuses its start permissions, taps the ranking entry
 * and waits for the first ranked row, whose data listData and name read again from the server. The
 * tests cover the podium and rows, opening a detail screen, the whole download cycle (gate,
 * progress, pause, resume, record, install, open), cancelled tasks, a refused gate and the button
 * labels. tearDown resets the link throttle and empties BaseApplication.sInstalledApps, which the
 * label test fills.
 */
package com.g925.ui.fragment.ranking;

import static com.g925.ui.activity.download.DownloadCenterTest.answerPermissions;
import static com.g925.ui.activity.download.DownloadCenterTest.cancelledDownload;
import static com.g925.ui.activity.download.DownloadCenterTest.progress;
import static com.g925.ui.activity.download.DownloadCenterTest.records;
import static com.g925.ui.activity.download.DownloadCenterTest.grantStorage;
import static com.g925.ui.activity.download.DownloadCenterTest.row;
import static com.g925.ui.activity.download.DownloadCenterTest.shown;
import static com.g925.ui.activity.download.DownloadCenterTest.slowLink;
import static com.g925.ui.activity.download.DownloadCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.application.BaseApplication;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.other.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welralia.net.model.UserModel;
import com.welralia.util.file.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class RankingListTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        slowLink(0);
        // The label test adds entries to this shared static map, and leaving them in place would
        // change other tests' labels.
        BaseApplication.sInstalledApps.clear();
    }

    private static JsonArray listData() {
        // The list for ran_id 1 supplies every row and podium entry the tests check.
        return TestSupport.post("index/ranking/listdata", new FormBody.Builder().add("ran_id", "1")).getAsJsonArray("data");
    }

    private BestSellerListFragment openRanking() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, false);
        main.findViewById(R.id.ll_ranking).performClick();
        TestSupport.waitUntil(() -> {
            BestSellerListFragment p = shown(main.getSupportFragmentManager(), BestSellerListFragment.class);
            // The first three entries sit on the podium, so index 3 is the first ranked row, and
            // waiting for it means the list has loaded.
            return p != null && row(p, name(3)) != null;
        }, 10000);
        return shown(main.getSupportFragmentManager(), BestSellerListFragment.class);
    }

    private static String name(int i) {
        // Each call posts to the server again, so a name always matches the server's current list.
        return listData().get(i).getAsJsonObject().get("name").getAsString();
    }

    private static DownloadEntity task(String url) {
        // Returns the Aria download entity for the url, which is null when no task was ever
        // created.
        return Aria.download(RuntimeEnvironment.getApplication()).getFirstDownloadEntity(url);
    }

    @Test
    public void rankingShowsPodiumAndRankedRowsAndRefreshes() {
        TestSupport.loginAs("13914000101");
        grantStorage();
        BestSellerListFragment page = openRanking();
        String screen = TestSupport.screenText(main);
        // The three list tabs show up in this order in the screen text.
        assertTrue(screen, screen.contains("热门榜\n好评榜\n新游榜"));
        View pv = page.getView();
        assertEquals(name(0), text(pv, R.id.tv_one_name));
        assertEquals(name(1), text(pv, R.id.tv_two_name));
        assertEquals(name(2), text(pv, R.id.tv_three_name));
        JsonObject fourth = listData().get(3).getAsJsonObject();
        View row = row(page, name(3));
        // The index is one-based: data index 3 is shown as rank 4.
        assertEquals("4", text(row, R.id.tv_index));
        // The count reads virtual_num followed by the install suffix.
        assertEquals(fourth.get("virtual_num").getAsString() + "次安装", text(row, R.id.tv_num));
        assertEquals(fourth.get("slogan").getAsString(), text(row, R.id.tv_desc));

        // After a refresh a download's progress still reaches its own row.
        ((SmartRefreshLayout) pv.findViewById(R.id.refresh_layout)).autoRefresh();
        TestSupport.settle(1500);
        String game = name(4);
        row(page, game).findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> "安装".equals(text(row(page, game), R.id.tv_download)), 10000);
    }

    @Test
    public void rowOpensTheDetailAfterLogin() {
        // No one is logged in yet, so tapping the row asks for login instead of opening the
        // detail.
        BestSellerListFragment page = openRanking();
        row(page, name(3)).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.loginAs("13914000102");
        row(page, name(3)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the row's id as the game_id extra; -1 is only the default used when
        // the extra is missing.
        assertEquals(listData().get(3).getAsJsonObject().get("id").getAsInt(), detail.getIntExtra("game_id", -1));
    }

    /** Download: permission, gate, live progress, pause and resume by a tap, record, install, open. */
    @Test
    public void downloadAsksPermissionPausesResumesRecordsAndOpensAfterInstall() {
        UserModel user = TestSupport.loginAs("13914000103");
        BestSellerListFragment page = openRanking();
        JsonObject game = listData().get(3).getAsJsonObject();
        String name = game.get("name").getAsString(), url = game.get("android_url").getAsString();
        // A throttled link keeps the download running long enough for a progress between 0 and 100
        // to be seen.
        slowLink(8);
        row(page, name).findViewById(R.id.tv_download).performClick();
        // Storage was not granted beforehand, so the tap asks for permission and the answer grants
        // it.
        answerPermissions(main, true);
        TestSupport.waitUntil(() -> progress(bar(page, name)) > 0, 10000);
        assertTrue(progress(bar(page, name)) < 100);
        // Tapping the bar while the download is running stops the Aria task.
        bar(page, name).performClick();
        TestSupport.waitUntil(() -> task(url).getState() == IEntity.STATE_STOP, 5000);
        // Once the task is stopped, the bar's progress reads -1.
        assertEquals(-1, progress(bar(page, name)), 0);
        long paused = task(url).getCurrentProgress();
        TestSupport.settle(800); // stopped: no bytes come
        assertEquals(paused, task(url).getCurrentProgress());
        // Tapping the bar again resumes the download, which then runs until the button reads
        // install.
        bar(page, name).performClick();
        TestSupport.waitUntil(() -> "安装".equals(text(row(page, name), R.id.tv_download)), 15000);
        // The finished file, named after the game in the downloads dir, must be as long as the
        // size Aria reports.
        assertEquals(task(url).getFileSize(), new File(PathUtils.getExtDownloadsPath(), name + ".apk").length());
        // The server records the download for the user after it has finished.
        TestSupport.waitUntil(() -> records(user).contains(name), 5000);

        // The system installs it: a package labelled with the game's name, then its broadcast.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game3";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The label matches the game's name, which is how the installed package is tied to this
        // row.
        installed.applicationInfo.nonLocalizedLabel = name;
        shadowOf(main.getPackageManager()).installPackage(installed);
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game3")));
        TestSupport.waitUntil(() -> "打开".equals(text(row(page, name), R.id.tv_download)), 5000);
    }

    /** A task another list cancelled reaches this list's callbacks: its row goes, without a crash. */
    @Test
    public void cancelledTaskDropsItsRow() {
        TestSupport.loginAs("13914000105");
        grantStorage();
        BestSellerListFragment page = openRanking();
        String name = name(3), url = listData().get(3).getAsJsonObject().get("android_url").getAsString();
        // taskFail is called directly with the cancelled task built by cancelledDownload, as if
        // another list had cancelled it.
        page.taskFail(cancelledDownload(page, name, url));
        TestSupport.waitUntil(() -> row(page, name) == null, 2000);
    }

    private static View bar(BestSellerListFragment page, String name) {
        return row(page, name).findViewById(R.id.progress_bar);
    }

    /** The server's 401 shows its message and starts nothing. */
    @Test
    public void downloadGateRefusesWithTheServersMessage() {
        // Storage is granted before the gate is reached, so the refusal can only come from the
        // server.
        grantStorage();
        BestSellerListFragment page = openRanking();
        UserModel stranger = TestSupport.loginAs("13914000104");
        // An id the server does not know makes the download gate refuse.
        stranger.setUser_id(99914); // unknown to the server
        UserManager.getInstance().saveUser(stranger);
        JsonObject game = listData().get(3).getAsJsonObject();
        // The expected refusal text is read from the same endpoint with the same id, so the toast
        // has to match the server's info exactly.
        String refusal = TestSupport.post("index/person/downloadgames", new FormBody.Builder().add("user_id", "99914")
                .add("games_id", game.get("id").getAsString())).getAsJsonObject("data").get("info").getAsString();
        row(page, name(3)).findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 5000);
        TestSupport.settle(500);
        // After the refusal, Aria must hold no task for the game's url.
        assertNull(task(game.get("android_url").getAsString()));
    }

    /** The button (rows' and podium's): download, install when the apk is there, open when installed or a web game. */
    @Test
    public void labelsFollowFileAndInstalledState() throws IOException {
        // Any file named after the game in the downloads dir makes its label read install; a
        // single byte is enough.
        try (FileOutputStream out = new FileOutputStream(new File(PathUtils.getExtDownloadsPath(), name(4) + ".apk"))) {
            out.write(1);
        }
        // Entries map a game's name to a package, and such games read open; name(0) is the
        // podium's first place.
        BaseApplication.sInstalledApps.put(name(5), "com.example.installed");
        BaseApplication.sInstalledApps.put(name(0), "com.example.top");
        BestSellerListFragment page = openRanking();
        assertEquals("打开", text(page.getView(), R.id.tv_download_one));
        assertEquals("下载", text(row(page, name(3)), R.id.tv_download));
        assertEquals("安装", text(row(page, name(4)), R.id.tv_download));
        assertEquals("打开", text(row(page, name(5)), R.id.tv_download));
        // Row 6 gets neither a file nor an entry, so its open label comes from the web-game case
        // the test's description names.
        assertEquals("打开", text(row(page, name(6)), R.id.tv_download));
    }

    /** A finished podium download reads install; a tap installs it and keeps the file. */
    @Test
    public void podiumDownloadDoneInstallsAndKeepsItsFile() {
        TestSupport.loginAs("13914000105");
        grantStorage();
        View pv = openRanking().getView();
        // Starts downloading the first podium entry straight from its podium button.
        pv.findViewById(R.id.tv_download_one).performClick();
        TestSupport.waitUntil(() -> "安装".equals(text(pv, R.id.tv_download_one)), 10000);
        pv.findViewById(R.id.tv_download_one).performClick();
        TestSupport.settle(1000);
        // A tap on the finished download starts an activity typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        assertEquals("安装", text(pv, R.id.tv_download_one));
        // Starting the install keeps the apk file and leaves the label at install.
        assertTrue(new File(PathUtils.getExtDownloadsPath(), name(0) + ".apk").exists());
    }
}
