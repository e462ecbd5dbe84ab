package com.welralia.util.screen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The running Application and facts about this and other installed apps.
 */
public final class AppGlobals {

    private AppGlobals() {
    }

    /** The current Application, as the framework's ActivityThread holds it. */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no current application", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The path of this app's installed APK. */
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The label of an installed app, "" when it isn't installed. */
    public static String getApplicationNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The package of the installed app with the given label, null when there is none. */
    public static String getPackageNameByApplicationName(String appName) {
        PackageManager pm = getApplication().getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (pm.getApplicationLabel(info).toString().equals(appName)) {
                return info.packageName;
            }
        }
        return null;
    }

    /** Starts the launcher activity of an installed app; does nothing when it has none. */
    public static void openApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        Application app = getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
