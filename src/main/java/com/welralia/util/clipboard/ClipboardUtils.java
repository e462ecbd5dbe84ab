/*
 * Puts plain text on the system clipboard, using the Application from AppGlobals so callers need
 * no Context.
 */
package com.welralia.util.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.welralia.util.screen.AppGlobals;

/**
 * Copies text to the system clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static void setClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) AppGlobals.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the text itself is the clip's content.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
