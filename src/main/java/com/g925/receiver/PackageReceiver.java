/*
 * Keeps the shared app-name-to-package map in step with package broadcasts and announces each
 * change on EventBus. An add stores the app under its resolved name and posts an install event,
 * and a replace does nothing. A removal finds the stored name by package and posts an uninstall
 * event.
 */
package com.g925.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.g925.application.BaseApplication;
import com.g925.other.event.InstallEvent;
import com.welralia.util.screen.AppGlobals;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播接收器 安装和卸载应用程序
 */

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The data string has the form package:com.example.app, so splitting on the colon and
        // taking index 1 yields com.example.app.
        String packgename = intent.getDataString().split(":")[1];
        String appname = AppGlobals.getApplicationNameByPackageName(AppGlobals.getApplication(), packgename);
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            BaseApplication.sInstalledApps.put(appname, packgename);
            EventBus.getDefault().post(new InstallEvent(true, appname));
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            // 覆盖安装时不做处理
        }


        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            // 按包名反查应用名，找不到时使用当前解析出的应用名
            String name = appname;
            // The map is keyed by app name, so the package has to be matched against the values;
            // the first match wins, and when none matches, the name resolved above is removed and
            // posted instead.
            for (String key : BaseApplication.sInstalledApps.keySet()) {
                if (BaseApplication.sInstalledApps.get(key).equals(packgename)) {
                    name = key;
                    break;
                }
            }
            BaseApplication.sInstalledApps.remove(name);
            EventBus.getDefault().post(new InstallEvent(false, name));
        }
    }
}
