/*
 * Builds a dialog from the input layout and reports the outcome through a listener whose cancel
 * callback does nothing by default. The setters only change the views' texts, and a single onClick
 * tells confirm from cancel by the clicked view's id.
 */
package com.welralia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.g925.R;
import com.welralia.base.BaseDialog;

/**
 * A title and a one-line input with a cancel and a confirm button. Confirm hands the text on as
 * typed.
 */
public final class InputDialog {

    public interface OnListener {
        void onConfirm(BaseDialog dialog, String content);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private final TextView mTitleView;
        private final EditText mInputView;
        private final TextView mConfirmView;
        private final TextView mCancelView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.welralia_input_dialog);
            mTitleView = findViewById(R.id.welralia_tv_title);
            mInputView = findViewById(R.id.welralia_et_input);
            mConfirmView = findViewById(R.id.welralia_tv_confirm);
            mCancelView = findViewById(R.id.welralia_tv_cancel);
            // Both buttons go to onClick below, which tells them apart by id.
            setOnClickListener(R.id.welralia_tv_confirm, R.id.welralia_tv_cancel);
        }

        public Builder setTitle(CharSequence title) {
            mTitleView.setText(title);
            return this;
        }

        public Builder setHint(CharSequence hint) {
            mInputView.setHint(hint);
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
            // Closing comes first, so the dialog is already dismissed when the listener runs, and
            // it still closes when no listener is set.
            dismiss();
            if (mListener == null) {
                return;
            }
            // Any id other than confirm counts as cancel. The text is read straight from the
            // EditText, so an empty field gives an empty string, not null.
            if (v.getId() == R.id.welralia_tv_confirm) {
                mListener.onConfirm(getDialog(), mInputView.getText().toString());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }
}
