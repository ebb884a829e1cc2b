// Stand-in for the JiGuang verification (sign-in) SDK, not served by any registry: init succeeds
// and does nothing else.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
