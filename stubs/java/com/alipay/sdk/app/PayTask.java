/*
 * Stand-in for the Alipay SDK's PayTask, written for this project from the calls the app makes.
 * The billing service is not rebuilt: every payment answers unpaid (the user cancelled it).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the order; answers resultStatus 6001 (cancelled by the user), as nothing pays here. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
