// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.weibo;

/** The SinaWeibo platform's name, as JShareInterface takes it. */
public final class SinaWeibo {
    public static final String Name = "SinaWeibo";

    private SinaWeibo() {
    }
}
