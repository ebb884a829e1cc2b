/*
 * Checks the backend for a newer app version and shows a toast with the outcome. check posts the
 * current version name to app/version through a presenter with no view, parses the latest field of
 * the answer and compares it with isNewer; a newer version is always announced, while being up to
 * date or, when no usable data came back, the server's message is shown only when sayLatest is
 * set.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;
import util.ToastUtil;

/**
 * Asks the backend (app/version) for the latest version and says so when it is newer; when asked
 * to, also says that this version is the latest, or why the check failed.
 */
public class AppVersionHelper {

    /**
     * Set by init; check falls back to the caller's application context when init never ran.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void check(Context context) {
        check(context, false);
    }

    public static void check(Context context, boolean sayLatest) {
        Context ctx = appContext != null ? appContext : context.getApplicationContext();
        Map<String, String> fields = new HashMap<>();
        fields.put("versionName", getVersionName(ctx));
        new BasePresenter<Object>().post(ctx, "app/version", fields, (code, msg, data, body) -> {
            // A code other than 1, or data Gson cannot parse, leaves info null.
            VersionInfo info = code == 1 ? GsonUtil.fromJson(data, VersionInfo.class) : null;
            if (info != null && isNewer(info.latest, getVersionName(ctx))) {
                ToastUtil.show(ctx, "发现新版本" + info.latest);
            } else if (sayLatest) {
                ToastUtil.show(ctx, info == null ? msg : "当前已是最新版本");
            }
        });
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted version numbers part by part. */
    public static boolean isNewer(String latest, String current) {
        if (latest == null) return false;
        String[] a = latest.split("\\."), b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.10" against "1.9" is newer (10 > 9) and "1.2"
            // against "1.2.0" is not.
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a number counts as 0.
            return 0;
        }
    }

    static class VersionInfo {
        String latest;
    }
}
