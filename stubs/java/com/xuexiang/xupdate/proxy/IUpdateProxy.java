// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

/** The running update check, handed to the prompter: downloads the new APK or stops that. */
public interface IUpdateProxy {
    void startDownload(UpdateEntity updateEntity, OnFileDownloadListener listener);

    void cancelDownload();
}
