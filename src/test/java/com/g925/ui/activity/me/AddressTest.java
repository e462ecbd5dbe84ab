package com.g925.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.g925.R;
import com.g925.TestSupport;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, the information centre and after-sale. */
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
        TestSupport.settle(100);
        assertEquals(4, list.getChildCount());
        tap(list, 2);
        TestSupport.settle(100);
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_selected_address).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_selected_address).getVisibility());

        screen.findViewById(R.id.tv_edit).performClick();
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        View delete = screen.findViewById(R.id.tv_total);
        delete.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        tap(list, 0);
        tap(list, 1);
        tap(list, 1);
        tap(list, 3);
        assertTrue(delete.isEnabled());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.welralia_tv_cancel).performClick();
        TestSupport.settle(100);
        assertEquals(4, list.getAdapter().getItemCount());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.settle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(delete.isEnabled());

        screen.findViewById(R.id.tv_selected_all).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.settle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());

        screen.findViewById(R.id.tv_add_address).performClick();
        assertEquals(AddAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        TestSupport.settle(50);
    }

    /** Confirm stops at the first empty field: name, phone, region (picked in the dialog), detail. */
    @Test
    public void addFormChecksItsFields() {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        View confirm = form.findViewById(R.id.tv_confirm_address);
        confirm.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_username)).setText("  ");
        confirm.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_username)).setText("炉石先生");
        confirm.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_user_phone)).setText("13917000001");
        confirm.performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.tv_province).performClick();
        Dialog regions = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.welralia_lv_province, R.id.welralia_lv_city, R.id.welralia_lv_area}) {
            TestSupport.settle(50);
            ListView column = regions.findViewById(id);
            column.performItemClick(column.getChildAt(0), 0, 0);
        }
        TestSupport.settle(50);
        assertFalse(regions.isShowing());
        String region = ((TextView) form.findViewById(R.id.tv_province)).getText().toString();
        assertFalse(region.isEmpty());
        confirm.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_detail_address)).setText("科技园1号");
        ShadowToast.reset();
        confirm.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationCentreShowsItsEntries() {
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
        TestSupport.settle(300);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void refundShowsRequestAndRecordTabs() {
        RefundActivity screen = Robolectric.buildActivity(RefundActivity.class).setup().get();
        TestSupport.settle(200);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        String text = TestSupport.screenText(screen);
        assertTrue(text, text.contains("\n" + screen.getString(R.string.after_sale) + "\n"));
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        TestSupport.settle(200);
        text = TestSupport.screenText(screen);
        assertTrue(text, text.contains("\n" + screen.getString(R.string.after_sale_record) + "\n"));
    }
}
