/*
 * Checks VideoDetailActivity as reached from the scanner grid. Tapping a thumbnail passes the file
 * path as the "path" extra, and the detail screen prepares a MediaPlayer on that path once its
 * surface is created. Robolectric's ShadowMediaPlayer supplies either media info or an exception
 * for the path. The fake surface holder's callbacks are fired by hand, because no real surface is
 * ever created. Activities started through Videos are destroyed after each test.
 */
package com.yq.retrive.ui.activity.video_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yq.recovery.wnhfw.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @After
    public void tearDown() {
        Videos.destroyAll();
    }

    @Test
    public void tappedThumbnailPlaysScaledAndATouchPausesAndResumes() throws Exception {
        String path = Host.file("a.mp4", 2000).getAbsolutePath();
        // Delete mode with exactly one video found, so row 0 is the a.mp4 just created.
        VideoScannerActivity scanner = Videos.scanner("立即删除", 1);
        Videos.row(scanner.binding.recyclerView, 0, R.id.iv_pic).performClick();
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(path, next.getStringExtra("path"));

        // Registered before the activity starts, so the player finds media of 10_000 ms at that
        // path when it prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 100));
        VideoDetailActivity detail = Videos.start(VideoDetailActivity.class, next);
        assertEquals(path, detail.binding.tvPath.getText().toString());
        SurfaceView surface = detail.binding.surfaceView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The shadow's video size is set after surfaceCreated and before advancing, so the size
        // the activity reads for scaling is 320x240.
        ReflectionHelpers.setField(shadowOf(detail.mediaPlayer), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(detail.mediaPlayer), "videoHeight", 240);
        Host.advance(100);
        assertTrue(detail.mediaPlayer.isPlaying());
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        // The surface is stretched to the full screen width while keeping the aspect ratio; a
        // 480-pixel-wide display gives 240 * (480 / 320) = 360.
        assertEquals((int) (240 * (width / 320f)), surface.getLayoutParams().height);

        // Each ACTION_DOWN toggles playback, so the first touch pauses and the second resumes.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(detail.mediaPlayer.isPlaying());
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void aFileThePlayerCannotOpenClosesTheLoadingDialog() throws Exception {
        String path = Host.file("bad.mp4", 2000).getAbsolutePath();
        // Makes setting this path as the player's data source throw, so preparing the video fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        VideoDetailActivity detail = Videos.start(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("path", path));
        // The loading dialog is showing from start until the surface exists; a failed open must
        // dismiss it rather than leave it up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(detail.binding.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
