/*
 * Reads the price configuration saved as JSON under the "currt_price" preference, parses it into
 * PriceObj with Gson and returns its WeChat app id, or "" when nothing is stored or parsing gives
 * null.
 */
package com.yq.pay.price;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yq.pay.price.bean.PriceObj;

import prefs.PrefUtils;

public class PriceUtil {
    public static String getWxAppid(Context context) {
        String priceStr = PrefUtils.getString(context, "currt_price");
        if (TextUtils.isEmpty(priceStr)) {
            return "";
        }
        PriceObj priceObj = new Gson().fromJson(priceStr, PriceObj.class);
        if (priceObj == null) {
            return "";
        }
        String appId = priceObj.getWxAppId();
        return appId;
    }
}
