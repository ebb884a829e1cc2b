/*
 * Keeps the app's settings as strings in one private SharedPreferences file and derives the login
 * state from two stored user JSON entries. getString and putString are the base that every other
 * method goes through, and a missing key reads as an empty string. isLoggedIn looks only at the
 * phone login entry. getUserId parses the stored entries with GsonUtil into LoginEntity.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yq.retrive.entity.LoginEntity;

import core.GsonUtil;

/** The app's stored settings, in one SharedPreferences file. */
public class PrefUtils {

    private static final String FILE = "app_prefs";
    private static final String KEY_ANDROID_ID = "KEY_ANDROID_ID";

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so the same file is opened whichever Context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives "" rather than null, so callers test with TextUtils.isEmpty.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once, so a getString right after this call already
        // sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** A phone login stores its user under KEY_FAKELOGIN_INFO; logout clears it. */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(context, "KEY_FAKELOGIN_INFO"));
    }

    public static String getAndroidId(Context context) {
        return getString(context, KEY_ANDROID_ID);
    }

    public static void setAndroidId(Context context, String androidId) {
        putString(context, KEY_ANDROID_ID, androidId);
    }

    /** The id of the phone login's user, else of the device login's, else empty. */
    public static String getUserId(Context context) {
        for (String key : new String[]{"KEY_FAKELOGIN_INFO", "KEY_LOGIN_INFO"}) {
            String json = getString(context, key);
            if (!TextUtils.isEmpty(json)) {
                LoginEntity entity = GsonUtil.fromJson(json, LoginEntity.class);
                // An entry that does not parse or has an empty id falls through to the next key.
                // For example, a phone entry of {"id":""} yields the device login's id.
                if (entity != null && !TextUtils.isEmpty(entity.getId())) return entity.getId();
            }
        }
        return "";
    }
}
