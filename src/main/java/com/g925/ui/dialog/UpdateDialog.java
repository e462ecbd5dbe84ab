/*
 * Builds the new-version dialog and drives the download and install steps behind its one button.
 * Pressing the update button calls installApp. If the APK is already downloaded, it is installed.
 * Otherwise the prompter proxy starts a download, and mOnFileDownloadListener reports progress to
 * a progress bar. When the download ends or fails, a forced update keeps the dialog open, and an
 * optional update closes it. The update entity and proxy are held in static fields, so every
 * Builder shares them and the latest setter call wins.
 */
package com.g925.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g925.R;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseDialog;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IPrompterProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.xuexiang.xupdate.widget.NumberProgressBar;

import java.io.File;

/**
 * 新版本更新对话框
 */
public final class UpdateDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {
        private Context mContext;

        private TextView mTvUpdateInfo;
        private Button mBtnUpdate;
        private NumberProgressBar mNumberProgressBar;
        private LinearLayout mLlClose;
        private ImageView mIvClose;

        /**
         * Both fields are static, so they are shared by every Builder. The download listener and
         * the click paths read these fields, not per-dialog state. The listener calls
         * sUpdateEntity.isForce() directly, so setUpdateEntity must have run before a download is
         * started.
         */
        private static UpdateEntity sUpdateEntity;
        private static IPrompterProxy sIPrompterProxy;



        public Builder(Context context) {
            super(context);
            this.mContext = context;
            setContentView(R.layout.dialog_custom_update);

            mTvUpdateInfo = findViewById(R.id.tv_update_info);
            mBtnUpdate = findViewById(R.id.btn_update);
            mNumberProgressBar = findViewById(R.id.npb_progress);
            mLlClose = findViewById(R.id.ll_close);
            mIvClose = findViewById(R.id.iv_close);
            // Routes both buttons to onClick. showInstallButton later sets its own listener
            // straight on the update button, which replaces any listener that view held before.
            setOnClickListener(R.id.btn_update, R.id.iv_close);
        }

        /**
         * This listener is passed to the proxy in installApp. While a download runs, the progress
         * bar takes the update button's place.
         */
        private OnFileDownloadListener mOnFileDownloadListener = new OnFileDownloadListener() {
            @Override
            public void onStart() {
                mNumberProgressBar.setVisibility(View.VISIBLE);
                mNumberProgressBar.setProgress(0);
                mBtnUpdate.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(float progress, long total) {
                // Progress arrives as a fraction. For example, 0.425 becomes Math.round(42.5) = 43
                // out of a max of 100.
                mNumberProgressBar.setProgress(Math.round(progress * 100));
                mNumberProgressBar.setMax(100);
            }

            @Override
            public boolean onCompleted(File file) {
                // A forced update can't be skipped, so the dialog stays open and turns its button
                // into an install button for this file. An optional update just closes the dialog.
                if (sUpdateEntity.isForce()) {
                    showInstallButton(file);
                } else {
                    dismiss();
                }
                return true;
            }

            @Override
            public void onError(Throwable throwable) {
                // The failure is told; a forced update can't be skipped, so it keeps the dialog
                // and its update button for another try.
                ToastUtils.show(mContext.getString(R.string.download_error));
                if (sUpdateEntity.isForce()) {
                    mNumberProgressBar.setVisibility(View.GONE);
                    mBtnUpdate.setVisibility(View.VISIBLE);
                } else {
                    dismiss();
                }
            }
        };

        public Builder setUpdateEntity(UpdateEntity updateEntity) {
            Builder.sUpdateEntity = updateEntity;
            // If the APK for this entity is already on disk, the dialog opens straight into the
            // install state and never shows the download step.
            if (UpdateUtils.isApkDownloaded(sUpdateEntity)) {
                showInstallButton(UpdateUtils.getApkFileByUpdateEntity(sUpdateEntity));
            }
            return this;
        }

        public Builder setPrompterProxy(IPrompterProxy prompterProxy) {
            Builder.sIPrompterProxy = prompterProxy;
            return this;
        }

        public Builder setUpdateDesc(CharSequence updateDesc) {
            mTvUpdateInfo.setText(updateDesc);
            return this;
        }

        public Builder setIsForce(boolean isForce) {
            // Only hides the close area. Passing false leaves the layout's default visibility as
            // it is.
            if (isForce) {
                mLlClose.setVisibility(View.GONE);
            }
            return this;
        }

        @Override
        public void onClick(View v) {
            if (v == mBtnUpdate) {
                installApp();
            } else if (v == mIvClose) {
                // The proxy may be unset if setPrompterProxy was never called; the dialog still
                // closes.
                if (sIPrompterProxy != null) {
                    sIPrompterProxy.cancelDownload();
                }
                dismiss();
            }
        }

        @Override
        public void onShow(BaseDialog configDialog) {
        }

        @Override
        public void onDismiss(BaseDialog dialog) {
        }

        /**
         * Takes one of two paths. If the APK is already downloaded, it is installed at once.
         * Otherwise the proxy downloads it and reports to mOnFileDownloadListener. With no proxy
         * set, pressing the button does nothing.
         */
        private void installApp() {
            if (UpdateUtils.isApkDownloaded(sUpdateEntity)) {
                onInstallApk();
                if (!sUpdateEntity.isForce()) {
                    dismiss();
                } else {
                    // A forced update keeps the dialog open and switches to the install button, so
                    // the user can start the install again.
                    showInstallButton(UpdateUtils.getApkFileByUpdateEntity(sUpdateEntity));
                }
            } else {
                if (sIPrompterProxy != null) {
                    sIPrompterProxy.startDownload(sUpdateEntity, mOnFileDownloadListener);
                }
            }
        }

        /**
         * The two overloads differ only in where the file comes from. This one looks the file up
         * from the entity, and the other uses the file handed to showInstallButton.
         */
        private void onInstallApk() {
            _XUpdate.startInstallApk(mContext, UpdateUtils.getApkFileByUpdateEntity(sUpdateEntity), sUpdateEntity.getDownLoadEntity());
        }
        private void onInstallApk(File file) {
            _XUpdate.startInstallApk(mContext, file, sUpdateEntity.getDownLoadEntity());
        }

        /**
         * After this runs, taps on the update button install the given file directly and no longer
         * go through installApp.
         */
        private void showInstallButton(File file) {
            mNumberProgressBar.setVisibility(View.GONE);
            mBtnUpdate.setText(R.string.xupdate_lab_install);
            mBtnUpdate.setVisibility(View.VISIBLE);
            mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstallApk(file);
                }
            });
        }


    }

}
