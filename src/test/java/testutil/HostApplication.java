package testutil;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import mediastore.MediaStoreStandIn;
import proj.base.ProjApplication;
import util.ClickUtil;

/**
 * ProjApplication as the Robolectric host runs it (robolectric.properties names it). Robolectric
 * gives the app pid 0, which has no /proc entry; as on Android, the app's pid here is that of a
 * process named as the app's process, so ProjApplication's main-process check holds. As Android
 * does, Settings.System answers the device's ANDROID_ID, and the MediaStore answers (stubs/mediastore).
 */
public class HostApplication extends ProjApplication {

    private static Process named;

    @Override
    public void attachBaseContext(Context base) {
        ShadowProcess.setPid(namedProcess(base.getApplicationInfo().processName));
        super.attachBaseContext(base);
        Settings.System.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Each test starts the app anew, so the app-wide click guard has seen no click yet.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }

    private static synchronized int namedProcess(String name) {
        try {
            if (named == null) {
                named = new ProcessBuilder("bash", "-c", "exec -a " + name + " cat").start();
            }
            String cmdline = "/proc/" + named.pid() + "/cmdline";
            for (int i = 0; i < 200 && !new String(Files.readAllBytes(Paths.get(cmdline))).trim().equals(name); i++) {
                Thread.sleep(10);
            }
            return (int) named.pid();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
