// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.android.model;

/** What an authorisation action answers with. */
public class BaseResponseInfo {
}
