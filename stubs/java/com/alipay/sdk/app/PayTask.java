/*
 * Stand-in for the Alipay SDK's PayTask, written for this project from the calls the app makes.
 * The billing service is not rebuilt: no payment is ever confirmed; every payment answers that its
 * result is unknown, which leaves it to the merchant's server, where the order stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the order; answers resultStatus 6004 (result unknown: ask the server), as nothing pays here. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6004");
        result.put("memo", "支付结果未知");
        result.put("result", "");
        return result;
    }
}
