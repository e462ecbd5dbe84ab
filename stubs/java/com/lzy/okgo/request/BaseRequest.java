/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes, over the served OkHttp 3.12.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** What GET and POST requests share: tag, parameters, cache settings and the execution. */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {

    protected final String url;
    /** Parameters in the order given; a repeated key replaces the value. Null values are left out. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private long cacheTime = -1;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return self();
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    /** How long (ms) the cached answer stays valid; negative: for good. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    /** Adds the URL, method and body to the builder and builds the OkHttp request. */
    protected abstract Request build(Request.Builder builder);

    /** Sends the request; see AbsCallback for the order of the calls. */
    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Call call;
        try {
            call = okGo.getOkHttpClient().newCall(build(new Request.Builder().tag(tag)));
        } catch (IllegalArgumentException e) {
            deliver(callback, new Response<T>(null, e, null), true);
            return;
        }
        final boolean caching = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST;
        final String key = cacheKey != null ? cacheKey : url;
        final Callback network = new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) deliver(callback, new Response<T>(null, e, null), true);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    if (!raw.isSuccessful()) throw new HttpException(raw.code(), raw.message());
                    byte[] bytes = null;
                    if (caching) {
                        MediaType type = raw.body().contentType();
                        bytes = raw.body().bytes();
                        raw = raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
                    }
                    T body = callback.convertResponse(raw);
                    if (caching) okGo.putCache(key, bytes, cacheTime);
                    result = new Response<>(body, null, raw);
                } catch (Throwable t) {
                    result = new Response<>(null, t, raw);
                } finally {
                    raw.close();
                }
                if (!c.isCanceled()) deliver(callback, result, true);
            }
        };
        final byte[] cached = caching ? okGo.getCache(key) : null;
        if (cached == null) {
            call.enqueue(network);
            return;
        }
        okGo.getOkHttpClient().dispatcher().executorService().execute(() -> {
            okhttp3.Response raw = new okhttp3.Response.Builder().request(call.request())
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, cached)).build();
            try {
                deliver(callback, new Response<>(callback.convertResponse(raw), null, raw), false);
            } catch (Throwable ignored) {
                // A cached answer that no longer converts is skipped; the network's follows.
            }
            call.enqueue(network);
        });
    }

    private static <T> void deliver(AbsCallback<T> callback, Response<T> response, boolean finish) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            if (finish) callback.onFinish();
        });
    }
}
