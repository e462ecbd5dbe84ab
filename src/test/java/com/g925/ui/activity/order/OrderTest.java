/*
 * Checks the order list and the order confirmation screen in Robolectric; each test builds its
 * activity with no extras and settles before reading views. The list test walks from a pager tab
 * to the order that a row opens, building that order screen from the started intent. The
 * confirmation test covers single selection in the pay tiles, the more-methods dialog and the
 * address row.
 */
package com.g925.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.me.AddressActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        // Runs before each test so the screens' requests have the server ready.
        TestSupport.server();
    }

    /** A tab per order state, each listing its orders; a row opens the order awaiting payment. */
    @Test
    public void ordersListByStateAndOpenTheOrder() {
        AllOrderActivity orders = Robolectric.buildActivity(AllOrderActivity.class).setup().get();
        TestSupport.settle(200);
        TabLayout tabs = orders.findViewById(R.id.tab_layout);
        // Five tabs, and the second one is labelled "待付款".
        assertEquals(5, tabs.getTabCount());
        assertEquals("待付款", tabs.getTabAt(1).getText().toString());
        ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Moving the pager to page 1 and settling lets that page's fragment load its orders before
        // the text is read.
        TestSupport.settle(200);
        assertTrue(TestSupport.screenText(orders).contains("待付款\n待付款\n"));
        ((RecyclerView) orders.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The first row of page 1 has started WaitPaySaleActivity; the intent is replayed into a
        // new activity so the order's details can be read.
        Intent opened = shadowOf(orders).getNextStartedActivity();
        assertEquals(WaitPaySaleActivity.class.getName(), opened.getComponent().getClassName());
        WaitPaySaleActivity order = Robolectric.buildActivity(WaitPaySaleActivity.class, opened).setup().get();
        String text = TestSupport.screenText(order);
        // The whole screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(text, text.contains("王者荣耀70级账号") && text.contains("2020071612000001"));
    }

    /** Pay tiles pick one; more methods in the dialog, which its close icon dismisses; the address opens the address list. */
    @Test
    public void sureOrderPicksPayMethodAndAddress() {
        SureRealOrderActivity sure = Robolectric.buildActivity(SureRealOrderActivity.class).setup().get();
        TestSupport.settle(200);
        RecyclerView tiles = sure.findViewById(R.id.recycler_view);
        // The first pay tile starts out selected.
        assertTrue(tiles.getChildAt(0).findViewById(R.id.iv_select_pay).isShown());
        tiles.getChildAt(1).performClick();
        TestSupport.settle(100);
        assertTrue(tiles.getChildAt(1).findViewById(R.id.iv_select_pay).isShown());
        // Selection is single: tapping tile 1 shows its tick and hides the tick of tile 0.
        assertFalse(tiles.getChildAt(0).findViewById(R.id.iv_select_pay).isShown());

        sure.findViewById(R.id.tv_more_pay).performClick();
        // The dialog is taken as the latest one right after the click, before any other dialog can
        // appear.
        Dialog methods = ShadowDialog.getLatestDialog();
        TestSupport.settle(100);
        RecyclerView rows = methods.findViewById(R.id.recycler_view);
        // The dialog lists four methods.
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.getChildAt(2).performClick();
        TestSupport.settle(100);
        // The tapped row 2 shows its own tick in the dialog.
        assertTrue(rows.getChildAt(2).findViewById(R.id.iv_select_pay_method).isShown());
        methods.findViewById(R.id.iv_close).performClick();
        TestSupport.settle(100);
        assertFalse(methods.isShowing());

        sure.findViewById(R.id.ll_address).performClick();
        // Tapping the address row starts AddressActivity.
        assertEquals(AddressActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
    }
}
