package com.yq.retrive.ui.activity.video_scan;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import testutil.Host;
import testutil.Scans;

/** Video files on the external storage and the video screens started as their callers start them. */
final class Videos {

    static final List<ActivityController<?>> started = new ArrayList<>();

    /** The scanner as VipActivity opens it, once it has found that many videos and its scan ended. */
    static VideoScannerActivity scanner(String mode, int found) {
        VideoScannerActivity activity = startScanner(mode);
        Host.waitUntil(() -> VideoScannerActivity.Companion.getVideoList().size() == found);
        Scans.settle(() -> !activity.scanningDialog.isShowing());
        return activity;
    }

    static VideoScannerActivity startScanner(String mode) {
        return start(VideoScannerActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoScannerActivity.class).putExtra("KEY_MODE", mode));
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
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
