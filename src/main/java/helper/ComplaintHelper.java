package helper;

import android.app.Activity;

/** Kept by the complaint screen for its activity; it has no members of its own. */
public class ComplaintHelper {

    public ComplaintHelper(Activity activity) {
    }
}
