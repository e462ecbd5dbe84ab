// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.wechat;

/** The WechatMoments platform's name, as JShareInterface takes it. */
public final class WechatMoments {
    public static final String Name = "WechatMoments";

    private WechatMoments() {
    }
}
