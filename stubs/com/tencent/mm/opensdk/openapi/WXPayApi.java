/*
 * Billing stand-in for WeChat Pay's SDK (a pay request sent to WeChat, or a pay code to scan),
 * which the app can't use here: it always answers unpaid, errCode -2 (the user cancelled). It
 * charges nothing.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXPayApi {

    private static final int ERR_USER_CANCEL = -2;

    public WXPayApi(Context context, String appId) {
    }

    /** Sends the app pay request; gives the answer's errCode (0 only for a paid order). */
    public int pay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
        return ERR_USER_CANCEL;
    }

    /** Shows the pay code of codeUrl until it is paid or given up; gives the errCode. */
    public int scanPay(String codeUrl) {
        return ERR_USER_CANCEL;
    }
}
