/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes, over the served OkHttp 3.12.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point: builds GET/POST requests, holds the OkHttp client, the answers cached by key and
 * cancels requests by tag.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient mClient = new OkHttpClient();
    /** Raw answers by cache key, each with the time it stops being valid (Long.MAX_VALUE: never). */
    private final Map<String, Object[]> mCache = new ConcurrentHashMap<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        mClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /** Cancels every queued or running request made with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** The answer cached under key, or null when there is none or it has expired. */
    public byte[] getCache(String key) {
        Object[] entry = mCache.get(key);
        if (entry == null) return null;
        if ((Long) entry[1] < System.currentTimeMillis()) {
            mCache.remove(key);
            return null;
        }
        return (byte[]) entry[0];
    }

    /** Keeps an answer under key for cacheTime ms (negative: for good). */
    public void putCache(String key, byte[] body, long cacheTime) {
        long until = cacheTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + cacheTime;
        mCache.put(key, new Object[]{body, until});
    }
}
