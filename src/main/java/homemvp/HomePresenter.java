package homemvp;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** The home screen's calls: device login, the global (price) configuration, crash files. */
public class HomePresenter extends BasePresenter<HomeView> {

    public void login(Context context) {
        post(context, "user/login", null, (code, msg, data, body) -> {
            if (view != null) view.onLoginResult(code, code == 1 ? data : msg);
        });
    }

    public void loadGlobalConfig(Context context) {
        post(context, "config/global", null, (code, msg, data, body) -> {
            if (view != null) view.onGlobalConfigResult(code == 1, code == 1 ? body : msg);
        });
    }

    /** Uploads a crash file under the given name and deletes it once the backend has it. */
    public void uploadTombstone(Context context, String fileName, File file) {
        Map<String, String> fields = new HashMap<>();
        fields.put("fileName", fileName);
        upload(context, "crash/upload", fields, file, (code, msg, data, body) -> {
            if (code == 1) file.delete();
        });
    }
}
