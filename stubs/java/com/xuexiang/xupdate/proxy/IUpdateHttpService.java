// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

/**
 * The network XUpdate uses, which the app implements and hands over with
 * {@code XUpdate.get().setIUpdateHttpService(..)}, so that requests go where the app sends them.
 * Callbacks are expected on the main thread.
 */
public interface IUpdateHttpService {

    /** GETs the URL (params as its query) and hands back the answer's body. */
    void asyncGet(String url, Map<String, Object> params, Callback callback);

    /** Downloads the URL into the file {@code fileName} in the folder {@code path}. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    /** Stops the download of this URL; its callback is then not called again. */
    void cancelDownload(String url);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }

    interface DownloadCallback {
        /** progress: 0..1 of {@code total} bytes. */
        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
