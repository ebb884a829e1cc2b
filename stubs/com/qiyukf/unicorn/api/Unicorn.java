// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry): config and init
// succeed and the user info is accepted; the service screen itself is not here (a toast says so).
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.widget.Toast;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class Unicorn {

    public static boolean config(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        return appKey != null && !appKey.isEmpty();
    }

    public static void initSdk() {
    }

    public static void setUserInfo(YSFUserInfo userInfo, RequestCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, "客服功能在此版本中不可用", Toast.LENGTH_SHORT).show();
    }
}
