package com.g925.other.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.welralia.net.convert.Convert;
import com.welralia.net.model.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Converts the answer into the type the subclass names: String gives the body as it is (the caller
 * reads the code itself); any other type is parsed with Gson. A BaseResponse whose code isn't 200
 * goes to onError instead, with that code as Response.code() and data.info (or message) as the
 * exception's message.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String body = response.body().string();
        if (type == String.class) {
            return (T) body;
        }
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        if (raw == BaseResponse.class) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            int code = json.get("code").getAsInt();
            if (code != 200) {
                JsonElement data = json.get("data");
                JsonElement info = data != null && data.isJsonObject() ? data.getAsJsonObject().get("info") : json.get("message");
                throw new HttpException(code, info == null || info.isJsonNull() ? null : info.getAsString());
            }
        }
        return Convert.fromJson(body, type);
    }
}
