package com.g925.ui.activity.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.login.LoginActivity;
import com.welralia.net.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Partner games: log in with the store's account, and pay through the store. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    private static final String GAME = "com.partner.game";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Asks to log in first; confirm hands the authorised token to the game's BoxLoginActivity. */
    @Test
    public void partnerLoginHandsTheTokenToTheGame() {
        Activity refused = start(LoginPermissionActivity.class, "g925://login?appId=1001&packageName=" + GAME);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        refused.findViewById(R.id.bt_confirm_login).performClick();
        Intent answer = answer(refused, ".box.BoxLoginActivity");
        assertEquals(401, answer.getIntExtra("code", 0));
        assertEquals("", answer.getStringExtra("uuid"));

        UserModel user = TestSupport.loginAs("13917000011");
        Activity screen = start(LoginPermissionActivity.class, "g925://login?appId=1001&packageName=" + GAME);
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.bt_confirm_login).performClick();
        answer = answer(screen, ".box.BoxLoginActivity");
        assertEquals(200, answer.getIntExtra("code", 0));
        assertEquals(user.getToken(), answer.getStringExtra("uuid"));
        assertEquals("授权成功", answer.getStringExtra("des"));
        assertTrue(screen.isFinishing());
    }

    /** Alipay: the server's order, the billing stand-in, the server's check: the game hears "unpaid". */
    @Test
    public void alipayOrderAnswersUnpaid() {
        TestSupport.loginAs("13917000012");
        Activity pay = start(PayActivity.class, order("6.00"));
        String text = TestSupport.screenText(pay);
        assertTrue(text, text.contains("钻石\n") && text.contains("¥6.00\n"));
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        JSONObject result = JSON.parseObject(answer(pay, ".box.BoxPayEntryActivity").getStringExtra("result"));
        assertEquals(401, result.getIntValue("code"));
        assertEquals("订单未支付", result.getString("msg"));
        assertTrue(pay.isFinishing());
    }

    /** WeChat (never installed here) answers 401; Back asks first and answers 402; a refused order only shows why. */
    @Test
    public void payErrorsCancelAndRefusal() {
        TestSupport.loginAs("13917000013");
        Activity wechat = start(PayActivity.class, order("6.00"));
        wechat.findViewById(R.id.rl_wechat_pay).performClick();
        wechat.findViewById(R.id.tv_pay).performClick();
        JSONObject result = JSON.parseObject(answer(wechat, ".box.BoxPayEntryActivity").getStringExtra("result"));
        assertEquals(401, result.getIntValue("code"));

        Activity back = start(PayActivity.class, order("6.00"));
        back.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_cancel).performClick();
        assertNull(shadowOf(back).getNextStartedActivity());
        assertFalse(back.isFinishing());
        back.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        result = JSON.parseObject(answer(back, ".box.BoxPayEntryActivity").getStringExtra("result"));
        assertEquals(402, result.getIntValue("code"));

        Activity refused = start(PayActivity.class, order("0"));
        refused.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> "订单金额错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(refused.isFinishing());
    }

    private static String order(String money) {
        return "g925://pay?appId=1001&packageName=" + GAME + "&area=1&service=2&userName=role&userId=77&goodsId=9"
                + "&goodsName=" + Uri.encode("钻石") + "&money=" + money + "&orderNumber=P" + System.nanoTime() + "&userLevel=10";
    }

    private static Activity start(Class<? extends Activity> screen, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(screen.getName(), intent.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start the partner game's activity and returns that intent. */
    private static Intent answer(Activity screen, String activity) {
        Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000);
        assertEquals(GAME + activity, started[0].getComponent().getClassName());
        assertEquals(GAME, started[0].getComponent().getPackageName());
        return started[0];
    }
}
