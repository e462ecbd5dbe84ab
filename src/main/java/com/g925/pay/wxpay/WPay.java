package com.g925.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay: sends the server's prepaid order to the WeChat app. Without WeChat (always so here: the
 * billing service is not rebuilt, and no WXPayEntryActivity takes WeChat's answer), or when the
 * request can't be sent, the listener hears an error at once.
 */
public class WPay {

    /** WeChat is not installed (or too old to pay). */
    public static final int NO_OR_LOW_WX = 1;
    /** The pay request could not be sent. */
    public static final int ERROR_PAY = 2;

    private final Activity mActivity;

    public interface WxPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String error_msg);

        void onPayCancel();
    }

    private WPay(Activity activity) {
        mActivity = activity;
    }

    public static WPay getIntance(Activity activity) {
        return new WPay(activity);
    }

    public void toWxPay(String appId, String partnerId, String prepayId, String nonceStr,
                        String timestamp, String sign, WxPayListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.onPayError(NO_OR_LOW_WX, "未安装微信或微信版本过低");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        if (!api.sendReq(req)) {
            listener.onPayError(ERROR_PAY, "微信支付请求发送失败");
        }
    }
}
