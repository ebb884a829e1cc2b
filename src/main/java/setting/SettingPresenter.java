package setting;

import android.content.Context;

import core.AppVersionHelper;
import mvp.BasePresenter;

/** The settings' update check (app/version): a toast says whether a newer version exists. */
public class SettingPresenter extends BasePresenter<LogoutView> {

    public void checkUpdate(Context context) {
        AppVersionHelper.check(context, true);
    }
}
