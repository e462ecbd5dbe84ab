/*
 * Carries XUpdate's two kinds of request: the version check as a string GET through OkGo, and the
 * APK download streamed to disk by the shared OkHttp client. Running downloads are tracked by URL
 * in mDownloads, and that map acts as the cancel flag. Progress and the final callback are
 * delivered only while the URL is still in it, so cancelDownload silences a download just by
 * removing its entry.
 */
package com.g925.application;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.g925.other.BaseURLHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * XUpdate's network, handed to it at start: every URL goes through BaseURLHelper.convertURL, so
 * the update check reaches the app's own server. Callbacks run on the main thread.
 */
public class UpdateHttpService implements IUpdateHttpService {
    /**
     * Progress and final callbacks are all posted here, so they run on the main thread in the
     * order the worker produced them, and finish checks and removes the map entry from that one
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * URL to running call; a concurrent map because the calling thread puts entries while posted
     * runnables on the main thread read and remove them.
     */
    private final Map<String, Call> mDownloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(String url, Map<String, Object> params, final Callback callback) {
        // tag(this) lets OkGo cancel these requests together by this service as tag.
        OkGo.<String>get(BaseURLHelper.convertURL(url)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                callback.onError(response.getException());
            }
        });
    }

    @Override
    public void download(final String url, final String path, final String fileName, final DownloadCallback callback) {
        // A raw call on the client set up in BaseApplication (10 s connect, 30 s read and write),
        // whose body is read as a stream below.
        Call call = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(BaseURLHelper.convertURL(url)).build());
        // Registered before enqueue, so the first posted progress already finds the URL.
        mDownloads.put(url, call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Also reached after cancelDownload cancels the call; the URL is gone by then, so
                // finish drops the error.
                finish(url, () -> callback.onError(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) {
                File file = new File(path, fileName);
                try (ResponseBody body = response.body(); InputStream in = body.byteStream()) {
                    // A non-2xx answer ends in onError through the catch below, before any file is
                    // opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The result is ignored; a folder that can't be made surfaces as
                    // FileNotFoundException, an IOException, from FileOutputStream.
                    file.getParentFile().mkdirs();
                    // -1 when the server sends no length, and then progress stays 0.
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // With total 1,048,576 and 8,192 bytes read, progress is 8192 /
                            // 1048576 = 0.0078125.
                            final float progress = total > 0 ? (float) done / total : 0;
                            mHandler.post(() -> {
                                // Drops progress posted after a cancel, since cancelDownload
                                // removes the URL first.
                                if (mDownloads.containsKey(url)) {
                                    callback.onProgress(progress, total);
                                }
                            });
                        }
                    }
                    // Reached only after the whole body is written and the file closed.
                    finish(url, () -> callback.onSuccess(file));
                } catch (IOException e) {
                    finish(url, () -> callback.onError(e));
                }
            }
        });
    }

    /** Runs the last callback of a download on the main thread, unless it was cancelled. */
    private void finish(String url, Runnable last) {
        mHandler.post(() -> {
            // remove returns null once cancelDownload took the URL, so a cancelled download ends
            // silently, and the last callback runs at most once.
            if (mDownloads.remove(url) != null) {
                last.run();
            }
        });
    }

    @Override
    public void cancelDownload(String url) {
        // Removing first makes this download's pending callbacks see it as cancelled; an unknown
        // or finished URL does nothing.
        Call call = mDownloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }
}
