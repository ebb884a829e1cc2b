/*
 * Drives the audio scanner screen end to end under Robolectric. Each test creates files on the
 * emulated storage and starts a scan in delete or recover mode through the KEY_MODE extra. It
 * waits for the scanning dialog to close, then checks the list, the counters and the files on
 * disk. Scan results live in static lists on the activity companions, which the scanner and the
 * exported screen share, so setUp empties them before each test. Some tests follow the export
 * button into the exported-audio screen, and the last one checks that each screen ends its media
 * player when destroyed.
 */
package com.yq.retrive.ui.activity.audio_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.file;
import static testutil.Scans.settle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yq.recovery.wnhfw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.AppConstants;
import model.FileItem;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioScannerActivityTest {

    @Before
    public void setUp() {
        // These lists sit on the companion objects and outlive a single activity, so a previous
        // test's scan or selection would otherwise be counted here.
        AudioScannerActivity.Companion.getAllAudios().clear();
        AudioScannerActivity.Companion.getSelectedAudios().clear();
        AudioExportedActivity.Companion.getAudioList().clear();
    }

    private static ActivityController<AudioScannerActivity> start(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioScannerActivity.class).putExtra("KEY_MODE", mode);
        ActivityController<AudioScannerActivity> c = Robolectric.buildActivity(AudioScannerActivity.class, intent).setup();
        // The dialog must already be showing right after setup, which shows the scan begins during
        // creation; the dialog closing is then the sign that results are in.
        assertTrue(c.get().scanningDialog.isShowing());
        settle(() -> !c.get().scanningDialog.isShowing());
        return c;
    }

    private static View row(RecyclerView rv, int position) {
        // The view holder is null for a position that has not been laid out, so callers use this
        // only after the scan has settled.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Set<String> paths(List<FileItem> items) {
        Set<String> set = new HashSet<>();
        for (FileItem item : items) set.add(item.path);
        return set;
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(500); // the app-wide fast-click guard
        v.performClick();
    }

    @Test
    public void scanShowsTheDialogThenListsAudioFilesWithTheirPaths() throws Exception {
        File a = file("Music/a.mp3", 2048);
        File b = file("Download/b.wav", 3000);
        AudioScannerActivity s = start("立即删除").get();
        // Two files were found, so the title count reads 2. In delete mode the export button stays
        // hidden.
        assertEquals("所有音频（2个)", s.binding.titleText.getText().toString());
        assertEquals("立即删除", s.binding.actionButton.getText().toString());
        assertEquals(View.GONE, s.binding.exportButton.getVisibility());
        Set<String> shown = new HashSet<>();
        // The titles are gathered as a set because the test does not fix the order in which the
        // two folders are scanned.
        for (int i = 0; i < 2; i++) shown.add(((TextView) row(s.binding.recyclerView, i).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Set.of(a.getPath(), b.getPath()), shown);
    }

    @Test
    public void scanKeepsTheCodesExtensionsFrom1000BytesOutsideAndroidAndTheExportFolder() throws Exception {
        Set<String> kept = new HashSet<>();
        // Mixed-case names at exactly 1000 bytes show that the extension match ignores case and
        // that a file of exactly 1000 bytes is kept.
        for (String name : new String[]{"x.MP3", "x.flac", "x.AAC", "x.ogg", "x.aiff", "x.wma", "y.Wav", "y.WMA"}) {
            kept.add(file("Music/" + name, 1000).getPath());
        }
        // Each of these must be skipped: a wrong extension, one byte under the size floor, a file
        // under Android, one inside the export folder, and an export-style name outside it.
        file("Music/x.txt", 2000);
        file("Music/small.mp3", 999);
        file("Android/data/x.mp3", 2000);
        file("audio_export/x.mp3", 2000);
        file("Music/wnhfw_audioexport1.mp3", 2000);
        start("立即删除");
        assertEquals(kept, paths(AudioScannerActivity.Companion.getAllAudios()));
    }

    @Test
    public void selectionCountFollowsOneSeveralAndAll() throws Exception {
        for (int i = 0; i < 3; i++) file("Music/" + i + ".mp3", 2000);
        AudioScannerActivity s = start("立即删除").get();
        RecyclerView rv = s.binding.recyclerView;
        // Tapping row 0 again below toggles it off, so the count goes 1, 2, 1 and only the item at
        // index 2 stays selected.
        row(rv, 0).findViewById(R.id.cb_select).performClick();
        assertEquals("已选1个", s.binding.selectedCountText.getText().toString());
        row(rv, 2).findViewById(R.id.cb_select).performClick();
        assertEquals("已选2个", s.binding.selectedCountText.getText().toString());
        row(rv, 0).findViewById(R.id.cb_select).performClick();
        assertEquals("已选1个", s.binding.selectedCountText.getText().toString());
        assertTrue(AudioScannerActivity.Companion.getAllAudios().get(2).selected);

        // The count follows the select-all checkbox only later, so the test waits with settle
        // instead of asserting at once.
        s.binding.selectAllCheckBox.setChecked(true);
        settle(() -> s.binding.selectedCountText.getText().toString().equals("已选3个"));
        for (FileItem item : AudioScannerActivity.Companion.getAllAudios()) assertTrue(item.selected);
        s.binding.selectAllCheckBox.setChecked(false);
        settle(() -> s.binding.selectedCountText.getText().toString().equals("已选0个"));
        assertFalse(AudioScannerActivity.Companion.getAllAudios().get(2).selected);
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndToastsTheSpaceFreed() throws Exception {
        File a = file("Music/a.mp3", 2048);
        File b = file("Music/b.ogg", 3072);
        File kept = file("Music/c.mp3", 2048);
        AudioScannerActivity s = start("立即删除").get();
        // Every row except c.mp3 is selected; its adapter position is not known beforehand, so
        // each item's path is checked.
        for (int i = 0; i < 3; i++) {
            if (!AudioScannerActivity.Companion.getAllAudios().get(i).path.equals(kept.getPath())) {
                row(s.binding.recyclerView, i).findViewById(R.id.cb_select).performClick();
            }
        }
        click(s.binding.actionButton);
        // 2048 + 3072 = 5120 bytes, which the toast reports as 5KB.
        settle(() -> "已清除5KB空间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.exists() || b.exists());
        assertTrue(kept.exists());
        // Only the unselected file stays listed, the title drops to 1 and the selection count
        // resets to 0.
        assertEquals(Set.of(kept.getPath()), paths(AudioScannerActivity.Companion.getAllAudios()));
        assertEquals("所有音频（1个）", s.binding.titleText.getText().toString());
        assertEquals("已选0个", s.binding.selectedCountText.getText().toString());
    }

    @Test
    public void recoverMovesEachSelectedFileIntoTheAudioExportFolder() throws Exception {
        // The sizes 2001, 2002 and 2003 differ, so the renamed copies can be matched to their
        // sources by length alone.
        File a = file("Music/a.mp3", 2001);
        File b = file("Music/b.mp3", 2002);
        File c = file("Music/c.mp3", 2003);
        AudioScannerActivity s = start("立即恢复").get();
        // Recover mode shows the export button that delete mode hides.
        assertEquals(View.VISIBLE, s.binding.exportButton.getVisibility());
        s.binding.selectAllCheckBox.setChecked(true);
        settle(() -> s.binding.selectedCountText.getText().toString().equals("已选3个"));
        click(s.binding.actionButton);
        settle(() -> "已导出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.exists() || b.exists() || c.exists());
        File[] moved = new File(AppConstants.INSTANCE.getAUDIO_SAVE_DIRECTORY()).listFiles();
        assertEquals(3, moved.length);
        Set<Long> sizes = new HashSet<>();
        for (File f : moved) {
            // The file name is passed as the failure message, so a mismatch reports the name that
            // broke the pattern.
            assertTrue(f.getName(), f.getName().matches("wnhfw_audioexport\\d+\\.mp3"));
            sizes.add(f.length());
        }
        assertEquals(Set.of(2001L, 2002L, 2003L), sizes);
        // All three files moved, so nothing remains in the adapter.
        assertEquals(0, s.audioThumbnailAdapter.getItemCount());
    }

    @Test
    public void recoverGoesOnPastAFileThatCannotBeMovedAndKeepsItListed() throws Exception {
        File gone = file("Music/gone.mp3", 2001);
        File b = file("Music/b.mp3", 2002);
        AudioScannerActivity s = start("立即恢复").get();
        s.binding.selectAllCheckBox.setChecked(true);
        settle(() -> s.binding.selectedCountText.getText().toString().equals("已选2个"));
        // Deleting the file after it was selected makes its move fail when the recovery runs.
        assertTrue(gone.delete());
        click(s.binding.actionButton);
        settle(() -> "已导出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.exists());
        File[] moved = new File(AppConstants.INSTANCE.getAUDIO_SAVE_DIRECTORY()).listFiles();
        assertEquals(1, moved.length);
        assertEquals(2002L, moved[0].length());
        // The file that could not be moved stays listed, while the moved b.mp3 is dropped.
        assertEquals(Set.of(gone.getPath()), paths(AudioScannerActivity.Companion.getAllAudios()));
        assertEquals("所有音频（1个）", s.binding.titleText.getText().toString());
    }

    /**
     * Follows the export button to the exported screen, which fills its own companion list. The
     * helper waits for count entries and then for that screen's dialog to close.
     */
    private static ActivityController<AudioExportedActivity> openExported(AudioScannerActivity s, int count) throws Exception {
        click(s.binding.exportButton);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(AudioExportedActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AudioExportedActivity> c = Robolectric.buildActivity(AudioExportedActivity.class, next).setup();
        Host.waitUntil(() -> AudioExportedActivity.Companion.getAudioList().size() == count);
        settle(() -> !c.get().scanningDialog.isShowing());
        return c;
    }

    @Test
    public void exportButtonListsTheExportFolderWithItsCountAndPath() throws Exception {
        // These files already sit in audio_export. The 500-byte flac is expected to be listed even
        // though the scanner's size floor would skip it.
        File a = file("audio_export/wnhfw_audioexport1.mp3", 2000);
        File b = file("audio_export/wnhfw_audioexport2.flac", 500);
        AudioExportedActivity e = openExported(start("立即恢复").get(), 2).get();
        assertEquals("已导出（2个)", e.binding.exportedCountText.getText().toString());
        assertEquals("保存路径：根目录/audio_export", e.binding.savePathText.getText().toString());
        assertEquals(Set.of(a.getPath(), b.getPath()), paths(AudioExportedActivity.Companion.getAudioList()));
        // Rows on the exported screen hide their selection checkbox.
        assertEquals(View.GONE, row(e.binding.recyclerView, 0).findViewById(R.id.cb_select).getVisibility());
    }

    @Test
    public void playControlPlaysTheRowsFileUntilTheScreenIsLeft() throws Exception {
        File found = file("Music/a.mp3", 2000);
        File exported = file("audio_export/wnhfw_audioexport1.mp3", 2000);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player's shadow is recorded in creation order, so index 0 belongs to the
        // scanner and index 1 to the exported screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (File f : new File[]{found, exported}) {
            // Both paths get 5000 ms of media info so the shadow player has something to play for
            // them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // Recover mode is needed here because only it shows the export button that openExported
        // taps.
        ActivityController<AudioScannerActivity> c = start("立即恢复");
        row(c.get().binding.recyclerView, 0).findViewById(R.id.tv_play).performClick();
        // Time is moved on so the player started by the play tap can reach STARTED.
        Host.advance(10);
        assertEquals(DataSource.toDataSource(found.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ActivityController<AudioExportedActivity> e = openExported(c.get(), 1);
        // Tearing the scanner down must put its player in END, so playback stops when the screen
        // is left.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        row(e.get().binding.recyclerView, 0).findViewById(R.id.tv_play).performClick();
        Host.advance(10);
        assertEquals(DataSource.toDataSource(exported.getPath()), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // The exported screen must end its own player the same way.
        e.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
