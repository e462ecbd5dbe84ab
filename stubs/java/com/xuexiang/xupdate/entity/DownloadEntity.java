// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.entity;

/** Where the new APK is fetched from, and its MD5 when the update information gives one. */
public class DownloadEntity {
    private String mDownloadUrl;
    private String mMd5;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public DownloadEntity setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public String getMd5() {
        return mMd5;
    }

    public DownloadEntity setMd5(String md5) {
        mMd5 = md5;
        return this;
    }
}
