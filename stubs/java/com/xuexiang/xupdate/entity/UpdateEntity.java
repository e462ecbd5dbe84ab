// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.entity;

/** What the update parser read: whether there is an update, the new version and its download. */
public class UpdateEntity {
    private boolean mHasUpdate;
    private boolean mIsForce;
    private int mVersionCode;
    private String mVersionName;
    private String mUpdateContent;
    private final DownloadEntity mDownloadEntity = new DownloadEntity();

    public boolean isHasUpdate() {
        return mHasUpdate;
    }

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
        return this;
    }

    public boolean isForce() {
        return mIsForce;
    }

    public UpdateEntity setForce(boolean force) {
        mIsForce = force;
        return this;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public UpdateEntity setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        mUpdateContent = updateContent;
        return this;
    }

    public UpdateEntity setMd5(String md5) {
        mDownloadEntity.setMd5(md5);
        return this;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        mDownloadEntity.setDownloadUrl(downloadUrl);
        return this;
    }

    public DownloadEntity getDownLoadEntity() {
        return mDownloadEntity;
    }
}
