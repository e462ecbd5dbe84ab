/*
 * Robolectric tests that open MainActivity's home tab, then check its pager pages, lists and
 * buttons against JSON fetched from the same server through TestSupport.post. Each test builds a
 * fresh activity into mMain, waits for asynchronous loads with TestSupport.waitUntil or settle,
 * clicks views, and reads the intents they started from Robolectric shadows. Lost network is
 * simulated by swapping OkGo's OkHttpClient for one whose interceptor throws; the saved client is
 * put back afterwards. The helpers at the end find fragments, pager pages and list rows, and read
 * server data by nav_id and group index.
 */
package com.g925.ui.fragment.home;

import static com.g925.ui.activity.download.DownloadCenterTest.records;
import static com.g925.ui.activity.download.DownloadCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.application.BaseApplication;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.me.InformationActivity;
import com.g925.ui.fragment.HomeFragment;
import com.g925.ui.fragment.home.care.CareFragment;
import com.g925.ui.fragment.home.newcare.NewCareFragment;
import com.g925.ui.fragment.home.newcare.adapter.TodayProviderAdapter;
import com.g925.ui.fragment.home.newgame.NewGameFragment;
import com.g925.ui.fragment.home.tools.ToolsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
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
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/** The home tab: its nav pages (featured, tools, categories), their lists and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Package name given to the fake app that installApp registers; the "open" branch of
     * todayButtonLabelsChooseTheirAction checks the launched component's package against it.
     */
    private static final String PKG = "com.example.racing";
    /**
     * Activity under test, reassigned by every test through openHome or a direct build; fragment()
     * and opened() read it, so it must be set before either is called.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        TestSupport.server();
        // Grants storage read and write so code that touches external storage, such as the .apk
        // file made under the downloads path, runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // installApp labels an app "极速赛车" in one test, and sInstalledApps is static, so the label
        // is removed here; otherwise it would outlive that test and make the game look installed
        // in later tests.
        BaseApplication.sInstalledApps.remove("极速赛车");
    }

    @Test
    public void navIdPicksThePageAndTheIconsOpenTheirScreens() {
        HomeFragment home = openHome();
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        // Expected fragment class for each pager position; positions 2 and 3 both use
        // NewGameFragment.
        Class<?>[] pages = {NewCareFragment.class, ToolsFragment.class, NewGameFragment.class, NewGameFragment.class};
        // Nav entries come from the live server, so page titles are compared with its data instead
        // of literals.
        JsonArray navs = TestSupport.post("index/home/index", new FormBody.Builder()).getAsJsonObject("data").getAsJsonArray("nav_info");
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(navs.get(i).getAsJsonObject().get("name").getAsString(), pager.getAdapter().getPageTitle(i));
            assertEquals(pages[i], page(home, i).getClass());
        }
        // Each icon starts an activity; opened() skips intents without a component and returns the
        // simple class name.
        home.getView().findViewById(R.id.iv_download).performClick();
        assertEquals("DownloadCenterActivity", opened(mMain));
        home.getView().findViewById(R.id.iv_all_game).performClick();
        assertEquals("AllGameActivity", opened(mMain));
        home.getView().findViewById(R.id.ll_search).performClick();
        assertEquals("SearchActivity", opened(mMain));
    }

    @Test
    public void messageIconOpensTheMessageCentre() {
        HomeFragment home = openHome();
        home.getView().findViewById(R.id.iv_message).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the click is replayed into a real InformationActivity so the message
        // centre's own loading runs; settle(300) gives its request time to fill the list.
        InformationActivity centre = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        TestSupport.settle(300);
        assertEquals("消息中心", ((TextView) centre.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((RecyclerView) centre.findViewById(R.id.recycler_view)).getChildCount() > 1);
    }

    @Test
    public void errorPageRetriesWithoutDoublingTheTabs() {
        // The client goes offline before the activity is built, so the first home request fails
        // and the error page appears.
        OkHttpClient online = offline();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.ll_home).performClick();
        // tv_go exists only once the error page is inflated, so this wait also waits for the
        // failure to be handled.
        TestSupport.waitUntil(() -> fragment(HomeFragment.class) != null && fragment(HomeFragment.class).getView().findViewById(R.id.tv_go) != null, 5000);
        HomeFragment home = fragment(HomeFragment.class);
        TextView go = home.getView().findViewById(R.id.tv_go);
        assertEquals("重新加载", go.getText().toString());
        assertEquals(View.GONE, home.getView().findViewById(R.id.view_pager).getVisibility());
        OkGo.getInstance().setOkHttpClient(online);
        // Two clicks in a row: the asserts below expect exactly 4 pages and 4 tab children, so a
        // second retry issued while the first is loading must not add the tabs again.
        go.performClick();
        go.performClick();
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        TestSupport.waitUntil(() -> pager.getVisibility() == View.VISIBLE, 5000);
        TestSupport.settle(500);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) home.getView().findViewById(R.id.tabLayout)).getChildCount());
    }

    @Test
    public void featuredPageShowsItsSectionsAndReloads() {
        NewCareFragment page = (NewCareFragment) page(openHome(), 0);
        // Groups 0, 1 and 2 of nav_id 1 are matched, by position, to the top, today and software
        // lists.
        JsonArray groups = navdata(1);
        View v = page.getView();
        TestSupport.waitUntil(() -> ((RecyclerView) v.findViewById(R.id.software_recycler)).getChildCount() > 0, 5000);
        assertEquals(name(groups, 0, 0), rowText(v, R.id.top_recycler, 0, R.id.tv_name));
        assertEquals(name(groups, 1, 0), rowText(v, R.id.today_recycler, 0, R.id.tv_name));
        assertEquals(name(groups, 2, 0), rowText(v, R.id.software_recycler, 0, R.id.tv_name));
        v.findViewById(R.id.card_cate_id2).performClick();
        assertEquals("AllGameActivity", opened(mMain));
        // A row opens the detail only after a login.
        row(v, R.id.top_recycler, 0).performClick();
        // A logged-out tap on a row shows this toast and opens the login screen instead of the
        // detail.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", opened(mMain));
        // After loginAs, the next row tap starts the detail screen with the game's id as the
        // "game_id" extra.
        TestSupport.loginAs("13912000011");
        row(v, R.id.software_recycler, 0).performClick();
        assertEquals(id(groups, 2, 0), shadowOf(mMain).getNextStartedActivity().getIntExtra("game_id", 0));
        // Pull to refresh asks again: with no network the error page offers a retry that reloads.
        OkHttpClient online = offline();
        ((SmartRefreshLayout) v.findViewById(R.id.refresh_layout)).autoRefresh();
        // The offline refresh fails, so the test waits for the error page's retry button to be
        // shown.
        TestSupport.waitUntil(() -> v.findViewById(R.id.tv_go) != null && v.findViewById(R.id.tv_go).isShown(), 5000);
        OkGo.getInstance().setOkHttpClient(online);
        v.findViewById(R.id.tv_go).performClick();
        // refresh_layout becoming visible again marks a successful reload; the first top row must
        // then match the server again.
        TestSupport.waitUntil(() -> v.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE, 5000);
        assertFalse(v.findViewById(R.id.tv_go).isShown());
        assertEquals(name(groups, 0, 0), rowText(v, R.id.top_recycler, 0, R.id.tv_name));
    }

    /**
     * The row button's label: an H5 game opens its page, an installed game opens the app, a
     * downloaded package installs, anything else downloads (after the login check).
     */
    @Test
    public void todayButtonLabelsChooseTheirAction() throws IOException {
        // The fake app is installed before MainActivity is built, so the home rows see it as
        // installed when they are first bound.
        installApp("极速赛车");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty 剑影江湖.apk in the downloads folder is enough for the test to expect that game's
        // button to read "安装".
        assertTrue(new File(PathUtils.getExtDownloadsPath(), "剑影江湖.apk").createNewFile());
        mMain.findViewById(R.id.ll_home).performClick();
        View v = page(waitForHome(), 0).getView();
        TestSupport.waitUntil(() -> ((RecyclerView) v.findViewById(R.id.today_recycler)).getChildCount() > 0, 5000);
        // Group 1 of nav_id 1 feeds today_recycler; index i in this array matches row i.
        JsonArray games = navdata(1).get(1).getAsJsonObject().getAsJsonArray("data");
        for (int i = 0; i < games.size(); i++) {
            JsonObject game = games.get(i).getAsJsonObject();
            TextView button = row(v, R.id.today_recycler, i).findViewById(R.id.tv_download);
            String name = game.get("name").getAsString();
            // The label is read after the click, so each branch checks the label and the started
            // intent together.
            button.performClick();
            // Type 3 marks the H5 games; their tap starts an intent whose data is the game's
            // web_url.
            if (game.get("type").getAsInt() == 3) {
                assertEquals("打开", button.getText().toString());
                Intent web = shadowOf(mMain).getNextStartedActivity();
                assertEquals(Uri.parse(game.get("web_url").getAsString()), web.getData());
            } else if (name.equals("极速赛车")) {
                assertEquals("打开", button.getText().toString());
                // The installed app is launched through the application context, so its intent is
                // read from the application's shadow, not the activity's.
                assertEquals(PKG, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
            } else if (name.equals("剑影江湖")) {
                assertEquals("安装", button.getText().toString());
                // The downloaded package is handed to the installer, seen here as an intent with
                // the APK MIME type.
                assertEquals("application/vnd.android.package-archive", shadowOf(mMain).getNextStartedActivity().getType());
            } else {
                assertEquals("下载", button.getText().toString());
                // Any other game starts a download, and logged out this opens the login screen
                // first.
                assertEquals("LoginActivity", opened(mMain));
            }
        }
    }

    @Test
    public void toolsPageListsItsTwoSections() {
        HomeFragment home = openHome();
        ((ViewGroup) home.getView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        // Page 1 is the tools page; its view exists once the tab child at index 1 is clicked.
        View v = page(home, 1).getView();
        TestSupport.waitUntil(() -> ((RecyclerView) v.findViewById(R.id.software_recycler)).getChildCount() > 0, 5000);
        // Group 0 of nav_id 2 feeds today_recycler and group 1 feeds software_recycler; group 1's
        // nav_name titles the second section.
        JsonArray groups = navdata(2);
        assertEquals(name(groups, 0, 0), rowText(v, R.id.today_recycler, 0, R.id.tv_name));
        assertEquals(name(groups, 1, 0), rowText(v, R.id.software_recycler, 0, R.id.tv_name));
        assertEquals(navName(groups, 1), ((TextView) v.findViewById(R.id.tv_nav_title_two)).getText().toString());
        TestSupport.loginAs("13912000012");
        row(v, R.id.today_recycler, 0).performClick();
        // A logged-in tap on the first tools row opens that game's detail with its id.
        assertEquals(id(groups, 0, 0), shadowOf(mMain).getNextStartedActivity().getIntExtra("game_id", 0));
    }

    /** One row per group; "换一批" replaces that group's games; "look at detail" opens its featured game. */
    @Test
    public void categoryPageRenewsAGroupAndOpensItsFeaturedGame() {
        HomeFragment home = openHome();
        ((ViewGroup) home.getView().findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        View v = page(home, 2).getView();
        RecyclerView rows = v.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rows.getChildCount() > 0, 5000);
        JsonArray groups = navdata(3);
        // The category list has one adapter item per server group.
        assertEquals(groups.size(), rows.getAdapter().getItemCount());
        String before = rowText(v, R.id.recycler_view, 0, R.id.tv_name);
        assertEquals(name(groups, 0, 0), before);
        // ll_change is the "换一批" button; the wait ends once row 0's first name differs from the
        // one read before.
        row(v, R.id.recycler_view, 0).findViewById(R.id.ll_change).performClick();
        TestSupport.waitUntil(() -> !before.equals(rowText(v, R.id.recycler_view, 0, R.id.tv_name)), 5000);
        // The new first name is compared with a fresh navdata(3) call, not with groups, which
        // still holds the old batch.
        assertEquals(name(navdata(3), 0, 0), rowText(v, R.id.recycler_view, 0, R.id.tv_name));
        row(v, R.id.recycler_view, 1).findViewById(R.id.rl_look_detail).performClick();
        // rl_look_detail on row 1 opens the first game of group 1, the group's featured game.
        assertEquals(id(groups, 1, 0), shadowOf(mMain).getNextStartedActivity().getIntExtra("game_id", 0));
    }

    /** A group sent without a data list, and games without gift or chat switches, still make their rows. */
    @Test
    public void categoryPageTakesGroupsWithoutGamesOrSwitches() {
        // The unmodified client is kept so the finally block can restore it even when an assert
        // fails.
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        // The interceptor rewrites only navdata responses and passes every other answer through
        // unchanged.
        OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
            okhttp3.Response answer = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("home/navdata")) {
                return answer;
            }
            // string() consumes the original body, so a new ResponseBody is built below from the
            // edited JSON, keeping the original content type.
            JsonObject body = JsonParser.parseString(answer.body().string()).getAsJsonObject();
            JsonArray groups = body.getAsJsonObject("data").getAsJsonArray("game");
            // Only group 0's games lose gift_switch and chat_switch; group 1 loses its whole data
            // list below.
            for (JsonElement game : groups.get(0).getAsJsonObject().getAsJsonArray("data")) {
                game.getAsJsonObject().remove("gift_switch");
                game.getAsJsonObject().remove("chat_switch");
            }
            groups.get(1).getAsJsonObject().remove("data");
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), body.toString())).build();
        }).build());
        try {
            HomeFragment home = openHome();
            ((ViewGroup) home.getView().findViewById(R.id.tabLayout)).getChildAt(2).performClick();
            View v = page(home, 2).getView();
            RecyclerView rows = v.findViewById(R.id.recycler_view);
            TestSupport.waitUntil(() -> rows.getChildCount() > 0, 5000);
            RecyclerView games = row(v, R.id.recycler_view, 0).findViewById(R.id.recycler);
            // The first child of the inner list shows the group's second game (index 1), because
            // index 0 is the featured game opened by rl_look_detail.
            assertEquals(name(navdata(3), 0, 1), ((TextView) games.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            // Without the switch fields, the test expects the gift tag hidden and the chat tag
            // still visible.
            assertEquals(View.GONE, games.getChildAt(0).findViewById(R.id.tv_gift).getVisibility());
            assertEquals(View.VISIBLE, games.getChildAt(0).findViewById(R.id.tv_chat).getVisibility());
            // A group with no data list still makes a row whose inner adapter has zero items.
            assertEquals(0, ((RecyclerView) row(v, R.id.recycler_view, 1).findViewById(R.id.recycler)).getAdapter().getItemCount());
        } finally {
            // Restores the saved client so later tests run against the unmodified responses.
            OkGo.getInstance().setOkHttpClient(online);
        }
    }

    /**
     * Featured page rows: a row reused for an H5 game shows its open button, not the last game's
     * bar; a tap on download that starts nothing (logged out) leaves the row's label, not a bar;
     * the bar a tap shows takes taps before the task exists; the task's callbacks finish the row
     * and record the game.
     */
    @Test
    public void featuredRowsShowTheirDownloadState() {
        View v = page(openHome(), 0).getView();
        TestSupport.waitUntil(() -> ((RecyclerView) v.findViewById(R.id.software_recycler)).getChildCount() > 1, 5000);
        JsonArray groups = navdata(1);
        JsonArray today = groups.get(1).getAsJsonObject().getAsJsonArray("data");
        // Finds the first type 3 (H5) game in the today list; the list must contain one, or
        // today.get throws IndexOutOfBoundsException.
        int web = 0;
        while (today.get(web).getAsJsonObject().get("type").getAsInt() != 3) {
            web++;
        }
        View first = row(v, R.id.today_recycler, 0);
        first.findViewById(R.id.tv_download).performClick(); // logged out: the bar shows, the login opens
        assertEquals("LoginActivity", opened(mMain));
        // A logged-out tap still shows the progress bar on the row at that moment.
        assertEquals(View.VISIBLE, first.findViewById(R.id.progress_bar).getVisibility());
        RecyclerView list = v.findViewById(R.id.today_recycler); // the list reuses this row for the H5 game
        ((TodayProviderAdapter) list.getAdapter()).bindViewHolder((TodayProviderAdapter.ViewHolder) list.getChildViewHolder(first), web);
        // Rebinding the same holder to the H5 game's position must hide the bar left by the
        // previous game and show "打开".
        assertEquals(View.GONE, first.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("打开", text(first, R.id.tv_download));
        // A fresh lookup of position 0 shows "下载", so the logged-out tap left the label and not a
        // lasting bar.
        assertEquals("下载", text(row(v, R.id.today_recycler, 0), R.id.tv_download));

        // The returned user is needed to read its download records at the end.
        UserModel user = TestSupport.loginAs("13912000014");
        String name = name(groups, 2, 1);
        View row = row(v, R.id.software_recycler, 1);
        // The progress bar is tapped right after the download tap, before the server answers, and
        // must not break the download that follows.
        row.findViewById(R.id.tv_download).performClick();
        row.findViewById(R.id.progress_bar).performClick(); // before the server's answer
        // A longer limit covers the whole download; the row's label must end at "安装".
        TestSupport.waitUntil(() -> "安装".equals(text(row(v, R.id.software_recycler, 1), R.id.tv_download)), 15000);
        // The finished task must also add the game's name to the user's download records.
        TestSupport.waitUntil(() -> records(user).contains(name), 5000);
    }

    @Test
    public void careFragmentRunsWhenCreated() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CareFragment is added straight into mMainLayout, outside the home pager; commitNow makes
        // its view exist by the next line.
        Fragment care = CareFragment.newInstance(3);
        mMain.getSupportFragmentManager().beginTransaction().add(R.id.mMainLayout, care).commitNow();
        RecyclerView rows = care.getView().findViewById(R.id.recycler_view);
        // Waits until there is one adapter item per group of nav_id 3.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == navdata(3).size(), 5000);
        TestSupport.loginAs("13912000013");
        row(care.getView(), R.id.recycler_view, 0).findViewById(R.id.rl_look_detail).performClick();
        assertEquals(id(navdata(3), 0, 0), shadowOf(mMain).getNextStartedActivity().getIntExtra("game_id", 0));
    }

    // ---- helpers

    /** The app with no network: requests fail as with no connection. Returns the working client. */
    public static OkHttpClient offline() {
        // The current client is returned so the caller can restore it after the offline part.
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
            // Every request fails with an IOException before reaching the network, as a lost
            // connection would.
            throw new IOException("offline");
        }).build());
        return online;
    }

    /** The short class name of the next screen the activity opened. */
    static String opened(Activity activity) {
        // Drains the started intents, skipping any without a component, so the intents it reads
        // are gone afterwards. The regex keeps the text after the last dot, e.g.
        // "com.g925.ui.activity.SearchActivity" gives "SearchActivity". Returns null when nothing
        // with a component was started.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
            }
        }
        return null;
    }

    private HomeFragment openHome() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.ll_home).performClick();
        return waitForHome();
    }

    private HomeFragment waitForHome() {
        // The pager gets an adapter only after the nav list has loaded, so this wait covers the
        // home request too.
        TestSupport.waitUntil(() -> fragment(HomeFragment.class) != null && pager(fragment(HomeFragment.class)).getAdapter() != null, 5000);
        return fragment(HomeFragment.class);
    }

    private <F extends Fragment> F fragment(Class<F> type) {
        // Returns the first fragment of the given type in the activity's fragment manager, or null
        // if there is none yet.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ViewPager pager(HomeFragment home) {
        return home.getView().findViewById(R.id.view_pager);
    }

    private static Fragment page(HomeFragment home, int i) {
        // Reads the page through the adapter's getItem; the cast requires a
        // FragmentStatePagerAdapter.
        return ((FragmentStatePagerAdapter) pager(home).getAdapter()).getItem(i);
    }

    private static String navName(JsonArray groups, int group) {
        // Reads the title from the group's "nav" object, field nav_name.
        return groups.get(group).getAsJsonObject().getAsJsonObject("nav").get("nav_name").getAsString();
    }

    private static JsonArray navdata(int navId) {
        // Posts nav_id to the endpoint the pages use and returns the data.game array, one element
        // per group.
        return TestSupport.post("index/home/navdata", new FormBody.Builder().add("nav_id", String.valueOf(navId)))
                .getAsJsonObject("data").getAsJsonArray("game");
    }

    private static String name(JsonArray groups, int group, int i) {
        // Reads game i's name from a group's data list; a group without data makes getAsJsonArray
        // return null and this throw.
        return groups.get(group).getAsJsonObject().getAsJsonArray("data").get(i).getAsJsonObject().get("name").getAsString();
    }

    private static int id(JsonArray groups, int group, int i) {
        return groups.get(group).getAsJsonObject().getAsJsonArray("data").get(i).getAsJsonObject().get("id").getAsInt();
    }

    private static View row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled and settled first; a position that still isn't laid out throws here.
        rv.scrollToPosition(position);
        TestSupport.settle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View root, int list, int position, int id) {
        return ((TextView) row(root, list, position).findViewById(id)).getText().toString();
    }

    /** Installs an app under the label as the system would, with a launcher activity. */
    private static void installApp(String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // nonLocalizedLabel gives the app the game's name as its label, the name the row matches
        // against.
        info.applicationInfo.nonLocalizedLabel = label;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PKG;
        // A launcher activity is registered for a MAIN/LAUNCHER intent limited to PKG, so a lookup
        // of the app's launch intent resolves to PKG.Main.
        launcher.activityInfo.name = PKG + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
    }
}
