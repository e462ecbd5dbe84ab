/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes, over the served OkHttp 3.12.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST: the parameters go as a form, or as multipart when there are files. */
public class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {

    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        if (file != null) files.put(key, file);
        return this;
    }

    @Override
    protected Request build(Request.Builder builder) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(
                        MediaType.parse(type != null ? type : "application/octet-stream"), file.getValue()));
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }
}
