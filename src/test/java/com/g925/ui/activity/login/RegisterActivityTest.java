/*
 * Drives RegisterActivity and BindPhoneNumberActivity with LoginActivityTest's typing, clicking,
 * installing and code helpers. Each test checks the started screen, the stored user and the IM
 * login, and starts with server(). Registering needs the agreement checkbox ticked before either
 * phone or platform is tried. Past that, a registered phone is refused and an unbound platform
 * identity is sent on to binding. Binding a phone with platform extras logs in as that identity
 * and makes later platform logins return the same user.
 */
package com.g925.ui.activity.login;

import static com.g925.TestSupport.server;
import static com.g925.TestSupport.waitUntil;
import static com.g925.ui.activity.login.LoginActivityTest.click;
import static com.g925.ui.activity.login.LoginActivityTest.enterCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.other.UserManager;
import com.g925.ui.activity.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.welralia.net.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;

/** Registering by phone or platform, and binding a phone to a platform identity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * Takes the next started intent off the queue and gives its class name; it fails with a
     * NullPointerException when nothing was started.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phoneRegisterWithAgreementOpensMain() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The agreement intent is taken off the queue here, so the later opened call sees
        // MainActivity rather than it.
        click(activity, R.id.tv_user_agreement);
        assertEquals(UserAgreementActivity.class.getName(), opened(activity));
        enterCode(activity, "13911100001");
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        // With the code typed and the agreement ticked, register closes the screen and opens
        // MainActivity.
        click(activity, R.id.tv_register);
        waitUntil(activity::isFinishing, 5000);
        assertEquals(MainActivity.class.getName(), opened(activity));
        UserModel user = UserManager.getInstance().getUser();
        // As with phone login, the nickname is the phone number.
        assertEquals("13911100001", user.getNickname());
        waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
    }

    @Test
    public void bindPhoneLinksThePlatformIdentityAndOpensMain() {
        // The extras describe a platform identity with no user yet: type 4 and its openid, with
        // the nickname the new user should take.
        Intent intent = new Intent().putExtra("type", 4).putExtra("nickname", "微博玩家")
                .putExtra("avatar", "").putExtra("openid", "weibo-openid-1");
        BindPhoneNumberActivity activity = Robolectric.buildActivity(BindPhoneNumberActivity.class, intent).setup().get();
        enterCode(activity, "13911100002");
        click(activity, R.id.tv_bind);
        waitUntil(activity::isFinishing, 5000);
        assertEquals(MainActivity.class.getName(), opened(activity));
        UserModel user = UserManager.getInstance().getUser();
        // The bound user's nickname comes from the intent extra, not from the phone.
        assertEquals("微博玩家", user.getNickname());
        waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
        // From now on the identity logs in as that user.
        assertEquals(user.getUser_id(), TestSupport.post("index//person/login", new FormBody.Builder().add("type", "4")
                .add("openid", "weibo-openid-1")).getAsJsonObject("data").get("user_id").getAsInt());
    }

    @Test
    public void agreementIsNeededAndRegisteredPhoneOrUnboundPlatformAreRefused() {
        // Registers this phone first so that registering it again is refused. QQ is installed so
        // the QQ tap is not stopped by the missing-app toast.
        TestSupport.loginAs("13911100003");
        LoginActivityTest.install("com.tencent.mobileqq");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String agree = activity.getString(R.string.please_check_user_agreement);
        enterCode(activity, "13911100003");
        // Without the ticked agreement, both register and the QQ tap stop at the same toast.
        click(activity, R.id.tv_register);
        assertEquals(agree, ShadowToast.getTextOfLatestToast());
        click(activity, R.id.iv_qq);
        assertEquals(agree, ShadowToast.getTextOfLatestToast());
        // Gives any late start time to happen before asserting that nothing was opened.
        TestSupport.settle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        click(activity, R.id.tv_register);
        // With the agreement ticked the request reaches the server, which refuses the registered
        // phone, and the screen stays open.
        waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(activity.isFinishing());
        click(activity, R.id.iv_qq);
        // The unbound QQ identity is sent to BindPhoneNumberActivity instead of logging in.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("jshare_qq", bind.getStringExtra("openid"));
    }
}
