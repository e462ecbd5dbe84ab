/*
 * Tests the game detail screen against the server's data. `open` starts the screen through
 * `GameDetailActivity.start` and builds it from the captured intent. It adds the controller to
 * `OPENED`, and `tearDown` pauses, stops and destroys every one of them and resets `slowLink`.
 * Helpers read labels, the next started intent and the latest toast, and look up download records
 * and running download tasks. The download tests slow the link so that `pauseWhenRunning` can
 * catch a task mid-transfer. The tests cover the header and banner, the trailer, the download
 * cycle from pause and resume through install to open, a web game, screenshots, share, chat and
 * gifts, a second game's download, and the review and chat gates.
 */
package com.g925.ui.activity.home;

import static com.g925.ui.activity.download.DownloadCenterTest.slowLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.other.UserManager;
import com.g925.receiver.PackageReceiver;
import com.g925.ui.activity.download.DownloadCenterTest;
import com.g925.ui.activity.home.detail.CommitCommentActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.me.GiftCenterActivity;
import com.g925.ui.activity.photo.ImageActivity;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonElement;
import com.lzy.okgo.OkGo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import xyz.doikki.videoplayer.player.VideoView;

/** The game detail screen: header, getting the game, intro, share, chat, gifts, the review gate. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {
    /** Detail screens opened by a test, closed after it, so their windows don't outlive it. */
    private static final List<ActivityController<GameDetailActivity>> OPENED = new ArrayList<>();
    /**
     * Set in `setUp` before every test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Storage access is granted so downloads can be written without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Resets the link speed that the download tests raise with `slowLink(8)`, before the next
        // test runs.
        slowLink(0);
        for (ActivityController<GameDetailActivity> controller : OPENED) {
            // Takes each screen through pause, stop and destroy; clearing the list afterwards
            // keeps one test's screens out of the next.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The detail screen as start() opens it, once loaded. */
    static GameDetailActivity open(int gameId) {
        GameDetailActivity.start(RuntimeEnvironment.getApplication(), gameId);
        // `start` was handed the application, so the intent it starts is queued on the
        // application's shadow, not on an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
        OPENED.add(controller);
        GameDetailActivity activity = controller.get();
        // Returns as soon as the screen is finishing, as for an unknown game, or its name has been
        // filled in.
        TestSupport.waitUntil(() -> activity.isFinishing() || label(activity, R.id.tv_name).length() > 0, 5000);
        return activity;
    }

    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent opened(Activity activity) {
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void toastSays(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    private static String records() {
        return DownloadCenterTest.records(UserManager.getInstance().getUser());
    }

    private static boolean installable(GameDetailActivity activity) {
        return activity.findViewById(R.id.tv_download).isShown() && "安装".equals(label(activity, R.id.tv_download));
    }

    private static void pauseWhenRunning(GameDetailActivity activity, String url) {
        // Waits for a task with this url that is running and past 0%. It then taps the progress
        // bar to pause, and 1.5 s later no running task may be left.
        TestSupport.waitUntil(() -> running(activity, url) != null && running(activity, url).getPercent() > 0, 8000);
        TestSupport.settle(300);
        activity.findViewById(R.id.progress_bar).performClick();
        TestSupport.settle(1500);
        assertNull(running(activity, url));
    }

    private static DownloadEntity running(GameDetailActivity activity, String url) {
        List<DownloadEntity> tasks = Aria.download(activity).getDRunningTask();
        // `getDRunningTask` can give null, which counts as no task running.
        return tasks == null ? null : tasks.stream().filter(t -> t.getUrl().equals(url)).findFirst().orElse(null);
    }

    @Test
    public void detailShowsTheGameThenTheBannerAndClosesForAnUnknownGame() {
        GameDetailActivity activity = open(1);
        String screen = TestSupport.screenText(activity);
        String installs = TestSupport.post("index/home/detail", new FormBody.Builder().add("games_id", "1"))
                .getAsJsonObject("data").get("virtual_num").getAsString();
        // The name and score come first, then the install count from the server's `virtual_num`
        // and the tags, each on its own line.
        assertTrue(screen, screen.contains("星河战纪\n5\n") && screen.contains(installs + "次安装\n科幻\n策略\n多人"));
        int comments = TestSupport.post("index/home/discusslist", new FormBody.Builder().add("games_id", "1")
                .add("size", "100")).getAsJsonObject("data").getAsJsonArray("discussinfo").size();
        // The comment tab's label is followed by the number of reviews the server lists for game
        // 1.
        assertTrue(screen, screen.contains("简介\n安利墙\n" + comments + "\n"));
        List<String> notable = new ArrayList<>();
        for (JsonElement row : TestSupport.post("index/home/notablelist", new FormBody.Builder()).getAsJsonArray("data")) {
            notable.add(row.getAsJsonObject().get("content").getAsString());
        }
        // No banner text is on screen in the first read; the next line waits for it to arrive.
        assertFalse(notable.stream().anyMatch(screen::contains));
        TestSupport.waitUntil(() -> notable.stream().anyMatch(TestSupport.screenText(activity)::contains), 5000);

        // Game 99 is unknown: the screen shows a toast and finishes.
        GameDetailActivity unknown = open(99);
        assertEquals("游戏不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aGamesTrailerPlaysPausesWhileScrolledAwayAndLeavesFullScreenOnBack() {
        // the device's codec reads the file: Robolectric's player is told its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8925/files/game1.mp4"),
                new ShadowMediaPlayer.MediaInfo(30000, 100));
        GameDetailActivity activity = open(1);
        VideoView video = activity.findViewById(R.id.video_view);
        ArrayList<View> play = new ArrayList<>();
        video.findViewsWithText(play, "播放", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(video.isShown() && play.get(0).isShown());
        // The cover is the first child of the play button's parent; the test waits until its image
        // has loaded.
        ImageView cover = (ImageView) ((ViewGroup) play.get(0).getParent()).getChildAt(0);
        TestSupport.waitUntil(() -> cover.getDrawable() != null, 3000);
        play.get(0).performClick();
        TestSupport.waitUntil(video::isPlaying, 3000);

        // Collapsing the app bar without animation scrolls the video away, which pauses it;
        // expanding it starts playback again.
        activity.<AppBarLayout>findViewById(R.id.app_bar).setExpanded(false, false);
        TestSupport.settle(100);
        assertEquals(VideoView.STATE_PAUSED, video.getCurrentPlayState());
        activity.<AppBarLayout>findViewById(R.id.app_bar).setExpanded(true, false);
        TestSupport.waitUntil(video::isPlaying, 3000);

        video.startFullScreen();
        // In full screen, back only leaves full screen; the activity keeps running.
        activity.onBackPressed();
        assertFalse(video.isFullScreen() || activity.isFinishing());

        // Game 3 has no trailer, so its video view is gone.
        assertEquals(View.GONE, open(3).findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void getTheGameDownloadsWithPauseAndResumeRecordsItThenInstallsAndOpens() {
        TestSupport.loginAs("13913000102");
        slowLink(8);
        GameDetailActivity activity = open(5);
        activity.findViewById(R.id.tv_download).performClick();
        pauseWhenRunning(activity, "http://localhost:8925/files/game5.apk");
        // While paused, the progress bar stays in place of the get button.
        assertTrue(activity.findViewById(R.id.progress_bar).isShown());

        // A second tap resumes the task; the test then waits for the install label and the
        // server's download record.
        activity.findViewById(R.id.progress_bar).performClick();
        TestSupport.waitUntil(() -> installable(activity), 10000);
        TestSupport.waitUntil(() -> records().contains("\"games_id\":5"), 3000);
        activity.findViewById(R.id.tv_download).performClick();
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", opened(activity).getType());

        // the system installs it and tells the receiver MainActivity registers
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.pixel";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "像素地牢";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A launcher activity is registered, so a launch intent for the package can resolve to
        // `main`.
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The package-added broadcast is sent straight to the receiver, with the package name in a
        // `package:` Uri.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        TestSupport.settle(100);
        assertEquals("打开", label(activity, R.id.tv_download));
        activity.findViewById(R.id.tv_download).performClick();
        // The open button's launch intent is queued on the application, and it names the
        // registered launcher activity.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** Taps on get, chat and review before the game's detail comes do nothing; once it comes, get opens the game's link. */
    @Test
    public void aWebGameOpensItsLinkOnceItsDetailIsIn() {
        CountDownLatch detail = new CountDownLatch(1);
        // The returned client is put back and the latch released in `finally`, so a failing tap
        // cannot leave requests held for later tests.
        OkHttpClient online = TestSupport.holdRequests("", detail);
        GameDetailActivity.start(app, 7);
        ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        OPENED.add(controller);
        GameDetailActivity activity = controller.get();
        try {
            activity.findViewById(R.id.tv_download).performClick();
            activity.findViewById(R.id.tv_join_chat).performClick();
            activity.findViewById(R.id.ll_comment).performClick();
        } finally {
            OkGo.getInstance().setOkHttpClient(online);
            detail.countDown();
        }
        // None of the three taps made before the detail arrived started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.waitUntil(() -> label(activity, R.id.tv_name).length() > 0, 5000);
        // A web game's get button shows a play label instead of a download label.
        assertEquals("立即玩", label(activity, R.id.tv_download));
        activity.findViewById(R.id.tv_download).performClick();
        Intent web = opened(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://localhost:8925/h5/7", web.getDataString());
    }

    @Test
    public void introTabShowsTheGameAndAScreenshotOpensTheViewerThere() {
        GameDetailActivity activity = open(2);
        assertTrue(TestSupport.screenText(activity).contains("88.0M\n网游\n1.8.3\n水墨国风武侠世界"));
        // The intro page is the grandparent of the size label; its screenshot list is looked up
        // inside it.
        View intro = (View) activity.findViewById(R.id.tv_size).getParent().getParent();
        RecyclerView shots = intro.findViewById(R.id.recycler_view);
        assertEquals(3, shots.getAdapter().getItemCount());
        shots.getChildAt(1).performClick();
        Intent viewer = opened(activity);
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens on the tapped screenshot, index 1, with the full list of images.
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertTrue(viewer.getStringArrayListExtra("images").get(1).endsWith("game2_shot2.png"));
    }

    @Test
    public void shareJoinTheChatWithItsFirstVisitGuideAndGifts() {
        TestSupport.loginAs("13913000103");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing this package makes the matching share option usable.
        shadowOf(app.getPackageManager()).installPackage(qq);
        GameDetailActivity activity = open(2);
        // The first visit adds a second child to the decor view, the guide overlay; opening game 2
        // again shows only one, so the guide appears once.
        assertEquals(2, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertEquals(1, ((ViewGroup) open(2).getWindow().getDecorView()).getChildCount());

        activity.findViewById(R.id.iv_share).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        // Picks the dialog's option with id `ll_qq`, which sends to the package installed above.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        toastSays("分享成功");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text ends with game 2's share link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8925/share/2"));

        activity.findViewById(R.id.tv_join_chat).performClick();
        Intent chat = opened(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1002", ((ChatInfo) chat.getSerializableExtra("chat_info")).getId());
        // The server now reports this user as a member of group g1002, so opening the chat joined
        // them.
        assertEquals("Member", TestSupport.post("index/chat/getgroupinfo", new FormBody.Builder().add("groupid", "g1002")
                .add("user_id", "" + UserManager.getInstance().getUserId())).getAsJsonObject("data").get("UserRole").getAsString());

        activity.findViewById(R.id.tv_get_gift).performClick();
        Intent gifts = opened(activity);
        assertEquals(GiftCenterActivity.class.getName(), gifts.getComponent().getClassName());
        // Type 2 together with the game's id opens the gift center for this game only.
        assertEquals(2, gifts.getIntExtra("type", 0));
        assertEquals(2, gifts.getIntExtra("game_id", 0));
        activity.findViewById(R.id.iv_gift_center).performClick();
        // The separate gift-center icon opens it with no extras at all.
        assertNull(opened(activity).getExtras());
    }

    @Test
    public void aDownloadOfAnotherGameLeavesThisScreensPausedDownloadAlone() {
        TestSupport.loginAs("13913000104");
        slowLink(8);
        GameDetailActivity paused = open(4);
        String url = "http://localhost:8925/files/game4.apk";
        paused.findViewById(R.id.tv_download).performClick();
        pauseWhenRunning(paused, url);

        // Another game's download runs to completion while game 4's task stays paused.
        GameDetailActivity other = open(6);
        other.findViewById(R.id.tv_download).performClick();
        TestSupport.waitUntil(() -> installable(other), 12000);
        TestSupport.settle(500);
        // The paused screen's get button stays hidden; the other download did not change it.
        assertEquals(View.GONE, paused.findViewById(R.id.tv_download).getVisibility());
        // Only the finished game is recorded on the server; the paused one is not.
        assertTrue(records(), records().contains("\"games_id\":6") && !records().contains("\"games_id\":4"));
        // `cancel(true)` removes the paused task, so it does not carry into later tests.
        Aria.download(paused).load(Aria.download(paused).getFirstDownloadEntity(url).getId()).cancel(true);
    }

    @Test
    public void theReviewAndChatGatesFollowTheServersAnswer() {
        TestSupport.loginAs("13913000105");
        GameDetailActivity activity = open(3);
        activity.findViewById(R.id.ll_comment).performClick();
        Intent review = opened(activity);
        assertEquals(CommitCommentActivity.class.getName(), review.getComponent().getClassName());
        // The review screen receives the game's name as an extra.
        assertEquals("萌宠物语", review.getStringExtra("game_name"));

        // A review posted straight to the server for this user, as if it came from another device.
        TestSupport.post("index/home/discusssubmit", new FormBody.Builder().add("games_id", "3")
                .add("user_id", "" + UserManager.getInstance().getUserId()).add("content", "从另一台手机写的评价内容"));
        activity.findViewById(R.id.ll_comment).performClick();
        // The next tap asks the server and is refused with a toast, because this user has already
        // reviewed the game.
        toastSays("您已经评论过该游戏");
        activity.findViewById(R.id.tv_join_chat).performClick();
        toastSays("群聊不存在");
        // Neither refused gate started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
