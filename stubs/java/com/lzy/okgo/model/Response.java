/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes.
 */
package com.lzy.okgo.model;

import com.lzy.okgo.exception.HttpException;

/** The outcome handed to a callback: the converted body, or the exception that stopped it. */
public class Response<T> {

    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    /** The code of an HttpException, else the HTTP status; -1 when no answer came. */
    public int code() {
        if (exception instanceof HttpException) return ((HttpException) exception).code();
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public Throwable getException() {
        return exception;
    }
}
