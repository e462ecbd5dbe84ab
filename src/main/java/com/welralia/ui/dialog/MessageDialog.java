/*
 * Builds a confirm-or-cancel dialog whose setters only change the texts of the message and the two
 * buttons. Both buttons share one onClick, which closes the dialog and then picks the listener
 * callback by the clicked view's id.
 */
package com.welralia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.g925.R;
import com.welralia.base.BaseDialog;

/**
 * A message with a cancel and a confirm button. Either button closes the dialog, then tells the
 * listener.
 */
public final class MessageDialog {

    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        /**
         * Empty by default, so a listener may handle only confirm.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private final TextView mMessageView;
        private final TextView mConfirmView;
        private final TextView mCancelView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.welralia_message_dialog);
            mMessageView = findViewById(R.id.welralia_tv_message);
            mConfirmView = findViewById(R.id.welralia_tv_confirm);
            mCancelView = findViewById(R.id.welralia_tv_cancel);
            setOnClickListener(R.id.welralia_tv_confirm, R.id.welralia_tv_cancel);
        }

        public Builder setMessage(CharSequence message) {
            mMessageView.setText(message);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            if (mListener == null) {
                return;
            }
            // Only the confirm id calls onConfirm, and any other registered click counts as a
            // cancel. With no listener the dialog still closes and nothing else happens.
            if (v.getId() == R.id.welralia_tv_confirm) {
                mListener.onConfirm(getDialog());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }
}
