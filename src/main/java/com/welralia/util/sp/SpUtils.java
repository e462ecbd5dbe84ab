package com.welralia.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.welralia.util.screen.AppGlobals;

/**
 * The app's settings, kept in one SharedPreferences file. Flags read true until they are set.
 */
public final class SpUtils {
    private static final String FILE_NAME = "welralia_sp";

    private SpUtils() {
    }

    private static SharedPreferences sp() {
        return AppGlobals.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void addCustomAppProfile(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /** The stored string, "" when none. */
    public static String getCustomAppProfile(String key) {
        return sp().getString(key, "");
    }

    /** An app flag; true until set (e.g. "isFirstApp" on the first launch). */
    public static boolean getAppFlag(String key) {
        return sp().getBoolean(key, true);
    }

    public static void setAppFlag(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** A game detail flag; true until set (e.g. "isFirstToDetail" before the first detail). */
    public static boolean getGameDetail(String key) {
        return sp().getBoolean(key, true);
    }

    public static void setGameDetail(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
