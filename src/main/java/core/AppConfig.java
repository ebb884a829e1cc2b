package core;

import android.content.Context;

/** The build's settings: its package (flavour), the backend's base URL and the SMS type. */
public class AppConfig {

    public static String packageName = "";
    public static String baseUrl = "";
    public static String UMENG_CHANNEL = "official";
    public static int smsType = 1;
    public static int sequence = 1;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static boolean isFeatureEnabled() {
        return true;
    }
}
