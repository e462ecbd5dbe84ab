package com.g925.application;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IPrompterProxy;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

/**
 * What the update dialog calls: downloads the new APK or stops, through the running update check.
 */
public class CustomPrompterProxyImpl implements IPrompterProxy {
    private final IUpdateProxy mUpdateProxy;

    public CustomPrompterProxyImpl(IUpdateProxy updateProxy) {
        mUpdateProxy = updateProxy;
    }

    @Override
    public void startDownload(UpdateEntity updateEntity, OnFileDownloadListener listener) {
        mUpdateProxy.startDownload(updateEntity, listener);
    }

    @Override
    public void cancelDownload() {
        mUpdateProxy.cancelDownload();
    }
}
