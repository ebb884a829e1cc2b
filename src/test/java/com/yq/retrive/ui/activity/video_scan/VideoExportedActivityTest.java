/*
 * Follows the export button from the scanner in "立即恢复" mode to VideoExportedActivity. That screen
 * lists the video_export folder once its scan ends and deletes the files the user selects. Only
 * the two .mp4 files are listed; notes.txt is skipped. The recovered and selected counters are
 * read back as text after each step.
 */
package com.yq.retrive.ui.activity.video_scan;

import static testutil.Host.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yq.recovery.wnhfw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testutil.Host;
import testutil.Scans;

@RunWith(RobolectricTestRunner.class)
public class VideoExportedActivityTest {

    @After
    public void tearDown() {
        Videos.destroyAll();
    }

    @Test
    public void listsTheExportFolderAndDeletesTheSelected() throws Exception {
        file("video_export/wnhfw_videoexport1.mp4", 2000);
        file("video_export/wnhfw_videoexport2.mp4", 2000);
        file("video_export/notes.txt", 2000);
        // Zero videos are found because files under video_export are left out of the scanner's
        // list.
        VideoScannerActivity scanner = Videos.scanner("立即恢复", 0);
        scanner.binding.exportButton.performClick();
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(VideoExportedActivity.class.getName(), next.getComponent().getClassName());

        VideoExportedActivity exported = Videos.start(VideoExportedActivity.class, next);
        // A positive lastScanTime shows the scan has begun, so the dialog being closed afterwards
        // means the scan finished, not that it had yet to open.
        Host.waitUntil(() -> exported.getLastScanTime() > 0);
        Scans.settle(() -> !exported.scanningDialog.isShowing());
        assertEquals(2, exported.videoThumbnailAdapter.getItemCount());
        assertEquals("已恢复（2个)", exported.binding.tvRecoveredCount.getText().toString());

        Videos.row(exported.binding.recyclerView, 0, R.id.cb_select).performClick();
        assertEquals("已选1个", exported.binding.tvSelectedCount.getText().toString());
        // The path is read before deleting, since the adapter drops the item afterwards.
        File deleted = new File(exported.videoThumbnailAdapter.getItem(0).path);
        exported.binding.btnDelete.performClick();
        // Deletion finishes asynchronously, so the test polls the counter text instead of
        // asserting right after the click.
        Host.waitUntil(() -> exported.binding.tvRecoveredCount.getText().toString().equals("已恢复（1个)"));
        assertFalse(deleted.exists());
        assertEquals(1, exported.videoThumbnailAdapter.getItemCount());
        assertEquals("已选0个", exported.binding.tvSelectedCount.getText().toString());
    }
}
