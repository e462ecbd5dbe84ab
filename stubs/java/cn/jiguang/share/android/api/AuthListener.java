// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.BaseResponseInfo;

/** Hears the answer to getUserInfo (action 8). */
public interface AuthListener {
    void onComplete(Platform platform, int action, BaseResponseInfo data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
