// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.service;

import java.io.File;

/** Hears an APK download. */
public interface OnFileDownloadListener {
    void onStart();

    /** progress: 0..1 of {@code total} bytes. */
    void onProgress(float progress, long total);

    /** The APK is complete; return true to have the system installer started for it. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
