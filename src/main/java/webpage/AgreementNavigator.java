/*
 * Starts a VIEW intent for the URL, with the title as EXTRA_TITLE. When no app can open it, a
 * toast shows the title and URL instead.
 */
package webpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import util.ToastUtil;

/** Opens a web page (an agreement) with the platform's VIEW intent. */
public class AgreementNavigator {

    public static void open(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, title + ": " + url);
        }
    }
}
