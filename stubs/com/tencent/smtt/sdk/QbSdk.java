// Stand-in for the Tencent X5 web view SDK (not served by any registry): settings are ignored
// and init reports at once that the platform's own web view is used.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    public static void initTbsSettings(Map<String, Object> map) {
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
