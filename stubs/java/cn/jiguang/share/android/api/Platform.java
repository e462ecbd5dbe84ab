// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.android.api;

/** The platform an answer is about. */
public class Platform {
    private final String mName;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
