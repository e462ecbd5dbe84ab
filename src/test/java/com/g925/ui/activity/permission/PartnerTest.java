package com.g925.ui.activity.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A partner game logs in with the store's account and pays through the store. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    /**
     * Package of the partner game; the answers go to activities under its ".box." subpackage.
     */
    private static final String GAME = "com.partner.game";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Asks to log in first (confirming without it answers 401); confirm hands the token to the game's BoxLoginActivity. */
    @Test
    public void partnerLoginHandsTheTokenToTheGame() {
        Activity screen = start(LoginPermissionActivity.class, "g925://login?appId=1001&packageName=" + GAME);
        // Without a session the screen starts LoginActivity as soon as it opens.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.bt_confirm_login).performClick();
        Intent answer = answer(screen, "BoxLoginActivity");
        assertEquals(401, answer.getIntExtra("code", 0));
        // With no token the uuid extra is an empty string, not absent.
        assertEquals("", answer.getStringExtra("uuid"));

        // The token is kept to compare with the uuid the game receives.
        String token = TestSupport.loginAs("13917000011").getToken();
        screen = start(LoginPermissionActivity.class, "g925://login?appId=1001&packageName=" + GAME);
        // With a session the screen starts nothing until confirm is tapped.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.bt_confirm_login).performClick();
        answer = answer(screen, "BoxLoginActivity");
        assertEquals(200, answer.getIntExtra("code", 0));
        assertEquals(token, answer.getStringExtra("uuid"));
        assertEquals("授权成功", answer.getStringExtra("des"));
    }

    /** Alipay: the server's order, the billing stand-in, the server's check: the game hears "unpaid". */
    @Test
    public void alipayOrderAnswersUnpaid() {
        TestSupport.loginAs("13917000012");
        Activity pay = start(PayActivity.class, order("6.00"));
        // The goods name and money from the URI appear on screen, the name followed by "¥6.00".
        assertTrue(TestSupport.screenText(pay).contains("钻石\n¥6.00\n"));
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        JSONObject result = result(pay);
        assertEquals(401, result.getIntValue("code"));
        assertEquals("订单未支付", result.getString("msg"));
    }

    /** WeChat (never installed here) answers 401; Back asks first and answers 402; a refused order only shows why. */
    @Test
    public void payErrorsCancelAndRefusal() {
        TestSupport.loginAs("13917000013");
        Activity pay = start(PayActivity.class, order("6.00"));
        pay.findViewById(R.id.rl_wechat_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals(401, result(pay).getIntValue("code"));

        // Each case needs a fresh screen, since every answer finishes the one before.
        pay = start(PayActivity.class, order("6.00"));
        pay.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_cancel).performClick();
        // Cancel in the back dialog keeps the screen and sends no answer.
        assertNull(shadowOf(pay).getNextStartedActivity());
        pay.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        assertEquals(402, result(pay).getIntValue("code"));

        Activity refused = start(PayActivity.class, order("0"));
        refused.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> "订单金额错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The refusal neither answers the game nor finishes the screen.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(refused.isFinishing());
    }

    private static String order(String money) {
        // The goods name goes through Uri.encode so its text survives in the query, and
        // System.nanoTime() gives each call, even within one test, its own order number.
        return "g925://pay?appId=1001&packageName=" + GAME + "&area=1&service=2&userName=role&userId=77&goodsId=9&goodsName="
                + Uri.encode("钻石") + "&money=" + money + "&orderNumber=P" + System.nanoTime() + "&userLevel=10";
    }

    /** Starts the screen as another app does: a VIEW intent with the URI, resolved through the manifest. */
    private static Activity start(Class<? extends Activity> screen, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity goes through the manifest's intent filters, so if a filter stops
        // matching this scheme or host the test fails here, before the screen is built.
        assertEquals(screen.getName(), intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to hand its answer to the game's activity, then finish. */
    private static Intent answer(Activity screen, String activity) {
        // A one-element array lets the lambda keep the intent it polls for, since a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        // Allows 10000 ms, longer than elsewhere, since the answer may follow several server
        // calls.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000);
        // The target is GAME + ".box." + activity, for example
        // com.partner.game.box.BoxLoginActivity.
        assertEquals(new ComponentName(GAME, GAME + ".box." + activity), started[0].getComponent());
        assertTrue(screen.isFinishing());
        return started[0];
    }

    private static JSONObject result(Activity pay) {
        // The pay answer's result extra is a JSON text, parsed with fastjson.
        return JSON.parseObject(answer(pay, "BoxPayEntryActivity").getStringExtra("result"));
    }
}
