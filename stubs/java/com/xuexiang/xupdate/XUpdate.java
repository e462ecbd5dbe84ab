// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

/**
 * Entry point. At start the app calls
 * {@code XUpdate.get().setIUpdateHttpService(service).init(application)}; then
 * {@code XUpdate.newBuild(context)...update()} checks for an update.
 */
public final class XUpdate {
    private static final XUpdate sInstance = new XUpdate();

    private Context mContext;
    private IUpdateHttpService mHttpService;

    private XUpdate() {
    }

    public static XUpdate get() {
        return sInstance;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        mHttpService = httpService;
        return this;
    }

    public void init(Application application) {
        mContext = application;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        if (sInstance.mContext == null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return new UpdateManager.Builder(context);
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    static IUpdateHttpService getHttpService() {
        return sInstance.mHttpService;
    }
}
