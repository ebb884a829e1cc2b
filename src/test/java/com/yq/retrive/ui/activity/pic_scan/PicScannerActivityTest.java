/*
 * Robolectric tests for the picture scanner, the exported-pictures screen, the picture detail
 * screen and the delete-picture screen, all run on real files made through Host. They cover which
 * files the scan keeps, the category, time and size filters with their exact bounds, selection,
 * deletion, moving into the export folder and long-press detail. setUp empties the companion-held
 * lists, which persist across activities, so each test starts from zero. scan waits for the
 * background walk to fill the shared list and for the scanning dialog to close; cell forces a
 * layout so view holders exist before any tap.
 */
package com.yq.retrive.ui.activity.pic_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.DelPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import core.AppConstants;
import model.FileItem;
import testutil.Host;
import testutil.Scans;

@RunWith(RobolectricTestRunner.class)
public class PicScannerActivityTest {

    /**
     * One day in milliseconds; the long literal keeps later products such as 366 * DAY in long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The scanner's shared result list, cleared in setUp and polled by scan.
     */
    private final List<FileItem> all = PicScannerActivity.Companion.getAllItems();

    @Before
    public void setUp() {
        all.clear();
        PicScannerActivity.Companion.getFilteredItems().clear();
        PicScannerActivity.Companion.getSelectedItems().clear();
        PicExportedActivity.Companion.getAllPictures().clear();
    }

