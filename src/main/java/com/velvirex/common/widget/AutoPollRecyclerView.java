/*
 * Scrolls the list by two pixels on each axis about every 16 ms while polling is on. A finger down
 * pauses the scroll, and the end of the gesture resumes it once auto-polling has been started. The
 * view and its static PollTask share the polling and autoPollEnabled flags. The task reposts
 * itself only while both flags are set.
 */
package com.velvirex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    public boolean polling;
    public boolean autoPollEnabled;
    /**
     * The task holds the view through a WeakReference, so a pending post does not keep a discarded
     * view reachable.
     */
    public PollTask pollTask = new PollTask(this);

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (polling) {
                    stopPolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (autoPollEnabled) {
                    startPolling();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void startPolling() {
        // Removing the pending post first keeps a repeated start from running two loops at once.
        if (polling) {
            stopPolling();
        }
        autoPollEnabled = true;
        polling = true;
        postDelayed(pollTask, 16);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(pollTask);
    }

    public static class PollTask implements Runnable {
        public final WeakReference<AutoPollRecyclerView> viewRef;

        public PollTask(AutoPollRecyclerView recyclerView) {
            viewRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void run() {
            AutoPollRecyclerView recyclerView = viewRef.get();
            if (recyclerView != null && recyclerView.polling && recyclerView.autoPollEnabled) {
                recyclerView.scrollBy(2, 2);
                recyclerView.postDelayed(recyclerView.pollTask, 16);
            }
        }
    }
}
