package core;

import android.view.View;

/** A click listener that ignores a second click within 500 ms of the one it let through. */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;
    private long lastClickTime;

    public abstract void onDoClick(View view);

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL) return;
        lastClickTime = now;
        onDoClick(view);
    }
}
