/*
 * Drives the shop tab and the goods detail screen under Robolectric by clicking views and reading
 * the intents they start from the shadow's started-activity queue. Each test builds its screen,
 * lets pending work run with TestSupport.settle, then checks text, selection state and intents.
 * The private helpers open the detail screen under a given screen qualifier, open its parameter
 * picker dialog, fetch one group's TagFlowLayout from the picker's list, and search a view tree
 * for a view. A picker group can only be fetched while its row is bound, so the tests scroll or
 * rebind before reaching it.
 */
package com.g925.ui.fragment.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.order.SureRealOrderActivity;
import com.g925.ui.fragment.shop.activity.AccountTradingActivity;
import com.g925.ui.fragment.shop.activity.GoodsDetailActivity;
import com.youth.banner.Banner;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built.
        TestSupport.server();
    }

    /** Banner, header, news and recommended rows; a header entry opens the trading list of its type, a goods row the goods. */
    @Test
    public void shopTabShowsRowsAndOpensTradingAndGoods() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the shop tab through its bottom-bar entry, then settles so the fragment's
        // rows are laid out.
        main.findViewById(R.id.ll_shop).performClick();
        TestSupport.settle(300);
        // The shop fragment is picked out by type; get() throws if no such fragment is attached.
        View shop = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShopFragment).findFirst().get().getView();
        assertEquals(3, ((Banner) shop.findViewById(R.id.banner)).getRealCount());
        // The row is the parent of the TextView whose text matches exactly; withText returns null
        // when nothing matches, and getParent would then throw.
        View news = (View) withText(shop, "新品账号1").getParent();
        ImageView newsPicture = news.findViewById(R.id.iv_photo);
        // Waits for the row's image, with a limit of 5000, so the row is complete before it is
        // clicked.
        TestSupport.waitUntil(() -> newsPicture.getDrawable() != null, 5000);

        // Empties the started-intent queue, so each later getNextStartedActivity returns only what
        // the following clicks start rather than an intent the main screen started by itself.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened at its start
        }
        shop.findViewById(R.id.tv_account_trade).performClick();
        Intent trading = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountTradingActivity.class.getName(), trading.getComponent().getClassName());
        // The trading list is built from the exact intent the click produced, so the extras it
        // carries reach the new activity.
        Activity list = Robolectric.buildActivity(AccountTradingActivity.class, trading).setup().get();
        TestSupport.settle(200);
        String type = main.getString(R.string.shop_header_account);
        String text = TestSupport.screenText(list);
        // The type label from resources must appear once alone and once followed by "0", then the
        // tag names in this order, each ending a line.
        assertTrue(text, text.contains(type + "\n" + type + "0\n新品\n正品保障\n15天退换\n推荐\n7天退货\n热卖\n"));
        news.performClick();
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) shop.findViewById(R.id.recycler_view)).scrollToPosition(3);
        TestSupport.settle(200);
        ((View) withText(shop, "王者荣耀70级账号2").getParent()).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods id travels as a string extra; the row clicked here must carry "2".
        assertEquals("2", goods.getStringExtra("goods_id"));
    }

    @Test
    public void goodsDetailPicksParamsAndOpensTheOrder() {
        GoodsDetailActivity detail = startDetail();
        String text = TestSupport.screenText(detail);
        assertTrue(text, text.contains("1/3\n") && text.contains("正品保障\n15天退换\n游戏公司直发\n"));
        ImageView product = detail.findViewById(R.id.iv_photo);
        TestSupport.waitUntil(() -> product.getDrawable() != null, 5000);
        View bar = detail.findViewById(R.id.cl);
        // The top bar's background alpha goes from 0 before scrolling to 255 after scrolling to
        // 3000, with the title fully opaque, so the bar fades in with scroll position.
        assertEquals(0, bar.getBackground().getAlpha());
        detail.findViewById(R.id.scrollView).scrollTo(0, 3000);
        TestSupport.settle(100);
        assertEquals(255, bar.getBackground().getAlpha());
        assertEquals(1f, detail.findViewById(R.id.tv_title).getAlpha(), 0.001f);

        Dialog picker = openPicker(detail);
        // Picks option 1 of group 0 and option 2 of group 2 while group 1 keeps its first option;
        // with the first options being 黄色, 64G and 移动, the summary must read 红色, 64G and 电信.
        group(picker, 0).getChildAt(1).performClick();
        group(picker, 2).getChildAt(2).performClick();
        picker.findViewById(R.id.tv_add).performClick();
        picker.findViewById(R.id.tv_sure).performClick();
        TestSupport.settle(100);
        // Confirming both closes the picker and starts the order screen.
        assertFalse(picker.isShowing());
        String chosen = ((TextView) detail.findViewById(R.id.tv_params)).getText().toString();
        assertTrue(chosen, chosen.contains("红色") && chosen.contains("64G") && chosen.contains("电信"));
        assertEquals(SureRealOrderActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.ll_home).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        // The home button's intent carries id 1 and the detail screen finishes; a main screen
        // built from that intent shows the shop fragment.
        assertEquals(1, home.getIntExtra("id", 0));
        assertTrue(detail.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShopFragment && f.isVisible()));
    }

    /** Each group's options in its own row, also when a row is bound again; one choice per group; quantity within 1 and the stock (99). */
    @Test
    public void pickerKeepsOneChoicePerGroupAndQuantityWithinStock() {
        Dialog picker = openPicker(startDetail());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Without an item animator, notifyItemChanged rebinds row 0 in place, so the check below
        // sees the rebound row rather than one mid-animation.
        list.setItemAnimator(null);
        list.getAdapter().notifyItemChanged(0);
        TestSupport.settle(100);
        String[] first = {"黄色", "64G", "移动"};
        for (int i = 0; i < 3; i++) {
            assertEquals(first[i], ((TextView) group(picker, i).getChildAt(0)).getText().toString());
        }
        // In the memory group, clicking 1, then 2, then 2 again leaves only 2 selected: a choice
        // moves the selection, and clicking the chosen option again does not clear it.
        TagFlowLayout memory = group(picker, 1);
        memory.getChildAt(1).performClick();
        memory.getChildAt(2).performClick();
        memory.getChildAt(2).performClick();
        assertFalse(memory.getChildAt(0).isSelected() || memory.getChildAt(1).isSelected());
        assertTrue(memory.getChildAt(2).isSelected());
        String shown = ((TextView) picker.findViewById(R.id.tv_selected)).getText().toString();
        // The summary follows the new memory choice, 512G instead of 128G, and keeps the other
        // groups' defaults.
        assertTrue(shown, shown.contains("512G") && !shown.contains("128G") && shown.contains("黄色") && shown.contains("移动"));

        EditText num = picker.findViewById(R.id.et_num);
        // Quantity: reducing at 1 stays 1, typing 150 is clamped to the stock 99, adding at 99
        // stays 99, and reducing then gives 98.
        picker.findViewById(R.id.tv_reduce).performClick();
        assertEquals("1", num.getText().toString());
        num.setText("150");
        assertEquals("99", num.getText().toString());
        picker.findViewById(R.id.tv_add).performClick();
        assertEquals("99", num.getText().toString());
        picker.findViewById(R.id.tv_reduce).performClick();
        assertEquals("98", num.getText().toString());
    }

    /** On a short screen the picker's groups scroll: rows are made anew, and bound again; the choices stay. */
    @Test
    public void pickerKeepsChoicesWhileItsGroupsScroll() {
        // At 500dp high the list cannot show all three groups, so scrolling to 2 and back to 0
        // recycles and rebinds row 0; the choice of option 1 must survive that.
        Dialog picker = openPicker(startDetail("w360dp-h500dp"));
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        group(picker, 0).getChildAt(1).performClick();
        for (int position : new int[]{2, 0}) {
            list.smoothScrollToPosition(position);
            // A longer settle gives the smooth scroll time to finish.
            TestSupport.settle(500);
        }
        list.getAdapter().notifyItemChanged(0);
        TestSupport.settle(100);
        assertTrue(group(picker, 0).getChildAt(1).isSelected());
        String shown = ((TextView) picker.findViewById(R.id.tv_selected)).getText().toString();
        assertTrue(shown, shown.contains("红色"));
    }

    private static GoodsDetailActivity startDetail() {
        return startDetail("w360dp-h780dp"); // a phone's screen: the picker shows its three groups
    }

    private static GoodsDetailActivity startDetail(String screen) {
        // The qualifiers apply to activities built afterwards, so this must come before
        // buildActivity.
        RuntimeEnvironment.setQualifiers(screen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", "1");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        TestSupport.settle(200);
        return detail;
    }

    private static Dialog openPicker(GoodsDetailActivity detail) {
        ((View) detail.findViewById(R.id.tv_params).getParent()).performClick();
        TestSupport.settle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    private static TagFlowLayout group(Dialog picker, int position) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must have that group bound first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.flow_layout);
    }

    private static View withText(View root, String text) {
        // contentEquals compares the whole text, so a view whose text merely contains the string
        // does not match.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Depth-first and parent before children, returning the first match, or null when none
     * matches; a view that is not a ViewGroup ends the loop through its condition.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
