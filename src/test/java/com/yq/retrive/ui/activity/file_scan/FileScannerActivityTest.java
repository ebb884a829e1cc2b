/*
 * Robolectric tests for the document scanner screen and the exported-files screen, run against
 * real files made through Host. They check which files the scan keeps, the per-type lists, the
 * selection count, deleting, moving into the export folder and opening an exported file. setUp
 * empties the companion-held lists first, because those lists outlive each activity. Most tests
 * start with scan, which launches the screen in a given mode and waits until the scan has both
 * found its files and finished. rows, tick and pick then read the RecyclerView through its
 * laid-out children and view holders, or drive it.
 */
package com.yq.retrive.ui.activity.file_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yq.recovery.wnhfw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.AppConstants;
import model.FileItem;
import testutil.Host;
import testutil.Scans;

@RunWith(RobolectricTestRunner.class)
public class FileScannerActivityTest {

    /**
     * Robolectric's application, used only as the context for the launch intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These lists sit on the companion object, so they keep their contents between activity
        // instances and between tests; without clearing, an earlier test's files would add to the
        // counts asserted here.
        FileScannerActivity.Companion.getScannedFiles().clear();
        FileScannerActivity.Companion.getFilteredFiles().clear();
        FileScannerActivity.Companion.getSelectedFiles().clear();
        FileExportedActivity.Companion.getExportedFiles().clear();
    }

    /** Starts the screen as its callers do and waits for the scan to find {@code found} files and end. */
    private FileScannerActivity scan(String mode, int found) {
        Intent intent = new Intent(app, FileScannerActivity.class).putExtra("KEY_MODE", mode);
        FileScannerActivity a = Robolectric.buildActivity(FileScannerActivity.class, intent).setup().get();
        // The scanned list must reach exactly the expected size, so any file the test did not plan
        // for breaks this wait.
        Host.waitUntil(() -> FileScannerActivity.Companion.getScannedFiles().size() == found);
        // Moves the clock on 1500 ms so the dialog can show the final count checked next.
        Host.advance(1500);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("已经找到" + found + "个文件", message.getText().toString());
        // The type label ends with the count suffix only once the per-type counts are filled in.
        Scans.settle(() -> a.binding.tvFileCount.getText().toString().endsWith("个）"));
        Host.advance(100);
        return a;
    }

