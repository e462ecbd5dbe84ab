/*
 * Drives ShopCartActivity's list by ticking rows, changing counts, selecting all, toggling manage
 * mode and deleting, reading the result from tv_total_price. The cart starts with ten rows, each
 * at count 2 and price 20.00. row() scrolls a position into view, settles, and returns the item
 * view of its bound holder, failing when none is bound. click() taps a view inside that row.
 */
package com.g925.ui.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    private ShopCartActivity mCart;
    private RecyclerView mList;

    @Before
    public void setUp() {
        TestSupport.server();
        mCart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        mList = mCart.findViewById(R.id.recycler_view);
        // Lets the list lay out its rows before the tests read them.
        TestSupport.settle(100);
    }

    /** Ten rows of 2 x 20.00: tick, +/-, select all, manage and delete. */
    @Test
    public void cartTicksCountsAndDeletes() {
        click(0, R.id.iv_check);
        click(1, R.id.iv_check);
        click(1, R.id.tv_add);
        assertEquals("3", text(row(1), R.id.et_num));
        // Rows 0 and 1 are ticked at 2 × 20 each (80); raising row 1 to 3 gives 40 + 60 = 100.
        assertEquals("¥100.0", total());
        click(0, R.id.tv_reduce);
        // Row 0 drops to 1: 20 + 60 = 80.
        assertEquals("¥80.0", total());

        mCart.findViewById(R.id.tv_edit).performClick();
        // Manage mode swaps the pay button for delete.
        assertEquals(View.VISIBLE, mCart.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, mCart.findViewById(R.id.tv_pay).getVisibility());
        mCart.findViewById(R.id.tv_delete).performClick();
        TestSupport.settle(100);
        // Only the two ticked rows are deleted, so 10 become 8 and the former third row is now
        // first.
        assertEquals(8, mList.getAdapter().getItemCount());
        assertEquals("王者荣耀70级账号2", text(row(0), R.id.tv_desc));
        mCart.findViewById(R.id.tv_edit).performClick();
        // Leaving manage mode after the delete shows no ticked rows, so the total is 0.
        assertEquals("¥0.0", total());

        mCart.findViewById(R.id.ll_selected_all).performClick();
        TestSupport.settle(100);
        // Select all ticks the 8 remaining rows: 8 × 2 × 20 = 320.
        assertEquals("¥320.0", total());
        mCart.findViewById(R.id.tv_edit).performClick();
        mCart.findViewById(R.id.tv_delete).performClick();
        TestSupport.settle(100);
        assertEquals(0, mList.getAdapter().getItemCount());
        mCart.findViewById(R.id.tv_edit).performClick();
        assertEquals("¥0.0", total());
    }

    /** A rebind keeps each row's tick (and so the total); select all sets and clears every tick; a count stays at least 1. */
    @Test
    public void ticksSurviveRebinding() {
        click(2, R.id.iv_check);
        mList.getAdapter().notifyDataSetChanged();
        TestSupport.settle(100);
        // Row 2's tick survives the rebind: 2 × 20 = 40.
        assertEquals("¥40.0", total());
        mCart.findViewById(R.id.ll_selected_all).performClick();
        click(3, R.id.iv_check);
        mList.getAdapter().notifyDataSetChanged();
        TestSupport.settle(100);
        // All ten rows are ticked (400), then row 3 is unticked: 400 − 40 = 360.
        assertEquals("¥360.0", total());
        mCart.findViewById(R.id.ll_selected_all).performClick();
        TestSupport.settle(100);
        assertEquals("¥0.0", total());
        click(0, R.id.tv_reduce);
        click(0, R.id.tv_reduce);
        // Two reductions from 2 stop at 1.
        assertEquals("1", text(row(0), R.id.et_num));
    }

    private View row(int position) {
        // Off-screen positions have no bound holder, so the row is scrolled into view before it is
        // looked up.
        mList.scrollToPosition(position);
        TestSupport.settle(50);
        RecyclerView.ViewHolder holder = mList.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " shown", holder != null);
        return holder.itemView;
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    private String total() {
        return ((TextView) mCart.findViewById(R.id.tv_total_price)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
