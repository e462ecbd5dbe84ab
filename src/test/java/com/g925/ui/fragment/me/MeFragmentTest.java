/*
 * Robolectric tests for the me tab of MainActivity, run against the server that
 * TestSupport.server() prepares. Each test logs in with loginAs and seeds server state through
 * post (play records, a new avatar url), opens the tab with openMe, then taps views and dialogs
 * and reads the activities they start through opened(). grant, takePhoto and answer are public
 * static, so other test classes can use them to answer permission requests and camera or crop
 * results. The rename and avatar test checks that both changes reach UserManager's user and
 * survive a fresh login.
 */
package com.g925.ui.fragment.me;

import static com.g925.TestSupport.loginAs;
import static com.g925.TestSupport.post;
import static com.g925.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.cart.ShopCartActivity;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.activity.home.AllGameActivity;
import com.g925.ui.activity.me.AboutActivity;
import com.g925.ui.activity.me.ComplaintActivity;
import com.g925.ui.activity.me.GiftCenterActivity;
import com.g925.ui.activity.me.SystemSettingActivity;
import com.g925.other.UserManager;
import com.g925.ui.activity.photo.CameraActivity;
import com.welralia.net.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab: the user, recent games, links; rename, avatar, support contacts; logging out and in. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Filled by openMe and used by the tests and helpers that follow it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private MeFragment mMeFragment;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Starts the main screen and taps the me tab; answers the me tab's view. */
    private View openMe() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        // Tapping the me entry in the bottom bar switches to the tab; the 300 ms settle lets the
        // fragment be added before the loop looks for it.
        mMain.findViewById(R.id.ll_me).performClick();
        TestSupport.settle(300);
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                mMeFragment = (MeFragment) f;
                return f.getView();
            }
        }
        // Reached only when no MeFragment is among the activity's fragments after the tap.
        throw new AssertionError("no me tab");
    }

    /**
     * Posts a play record for the user and game; type "1" is the value the server takes here, and
     * these records fill the recent-games list.
     */
    private static void play(UserModel user, int game) {
        post("index/person/record", new FormBody.Builder().add("user_id", "" + user.getUser_id())
                .add("games_id", "" + game).add("type", "1"));
    }

    private Intent opened() {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // MainActivity asks for its base permissions once it has started
        return intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? opened() : intent;
    }

    private String click(View me, int id) {
        me.findViewById(id).performClick();
        Intent intent = opened();
        // Explicit intents give their class name, while implicit ones such as a web link give
        // their data string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /**
     * The app's permission request answered as the user grants it: the permissions are granted
     * and the answer goes to the activity that asked.
     */
    public static void grant(Activity activity, int requestCode, String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // A new int array is all 0, which is PackageManager.PERMISSION_GRANTED, so every
        // permission passed in reads as granted.
        int[] results = new int[permissions.length];
        activity.onRequestPermissionsResult(requestCode, permissions, results);
        TestSupport.settle(200);
    }

    /** The camera app takes a picture for the CameraActivity that was just started: returns its file. */
    public static File takePhoto() throws Exception {
        // The next started activity on the application is the CameraActivity start intent, which
        // is built and set up from that intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        return answer(camera, capture);
    }

    /** Another app writes a picture to the request's output and answers RESULT_OK, as Android hands it back. */
    public static File answer(Activity activity, Intent request) throws Exception {
        // the app's FileProvider roots the two outputs it hands out: the cache and the external files
        String[] path = ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().split("/", 3);
        // For example, a path of "/cache/photos/a.jpg" splits into "", "cache" and "photos/a.jpg",
        // giving the file photos/a.jpg under the cache dir; any other root falls back to the
        // external files dir.
        File file = new File(path[1].equals("cache") ? activity.getCacheDir() : activity.getExternalFilesDir(null), path[2]);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap is compressed to JPEG at quality 90, so the output is a real image the
            // app can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries an empty intent, because the picture is reached through the output
        // URI and not through the result data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        TestSupport.settle(200);
        return file;
    }

    @Test
    public void meTabShowsUserRecentGamesAndLinks() {
        UserModel user = loginAs("13915000001");
        // Four games are played, but the wait below expects the adapter to hold exactly three.
        for (int game = 1; game <= 4; game++) {
            play(user, game);
        }
        View me = openMe();
        assertEquals(user.getNickname(), ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.tv_login).getVisibility());
        RecyclerView recent = me.findViewById(R.id.recycler_view);
        // Checking both the item count and the child count makes sure the rows are laid out before
        // one is tapped.
        waitUntil(() -> recent.getAdapter().getItemCount() == 3 && recent.getChildCount() == 3, 5000);
        assertEquals(View.VISIBLE, me.findViewById(R.id.ll_recent).getVisibility());
        recent.getChildAt(0).performClick();
        assertEquals(DownloadCenterActivity.class.getName(), opened().getComponent().getClassName());

        // Each click goes through opened(), so permission intents left over from MainActivity's
        // start do not break the check.
        assertEquals(SystemSettingActivity.class.getName(), click(me, R.id.rl_system));
        assertEquals(SystemSettingActivity.class.getName(), click(me, R.id.iv_system_setting));
        assertEquals(GiftCenterActivity.class.getName(), click(me, R.id.iv_gift_center));
        assertEquals(AllGameActivity.class.getName(), click(me, R.id.iv_all_game));
        assertEquals(AboutActivity.class.getName(), click(me, R.id.rl_about));
        assertEquals(ComplaintActivity.class.getName(), click(me, R.id.rl_complaint));
        assertEquals(DownloadCenterActivity.class.getName(), click(me, R.id.rl_game));
        assertEquals(ShopCartActivity.class.getName(), click(me, R.id.iv_shop_cart));
        // The last link is implicit, so click returns its data string, not a class name.
        assertEquals("https://m.gameportal.example/", click(me, R.id.rl_925g));
    }

    @Test
    public void renameAndNewAvatarAreKeptInTheUser() throws Exception {
        loginAs("13915000002");
        View me = openMe();
        me.findViewById(R.id.tv_username).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.welralia_et_input)).setText("星河玩家");
        input.findViewById(R.id.welralia_tv_confirm).performClick();
        // The nickname is stored only after the server has accepted it, so the wait is on
        // UserManager's user and the label is checked after it.
        waitUntil(() -> "星河玩家".equals(UserManager.getInstance().getUser().getNickname()), 5000);
        assertEquals("星河玩家", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());

        me.findViewById(R.id.iv_user_photo).performClick();
        // The avatar tap asks for the camera first and then for storage; each request is answered
        // as granted with the request code the app used.
        grant(mMain, 2, Manifest.permission.CAMERA);
        grant(mMain, 5, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picker is a child fragment of MeFragment, looked up by its tag.
        Fragment sheet = mMeFragment.getChildFragmentManager().findFragmentByTag("PhotoItemSelectedDialog");
        sheet.getView().findViewById(R.id.tv_camera).performClick();
        takePhoto();
        // the crop: MainActivity asked the system's crop for result 1008; the crop answers
        Intent crop = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Stopping the activity around answer() delivers the crop result while it is in the
        // background, as when another app is in front.
        mController.pause().stop();
        answer(mMain, crop);
        mController.restart().resume();
        // A non-empty head image url shows the upload has finished and the user has been updated.
        waitUntil(() -> !TextUtils.isEmpty(UserManager.getInstance().getUser().getHeadimgurl()), 5000);
        String url = UserManager.getInstance().getUser().getHeadimgurl();

        // the server holds both: logging in again brings them back
        UserModel again = loginAs("13915000002");
        assertEquals("星河玩家", again.getNickname());
        assertEquals(url, again.getHeadimgurl());
    }

    @Test
    public void refusedRenameLeavesNameAndUserAsTheyWere() {
        UserModel user = loginAs("13915000003");
        View me = openMe();
        me.findViewById(R.id.tv_username).performClick();
        // Confirming without typing anything sends an empty name.
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        // The toast is the nickname length rule, 1 to 20 characters.
        waitUntil(() -> "昵称长度应为1-20个字符".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(user.getNickname(), ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(user.getNickname(), UserManager.getInstance().getUser().getNickname());
    }

    @Test
    public void supportCopiesTheWeChatIdOrOpensAQqChat() {
        loginAs("13915000004");
        View me = openMe();
        // No chat app is installed yet, so the first ll_wechat choice only shows the not-installed
        // toast.
        me.findViewById(R.id.rl_qq_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        waitUntil(() -> "未安装微信,请安装后重试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Installing both packages in the shadow package manager lets both chat choices go ahead.
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(mMain.getPackageManager()).installPackage(info);
        }
        me.findViewById(R.id.rl_qq_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id is copied to the clipboard before the chat app's launcher activity is started.
        waitUntil(clipboard::hasPrimaryClip, 5000);
        assertEquals("g925_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm.ui.LauncherUI", opened().getComponent().getClassName());

        me.findViewById(R.id.rl_qq_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        // A one-element array holds the intent, because the lambda cannot assign a local variable.
        Intent[] chat = new Intent[1];
        waitUntil(() -> (chat[0] = opened()) != null, 5000);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800092500&version=1", chat[0].getDataString());
    }

    @Test
    public void afterLogoutAndLoginMeFollowsTheNewUser() {
        play(loginAs("13915000005"), 1);
        View me = openMe();
        RecyclerView recent = me.findViewById(R.id.recycler_view);
        // One play record shows up as one recent game before the logout.
        waitUntil(() -> recent.getAdapter().getItemCount() == 1, 5000);
        me.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        // After the logout is confirmed, the login and register entries come back at once.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_register).getVisibility());
        // After the logout the me tab is hidden.
        waitUntil(mMeFragment::isHidden, 5000);

        // another user, with an avatar and two games played, logs in on the login screen
        UserModel other = loginAs("13915000006");
        play(other, 2);
        play(other, 3);
        post("index/person/replaceheadimgurl", new FormBody.Builder().add("user_id", "" + other.getUser_id())
                .add("imgurl", "http://localhost:8925/img/avatar13915000006.png"));
        // Logging in again after the avatar change leaves the stored user carrying the new head
        // image url.
        loginAs("13915000006");
        // Pausing and resuming the activity lets the tab pick up the newly logged-in user when it
        // is shown again.
        mController.pause().resume();
        mMain.findViewById(R.id.ll_me).performClick();
        // The recent list is the view found before the logout; it now has to show the new user's
        // two games.
        waitUntil(() -> recent.getAdapter().getItemCount() == 2, 5000);
        ImageView photo = me.findViewById(R.id.iv_user_photo);
        // The photo has to change from the default user icon to the loaded avatar.
        waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.icon_user_default_photo, 5000);
        // The name shown is the new account's login number.
        assertEquals("13915000006", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
    }
}
