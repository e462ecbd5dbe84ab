/*
 * Drives the search screen against the test server and checks its list against the server's own
 * answer for the same words, which serverSearch fetches. setUp builds a fresh SearchActivity for
 * each test and keeps its result list in mRows. search, pick, row, text and next wrap the taps,
 * the category popup, scrolling to a row and reading started intents, which the tests repeat. The
 * error test swaps OkGo's client to make a search fail and then puts the saved client back.
 */
package com.g925.ui.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.search.entity.SearchMultipleEntity;
import com.g925.ui.fragment.home.HomeTabsTest;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/** Search: keywords by the keyboard or the button, the category menu, empty and error views, row buttons. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Built anew in setUp for each test, so no test sees another's search.
     */
    private SearchActivity mActivity;
    /**
     * The screen's result list, read by row, text and the waits.
     */
    private RecyclerView mRows;

    @Before
    public void setUp() {
        TestSupport.server();
        mActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        mRows = mActivity.findViewById(R.id.recycler_view);
    }

    @Test
    public void searchKeyListsGamesAndGoodsAndAGameRowOpensItsDetail() {
        // The server's answer for the same words with type 1 is what the screen's list is compared
        // against.
        JsonObject found = serverSearch("星河", 1);
        ((EditText) mActivity.findViewById(R.id.et_search)).setText("星河");
        ((EditText) mActivity.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action alone starts this search, with no button tap.
        TestSupport.waitUntil(() -> mRows.getChildCount() > 0, 5000);
        int games = found.getAsJsonArray("game_data").size();
        // Games come first, then goods: the count is the sum of both arrays, and position games
        // holds the first goods row, e.g. 2 games put the first goods at position 2.
        assertEquals(games + found.getAsJsonArray("good_data").size(), mRows.getAdapter().getItemCount());
        assertTrue(found.getAsJsonArray("good_data").size() > 0);
        assertEquals(found.getAsJsonArray("good_data").get(0).getAsJsonObject().get("name").getAsString(), text(games, R.id.tv_name));
        assertEquals(SearchMultipleEntity.GOODS, mRows.getAdapter().getItemViewType(games));

        row(0).performClick();
        // Without login a game row starts LoginActivity; the class name is cut to the part after
        // its last dot, so a leading package part does not matter.
        assertEquals("LoginActivity", next().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        TestSupport.loginAs("13912000031");
        row(0).performClick();
        // After login the same row opens the detail of the first game's id.
        assertEquals(found.getAsJsonArray("game_data").get(0).getAsJsonObject().get("id").getAsInt(), next().getIntExtra("game_id", 0));
    }

    /** 手游 leaves out H5 games and goods; 全部 takes all, and an H5 row's button opens its page. */
    @Test
    public void categoryMenuPicksTheSearchType() {
        pick(1);
        assertEquals("手游", ((TextView) mActivity.findViewById(R.id.tv_label)).getText().toString());
        search("消消");
        // With this category the words find nothing, so the empty image appears and the list
        // hides.
        TestSupport.waitUntil(() -> mActivity.findViewById(R.id.iv_img) != null, 5000);
        assertEquals(View.GONE, mRows.getVisibility());
        pick(0);
        search("消消");
        // Category 0 finds exactly one row for the same words.
        TestSupport.waitUntil(() -> mRows.getVisibility() == View.VISIBLE && mRows.getChildCount() == 1, 5000);
        JsonObject game = serverSearch("消消", 1).getAsJsonArray("game_data").get(0).getAsJsonObject();
        // That row's button reads "打开", and its tap opens the game's web_url.
        assertEquals("打开", text(0, R.id.tv_download));
        row(0).findViewById(R.id.tv_download).performClick();
        assertEquals(Uri.parse(game.get("web_url").getAsString()), next().getData());
    }

    /** No result shows the empty view without retry; a failed search shows the retry, which searches again. */
    @Test
    public void emptyResultAndErrorViewsDiffer() {
        search("没有这个游戏");
        TestSupport.waitUntil(() -> mActivity.findViewById(R.id.tv_go) != null, 5000);
        // tv_go exists once the empty view has been inflated; the same view serves as the error
        // view's retry button.
        View go = mActivity.findViewById(R.id.tv_go);
        assertTrue(mActivity.findViewById(R.id.iv_img).isShown());
        // For an empty result the retry button exists but is hidden.
        assertFalse(go.isShown());
        // The client that offline() returns is kept and set back on OkGo before the retry, so the
        // retry reaches the server.
        OkHttpClient online = HomeTabsTest.offline();
        search("星河");
        TestSupport.waitUntil(go::isShown, 5000);
        // After the failed search the same button shows the reload label.
        assertEquals("重新加载", ((TextView) go).getText().toString());
        OkGo.getInstance().setOkHttpClient(online);
        go.performClick();
        TestSupport.waitUntil(() -> mRows.getVisibility() == View.VISIBLE && mRows.getChildCount() > 0, 5000);
        // Results hide the empty image again, and the first row matches the server's first game.
        assertFalse(mActivity.findViewById(R.id.iv_img).isShown());
        assertEquals(serverSearch("星河", 1).getAsJsonArray("game_data").get(0).getAsJsonObject().get("name").getAsString(), text(0, R.id.tv_name));
    }

    /** After a second search (a game and goods), a download's progress reaches its own row, to the end. */
    @Test
    public void downloadAfterASecondSearchUpdatesItsRow() {
        // Storage permissions are granted up front so the download starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.loginAs("13912000032");
        search("工具");
        // The first search gives three rows; the second must replace them with two, and the
        // progress has to find the game's row in the new list.
        TestSupport.waitUntil(() -> mRows.getChildCount() == 3, 5000);
        search("星河");
        TestSupport.waitUntil(() -> mRows.getAdapter().getItemCount() == 2, 5000);
        TextView button = row(0).findViewById(R.id.tv_download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // Looks row 0's button up again on every poll, since the row may be rebound, and waits up
        // to 8000 ms for it to end on "安装".
        TestSupport.waitUntil(() -> "安装".contentEquals(((TextView) row(0).findViewById(R.id.tv_download)).getText()), 8000);
    }

    private void search(String words) {
        ((EditText) mActivity.findViewById(R.id.et_search)).setText(words);
        // Uses the search button, where the first test uses the keyboard action.
        mActivity.findViewById(R.id.tv_search).performClick();
    }

    private void pick(int position) {
        mActivity.findViewById(R.id.tv_label).performClick();
        // The category menu is the application's latest popup window; its content's children are
        // the items in menu order.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(position).performClick();
    }

    private static JsonObject serverSearch(String words, int type) {
        // Posts the words and type to index/home/search and returns the data object, which holds
        // the game_data and good_data arrays.
        return TestSupport.post("index/home/search", new FormBody.Builder().add("keywords", words)
                .add("type", String.valueOf(type))).getAsJsonObject("data");
    }

    private View row(int position) {
        // Scrolling first makes a holder exist for the position; the settle of 50 lets the layout
        // pass run.
        mRows.scrollToPosition(position);
        TestSupport.settle(50);
        return mRows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Each call removes an intent from the queue; the loop skips intents with neither a
        // component nor data and stops at the first that has either.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        while (intent.getComponent() == null && intent.getData() == null) {
            intent = shadowOf(mActivity).getNextStartedActivity();
        }
        return intent;
    }
}
