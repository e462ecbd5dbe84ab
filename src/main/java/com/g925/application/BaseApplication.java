package com.g925.application;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.xuexiang.xupdate.XUpdate;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.share.android.api.JShareInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app: sets up the libraries at start and holds the installed apps' labels.
 */
public class BaseApplication extends Application {

    /**
     * Installed apps, label -> package name. MainActivity fills it at start, PackageReceiver keeps it
     * current; used on the main thread only.
     */
    public static Map<String, String> sInstalledApps = new HashMap<>();

    private static BaseApplication sInstance;

    /** The running app, for the helpers that have no Context of their own. */
    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build());
        Aria.init(this);
        ToastUtils.init(this);
        XUpdate.get().setIUpdateHttpService(new UpdateHttpService()).init(this);
        TUIKit.init(this);
        JShareInterface.init(this);
        JAnalyticsInterface.init(this);
    }
}
