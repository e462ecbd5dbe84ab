package com.g925.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment: pays an order string from the server with the Alipay SDK on a worker thread and
 * tells the listener on the main thread.
 */
public class APay {

    private final Activity mActivity;

    public interface AliPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String error_msg);

        void onPayCancel();
    }

    private APay(Activity activity) {
        mActivity = activity;
    }

    public static APay getInstance(Activity activity) {
        return new APay(activity);
    }

    /**
     * resultStatus 9000 is paid, and 8000/6004 (processing, result unknown) leave the answer to
     * the server's check of the order: these go to onPaySuccess, whose handler asks the server.
     * 6001 is cancelled by the user; any other is an error with that code.
     */
    public void toAliPay(final String orderString, final AliPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderString, true);
                final String status = result.get("resultStatus");
                final String memo = result.get("memo");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status) || "8000".equals(status) || "6004".equals(status)) {
                            listener.onPaySuccess();
                        } else if ("6001".equals(status)) {
                            listener.onPayCancel();
                        } else {
                            int code;
                            try {
                                code = Integer.parseInt(status);
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                            listener.onPayError(code, memo);
                        }
                    }
                });
            }
        }).start();
    }
}
