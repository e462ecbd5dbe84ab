/*
 * Checks the lazy hooks of BaseLazyFragment when tabs are switched by hiding and showing rather
 * than replacing. The Host activity adds two Tab fragments, each in its own transaction, and then
 * hides one, and each Tab counts calls to its two lazy hooks. The test expects the shown tab's
 * lazy view hook to have run once after start and the hidden one's not at all, then swaps
 * visibility three times with commitNow and expects each tab's lazy data hook to have run exactly
 * once, with the hidden tab ending visible.
 */
package com.welralia.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lazy pair runs once, when a tab switched by hide/show is first shown, not while hidden. */
@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {
    public static class Host extends BaseActivity {
        final Tab shown = new Tab(), hidden = new Tab();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout layout = new FrameLayout(this);
            // Gives the container an id, which the add transactions need to place the fragments.
            layout.setId(android.R.id.content + 1);
            setContentView(layout);
            // As MainActivity does: each tab added in its own transaction, then all but one hidden.
            getSupportFragmentManager().beginTransaction().add(layout.getId(), shown).commit();
            getSupportFragmentManager().beginTransaction().add(layout.getId(), hidden).commit();
            // Hiding in a separate transaction after the add mirrors the host order the lazy logic
            // must handle.
            getSupportFragmentManager().beginTransaction().hide(hidden).commit();
        }
    }

    public static class Tab extends BaseLazyFragment<Host> {
        int lazyViews, lazyData;

        @Override
        protected int getLayoutId() {
            // A platform layout, so the tab needs no app resource.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initLazyView() {
            // Counters read by the test to prove how many times each lazy hook ran.
            lazyViews++;
        }

        @Override
        protected void initLazyData() {
            lazyData++;
        }
    }

    @Test
    public void lazyPairRunsOnceWhenFirstShown() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Tab shown = host.shown, hidden = host.hidden;
        assertEquals(1, shown.lazyViews);
        assertEquals(0, hidden.lazyViews);

        // The hidden tab is shown for the first time, then the first tab shown again, then the
        // second tab shown again; each lazy data count must still be 1 afterwards, so showing a
        // tab again never reruns its hooks.
        host.getSupportFragmentManager().beginTransaction().hide(shown).show(hidden).commitNow();
        host.getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(hidden).commitNow();
        assertEquals(1, shown.lazyData);
        assertEquals(1, hidden.lazyData);
        assertEquals(View.VISIBLE, hidden.getView().getVisibility());
    }
}
