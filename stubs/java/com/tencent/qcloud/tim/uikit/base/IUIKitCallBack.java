/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the answer
 * of TUIKit.login and logout.
 */
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
