/*
 * Posts the feedback text to feedback/submit and passes only the result code to the attached view,
 * if any.
 */
package feedback;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** Sends the feedback text (feedback/submit). */
public class FeedBackPresenter extends BasePresenter<FeedBackView> {

    public void submit(Context context, String content) {
        Map<String, String> fields = new HashMap<>();
        fields.put("content", content);
        post(context, "feedback/submit", fields, (code, msg, data, body) -> {
            if (view != null) view.onSubmitResult(code);
        });
    }
}
