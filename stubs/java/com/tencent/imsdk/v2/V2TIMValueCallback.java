/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk.v2), written for this project from the calls the
 * code makes: the answer of a call that returns a value.
 */
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
