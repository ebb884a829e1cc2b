package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import core.AppConfig;
import prefs.PrefUtils;

/** The backend stand-in for a test, and waiting for the app's background work. */
public final class Host {

    private Host() {
    }

    /** Starts a fresh backend stand-in on a free port and points the app at it. */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0, new File("target/backend-test-files"));
        AppConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** Stores the consent and the device id as the first launch's agree does. */
    public static void consent() {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "KEY_PRIVACY", "1");
        PrefUtils.setAndroidId(app, Settings.System.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** Makes a file of that many bytes at the path under external storage. */
    public static File file(String path, int bytes) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Advances the app's clock (posted delays) by the given milliseconds. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
