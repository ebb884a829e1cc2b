package setting;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import core.AppVersionHelper;
import core.GsonUtil;
import mvp.BasePresenter;
import util.ToastUtil;

/** The settings' update check (app/version): a toast says whether a newer version exists. */
public class SettingPresenter extends BasePresenter<LogoutView> {

    public void checkUpdate(Context context) {
        String current = AppVersionHelper.getVersionName(context);
        Map<String, String> fields = new HashMap<>();
        fields.put("versionName", current);
        post(context, "app/version", fields, (code, msg, data, body) -> {
            Map<?, ?> info = code == 1 ? GsonUtil.fromJson(data, Map.class) : null;
            if (info == null) {
                ToastUtil.show(context, msg);
            } else if (AppVersionHelper.isNewer((String) info.get("latest"), current)) {
                ToastUtil.show(context, "发现新版本" + info.get("latest"));
            } else {
                ToastUtil.show(context, "当前已是最新版本");
            }
        });
    }
}
