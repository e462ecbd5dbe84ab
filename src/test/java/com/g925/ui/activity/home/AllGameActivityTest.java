/*
 * Tests the all-games screen against the server's own lists. The test waits for the vertical tabs
 * and checks their count and last name against `nav_info` from `allgames`. It selects the last tab
 * and checks that tab's grid against `typegames` for its `nav_id`, and that only that page is
 * visible. Taps on the grid are then checked first logged out, which gives a toast and the login
 * screen, and then logged in, which opens a game with its id. A last tap checks the search entry.
 */
package com.g925.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.home.fragment.GameListFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;

/** All games: one vertical tab per category, each with its games in a grid. */
@RunWith(RobolectricTestRunner.class)
public class AllGameActivityTest {

    @Test
    public void eachCategoryTabShowsItsGamesAndATapOpensTheDetail() {
        TestSupport.server();
        AllGameActivity activity = Robolectric.buildActivity(AllGameActivity.class).setup().get();
        // The tab layout's first child is the group that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        TestSupport.waitUntil(() -> tabs.getChildCount() > 0, 5000);
        // The server's `nav_info` list is the expected set of tabs, in order.
        JsonArray navs = TestSupport.post("index/home/allgames", new FormBody.Builder()).getAsJsonObject("data").getAsJsonArray("nav_info");
        assertEquals(navs.size(), tabs.getChildCount());
        int last = navs.size() - 1;
        assertEquals(navs.get(last).getAsJsonObject().get("name").getAsString(), ((TextView) tabs.getChildAt(last)).getText().toString());

        tabs.getChildAt(last).performClick();
        // `getFragments` returns an unmodifiable list, so it is copied before `removeIf`.
        // Filtering to `GameListFragment` lets the tab index pick its page, as long as pages were
        // added in tab order.
        java.util.List<Fragment> pages = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        pages.removeIf(f -> !(f instanceof GameListFragment));
        Fragment page = pages.get(last);
        RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> grid.getChildCount() > 0, 5000);
        JsonArray games = TestSupport.post("index/home/typegames", new FormBody.Builder()
                .add("nav_id", navs.get(last).getAsJsonObject().get("nav_id").getAsString())).getAsJsonArray("data");
        assertEquals(games.size(), grid.getAdapter().getItemCount());
        assertEquals(games.get(0).getAsJsonObject().get("name").getAsString(),
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        for (Fragment other : pages) {
            // Exactly the selected page is shown; every other list page stays hidden.
            assertEquals(other == page, !other.isHidden());
        }

        // Still logged out here, so the tap should be refused with a login prompt.
        grid.getChildAt(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The login screen's class is not imported, so its short name is cut to the part after the
        // last dot before it is compared.
        assertEquals("LoginActivity", next(activity).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        TestSupport.loginAs("13912000021");
        grid.getChildAt(1).performClick();
        // A missing `game_id` extra would read as the default 0, which does not match a real id.
        assertEquals(games.get(1).getAsJsonObject().get("id").getAsInt(), next(activity).getIntExtra("game_id", 0));

        activity.findViewById(R.id.ll_search).performClick();
        assertEquals("SearchActivity", next(activity).getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    /**
     * Skips intents without a component. If the queue runs out first, the null intent ends the
     * loop with a NullPointerException and fails the test.
     */
    private static Intent next(AllGameActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
