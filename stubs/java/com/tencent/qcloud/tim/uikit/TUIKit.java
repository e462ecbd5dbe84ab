/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes. It signs
 * the IM user in and out of the in-memory IM stand-in (com.tencent.imsdk.v2.V2TIMManager).
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    private static Context sAppContext;

    /** Called once at app start (Application.onCreate); login fails before it. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    /** Signs the user in; the stand-in checks only that an id and a signature are given. */
    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        if (sAppContext == null) {
            callBack.onError("TUIKit", 6013, "TUIKit.init was not called");
        } else if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            callBack.onError("TUIKit", 70001, "empty user id or user sig");
        } else {
            V2TIMManager.login(userId);
            callBack.onSuccess(null);
        }
    }

    public static void logout(IUIKitCallBack callBack) {
        V2TIMManager.logout();
        callBack.onSuccess(null);
    }
}
