/*
 * Sends the complaint form and its pictures through the inherited post and upload calls and
 * reports each result to the attached view, if any. Each upload carries a slot number that comes
 * back with its result, so several pictures can be told apart.
 */
package complaint;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** The complaint's picture uploads (complaint/upload) and the complaint itself (complaint/submit). */
public class RegulatoryComplaintsPresenter extends BasePresenter<RegulatoryComplaintsView> {

    public void submitComplaint(Context context, Map<String, String> params) {
        post(context, "complaint/submit", params, (code, msg, data, body) -> {
            if (view != null) view.onSubmitResult(code);
        });
    }

    public void uploadImage(Context context, String fileName, File file, int slot) {
        Map<String, String> fields = new HashMap<>();
        fields.put("fileName", fileName);
        upload(context, "complaint/upload", fields, file, (code, msg, data, body) -> {
            // On code 1 the view gets the data as the url, otherwise the message.
            if (view != null) view.onUploadResult(slot, code, code == 1 ? data : msg);
        });
    }
}
