// Stand-in for JShare (cn.jiguang.share), written for this project from the calls its code makes; the share and sign-in service is not rebuilt.
package cn.jiguang.share.android.model;

/** A platform user's identity, as getUserInfo answers it. */
public class UserInfo extends BaseResponseInfo {
    private final String mOpenid;
    private final String mName;
    private final String mImageUrl;

    public UserInfo(String openid, String name, String imageUrl) {
        mOpenid = openid;
        mName = name;
        mImageUrl = imageUrl;
    }

    public String getOpenid() {
        return mOpenid;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
