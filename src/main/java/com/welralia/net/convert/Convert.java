/*
 * Wraps one shared Gson instance behind static helpers that turn JSON text or readers into
 * objects, and objects back into JSON. The holder class creates the instance lazily the first time
 * any helper runs, and every helper passes its arguments to it unchanged.
 */
package com.welralia.net.convert;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {

  /**
   * Holder idiom: the JVM initializes this nested class, and so builds the Gson, only on first
   * access, and does it once even under concurrent calls.
   */
  private static class GsonHolder {
    private static Gson gson = new Gson();
  }

  private static Gson create() {
    return GsonHolder.gson;
  }


    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return create().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object obj){
        return create().toJson(obj);
    }

    public static String toJson(Object obj, Type type){
        return  create().toJson(obj, type);
    }

}
