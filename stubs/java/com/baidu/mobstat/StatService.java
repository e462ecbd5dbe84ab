// Stand-in for Baidu Mobile Stat (com.baidu.mobstat), written for this project from the calls its code makes;
// the analytics service is not rebuilt. The served mtj-sdk 4.0.7.6 jar fails to load on the JVM that runs
// Robolectric (VerifyError: its Java 7 classes carry no stack map frames).
package com.baidu.mobstat;

import android.content.Context;

/** Takes the app's statistics start and sends nothing. */
public final class StatService {

    private StatService() {
    }

    public static void start(Context context) {
    }
}
