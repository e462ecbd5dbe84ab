// Stand-in for JAnalytics (cn.jiguang.analytics), written for this project from the calls its code makes; the analytics service is not rebuilt: it accepts and sends nothing.
package cn.jiguang.analytics.android.api;

import android.content.Context;

/** Takes the app's analytics calls and sends nothing. */
public final class JAnalyticsInterface {

    private JAnalyticsInterface() {
    }

    public static void init(Context context) {
    }

    public static void setChannel(Context context, String channel) {
    }

    /** Takes a LoginEvent or RegisterEvent. */
    public static void onEvent(Context context, Object event) {
    }
}
