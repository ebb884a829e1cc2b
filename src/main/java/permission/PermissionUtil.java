package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/** Storage access: read and write of external storage, or all-files access from Android 11 on. */
public class PermissionUtil {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasStoragePermission(Activity activity) {
        // The File form asks about primary storage, as the no-argument form does on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
            return true;
        }
        for (String permission : STORAGE) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Checks, and asks for the permissions when they are missing; true when they are held now. */
    public static boolean checkPermission(Activity activity) {
        if (hasStoragePermission(activity)) return true;
        activity.requestPermissions(STORAGE, 100);
        return false;
    }
}
