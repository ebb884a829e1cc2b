package util;

/** Tells a click that comes within 500 ms of the last one let through, across the whole app. */
public class ClickUtil {

    private static final long INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) return true;
        lastClickTime = now;
        return false;
    }
}
