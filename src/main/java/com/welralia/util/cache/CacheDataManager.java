/*
 * Measures and clears the app's cache: the internal cache dir always, and the external one only
 * while external storage is mounted. The two public methods walk the directory trees recursively,
 * summing file lengths or deleting children first.
 */
package com.welralia.util.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache: the internal cache dir and, when mounted, the external one.
 */
public final class CacheDataManager {

    private CacheDataManager() {
    }

    /** The total cache size as text, e.g. "0K", "12.34KB", "1.50MB". */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (isExternalMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Deletes everything in both cache dirs (the dirs stay). */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isExternalMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getFolderSize(File file) {
        // A null dir, which getExternalCacheDir can return, counts as zero bytes.
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null when the dir can't be read, so that subtree adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // The children go first so that each subdirectory is already empty when delete runs on
            // it.
            deleteContents(f);
            f.delete();
        }
    }

    /**
     * Units step by 1024 bytes. For example, 1536 bytes gives kb 1.5 and "1.50KB", and anything
     * under 1024 bytes gives "0K". Locale.US keeps the decimal point a dot.
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) return "0K";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
