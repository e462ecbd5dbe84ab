/*
 * Drives LoginActivity, and for logout MainActivity, through Robolectric by setting text and
 * clicking views by id. It then checks toasts, dialogs, started intents, the user stored in
 * UserManager and the IM login user. setUp calls server() before every test, and the code a test
 * types is read back from it with lastCode once the code has been requested. Outcomes that follow
 * a request are awaited with waitUntil and a bound of 5000, while checks the screen makes by
 * itself are asserted at once. The static helpers are package-private so RegisterActivityTest can
 * reuse them, and each test uses its own phone number.
 */
package com.g925.ui.activity.login;

import static com.g925.TestSupport.server;
import static com.g925.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.other.UserManager;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.HomeFragment;
import com.g925.ui.fragment.home.HomeTabsTest;
import com.lzy.okgo.OkGo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.welralia.net.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/** Logging in by phone and by platform, and logging out from the me tab, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Runs before every test and its result is not kept here; tests call server() again where
        // they need it, as for lastCode.
        server();
    }

    /**
     * The cast fails with ClassCastException if the id is not a TextView. findViewById gives null,
     * and so a NullPointerException, if the id is not in the activity's layout.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener right away on the test thread, so anything
        // the listener does synchronously, such as a toast or a dialog, can be asserted on the
        // next line.
        activity.findViewById(id).performClick();
    }

    /** Installs the platform's app, as the sign-in stand-in looks for it. */
    static void install(String pkg) {
        // Only the package name is set, and that is enough for the shadow package manager to list
        // the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Types the phone, asks for the code, waits for the countdown and types the code the server sent. */
    static void enterCode(Activity activity, String phone) {
        type(activity, R.id.et_login_phone, phone);
        click(activity, R.id.tv_request_code);
        // The request button turns disabled once its countdown starts, so lastCode is read only
        // after that point rather than right after the click.
        waitUntil(() -> !activity.findViewById(R.id.tv_request_code).isEnabled(), 5000);
        type(activity, R.id.et_code, server().lastCode(phone));
    }

    @Test
    public void phoneLoginKeepsTheUserSignsInToImAndCloses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterCode(activity, "13911000001");
        // The toast is checked after enterCode, once the countdown has started.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_login);
        // Login closes the screen, so isFinishing marks that the reply was handled before the
        // stored user is read.
        waitUntil(activity::isFinishing, 5000);
        UserModel user = UserManager.getInstance().getUser();
        // A user made by phone login gets the phone number as nickname.
        assertEquals("13911000001", user.getNickname());
        // IM login is checked by matching the user's tencent_im against V2TIMManager's login user,
        // and it is awaited rather than asserted at once.
        waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
    }

    @Test
    public void boundPlatformIdentityLogsInAndOpensMain() {
        // Installing the package lets the wechat tap go on to sign-in; a tapped platform whose app
        // is absent only gets a toast, as the last test shows.
        install("com.tencent.mm");
        // The identity is bound on the server before the screen opens. getcode comes first so
        // lastCode has a code for the number, then register with type 2 and openid jshare_wechat,
        // the identity the wechat tap then logs in as.
        TestSupport.post("index/person/getcode", new FormBody.Builder().add("mobile", "13911000002"));
        TestSupport.post("index/person/register", new FormBody.Builder().add("type", "2").add("mobile", "13911000002")
                .add("code", server().lastCode("13911000002")).add("openid", "jshare_wechat"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.iv_wechat);
        waitUntil(activity::isFinishing, 5000);
        // getNextStartedActivity takes the intent off the queue, so a second call would not return
        // it.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserModel user = UserManager.getInstance().getUser();
        assertEquals("13911000002", user.getNickname());
        waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
    }

    @Test
    public void logoutFromMeTabForgetsUserSignsOutOfImAndGoesHome() {
        // loginAs gives a signed-in user before MainActivity is built, and the test waits for its
        // IM login so that the later sign-out is a change it can see.
        UserModel user = TestSupport.loginAs("13911000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
        click(main, R.id.ll_me);
        // Gives the me tab time to show, since tv_logout is looked up in it.
        TestSupport.settle(300);
        click(main, R.id.tv_logout);
        // Logout asks for confirmation, and only the dialog's confirm button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        waitUntil(() -> V2TIMManager.getLoginUser() == null, 5000);
        assertFalse(UserManager.getInstance().isLogin());
        // home is called twice in the condition, so the null check has to come first.
        waitUntil(() -> home(main) != null && home(main).isVisible(), 3000);
        // The server no longer takes the user's token.
        assertEquals(401, TestSupport.post("index/transport/transportlogin", new FormBody.Builder()
                .add("token", user.getToken()).add("appid", "1").add("package", "p")).get("code").getAsInt());
    }

    /**
     * Scans the fragments attached to MainActivity and gives the first HomeFragment, or null if
     * none is attached yet.
     */
    private static Fragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void loginButtonOpensOnlyForElevenDigitPhoneAndSixDigitCode() {
        // The button opens only for an 11-digit phone and a 6-digit code. 11 and 5 digits keep it
        // shut, 11 and 6 open it, and cutting the phone to 10 digits shuts it again, so the rule
        // is applied on each change of either field.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView login = activity.findViewById(R.id.tv_login);
        assertFalse(login.isEnabled());
        type(activity, R.id.et_login_phone, "13911000004");
        type(activity, R.id.et_code, "12345");
        assertFalse(login.isEnabled());
        type(activity, R.id.et_code, "123456");
        assertTrue(login.isEnabled());
        type(activity, R.id.et_login_phone, "1391100000");
        assertFalse(login.isEnabled());
    }

    @Test
    public void badPhoneWrongCodeAndFailedCodeRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A 10-digit phone is refused on the screen: the error toast shows and no loading dialog
        // is opened.
        type(activity, R.id.et_login_phone, "1391100000");
        click(activity, R.id.tv_request_code);
        assertEquals(activity.getString(R.string.common_phone_input_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // 401: the server's message, nobody logged in, the screen stays.
        type(activity, R.id.et_login_phone, "13911000005");
        // 000000 is not the code the server sent, so login gets its 401 and the server's message
        // is shown as a toast.
        type(activity, R.id.et_code, "000000");
        click(activity, R.id.tv_login);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(activity.isFinishing());

        // The code request fails on the way: the loading dialog goes, the button stays usable.
        OkHttpClient client = HomeTabsTest.offline();
        try {
            // A fresh screen, so the dialog and button seen are not left over from the first one.
            LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(other, R.id.et_login_phone, "13911000006");
            click(other, R.id.tv_request_code);
            // The loading dialog shows at once on the click, before the failure is known.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
            // After the failure the button stays enabled, since no countdown started.
            assertTrue(other.findViewById(R.id.tv_request_code).isEnabled());
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void unboundPlatformIdentityOpensBindingAndMissingAppIsTold() {
        // Only the QQ app is installed, so the weibo tap stops at the missing-app toast while the
        // QQ tap gets through.
        install("com.tencent.mobileqq");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.iv_weibo);
        assertEquals("未安装微博应用", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.iv_qq);
        // peek leaves the intent in place for getNextStartedActivity below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), bind.getComponent().getClassName());
        // 0 is the default for a missing extra, so this check also proves the extra is there; 3 is
        // the type the QQ tap sends.
        assertEquals(3, bind.getIntExtra("type", 0));
        assertEquals("jshare_qq", bind.getStringExtra("openid"));
        assertEquals("QQ用户", bind.getStringExtra("nickname"));
        assertEquals("", bind.getStringExtra("avatar"));
        // The unbound identity logs no one in.
        assertFalse(UserManager.getInstance().isLogin());
    }
}
