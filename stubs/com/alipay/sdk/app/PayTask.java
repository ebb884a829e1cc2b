/*
 * Billing stand-in for the Alipay SDK's pay entry point (PayTask.payV2), which the app can't use
 * here: it always answers unpaid, resultStatus 6001 (the user cancelled). It charges nothing.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; the answer's resultStatus is 9000 only for a paid order. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
