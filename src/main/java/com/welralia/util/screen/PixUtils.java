package com.welralia.util.screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes from the system display metrics (usable before any Context exists).
 */
public final class PixUtils {

    private PixUtils() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** dp to px, rounded. */
    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
