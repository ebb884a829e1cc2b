/*
 * Exercises the backup screen against a test backend held by the Backend rule. The KEY_TYPE extra
 * picks the kind of backup: the tests use 1 for documents, 2 for pictures and 3 for videos. The
 * add helper taps the add control and answers the picker it opens with a chosen URI. Each check
 * then waits for the list, which comes back from the backend asynchronously. Picture backups are
 * saved back to the public Pictures folder, opened in a detail screen and deleted. Video backups
 * open a player, and the test fires its surface callbacks by hand.
 */
package com.yq.retrive.ui.activity.datamanager;

import static com.yq.retrive.ui.activity.datamanager.DataManagerTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.datamanager.backup.PicBackupActivity;
import com.yq.retrive.ui.activity.datamanager.backup.PicCheckDetailActivity;
import com.yq.retrive.ui.activity.datamanager.backup.VideoCheckActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import testutil.Backend;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Waiting for wrapEntity lets each test start from a list already loaded from the backend.
     */
    private PicBackupActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicBackupActivity.class).putExtra("KEY_TYPE", type);
        PicBackupActivity backup = Robolectric.buildActivity(PicBackupActivity.class, intent).setup().get();
        Host.waitUntil(() -> backup.wrapEntity != null);
        return backup;
    }

    /** Taps add and answers the picker it opens with the file. */
    private Intent add(PicBackupActivity backup, File file) {
        return add(backup, Uri.fromFile(file));
    }

    private Intent add(PicBackupActivity backup, Uri picked) {
        // No real picker runs. Its intent is taken from the started activities and answered with
        // RESULT_OK and the URI, as a user's choice would be.
        backup.binding.e.performClick();
        Intent picker = shadowOf(backup).getNextStartedActivity();
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        return picker;
    }

    @Test
    public void pictureBackupAddsDownloadsOpensAndDeletes() throws Exception {
        PicBackupActivity backup = start(2);
        assertEquals(View.VISIBLE, backup.binding.i.getVisibility());
        File photo = Host.file("DCIM/p.jpg", 3072);
        Intent picker = add(backup, photo);
        // In picture mode the picker is aimed at the images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        Host.waitUntil(() -> backup.adapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, backup.binding.d.getVisibility());

        View icon = row(backup.binding.d, 0).findViewById(R.id.iv_icon);
        icon.performLongClick();
        assertEquals(View.VISIBLE, backup.binding.c.getVisibility());
        backup.binding.h.performClick();
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Host.waitUntil(() -> album.list() != null && album.list().length == 1);
        // The saved copy must match the picked photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(album.listFiles()[0].toPath()));
        // The next step waits for the latest dialog to close, so the save has finished before the
        // detail tap.
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        String url = backup.wrapEntity.getList().get(0).getLogPath();
        row(backup.binding.d, 0).findViewById(R.id.iv_icon).performClick();
        Intent detail = shadowOf(backup).getNextStartedActivity();
        assertEquals(PicCheckDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the backup's stored log path as KEY_URL.
        assertEquals(url, detail.getStringExtra("KEY_URL"));

        row(backup.binding.d, 0).findViewById(R.id.iv_icon).performLongClick();
        backup.binding.g.performClick();
        Host.waitUntil(() -> backup.binding.i.getVisibility() == View.VISIBLE);
        // After the delete, the list from the backend is empty.
        assertEquals(0, backup.wrapEntity.getList().size());
    }

    @Test
    public void pictureBackupUploadsAPickFromTheMediaLibrary() throws Exception {
        PicBackupActivity backup = start(2);
        Host.file("DCIM/m.jpg", 2048);
        Uri picked;
        // The file's row id is looked up in the images table and turned into a content URI, so the
        // upload starts from a content pick rather than a file URI.
        try (Cursor media = backup.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(media.moveToFirst());
            picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getLong(media.getColumnIndex("_id")));
        }
        add(backup, picked);
        Host.waitUntil(() -> backup.adapter.getItemCount() == 1);
        assertTrue(backup.wrapEntity.getList().get(0).getLogPath().endsWith("m.jpg"));
    }

    @Test
    public void documentBackupRefusesMediaAndVideoBackupPlays() throws Exception {
        PicBackupActivity docs = start(1);
        Intent picker = add(docs, Host.file("x.jpg", 1024));
        // Document mode opens a generic content picker and turns down the picked image with a
        // toast.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("当前功能支持文件备份", ShadowToast.getTextOfLatestToast());
        // Sleeping 500 ms waits out the fast-click guard before the second add.
        Thread.sleep(500);
        add(docs, Host.file("report.pdf", 1024));
        Host.waitUntil(() -> docs.adapter.getItemCount() == 1);
        assertTrue(docs.wrapEntity.getList().get(0).getLogPath().endsWith("report.pdf"));

        PicBackupActivity videos = start(3);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, add(videos, Host.file("v.mp4", 1024)).getData());
        Host.waitUntil(() -> videos.adapter.getItemCount() == 1);
        row(videos.binding.d, 0).findViewById(R.id.iv_icon).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoCheckActivity.class.getName(), play.getComponent().getClassName());

        // The URL handed to the player gets 1000 ms of media info so the shadow player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("KEY_URL")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoCheckActivity player = Robolectric.buildActivity(VideoCheckActivity.class, play).setup().get();
        SurfaceHolder holder = player.binding.b.getHolder();
        // Robolectric creates no real surface, so each registered holder callback is invoked
        // directly.
        for (SurfaceHolder.Callback callback : shadowOf(player.binding.b).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        Host.waitUntil(() -> player.player.isPlaying());
        // Destroying and recreating the surface checks that playback comes back after the surface
        // is lost.
        for (SurfaceHolder.Callback callback : shadowOf(player.binding.b).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        Host.waitUntil(() -> player.player.isPlaying());
    }

    @Test
    public void aBackupAddedAfterTheListFailedToLoadIsListed() throws Exception {
        // With the server stopped, the first list load fails. The test waits for the same
        // visibility the picture test sees before anything is added.
        backend.server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicBackupActivity.class).putExtra("KEY_TYPE", 2);
        PicBackupActivity backup = Robolectric.buildActivity(PicBackupActivity.class, intent).setup().get();
        Host.waitUntil(() -> backup.binding.i.getVisibility() == View.VISIBLE);
        // A fresh backend replaces the stopped one. The added backup must still be listed even
        // though the first load never succeeded.
        backend.server = Host.startBackend();
        add(backup, Host.file("DCIM/p.jpg", 1024));
        Host.waitUntil(() -> backup.adapter.getItemCount() == 1);
    }
}
