/*
 * Builds the dialog shown after a gift is claimed: it displays the code after the cdkey prefix and
 * offers copy and close actions. The Builder inflates dialog_success_get_gift_layout, looks up its
 * views and registers clicks on both actions. setCode and setListener return the builder for
 * chaining. Copy dismisses and then hands the dialog to the OnListener if one is set, close only
 * dismisses, and the show and dismiss callbacks do nothing.
 */
package com.g925.ui.activity.me.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.g925.R;
import com.welralia.base.BaseDialog;

/**
 * Description：礼包
 */
public class GiftDialog {

    public interface OnListener {
        void onCopy(BaseDialog baseDialog);
    }


    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener,
            BaseDialog.OnDismissListener {

        private AppCompatTextView mTvCode;
        private AppCompatTextView mTvCopyCode;
        private AppCompatImageView mIvClose;
        private GiftDialog.OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_success_get_gift_layout);


            mTvCode = findViewById(R.id.tv_code);
            mTvCopyCode = findViewById(R.id.tv_copy_code);
            mIvClose = findViewById(R.id.iv_close);
            // onClick tells the two actions apart by comparing the clicked view with the fields
            // found above.
            setOnClickListener(R.id.tv_copy_code, R.id.iv_close);
        }

        /**
         * The code is appended to the cdkey string, so any separator has to come from that
         * resource.
         */
        public Builder setCode(CharSequence code) {
            mTvCode.setText(getContext().getString(R.string.cdkey) + code);
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }

        @Override
        public void onClick(View v) {
            if (v == mTvCopyCode) {
                // The listener is called only after dismiss, so it receives a dialog that has
                // already been told to close.
                dismiss();
                if (mListener != null) {
                    mListener.onCopy(getDialog());
                }
            } else if (v == mIvClose) {
                dismiss();
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
