/*
 * Robolectric tests for the kaifu tab that MainActivity shows first, run against the server that
 * TestSupport.server() prepares before each test. Each test reads the expected data straight from
 * the server's API, opens the main screen with openKaifu, then checks the tab strip, row texts,
 * downloads, cancelled tasks and closing the screen while a request is held. Row lookup,
 * permission answers and link throttling are static helpers from DownloadCenterTest. tearDown
 * resets the throttle so a slowed link does not carry into the next test.
 */
package com.g925.ui.fragment.kaifu;

import static com.g925.ui.activity.download.DownloadCenterTest.answerPermissions;
import static com.g925.ui.activity.download.DownloadCenterTest.cancelledDownload;
import static com.g925.ui.activity.download.DownloadCenterTest.grantStorage;
import static com.g925.ui.activity.download.DownloadCenterTest.row;
import static com.g925.ui.activity.download.DownloadCenterTest.shown;
import static com.g925.ui.activity.download.DownloadCenterTest.slowLink;
import static com.g925.ui.activity.download.DownloadCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.arialyy.aria.core.Aria;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.fragment.KaifuFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class KaifuListTest {
    /**
     * Set by openKaifu; the controller is kept so a test can pause, stop and destroy the activity.
     */
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        slowLink(0);
    }

    private BestSellerListFragment openKaifu(JsonObject first) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        answerPermissions(main, false);
        // The list loads from the server, so the wait is for a row named like the expected
        // opening, not just for the fragment; polling gives up after 10 s.
        TestSupport.waitUntil(() -> {
            BestSellerListFragment p = shown(main.getSupportFragmentManager(), BestSellerListFragment.class);
            return p != null && row(p, first.get("name").getAsString()) != null;
        }, 10000);
        return shown(main.getSupportFragmentManager(), BestSellerListFragment.class);
    }

    /**
     * Posts the given ran_id to the listing endpoint and returns its "data" array of rows, each
     * carrying name, server_time, slogan and android_url.
     */
    private static JsonArray openings(int ranId) {
        return TestSupport.post("index/ranking/listdata", new FormBody.Builder().add("ran_id", String.valueOf(ranId))).getAsJsonArray("data");
    }

    /** The default tab: one tab per server list (loaded once, after the site check), a timeline page. */
    @Test
    public void kaifuTabListsOpeningTimesOnATimeline() {
        // Each nav_info entry becomes one tab, and the first entry's ran_id selects the rows the
        // first tab lists.
        JsonArray navs = TestSupport.post("index/kaifu/index", new FormBody.Builder()).getAsJsonObject("data").getAsJsonArray("nav_info");
        JsonObject first = openings(navs.get(0).getAsJsonObject().get("ran_id").getAsInt()).get(0).getAsJsonObject();
        BestSellerListFragment page = openKaifu(first);
        KaifuFragment tab = shown(main.getSupportFragmentManager(), KaifuFragment.class);
        TabLayout tabs = tab.getView().findViewById(R.id.tabLayout);
        // Gives the tab strip time to be filled before its tabs are counted.
        TestSupport.settle(500);
        assertEquals(navs.size(), tabs.getTabCount());
        // Reading tab 1 needs the server to return at least two navs.
        assertEquals(navs.get(1).getAsJsonObject().get("name").getAsString(), tabs.getTabAt(1).getText().toString());
        View row = row(page, first.get("name").getAsString());
        // The time caption is fixed text, server_time goes in tv_num, and the slogan is shown
        // after a fixed prefix.
        assertEquals("开服时间:", text(row, R.id.tv_kaifu_time));
        assertEquals(first.get("server_time").getAsString(), text(row, R.id.tv_num));
        assertEquals("版本介绍：" + first.get("slogan").getAsString(), text(row, R.id.tv_desc));

        // The download icon in the tab's header opens the download centre.
        tab.getView().findViewById(R.id.iv_download).performClick();
        assertEquals(DownloadCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A download from the timeline after a refresh: its row follows it to "install". */
    @Test
    public void downloadFromTheTimelineAfterARefresh() {
        TestSupport.loginAs("13914000201");
        // Storage is granted up front, so the download tap does not stop at a permission prompt.
        grantStorage();
        JsonObject first = openings(11).get(0).getAsJsonObject();
        BestSellerListFragment page = openKaifu(first);
        ((SmartRefreshLayout) page.getView().findViewById(R.id.refresh_layout)).autoRefresh();
        // Waits 1.5 s for the refresh to rebuild the rows before a row is tapped.
        TestSupport.settle(1500);
        // The second row's name is read from the server again, so the tap hits a row rebuilt by
        // the refresh.
        String name = openings(11).get(1).getAsJsonObject().get("name").getAsString();
        row(page, name).findViewById(R.id.tv_download).performClick();
        // The button turning to install (安装) marks the download as finished and its progress as
        // having reached this row.
        TestSupport.waitUntil(() -> "安装".equals(text(row(page, name), R.id.tv_download)), 10000);
    }

    /**
     * A running task another list cancels in its own fail callback reaches this list's fail
     * callback cancelled: its row goes, and the list goes on downloading.
     */
    @Test
    public void cancelledTaskDropsItsRow() {
        TestSupport.loginAs("13914000202");
        grantStorage();
        JsonArray today = openings(11);
        JsonObject first = today.get(0).getAsJsonObject();
        BestSellerListFragment page = openKaifu(first);
        String name = first.get("name").getAsString(), url = first.get("android_url").getAsString();
        // taskFail is called directly with the cancelled task that cancelledDownload returns for
        // this row's name and url.
        page.taskFail(cancelledDownload(page, name, url));
        TestSupport.waitUntil(() -> row(page, name) == null, 2000);
        // Clears any link throttle before the second download, so it can finish inside the 10 s
        // wait.
        slowLink(0);
        String other = today.get(1).getAsJsonObject().get("name").getAsString();
        // A different row downloads to the end, which shows the list still works after the dropped
        // row.
        row(page, other).findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> "安装".equals(text(row(page, other), R.id.tv_download)), 10000);
    }

    /**
     * A tap on the bar that the download tap shows before the server lets the download start
     * does nothing; the screen closed before that answer starts no download.
     */
    @Test
    public void earlyBarTapAndLeavingBeforeTheGateAnswers() {
        TestSupport.loginAs("13914000203");
        grantStorage();
        JsonObject first = openings(11).get(0).getAsJsonObject();
        BestSellerListFragment page = openKaifu(first);
        TestSupport.settle(500);
        View row = row(page, first.get("name").getAsString());
        // The latch is released only in finally, after the activity is destroyed, so the download
        // gate's answer arrives too late.
        CountDownLatch gone = new CountDownLatch(1); // the server answers once the screen is gone
        // holdRequests returns the client it replaced; it is put back in finally.
        OkHttpClient online = TestSupport.holdRequests("downloadgames", gone);
        try {
            row.findViewById(R.id.tv_download).performClick();
            // The bar is tapped before the gate has answered, and the test expects that tap to be
            // ignored.
            row.findViewById(R.id.progress_bar).performClick();
            controller.pause().stop().destroy();
        } finally {
            OkGo.getInstance().setOkHttpClient(online);
            gone.countDown();
        }
        // After the held answer has come in, Aria must hold no download entity for the game's url.
        TestSupport.settle(1000);
        assertNull(Aria.download(RuntimeEnvironment.getApplication()).getFirstDownloadEntity(first.get("android_url").getAsString()));
    }

    /** The app closed while the tab's list of tabs is still loading: the answer is dropped. */
    @Test
    public void closedWhileTheTabsLoad() {
        CountDownLatch closed = new CountDownLatch(1);
        // Holds the tab-list request until the activity has been destroyed.
        OkHttpClient online = TestSupport.holdRequests("kaifu/index", closed);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            KaifuFragment tab = shown(controller.get().getSupportFragmentManager(), KaifuFragment.class);
            // A running call tagged with the fragment shows the tab-list request is in flight
            // before the screen is closed.
            TestSupport.waitUntil(() -> online.dispatcher().runningCalls().stream()
                    .anyMatch(call -> call.request().tag() == tab), 5000);
            controller.pause().stop().destroy();
        } finally {
            OkGo.getInstance().setOkHttpClient(online);
            closed.countDown();
        }
        // The held answer arrives after destruction; the test passes as long as handling it throws
        // nothing.
        TestSupport.settle(1000);
    }
}
