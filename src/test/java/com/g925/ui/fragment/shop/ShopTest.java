package com.g925.ui.fragment.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void shopTabShowsRowsAndOpensTradingAndGoods() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_shop).performClick();
        TestSupport.settle(300);
        View shop = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShopFragment).findFirst().get().getView();
        RecyclerView rows = shop.findViewById(R.id.recycler_view);
        assertEquals(3, ((Banner) shop.findViewById(R.id.banner)).getRealCount());
        TextView news = (TextView) find(shop, v -> v instanceof TextView && "新品账号1".contentEquals(((TextView) v).getText()));
        View newsItem = (View) news.getParent();
        ImageView newsPicture = newsItem.findViewById(R.id.iv_photo);
        TestSupport.waitUntil(() -> newsPicture.getDrawable() != null, 5000);

        drain(main);
        find(shop, v -> v.getId() == R.id.tv_account_trade).performClick();
        Intent trading = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountTradingActivity.class.getName(), trading.getComponent().getClassName());
        assertEquals(main.getString(R.string.shop_header_account), trading.getStringExtra("type"));

        newsItem.performClick();
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.scrollToPosition(3);
        TestSupport.settle(200);
        View recommended = (View) find(shop, v -> v instanceof TextView && "王者荣耀70级账号2".contentEquals(((TextView) v).getText())).getParent();
        recommended.performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("goods_id"));
    }

    @Test
    public void accountTradingListsItsTypeWithLabels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountTradingActivity.class)
                .putExtra("type", "账号交易");
        Activity trading = Robolectric.buildActivity(AccountTradingActivity.class, intent).setup().get();
        TestSupport.settle(200);
        String text = TestSupport.screenText(trading);
        assertTrue(text, text.startsWith("账号交易\n") || text.contains("\n账号交易\n"));
        assertTrue(text, text.contains("账号交易0\n"));
        assertTrue(text, text.contains("新品\n正品保障\n15天退换\n推荐\n7天退货\n热卖\n"));
    }

    @Test
    public void goodsDetailPicksParamsAndOpensTheOrder() {
        GoodsDetailActivity detail = startDetail();
        String text = TestSupport.screenText(detail);
        assertTrue(text, text.contains("1/3\n"));
        assertTrue(text, text.contains("正品保障\n15天退换\n游戏公司直发\n"));
        View bar = detail.findViewById(R.id.cl);
        assertEquals(0, bar.getBackground().getAlpha());
        detail.findViewById(R.id.scrollView).scrollTo(0, 3000);
        TestSupport.settle(100);
        assertEquals(255, bar.getBackground().getAlpha());
        assertEquals(1f, detail.findViewById(R.id.tv_title).getAlpha(), 0.001f);

        Dialog picker = openPicker(detail);
        List<TagFlowLayout> groups = groups(picker);
        groups.get(0).getChildAt(1).performClick();
        groups.get(2).getChildAt(2).performClick();
        picker.findViewById(R.id.tv_add).performClick();
        drain(detail);
        picker.findViewById(R.id.tv_sure).performClick();
        TestSupport.settle(100);
        assertFalse(picker.isShowing());
        String chosen = ((TextView) detail.findViewById(R.id.tv_params)).getText().toString();
        assertTrue(chosen, chosen.contains("红色") && chosen.contains("64G") && chosen.contains("电信"));
        assertEquals(SureRealOrderActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.ll_home).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("id", 0));
        assertTrue(detail.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShopFragment && f.isVisible()));
    }

    /** One choice per group, each group in its own row; the quantity stays within 1 and the stock (99). */
    @Test
    public void pickerKeepsOneChoicePerGroupAndQuantityWithinStock() {
        GoodsDetailActivity detail = startDetail();
        Dialog picker = openPicker(detail);
        List<TagFlowLayout> groups = groups(picker);
        assertEquals("黄色", ((TextView) groups.get(0).getChildAt(0)).getText().toString());
        assertEquals("64G", ((TextView) groups.get(1).getChildAt(0)).getText().toString());
        assertEquals("移动", ((TextView) groups.get(2).getChildAt(0)).getText().toString());
        groups.get(1).getChildAt(1).performClick();
        groups.get(1).getChildAt(2).performClick();
        groups.get(1).getChildAt(2).performClick();
        int selected = 0;
        for (int i = 0; i < 3; i++) {
            selected += groups.get(1).getChildAt(i).isSelected() ? 1 : 0;
        }
        assertEquals(1, selected);
        assertTrue(groups.get(1).getChildAt(2).isSelected());
        String shown = ((TextView) picker.findViewById(R.id.tv_selected)).getText().toString();
        assertTrue(shown, shown.contains("512G") && !shown.contains("128G") && shown.contains("黄色") && shown.contains("移动"));

        EditText num = picker.findViewById(R.id.et_num);
        picker.findViewById(R.id.tv_reduce).performClick();
        assertEquals("1", num.getText().toString());
        num.setText("150");
        assertEquals("99", num.getText().toString());
        picker.findViewById(R.id.tv_add).performClick();
        assertEquals("99", num.getText().toString());
        picker.findViewById(R.id.tv_reduce).performClick();
        assertEquals("98", num.getText().toString());
    }

    private static GoodsDetailActivity startDetail() {
        RuntimeEnvironment.setQualifiers("w360dp-h780dp"); // a phone's screen: the picker shows its three groups
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", "1");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        TestSupport.settle(200);
        return detail;
    }

    private static Dialog openPicker(GoodsDetailActivity detail) {
        ((View) detail.findViewById(R.id.tv_params).getParent()).performClick();
        TestSupport.settle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
        return picker;
    }

    private static List<TagFlowLayout> groups(Dialog picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        List<TagFlowLayout> groups = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            groups.add(list.getChildAt(i).findViewById(R.id.flow_layout));
        }
        assertEquals(3, groups.size());
        return groups;
    }

    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the screen opened so far
        }
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
