/*
 * Thin wrapper that installs the secondary dex files through androidx MultiDex for the given
 * context.
 */
package multidex;

import android.content.Context;

import androidx.multidex.MultiDex;

public class MultiDexInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
