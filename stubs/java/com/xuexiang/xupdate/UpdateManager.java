// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate;

import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * One update check: fetches the update URL through the app's IUpdateHttpService, parses the
 * answer and, when it has an update, shows the prompter, which downloads through this proxy.
 */
public class UpdateManager implements IUpdateProxy {
    private static final String TAG = "XUpdate";

    private final Context mContext;
    private final String mUpdateUrl;
    private final IUpdateParser mParser;
    private final IUpdatePrompter mPrompter;
    private String mDownloadUrl;

    private UpdateManager(Builder builder) {
        mContext = builder.mContext;
        mUpdateUrl = builder.mUpdateUrl;
        mParser = builder.mParser;
        mPrompter = builder.mPrompter;
    }

    private void update() {
        IUpdateHttpService http = XUpdate.getHttpService();
        if (http == null) {
            Log.e(TAG, "No IUpdateHttpService: call XUpdate.get().setIUpdateHttpService(..) at start");
            return;
        }
        // Always a GET with an empty parameter map: XUpdate can also post, and it sends the
        // parameters set on it and on the builder.
        http.asyncGet(mUpdateUrl, new HashMap<>(), new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (mParser.isAsyncParser()) {
                        mParser.parseJson(result, UpdateManager.this::onParsed);
                    } else {
                        onParsed(mParser.parseJson(result));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Update information could not be parsed", e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "Update check failed: " + mUpdateUrl, throwable);
            }
        });
    }

    private void onParsed(UpdateEntity entity) {
        if (entity != null && entity.isHasUpdate()) {
            // A default PromptEntity: XUpdate fills it from the builder's prompt settings, such as
            // the theme colour, which this builder lacks.
            mPrompter.showPrompt(entity, this, new PromptEntity());
        }
    }

    /** Downloads the entity's APK to UpdateUtils.getApkFileByUpdateEntity, with progress. */
    @Override
    public void startDownload(UpdateEntity entity, OnFileDownloadListener listener) {
        File apk = UpdateUtils.getApkFileByUpdateEntity(entity);
        mDownloadUrl = entity.getDownLoadEntity().getDownloadUrl();
        listener.onStart();
        // Downloads straight through the HTTP service, without the download service and progress
        // notification that XUpdate uses.
        XUpdate.getHttpService().download(mDownloadUrl, apk.getParent(), apk.getName(),
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onProgress(float progress, long total) {
                        listener.onProgress(progress, total);
                    }

                    @Override
                    public void onSuccess(File file) {
                        mDownloadUrl = null;
                        if (!UpdateUtils.isApkDownloaded(entity)) {
                            listener.onError(new IOException("Downloaded APK does not match its MD5: " + file));
                        } else if (listener.onCompleted(file)) {
                            _XUpdate.startInstallApk(mContext, file, entity.getDownLoadEntity());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mDownloadUrl = null;
                        listener.onError(throwable);
                    }
                });
    }

    @Override
    public void cancelDownload() {
        if (mDownloadUrl != null) {
            XUpdate.getHttpService().cancelDownload(mDownloadUrl);
            mDownloadUrl = null;
        }
    }

    /** Collects the update URL, parser and prompter; update() starts the check. */
    public static class Builder {
        private final Context mContext;
        private String mUpdateUrl;
        private IUpdateParser mParser;
        private IUpdatePrompter mPrompter;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            mPrompter = prompter;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }
}
