// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry): config and init
// succeed; the service screen itself is not here.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    private static boolean configured;

    public static boolean config(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        configured = appKey != null && !appKey.isEmpty();
        return configured;
    }

    public static void initSdk() {
    }
}
