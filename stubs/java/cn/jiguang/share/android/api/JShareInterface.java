// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

/**
 * Sign-in and share through a platform's app, answered on the main thread. Without the platform's
 * app installed (or before init) each call answers onError with ERROR_CLIENT_NOT_INSTALLED (40009).
 * Otherwise getUserInfo answers a fixed identity made from the platform name (openid
 * "jshare_<platform>", name "<platform>用户", no image), and share hands the title, text and link
 * to the platform's app as an ACTION_SEND text, answering onComplete once it has been sent there.
 */
public final class JShareInterface {
    private static final int ACTION_USER_INFO = 8;
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    private static Context sContext;

    private JShareInterface() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void getUserInfo(String platformName, AuthListener listener) {
        Platform platform = new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isClientValid(platformName)) {
                listener.onError(platform, ACTION_USER_INFO, ERROR_CLIENT_NOT_INSTALLED, notInstalled(platformName));
            } else {
                listener.onComplete(platform, ACTION_USER_INFO, new UserInfo(
                        "jshare_" + platformName.toLowerCase(Locale.ROOT), platformName + "用户", ""));
            }
        });
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isClientValid(platformName)) {
                listener.onError(platform, ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, notInstalled(platformName));
                return;
            }
            String text = TextUtils.isEmpty(params.getUrl()) ? params.getText() : params.getText() + "\n" + params.getUrl();
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage(clientPackage(platformName))
                    .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                sContext.startActivity(intent);
                listener.onComplete(platform, ACTION_SHARE, new HashMap<>());
            } catch (ActivityNotFoundException e) {
                listener.onError(platform, ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, e);
            }
        });
    }

    /** Whether the platform's app is installed. */
    private static boolean isClientValid(String platformName) {
        String pkg = clientPackage(platformName);
        if (sContext == null || pkg == null) {
            return false;
        }
        try {
            sContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String clientPackage(String platformName) {
        if (Wechat.Name.equals(platformName) || WechatMoments.Name.equals(platformName)) {
            return "com.tencent.mm";
        }
        if (QQ.Name.equals(platformName) || QZone.Name.equals(platformName)) {
            return "com.tencent.mobileqq";
        }
        return SinaWeibo.Name.equals(platformName) ? "com.sina.weibo" : null;
    }

    private static Throwable notInstalled(String platformName) {
        return new IllegalStateException(platformName + " client is not installed");
    }
}
