/*
 * Drives the address list, the add-address form and the after-sale screen through Robolectric,
 * with server() started before each test. The address tests tap rows of the RecyclerView, switch
 * to manage mode with tv_edit, tick rows and delete through the confirm dialog, checking the
 * adapter's item count after each step. The form test walks the confirm button through each empty
 * field in order and fills the region through the three-column dialog. Short settle calls between
 * steps let the list and the dialog lay out their rows before they are read or clicked.
 */
package com.g925.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.me.adapter.AddressAdapter;
import com.g925.ui.activity.me.entity.AddressEntity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses and after-sale. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Select one, manage, tick, delete after confirming, select all, add. */
    @Test
    public void addressesSelectManageAndDelete() {
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The loaded list has four rows; tapping row 2 moves the selected mark to it and away from
        // row 0.
        tap(list, 2);
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_selected_address).isShown());
        assertTrue(list.getChildAt(2).findViewById(R.id.iv_selected_address).isShown());

        // Manage mode shows a check box on each row.
        screen.findViewById(R.id.tv_edit).performClick();
        TestSupport.settle(100);
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_check).isShown());
        View delete = screen.findViewById(R.id.tv_total);
        // With no row ticked, delete opens no dialog.
        delete.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Row 1 is tapped twice and so unticked again, leaving rows 0 and 3. Cancelling then keeps
        // 4 rows, and confirming leaves 2.
        for (int row : new int[] {0, 1, 1, 3}) {
            tap(list, row);
        }
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_cancel).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // After the delete nothing is ticked, so the delete button is disabled.
        assertFalse(delete.isEnabled());

        // Select all ticks both remaining rows, so the next delete empties the list and the bottom
        // bar hides.
        screen.findViewById(R.id.tv_selected_all).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.ll_bottom).isShown());
        screen.findViewById(R.id.tv_add_address).performClick();
        assertEquals(AddAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Addresses a caller replaces, then appends, are the rows shown, and the ones select-all deletes. */
    @Test
    public void replacedAndAppendedAddressesAreShownAndDeleted() {
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AddressAdapter adapter = (AddressAdapter) list.getAdapter();
        // false replaces the list with the one given and true appends to it, so the four loaded
        // rows go and two rows remain, in that order.
        adapter.notifyAdapter(new ArrayList<>(Arrays.asList(new AddressEntity("王先生"))), false);
        adapter.notifyAdapter(Arrays.asList(new AddressEntity("李女士")), true);
        TestSupport.settle(50);
        // getChildCount counts laid-out rows, hence the settle before it.
        assertEquals(2, list.getChildCount());
        assertEquals("王先生", ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("李女士", ((TextView) list.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());

        screen.findViewById(R.id.tv_edit).performClick();
        // Select all covers the rows set through the adapter, so one confirm empties it.
        screen.findViewById(R.id.tv_selected_all).performClick();
        screen.findViewById(R.id.tv_total).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Settles before the click so the row at position is laid out and getChildAt does not give
     * null. It settles again after, so the row's state has changed before the next check.
     */
    private static void tap(RecyclerView list, int position) {
        TestSupport.settle(50);
        list.getChildAt(position).performClick();
        TestSupport.settle(50);
    }

    /** Confirm stops at the first empty field: name, phone, region (picked in the dialog), detail. */
    @Test
    public void addFormChecksItsFields() {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Each pass clicks confirm, reads the toast, then fills the field it complained of. Pass 0
        // finds the name empty and sets it to spaces, and pass 1 still reports the name, so blank
        // counts as empty. Pass 2 reports the phone. Pass 3 reports the region and fills nothing,
        // since fields has only 3 entries.
        String[] toasts = {"请输入收货人姓名", "请输入收货人姓名", "请输入手机号码", "请选择所在地区"};
        int[] fields = {R.id.et_username, R.id.et_username, R.id.et_user_phone};
        String[] values = {"  ", "炉石先生", "13917000001"};
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.tv_confirm_address).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((TextView) form.findViewById(fields[i])).setText(values[i]);
            }
        }
        // Opening the region dialog and picking the first item in province, city and area in turn
        // fills tv_province and closes the dialog. The settle lets each column load before its
        // first child is clicked.
        form.findViewById(R.id.tv_province).performClick();
        android.app.Dialog regions = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.welralia_lv_province, R.id.welralia_lv_city, R.id.welralia_lv_area}) {
            TestSupport.settle(50);
            ListView column = regions.findViewById(id);
            column.performItemClick(column.getChildAt(0), 0, 0);
        }
        assertFalse(regions.isShowing());
        assertFalse(((TextView) form.findViewById(R.id.tv_province)).getText().toString().isEmpty());
        form.findViewById(R.id.tv_confirm_address).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_detail_address)).setText("科技园1号");
        // The reset clears the earlier toast, so a null toast after the last confirm shows the
        // full form raised no complaint.
        ShadowToast.reset();
        form.findViewById(R.id.tv_confirm_address).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterSaleShowsItsLists() {
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class).setup().get();
        TestSupport.settle(200);
        // Wrapping the label in newlines makes screenText match it as a whole line, not as part of
        // a longer text.
        assertTrue(TestSupport.screenText(refund).contains("\n" + refund.getString(R.string.after_sale) + "\n"));
        ((ViewPager) refund.findViewById(R.id.view_pager)).setCurrentItem(1);
        TestSupport.settle(200);
        // Page 1 of the pager shows the after-sale record list.
        assertTrue(TestSupport.screenText(refund).contains("\n" + refund.getString(R.string.after_sale_record) + "\n"));
    }
}
