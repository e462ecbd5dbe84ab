/*
 * Builds a centered dialog from dialog_customer_service_layout with two choice rows, ll_wechat and
 * ll_qq. A tap on either row reaches onClick, which calls the matching OnListener method with the
 * dialog and then dismisses it. setListener has to be called before the taps do anything.
 */
package com.g925.ui.fragment.me.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.g925.R;
import com.welralia.base.BaseDialog;

public final class CustomerServiceDialog {
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseDialog.OnShowListener, BaseDialog.OnDismissListener {

        private LinearLayoutCompat ll_wechat;
        private LinearLayoutCompat ll_qq;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_customer_service_layout);
            setGravity(Gravity.CENTER);

            ll_wechat = findViewById(R.id.ll_wechat);
            ll_qq = findViewById(R.id.ll_qq);
            // Registers both rows by id so their taps reach onClick below, where they are told
            // apart by comparing the clicked view with the two stored rows.
            setOnClickListener(new int[]{R.id.ll_wechat, R.id.ll_qq});
        }

        /** 设置监听 */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            if(v == ll_wechat){
                // With no listener set, a tap does nothing and the dialog stays open.
                if (mListener != null) {
                    mListener.onWeiChat(getDialog());
                    dismiss();
                }
            }else if(v == ll_qq){
                if (mListener != null) {
                    mListener.onQQ(getDialog());
                    dismiss();
                }
            }
        }

        @Override
        public void onShow(BaseDialog dialog) {

        }

        @Override
        public void onDismiss(BaseDialog dialog) {

        }
    }

    public interface OnListener {

        void onWeiChat(BaseDialog dialog);

        void onQQ(BaseDialog dialog);
    }
}
