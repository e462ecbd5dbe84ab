/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes, over the served OkHttp 3.12.
 */
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET: the parameters go into the query. */
public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request build(Request.Builder builder) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("unexpected url: " + url);
        HttpUrl.Builder query = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(query.build()).get().build();
    }
}
