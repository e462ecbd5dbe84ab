/*
 * Builds a bottom share sheet with one tile per platform and a cancel button. The setters store a
 * title, description, link and image URL that share reads later, so they must be set before a tile
 * is tapped. A tap calls share with that platform's name. share trims the description for QQ and
 * QZone, downloads the image, saves it to the app cache and then calls JShareInterface.share.
 * Completion and errors go to OnListener.
 */
package com.g925.ui.activity.home.detail.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import com.g925.R;
import com.welralia.base.BaseDialog;
import com.welralia.util.file.PathUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 分享对话框
 */
public final class ShareDialog {

    /**
     * Gets its dialog handling, click dispatch and dismissal from BaseDialog.Builder; the show and
     * dismiss hooks here do nothing.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {

        private String title;
        private String desc;
        private String url;

        private String imageUrl;

        private LinearLayoutCompat ll_wechat;
        private LinearLayoutCompat ll_wechat_friend;
        private LinearLayoutCompat ll_weibo;
        private LinearLayoutCompat ll_qq;
        private LinearLayoutCompat ll_qzone;
        private AppCompatTextView tvCancel;

        /**
         * Null is allowed, but then a completed or failed share neither notifies anyone nor
         * dismisses the sheet.
         */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_share_layout);
            setGravity(Gravity.BOTTOM);

            ll_wechat = findViewById(R.id.ll_wechat);
            ll_wechat_friend = findViewById(R.id.ll_wechat_friend);
            ll_weibo = findViewById(R.id.ll_weibo);
            ll_qq = findViewById(R.id.ll_qq);
            ll_qzone = findViewById(R.id.ll_qzone);
            tvCancel = findViewById(R.id.tv_cancel);

            // Routes taps on these six views to onClick below.
            setOnClickListener(R.id.ll_wechat, R.id.ll_wechat_friend, R.id.ll_weibo, R.id.ll_qq, R.id.ll_qzone, R.id.tv_cancel);
        }

        public Builder setShareTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setShareUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setShareImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        private void share(String platform) {
            ShareParams shareParams = new ShareParams();
            shareParams.setTitle(title);
            shareParams.setShareType(3);
            shareParams.setUrl(url);

            // QQ keeps the first 40 characters, so a 55-character description sends 40. QZone
            // keeps 600, and other platforms get the full text.
            if (platform.equals(QQ.Name)) {
                shareParams.setText(desc.length() < 40 ? desc : desc.substring(0, 40));
            } else if (platform.equals(QZone.Name)) {
                shareParams.setText(desc.length() < 600 ? desc : desc.substring(0, 600));
            } else {
                shareParams.setText(desc);
            }
            // The image is fetched at 60 by 60. The platform share starts only inside onSuccess,
            // after the file is saved.
            OkGo.<Bitmap>get(imageUrl)
                    .tag(getContext())
                    .execute(new BitmapCallback(60, 60) {
                        @Override
                        public void onSuccess(Response<Bitmap> response) {
                            Bitmap bitmap = response.body();

                            String appIntCachePath = PathUtils.getAppIntCachePath();
                            // The file name comes from the title, so two shares with the same
                            // title write to the same path.
                            String imagePath = appIntCachePath + title + ".jpg";
                            ImageUtil.saveBitmapToAlbum(getContext(), bitmap, new File(imagePath));
                            shareParams.setImagePath(imagePath);
                            JShareInterface.share(platform, shareParams, new PlatActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    // Completion and error dismiss the sheet only when a listener
                                    // is set; cancel always dismisses it.
                                    if (mListener != null) {
                                        mListener.onSuccess(getDialog());
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                    if (mListener != null) {
                                        mListener.onError(getDialog(), i1);
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    dismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(Response<Bitmap> response) {
                            if (mListener != null) {
                                // A failed image download reports error code 401, leaves the sheet
                                // open and never reaches the platform.
                                mListener.onError(getDialog(), 401);
                            }
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            // Compares identities against the views found in the constructor.
            if (v == tvCancel) {
                dismiss();
            } else if (v == ll_wechat) {
                share(Wechat.Name);
            } else if (v == ll_wechat_friend) {
                share(WechatMoments.Name);
            } else if (v == ll_weibo) {
                share(SinaWeibo.Name);
            } else if (v == ll_qq) {
                share(QQ.Name);
            } else if (v == ll_qzone) {
                share(QZone.Name);
            }
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }

        public Builder setListener(OnListener mListener) {
            this.mListener = mListener;
            return this;
        }
    }

    /**
     * errorCode is the platform's error value from JShare, or 401 when the image download fails.
     */
    public interface OnListener {

        /**
         * 分享成功回调
         *
         * @param dialog               当前对话框
         */
        void onSuccess(BaseDialog dialog);

        /**
         * 分享失败回调
         *
         * @param dialog               当前对话框
         * @param errorCode            错误码
         */
        void onError(BaseDialog dialog, int errorCode);

    }

}
