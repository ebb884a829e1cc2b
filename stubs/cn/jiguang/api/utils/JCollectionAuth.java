// Stand-in for the JiGuang SDK (not served by any registry): a plain no-op that lets the app run.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean auth) {
    }
}