    /**
     * Reads only the children that are laid out, so it returns what is on screen rather than the
     * whole adapter; the short test lists all fit.
     */
    private List<String> rows(FileScannerActivity a) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = a.binding.rvFiles;
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    private void tick(FileScannerActivity a, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so row
        // must be on screen.
        a.binding.rvFiles.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_select).performClick();
    }

    private void pick(FileScannerActivity a, View type, String label) {
        type.performClick();
        // Waits for the label prefix, for example "Excel（1个）", as the sign that the new type's
        // list is shown.
        Host.waitUntil(() -> a.binding.tvFileCount.getText().toString().startsWith(label));
        Host.advance(100);
    }

    @Test
    public void scanKeepsDocumentsOf1000BytesOutsideAndroidAndTheExportFolder() throws Exception {
        // Exactly 1000 bytes is kept while small.doc at 999 is dropped, so the size floor is 1000
        // bytes inclusive.
        Host.file("docs/a.doc", 1000);
        Host.file("docs/b.docx", 2048);
        Host.file("c.xlsx", 2048);
        Host.file("d.pdf", 2048);
        Host.file("e.ppt", 2048);
        Host.file("small.doc", 999);
        Host.file("f.xls", 2048);
        Host.file("g.pptx", 2048);
        Host.file("h.txt", 2048);
        Host.file("Android/data/x/i.doc", 2048);
        Host.file("file_export/j.doc", 2048);
        Host.file("k/wnhfw_fileexport1.doc", 2048);

        // Only five of the twelve files count: a.doc, b.docx, c.xlsx, d.pdf and e.ppt. The .xls,
        // .pptx and .txt files are skipped, as are the small file, the one under Android, the one
        // in file_export and the one named with the export prefix.
        FileScannerActivity a = scan("立即删除", 5);
        assertEquals("立即删除", a.binding.tvAction.getText().toString());
        assertEquals(View.GONE, a.binding.tvExported.getVisibility());
        // The Word type is shown first, listing 2 of the 5 found.
        assertEquals("Word（2个）", a.binding.tvFileCount.getText().toString());
        assertEquals(List.of("a.doc", "b.docx"), rows(a));
    }

    @Test
    public void eachTypeListsItsFilesAndChangingItClearsTheSelection() throws Exception {
        Host.file("a.doc", 2048);
        Host.file("b.docx", 2048);
        Host.file("c.xlsx", 2048);
        Host.file("d.pdf", 2048);
        // The upper-case extension still counts as PDF, so extension matching ignores case.
        Host.file("Report.PDF", 2048);
        Host.file("e.ppt", 2048);
        FileScannerActivity a = scan("立即删除", 6);
        tick(a, 0);
        assertEquals("已选1个", a.binding.tvSelectedCount.getText().toString());
        // Kept so the test can check that its own flag is reset, not only the count.
        FileItem ticked = FileScannerActivity.Companion.getSelectedFiles().get(0);

        pick(a, a.binding.rbExcel, "Excel（1个）");
        assertEquals(List.of("c.xlsx"), rows(a));
        assertEquals("已选0个", a.binding.tvSelectedCount.getText().toString());
        assertFalse(ticked.selected);
        pick(a, a.binding.rbPdf, "PDF（2个）");
        assertTrue(rows(a).containsAll(List.of("d.pdf", "Report.PDF")));
        for (int i = 0; i < 2; i++) {
            ImageView icon = a.binding.rvFiles.getChildAt(i).findViewById(R.id.iv_pic);
            // Both PDF rows get the PDF icon, whatever the case of their extension.
            assertEquals(R.drawable.icon_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        pick(a, a.binding.rbPpt, "PPT（1个）");
        assertEquals(List.of("e.ppt"), rows(a));
    }

    @Test
    public void selectingRowsOrAllUpdatesTheCount() throws Exception {
        Host.file("a.doc", 2048);
        Host.file("b.doc", 2048);
        Host.file("c.doc", 2048);
        FileScannerActivity a = scan("立即删除", 3);
        tick(a, 0);
        tick(a, 2);
        assertEquals("已选2个", a.binding.tvSelectedCount.getText().toString());
        // Ticking a selected row again unselects it, so the count drops from 2 to 1.
        tick(a, 0);
        assertEquals("已选1个", a.binding.tvSelectedCount.getText().toString());

        // The first click selects all three rows, including the one already ticked; the second
        // click clears them all.
        a.binding.cbSelectAll.performClick();
        Host.waitUntil(() -> a.binding.tvSelectedCount.getText().toString().equals("已选3个"));
        assertTrue(((CheckBox) a.binding.rvFiles.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
        a.binding.cbSelectAll.performClick();
        Host.waitUntil(() -> a.binding.tvSelectedCount.getText().toString().equals("已选0个"));
    }

    @Test
    public void deleteRemovesTheFilesAndToastsTheSpaceFreed() throws Exception {
        File a1 = Host.file("a.doc", 2048);
        File b1 = Host.file("b.docx", 3072);
        File c1 = Host.file("c.doc", 2048);
        FileScannerActivity a = scan("立即删除", 3);
        tick(a, 0);
        tick(a, 1);
        a.binding.tvAction.performClick();
        Host.waitUntil(() -> "Word（1个）".equals(a.binding.tvFileCount.getText().toString()));
        // 2048 + 3072 = 5120 bytes, and 5120 / 1024 gives the 5 KB in the toast.
        assertEquals("已清除5KB空间", ShadowToast.getTextOfLatestToast());
        assertFalse(a1.exists() || b1.exists());
        assertTrue(c1.exists());
        Host.advance(100);
        assertEquals(List.of("c.doc"), rows(a));
    }

    @Test
    public void moveSendsEachFileToTheExportFolderGoesOnPastOneThatCannotBeMovedAndTheLinkOpensTheList() throws Exception {
        // The dot in the folder name checks that the extension is taken from the file name, not
        // the path: the moved copy still ends in .doc.
        File a1 = Host.file("v1.2/a.doc", 2048);
        File b1 = Host.file("b.docx", 2048);
        File gone = Host.file("gone.doc", 2048);
        FileScannerActivity a = scan("立即恢复", 3);
        assertEquals(View.VISIBLE, a.binding.tvExported.getVisibility());
        a.binding.cbSelectAll.performClick();
        Host.waitUntil(() -> a.binding.tvSelectedCount.getText().toString().equals("已选3个"));
        // Deleting this file after it is selected makes its move fail. The other two are still
        // moved, it stays as the only row, and the success toast still appears.
        assertTrue(gone.delete());
        a.binding.tvAction.performClick();
        Host.waitUntil(() -> "Word（1个）".equals(a.binding.tvFileCount.getText().toString()));
        assertEquals(List.of("gone.doc"), rows(a));
        assertEquals("已导出", ShadowToast.getTextOfLatestToast());
        assertFalse(a1.exists() || b1.exists());
        // The export folder ends up with exactly the two moved files, renamed with a numbered
        // prefix; sorting puts .doc before .docx.
        String[] moved = new File(AppConstants.INSTANCE.getFILE_SAVE_DIRECTORY()).list();
        Arrays.sort(moved);
        assertEquals(2, moved.length);
        assertTrue(moved[0].matches("wnhfw_fileexport\\d+\\.doc"));
        assertTrue(moved[1].matches("wnhfw_fileexport\\d+\\.docx"));

        Thread.sleep(500);
        a.binding.tvExported.performClick();
        assertEquals(FileExportedActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportedListsTheExportFolderAndLongPressOpensAFile() throws Exception {
        Host.file("file_export/wnhfw_fileexport1.pdf", 2048);
        // A 10-byte export is still listed while notes.txt is not, so this screen applies the name
        // and extension check but not the scanner's 1000-byte floor.
        Host.file("file_export/wnhfw_fileexport2.doc", 10);
        Host.file("file_export/notes.txt", 2048);
        FileExportedActivity a = Robolectric.buildActivity(FileExportedActivity.class).setup().get();
        Host.waitUntil(() -> FileExportedActivity.Companion.getExportedFiles().size() == 2);
        Scans.settle(() -> !a.scanningDialog.isShowing());
        assertEquals("已导出文件（2个)", a.binding.tvTitle.getText().toString());
        Host.advance(100);
        RecyclerView rv = a.binding.recyclerView;
        assertEquals(2, rv.getChildCount());
        // Rows on this screen hide their select checkbox.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.cb_select).getVisibility());

        String name = ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        // A long press starts a chooser that wraps an ACTION_VIEW intent with a content URI for
        // the file, and the chooser carries the read-permission flag.
        rv.getChildAt(0).performLongClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/file_export/" + name));
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
