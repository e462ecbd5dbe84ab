/*
 * Shows the app's dialogs through a Builder whose setters record layout, window and cancel
 * settings and return the builder typed as the subclass B. setContentView must come before
 * findViewById or setOnClickListener. show builds the BaseDialog on its first call and shows it.
 * Clicks on registered ids go to the builder's own onClick, which subclasses override.
 */
package com.welralia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: built by a Builder that holds the content view, the click routing, gravity,
 * height and cancel settings, and the show and dismiss listeners.
 */
public class BaseDialog extends AppCompatDialog {

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public BaseDialog(Context context) {
        super(context);
        // The title is removed in the constructor, because a window feature has to be requested
        // before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder> implements View.OnClickListener {
        private final Context mContext;
        private View mContentView;
        private int mGravity = Gravity.CENTER;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
        private BaseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflated without a parent, so the root's own layout_ attributes are dropped; show
            // sets the window's size instead.
            mContentView = LayoutInflater.from(mContext).inflate(id, null, false);
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            // Needs setContentView first; before that the content view is null.
            return mContentView.findViewById(id);
        }

        public B setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                // Routes each id's click to this builder's onClick; every id must exist in the
                // content view.
                findViewById(id).setOnClickListener(this);
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        /**
         * Builds the dialog only on the first call and reuses it afterwards. Setter changes made
         * after the first show don't reach the dialog. Listeners added later still fire, because
         * the lambdas read the live lists.
         */
        public BaseDialog show() {
            if (mDialog == null) {
                mDialog = new BaseDialog(mContext);
                mDialog.setContentView(mContentView);
                mDialog.setCancelable(mCancelable);
                mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
                mDialog.setOnShowListener(d -> {
                    for (OnShowListener listener : mShowListeners) {
                        // Listeners receive the BaseDialog rather than the DialogInterface the
                        // platform passes.
                        listener.onShow(mDialog);
                    }
                });
                mDialog.setOnDismissListener(d -> {
                    for (OnDismissListener listener : mDismissListeners) {
                        listener.onDismiss(mDialog);
                    }
                });
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.setGravity(mGravity);
                    // Full width; the height is mHeight, which is wrap-content unless setHeight
                    // changed it.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, mHeight);
                }
            }
            // Over an activity that is finishing, the dialog is not shown, yet the built dialog is
            // still returned; a context that is not an activity always shows it.
            if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                mDialog.show();
            }
            return mDialog;
        }

        public void dismiss() {
            // Before the first show there is no dialog, so this does nothing.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public Context getContext() {
            return mContext;
        }

        public void startActivity(Class<?> cls) {
            mContext.startActivity(new Intent(mContext, cls));
        }

        @Override
        public void onClick(View v) {
        }
    }
}
