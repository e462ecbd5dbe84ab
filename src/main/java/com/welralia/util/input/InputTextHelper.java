package com.welralia.util.input;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a main view (e.g. a submit button) only while the listener accepts the input of the
 * watched text views; checked at build and after each text change.
 */
public final class InputTextHelper implements TextWatcher {
    private final List<TextView> mViews;
    private final View mMainView;
    private final OnInputTextListener mListener;

    private InputTextHelper(Builder builder) {
        mViews = builder.mViews;
        mMainView = builder.mMainView;
        mListener = builder.mListener;
        for (TextView view : mViews) {
            view.addTextChangedListener(this);
        }
        notifyChanged();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    private void notifyChanged() {
        if (mMainView != null && mListener != null) {
            mMainView.setEnabled(mListener.onInputChange(this));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public interface OnInputTextListener {
        /** @return true when the input is complete and the main view may be used */
        boolean onInputChange(InputTextHelper helper);
    }

    public static final class Builder {
        private final List<TextView> mViews = new ArrayList<>();
        private View mMainView;
        private OnInputTextListener mListener;

        public Builder addView(TextView view) {
            mViews.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public Builder setListener(OnInputTextListener listener) {
            mListener = listener;
            return this;
        }

        public InputTextHelper build() {
            return new InputTextHelper(this);
        }
    }
}
