package loginmvp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;
import prefs.PrefUtils;

/** Phone login: sends the SMS code (sms/send) and logs in with it (sms/login), storing the user. */
public class LoginPresenter extends BasePresenter<LoginView> {

    public void sendVerifyCode(Context context, String mobile, String smsType) {
        Map<String, String> fields = new HashMap<>();
        fields.put("mobile", mobile);
        fields.put("smsType", smsType);
        post(context, "sms/send", fields, (code, msg, data, body) -> {
            if (view != null) view.onSendCodeResult(code == 1);
        });
    }

    /** On success the user is stored under KEY_FAKELOGIN_INFO, which makes PrefUtils.isLoggedIn true. */
    public void login(Context context, String hexMobile, String smsCode, String pkgName) {
        Map<String, String> fields = new HashMap<>();
        fields.put("mobile", hexMobile);
        fields.put("code", smsCode);
        fields.put("pkgName", pkgName);
        post(context, "sms/login", fields, (code, msg, data, body) -> {
            if (code == 1) PrefUtils.putString(context, "KEY_FAKELOGIN_INFO", data);
            if (view != null) view.onLoginResult(code == 1, msg);
        });
    }
}
