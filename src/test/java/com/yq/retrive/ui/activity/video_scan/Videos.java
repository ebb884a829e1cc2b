package com.yq.retrive.ui.activity.video_scan;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testutil.Host;

/** Video files on the external storage and the video screens started as their callers start them. */
final class Videos {

    static final List<ActivityController<?>> started = new ArrayList<>();

    /** The scanner as VipActivity opens it, with its scan ended. */
    static VideoScannerActivity scanner(String mode) {
        VideoScannerActivity activity = startScanner(mode);
        endScan(activity.scanningDialog);
        return activity;
    }

    static VideoScannerActivity startScanner(String mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(VideoScannerActivity.class, new Intent(app, VideoScannerActivity.class).putExtra("KEY_MODE", mode));
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the progress checks until the scan dialog closes: it waits for real quiet seconds. */
    static void endScan(Dialog dialog) {
        long end = System.currentTimeMillis() + 10_000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Host.advance(500);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertFalse(dialog.isShowing());
    }

    static View row(RecyclerView grid, int position, int id) {
        Host.advance(100);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void destroyAll() {
        for (ActivityController<?> controller : started) controller.destroy();
        started.clear();
    }
}