    /** Opens the scanner as the paid recovery does, lets the walk find n pictures, then lets the scan end. */
    private PicScannerActivity scan(String mode, int n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicScannerActivity.class).putExtra("KEY_MODE", mode);
        PicScannerActivity a = Robolectric.buildActivity(PicScannerActivity.class, intent).setup().get();
        // The dialog is already showing when setup returns, so the scan runs while the dialog is
        // up.
        assertTrue(a.scanningDialog.isShowing());
        Host.waitUntil(() -> all.size() == n);
        Scans.settle(() -> !a.scanningDialog.isShowing());
        return a;
    }

    private View cell(RecyclerView grid, int position) {
        // Measures and lays out the grid at 1080 x 1920 so the view holder for position exists;
        // without a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_pic);
    }

    /** Taps a picture, then lets the grid redraw as it would before the next tap. */
    private void tap(RecyclerView grid, int position) {
        cell(grid, position).performClick();
        // Runs the UI work posted by the tap so the count and checkbox are updated before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the header's option dialog, taps one option, waits for the dialog to close and returns
     * the adapter count after filtering.
     */
    private int filter(PicScannerActivity a, View header, int option) {
        header.performClick();
        a.findViewById(option).performClick();
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a.thumbnailAdapter.getItemCount();
    }

    private void waitToast(String text) {
        Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanCountsEachPictureTypeAndShowsThemAll() throws Exception {
        // All eight names are counted, including .apk_temp, .thumbnail and an upper-case JPG; each
        // is 1000 bytes, the smallest size kept.
        for (String n : Arrays.asList("a.jpg", "b.jpeg", "c.png", "d.webp", "e.gif", "f.apk_temp", "g.thumbnail", "DCIM/H.JPG")) {
            Host.file(n, 1000);
        }
        PicScannerActivity a = scan("立即删除", 8);
        assertEquals("已经找到8个照片", ((TextView) a.scanningDialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(8, a.thumbnailAdapter.getItemCount());
        assertEquals("所有图片（8张)", a.binding.tvListTitle.getText().toString());
        assertEquals("立即删除", a.binding.tvAction.getText().toString());
        assertEquals(View.GONE, a.binding.tvExported.getVisibility());
    }

    @Test
    public void scanSkipsSmallAndroidExportedAndOtherFiles() throws Exception {
        File kept = Host.file("DCIM/kept.jpg", 1000);
        // Each of these is dropped: the one under Android, the one in pic_export, an
        // export-prefixed name, one in old_pic_export and a non-picture file. The 999-byte picture
        // is dropped too, so only kept.jpg remains.
        for (String n : Arrays.asList("Android/data/app/a.jpg", "pic_export/b.jpg", "DCIM/wnhfw_picexport1.png", "old_pic_export/c.jpg", "DCIM/d.txt")) {
            Host.file(n, 2000);
        }
        Host.file("DCIM/small.jpg", 999);
        PicScannerActivity a = scan("立即删除", 1);
        assertEquals(1, a.thumbnailAdapter.getItemCount());
        assertEquals(kept.getAbsolutePath(), a.thumbnailAdapter.getItem(0).path);
    }

    @Test
    public void categoryTimeAndSizeFiltersKeepTheirBounds() throws Exception {
        // WeiXin/w.jpg and mmexport1.jpg match the chat category but lower-case weixin does not,
        // so that option gives 2 of the 13 files: 3 here, 6 dated below and 4 sized below.
        Host.file("WeiXin/w.jpg", 1000);
        Host.file("DCIM/mmexport1.jpg", 1000);
        Host.file("weixin/lower.jpg", 1000);
        long now = System.currentTimeMillis();
        long[] ages = {7, 31, 366};
        for (long days : ages) {
            // Each age gets one file two hours inside its bound and one two hours past it; for
            // example in7 is 6 days 22 hours old and out7 is 7 days 2 hours old.
            Host.file("t/in" + days + ".jpg", 1000).setLastModified(now - days * DAY + 7200_000);
            Host.file("t/out" + days + ".jpg", 1000).setLastModified(now - days * DAY - 7200_000);
        }
        Host.file("s/9k.jpg", 10 * 1024 - 1);
        Host.file("s/10k.jpg", 10 * 1024);
        Host.file("s/1023k.jpg", 1024 * 1024 - 1);
        Host.file("s/1m.jpg", 1024 * 1024);
        PicScannerActivity a = scan("立即删除", 13);

        // The third category option leaves all 13 files here, the same as the all option.
        assertEquals(2, filter(a, a.binding.tvCategory, R.id.tv_option_second));
        assertEquals("聊天图片（2张）", a.binding.tvListTitle.getText().toString());
        assertEquals(13, filter(a, a.binding.tvCategory, R.id.tv_option_third));
        assertEquals(13, filter(a, a.binding.tvCategory, R.id.tv_option_all));

        // Seven files are current: 3 category and 4 size. The fourth time option adds in7 for 8;
        // the third adds out7 and in31 for 10; the second adds out31 and in366 for 12. That gives
        // bounds of 7, 31 and 366 days, with only out366 outside them all.
        assertEquals(8, filter(a, a.binding.tvTime, R.id.tv_option_fourth));
        assertEquals(10, filter(a, a.binding.tvTime, R.id.tv_option_third));
        assertEquals(12, filter(a, a.binding.tvTime, R.id.tv_option_second));
        assertEquals(13, filter(a, a.binding.tvTime, R.id.tv_option_all));

        // The nine 1000-byte files plus 9k.jpg (10239 bytes) make 10 under 10 KB. 10k.jpg and
        // 1023k.jpg make 2 from 10 KB up to just under 1 MB, and only 1m.jpg is at least 1 MB.
        assertEquals(10, filter(a, a.binding.tvSize, R.id.tv_option_second));
        assertEquals(2, filter(a, a.binding.tvSize, R.id.tv_option_third));
        assertEquals(1, filter(a, a.binding.tvSize, R.id.tv_option_fourth));
        assertTrue(a.thumbnailAdapter.getItem(0).path.endsWith("1m.jpg"));
    }

    @Test
    public void selectingOneSeveralOrAllUpdatesTheCount() throws Exception {
        Host.file("a.jpg", 1000);
        Host.file("b.jpg", 1000);
        Host.file("c.jpg", 1000);
        PicScannerActivity a = scan("立即删除", 3);
        TextView count = a.binding.tvSelectedCount;
        tap(a.binding.rvPics, 0);
        assertEquals("已选1张", count.getText().toString());
        // A selected cell shows the checkbox that sits in the same item view as the picture.
        assertEquals(View.VISIBLE, ((View) cell(a.binding.rvPics, 0).getParent()).findViewById(R.id.cb_select).getVisibility());
        tap(a.binding.rvPics, 1);
        assertEquals("已选2张", count.getText().toString());
        tap(a.binding.rvPics, 0);
        assertEquals("已选1张", count.getText().toString());
        // Setting the checked state, not a click, drives select-all. Unchecking is asserted at
        // once, while checking is waited for.
        a.binding.cbSelectAll.setChecked(true);
        Host.waitUntil(() -> count.getText().toString().equals("已选3张"));
        a.binding.cbSelectAll.setChecked(false);
        assertEquals("已选0张", count.getText().toString());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndToastsTheSpaceFreed() throws Exception {
        File a1 = Host.file("a.jpg", 2048);
        File b1 = Host.file("b.jpg", 3072);
        File c1 = Host.file("c.jpg", 1000);
        PicScannerActivity a = scan("立即删除", 3);
        for (int i = 0; i < 3; i++) {
            // The test does not fix the adapter order, so it picks rows by path to leave c.jpg
            // unselected.
            if (!a.thumbnailAdapter.getItem(i).path.equals(c1.getAbsolutePath())) tap(a.binding.rvPics, i);
        }
        a.binding.tvAction.performClick();
        // 2048 + 3072 = 5120 bytes, shown as 5 KB.
        waitToast("已清除5KB空间");
        Host.waitUntil(() -> a.thumbnailAdapter.getItemCount() == 1);
        assertFalse(a1.exists() || b1.exists());
        assertTrue(c1.exists());
        assertEquals("所有图片（1张）", a.binding.tvListTitle.getText().toString());
    }

    @Test
    public void recoverMovesEachFileIntoTheExportFolderAndGoesOnPastOneThatCannotBeMoved() throws Exception {
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) files[i] = Host.file("DCIM/p" + i + ".jpg", 1000);
        PicScannerActivity a = scan("立即恢复", 6);
        assertEquals(View.VISIBLE, a.binding.tvExported.getVisibility());
        tap(a.binding.rvPics, 0);
        // The separate recover button exports the single selected picture, which leaves five for
        // select-all to pick up.
        a.binding.tvRecover.performClick();
        waitToast("已导出");
        // Clears the first toast so the next wait needs a new one.
        ShadowToast.reset();
        a.binding.cbSelectAll.setChecked(true);
        Host.waitUntil(() -> a.binding.tvSelectedCount.getText().toString().equals("已选5张"));
        String gone = a.thumbnailAdapter.getItem(0).path;
        // Removed after selection, so its move fails while the other four are still moved; it ends
        // up as the only item left.
        assertTrue(new File(gone).delete());
        a.binding.tvAction.performClick();
        waitToast("已导出");
        Host.waitUntil(() -> a.thumbnailAdapter.getItemCount() == 1);
        assertEquals(gone, a.thumbnailAdapter.getItem(0).path);
        // All six source files are gone: one moved by the recover button, four moved by the action
        // button and one deleted by the test.
        for (File f : files) assertFalse(f.exists());
        String[] moved = new File(AppConstants.INSTANCE.getPIC_SAVE_DIRECTORY()).list();
        assertEquals(5, moved.length);
        for (String m : moved) assertTrue(m, m.matches("wnhfw_picexport\\d+\\.jpg"));
    }

    @Test
    public void exportedScreenListsTheExportFolderAndRemovesTheSelected() throws Exception {
        // A scan that finds zero pictures still finishes and closes its dialog.
        PicScannerActivity a = scan("立即恢复", 0);
        a.binding.tvExported.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PicExportedActivity.class.getName(), next.getComponent().getClassName());

        // Created after the scanner, so the exported screen must find them by scanning the export
        // folder itself.
        Host.file("pic_export/wnhfw_picexport1.jpg", 1000);
        Host.file("pic_export/wnhfw_picexport2.png", 1000);
        PicExportedActivity e = Robolectric.buildActivity(PicExportedActivity.class, next).setup().get();
        Host.waitUntil(() -> PicExportedActivity.Companion.getAllPictures().size() == 2);
        Scans.settle(() -> !e.scanningDialog.isShowing());
        assertEquals(2, e.picThumbnailAdapter.getItemCount());
        File first = new File(e.picThumbnailAdapter.getItem(0).path);
        tap(e.binding.recyclerView, 0);
        assertEquals("已选1张", e.binding.selectedCountText.getText().toString());
        // Recovering a selected exported picture removes its file from the export folder, drops it
        // from the grid and raises the recovered count to 1.
        e.binding.recoverButton.performClick();
        waitToast("已更新到相册");
        assertFalse(first.exists());
        assertEquals(1, e.picThumbnailAdapter.getItemCount());
        assertEquals("已恢复（1张)", e.binding.recoveredCountText.getText().toString());
    }

    @Test
    public void longPressOpensTheDetailWithThePictureAndItsPath() throws Exception {
        // Writes a real PNG bitmap over the empty file so the detail screen has an image to
        // decode.
        File p = Host.file("DCIM/a.png", 0);
        try (FileOutputStream out = new FileOutputStream(p)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PicScannerActivity a = scan("立即删除", 1);
        // The long press returns true and starts the detail screen with the picture's absolute
        // path in the "path" extra.
        assertTrue(cell(a.binding.rvPics, 0).performLongClick());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(p.getAbsolutePath(), next.getStringExtra("path"));
        PicDetailActivity d = Robolectric.buildActivity(PicDetailActivity.class, next).setup().get();
        assertEquals(p.getAbsolutePath(), d.binding.pathText.getText().toString());
        Host.waitUntil(() -> d.binding.image.getDrawable() != null);
    }

    @Test
    public void delPicPutsThumbPathsInTheFirstTabAndTheRestInTheSecond() throws Exception {
        // The file in the .thumbnails folder and the one with the .thumbnail extension go to the
        // first tab, and the plain photo goes to the second.
        Host.file("DCIM/.thumbnails/t1.jpg", 1000);
        Host.file("DCIM/t2.thumbnail", 1000);
        File photo = Host.file("DCIM/p.jpg", 1000);
        scan("立即删除", 3);
        DelPicActivity d = Robolectric.buildActivity(DelPicActivity.class).setup().get();
        // Moves the clock on 2000 ms so both tabs have filled their lists before they are counted.
        Host.advance(2000);
        assertTrue(d.binding.firstTab.isChecked());
        assertEquals(2, d.adapter.getFragmentPicDelCache().getAdapter().getItemCount());
        assertEquals(1, d.adapter.getFragmentPicDelPho().getAdapter().getItemCount());
        assertEquals(photo.getAbsolutePath(), d.adapter.getFragmentPicDelPho().getAdapter().getItem(0).path);
    }
}
