/*
 * Holds a bare code and msg reply and can turn it into a BaseResponse.
 */
package com.welralia.net.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = 2666790388310259874L;

    public int code;
    public String msg;

    /**
     * Copies msg into the differently named message field.
     */
    public BaseResponse toBaseResponse() {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.code = code;
        baseResponse.message = msg;
        return baseResponse;
    }

}
