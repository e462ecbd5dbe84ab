package com.welralia.net.model;

import java.io.Serializable;

/**
 * The server's envelope {"code": .., "message": .., "data": ..}; JsonCallback parses it and hands
 * on only answers whose code is 200.
 */
public class BaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 5213230387175987834L;

    public int code;
    public String message;
    public T data;
}
