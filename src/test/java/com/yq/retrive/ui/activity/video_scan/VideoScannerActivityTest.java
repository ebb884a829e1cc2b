/*
 * Exercises VideoScannerActivity's storage scan, row selection, delete mode ("立即删除") and recover
 * mode ("立即恢复"). Each test creates files on external storage, starts the scanner through Videos
 * and reads the static video list on the Kotlin companion. The scan fills that list, while the
 * grid adapter gets its items only once the scan has ended. Clicking a row checkbox updates both
 * FileItem.selected and the "已选N个" counter. Delete removes files and reports the freed space in a
 * toast; recover moves files into VIDEO_SAVE_DIRECTORY and keeps any it fails to move.
 */
package com.yq.retrive.ui.activity.video_scan;

import static testutil.Host.file;
import static com.yq.retrive.ui.activity.video_scan.Videos.row;
import static com.yq.retrive.ui.activity.video_scan.Videos.scanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.yq.recovery.wnhfw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.AppConstants;
import model.FileItem;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class VideoScannerActivityTest {

    @After
    public void tearDown() {
        Videos.destroyAll();
    }

    private static List<FileItem> videos() {
        // Static list shared across scanner instances; it holds every video found so far, even
        // while the adapter is still empty.
        return VideoScannerActivity.Companion.getVideoList();
    }

    private static void select(VideoScannerActivity activity, int position) {
        row(activity.binding.recyclerView, position, R.id.cb_select).performClick();
    }

    @Test
    public void scanListsVideosByExtensionSizeAndPlace() throws Exception {
        Set<String> expected = new HashSet<>();
        // Extensions match regardless of case, and subfolders are searched, including one whose
        // name contains a dot.
        for (String name : new String[]{"a.mp4", "Movies/B.MP4", "c.3gp", "x.y/d.avi", "f.WMV", "g.mkv", "E.AVI", "h.MOV"}) {
            expected.add(file(name, 2000).getAbsolutePath());
        }
        // 1000 bytes is the smallest size kept, so small.mp4 at 999 bytes is left out.
        expected.add(file("edge.mpeg", 1000).getAbsolutePath());
        file("small.mp4", 999);
        file("notes.txt", 2000);
        // Files under Android/data and video_export are skipped and notes.txt is ignored, so 9 of
        // the 13 files are listed.
        file("Android/data/app/in.mp4", 2000);
        file("video_export/old.mp4", 2000);

        VideoScannerActivity activity = scanner("立即删除", 9);

        Set<String> listed = new HashSet<>();
        for (FileItem item : videos()) listed.add(item.path);
        assertEquals(expected, listed);
        assertEquals("所有视频（9个)", activity.binding.titleText.getText().toString());
        assertEquals(4, ((GridLayoutManager) activity.binding.recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void scanEndsAfterThreeQuietSeconds() throws Exception {
        file("a.mp4", 2000);
        file("b.mp4", 2000);
        VideoScannerActivity activity = Videos.startScanner("立即删除");
        Host.waitUntil(() -> videos().size() == 2);

        // With the last find 2000 ms back, the scan is still running: the dialog reports the found
        // count and the grid stays empty. Only once the last find is more than 3000 ms back does
        // the next check close the dialog and fill the adapter.
        activity.setLastScanTime(System.currentTimeMillis() - 2000);
        Host.advance(1500);
        assertTrue(activity.scanningDialog.isShowing());
        assertEquals("已经找到2个视频", ((TextView) activity.scanningDialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(0, activity.videoThumbnailAdapter.getItemCount());

        activity.setLastScanTime(System.currentTimeMillis() - 3100);
        Host.advance(1500);
        assertFalse(activity.scanningDialog.isShowing());
        assertEquals(2, activity.videoThumbnailAdapter.getItemCount());
    }

    @Test
    public void selectsOneSeveralAndAll() throws Exception {
        file("a.mp4", 2000);
        file("b.mp4", 2000);
        file("c.mp4", 2000);
        VideoScannerActivity activity = scanner("立即删除", 3);
        TextView count = activity.binding.selectedCountText;

        select(activity, 0);
        assertEquals("已选1个", count.getText().toString());
        select(activity, 1);
        assertEquals("已选2个", count.getText().toString());
        // Clicking an already selected row deselects it, leaving only row 1 selected.
        select(activity, 0);
        assertEquals("已选1个", count.getText().toString());
        assertTrue(videos().get(1).selected);

        activity.binding.selectAllCheckBox.performClick();
        // Select-all updates the counter asynchronously, so the test polls for the text.
        Host.waitUntil(() -> count.getText().toString().equals("已选3个"));
        for (FileItem item : videos()) assertTrue(item.selected);
    }

    @Test
    public void deleteRemovesFilesAndTellsTheSpaceFreed() throws Exception {
        file("a.mp4", 2048);
        file("b.mp4", 3072);
        file("c.mp4", 5120);
        VideoScannerActivity activity = scanner("立即删除", 3);
        // In delete mode the export button is gone; in recover mode it is visible.
        assertEquals(View.GONE, activity.binding.exportButton.getVisibility());
        FileItem first = videos().get(0);
        FileItem second = videos().get(1);
        select(activity, 0);
        select(activity, 1);

        activity.binding.actionButton.performClick();
        Host.waitUntil(() -> activity.binding.titleText.getText().toString().equals("所有视频（1个）"));
        assertFalse(new File(first.path).exists());
        assertFalse(new File(second.path).exists());
        assertEquals(1, activity.videoThumbnailAdapter.getItemCount());
        assertEquals("已选0个", activity.binding.selectedCountText.getText().toString());
        // The toast sums FileItem.size of the two deleted items only, so the remaining c.mp4 does
        // not count.
        assertEquals("已清除" + (first.size + second.size) + "KB空间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveSendsTheVideoToTheExportFolderAndGoesOnPastOneThatCannotBeMoved() throws Exception {
        File source = file("my.folder/clip.mp4", 2000);
        File gone = file("gone.mp4", 3000);
        VideoScannerActivity activity = scanner("立即恢复", 2);
        assertEquals(View.VISIBLE, activity.binding.exportButton.getVisibility());
        select(activity, 0);
        select(activity, 1);
        // gone.mp4 is deleted after it was listed and selected, so its move fails. The test then
        // expects clip.mp4 to be exported anyway and gone.mp4 to stay in the list.
        assertTrue(gone.delete());

        activity.binding.actionButton.performClick();
        Host.waitUntil(() -> "已导出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(source.exists());
        File[] moved = new File(AppConstants.INSTANCE.getVIDEO_SAVE_DIRECTORY()).listFiles();
        assertEquals(1, moved.length);
        // Exported names are "wnhfw_videoexport" plus digits plus ".mp4", the pattern the export
        // screen lists. A length of 2000 shows the content was carried over.
        assertTrue(moved[0].getName().matches("wnhfw_videoexport\\d+\\.mp4"));
        assertEquals(2000, moved[0].length());
        assertEquals(1, activity.videoThumbnailAdapter.getItemCount());
        assertEquals(gone.getPath(), videos().get(0).path);
    }
}
