/*
 * Posts user/info for the given activity and stores the returned data under KEY_LOGIN_INFO when
 * the code is 1. It then runs the optional onComplete step whatever the outcome.
 */
package vip;

import android.app.Activity;

import mvp.BasePresenter;
import prefs.PrefUtils;

/** Refreshes the stored user (user/info, under KEY_LOGIN_INFO), then runs the given step. */
public class VipPresenter extends BasePresenter<Object> {

    private final Activity activity;
    private Runnable onComplete;

    public VipPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * onComplete is read when the reply arrives, so it must be set by then to run.
     */
    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void start() {
        post(activity, "user/info", null, (code, msg, data, body) -> {
            if (code == 1) PrefUtils.putString(activity, "KEY_LOGIN_INFO", data);
            if (onComplete != null) onComplete.run();
        });
    }
}
