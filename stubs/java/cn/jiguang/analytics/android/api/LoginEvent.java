// Stand-in for JAnalytics (cn.jiguang.analytics), written for this project from the calls its code makes; the analytics service is not rebuilt: it accepts and sends nothing.
package cn.jiguang.analytics.android.api;

/** A login event (method, e.g. "phone", and whether it succeeded) for JAnalyticsInterface.onEvent. */
public class LoginEvent {

    public LoginEvent(String loginMethod, boolean loginSuccess) {
    }
}
