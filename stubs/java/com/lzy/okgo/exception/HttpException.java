/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes.
 */
package com.lzy.okgo.exception;

/**
 * A refused answer: a non-2xx HTTP status, or a code a callback's convertResponse found in the
 * body. Response.code() of the error then gives this code.
 */
public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
