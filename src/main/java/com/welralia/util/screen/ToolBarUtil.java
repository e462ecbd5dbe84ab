package com.welralia.util.screen;

import android.content.Context;

/**
 * Tool bar sizes.
 */
public final class ToolBarUtil {

    private ToolBarUtil() {
    }

    /** The status bar height in px, 0 when the system doesn't say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
