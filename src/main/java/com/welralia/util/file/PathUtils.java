package com.welralia.util.file;

import android.os.Environment;

import com.welralia.util.screen.AppGlobals;

import java.io.File;

/**
 * The app's own directories (no storage permission needed).
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The app's external Downloads dir (files/Download inside the app's internal storage when no
     * external storage is there), without a trailing "/".
     */
    public static String getExtDownloadsPath() {
        File dir = AppGlobals.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(AppGlobals.getApplication().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's internal cache dir, ending with "/". */
    public static String getAppIntCachePath() {
        return AppGlobals.getApplication().getCacheDir().getAbsolutePath() + File.separator;
    }
}
