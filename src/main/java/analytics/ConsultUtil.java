package analytics;

import android.content.Context;
import android.util.Log;

/** Analytics events. No analytics service is here, so they go to the log. */
public class ConsultUtil {

    public static void onEvent(Context context, String event) {
        Log.i("ConsultUtil", "event " + event);
    }
}
