/*
 * Sends the cloud backup requests through the inherited post and upload calls and hands each
 * answer to the attached view, if any. List, add and delete take the screen's fields as objects
 * and turn every value into text first; upload sends one file under its name. For list, upload and
 * add the view gets the data when code is 1 and the message otherwise, while delete always passes
 * the message.
 */
package a7;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** The cloud backup calls (backup/*): list, upload, add, delete. */
public class BackupPresenter extends BasePresenter<BackupView> {

    public void loadList(Context context, Map<String, Object> fields) {
        post(context, "backup/list", strings(fields), (code, msg, data, body) -> {
            if (view != null) view.onListLoaded(code, code == 1 ? data : msg);
        });
    }

    public void uploadFile(Context context, String fileName, File file) {
        upload(context, "backup/upload", Collections.singletonMap("fileName", fileName), file, (code, msg, data, body) -> {
            if (view != null) view.onLogUploaded(code, code == 1 ? data : msg);
        });
    }

    public void addBackup(Context context, Map<String, Object> fields) {
        post(context, "backup/add", strings(fields), (code, msg, data, body) -> {
            if (view != null) view.onEntityAdded(code, code == 1 ? data : msg);
        });
    }

    public void deleteEntities(Context context, Map<String, Object> fields) {
        post(context, "backup/delete", strings(fields), (code, msg, data, body) -> {
            if (view != null) view.onEntityRemoved(code, msg);
        });
    }

    /**
     * String.valueOf turns a null value into the text "null" and a number such as 20 into "20".
     */
    private static Map<String, String> strings(Map<String, Object> fields) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) out.put(e.getKey(), String.valueOf(e.getValue()));
        return out;
    }
}
