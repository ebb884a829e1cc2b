/*
 * Covers the data-manager screens under Robolectric: junk cleaning, the installed-app list, the
 * document manager, the picture manager and the home entry that is gated by membership. Tests set
 * up the emulated world first. They install packages through the shadow package manager, register
 * storage and cache stats, and create files. Then they start the activity and wait for its
 * asynchronous loading. Shared scan results in ScanResultStore are reset before each test. The row
 * helper is also used by BackupTest; it runs pending main-looper work before reading a laid-out
 * row.
 */
package com.yq.retrive.ui.activity.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.ApplicationInfoWrapper;
import com.yq.retrive.ui.activity.datamanager.appmanage.AppManagerActivity;
import com.yq.retrive.ui.activity.datamanager.backup.PicBackupActivity;
import com.yq.retrive.ui.activity.datamanager.garbage.GarbageActivity;
import com.yq.retrive.ui.activity.datamanager.otherfilemanage.FileAudioManagerActivity;
import com.yq.retrive.ui.activity.datamanager.picvideofilemanage.PicVideoManageActivity;
import com.yq.retrive.ui.activity.vip.VipDataManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import dialog.ConfirmDialog;
import home.HomeFragment;
import prefs.PrefUtils;
import scanner.ScanResultStore;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Both are read once per test instance; root is where Host.file is expected to place the files
     * checked against it below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // ScanResultStore keeps scanned apps and files beyond a single screen. Resetting it stops
        // one test's results from feeding the next.
        ScanResultStore.setApps(null);
        ScanResultStore.clearFiles();
    }

    /**
     * Registers an installed package with the shadow package manager. The system flag adds
     * FLAG_SYSTEM, and launchable adds a MAIN/LAUNCHER filter on a .Main activity. The app-list
     * test varies exactly these two things.
     */
    private void install(String pkg, boolean system, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** The row's view at position, after the list is laid out. */
    static View row(RecyclerView list, int position) {
        // Pending main-looper work runs first so the list gets laid out;
        // findViewHolderForAdapterPosition returns null for rows not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void junkOverviewShowsSizesAndCleansLeftoversAndDownloads() throws Exception {
        // 100 blocks with 40 free and 40 available means 60 of 100 are used, which is the progress
        // value 60 asserted below.
        ShadowStatFs.registerStats(root, 100, 40, 40);
        for (String pkg : new String[]{"com.example.a", "com.example.b", "com.example.c"}) install(pkg, false, true);
        StorageStats stats = new StorageStats();
        // One installed app reports 5 KB of cache.
        stats.cacheBytes = 5 * 1024;
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.a", Process.myUserHandle(), stats);
        // The folder is named for a package that is not installed, so its 2 KB count as leftovers.
        // The 3 KB APK in Download is the other junk.
        File leftover = Host.file("com.gone.app/cache/x.bin", 2048);
        File download = Host.file("Download/a.apk", 3072);

        GarbageActivity garbage = Robolectric.buildActivity(GarbageActivity.class).setup().get();
        // 5 KB cache + 2 KB leftovers + 3 KB download = 10.00KB total.
        Host.waitUntil(() -> "10.00KB".contentEquals(garbage.binding.tvTotalSize.getText()));
        assertEquals(60, garbage.binding.pbStorage.getProgress());
        assertEquals("5.00KB", garbage.binding.tvCacheSize.getText().toString());
        assertEquals("2.00KB", garbage.binding.tvExternalSize.getText().toString());
        assertEquals("3.00KB", garbage.binding.tvSelectedSize.getText().toString());
        // With three launchable apps installed, the third icon slot is expected to hold a
        // drawable.
        assertNotNull(garbage.binding.ivAppIcon3.getDrawable());

        garbage.binding.btnClean.performClick();
        // Cleaning removes the leftovers and the download but not the cache, so the total falls to
        // the 5 KB of cache.
        Host.waitUntil(() -> "5.00KB".contentEquals(garbage.binding.tvTotalSize.getText()));
        // The whole package folder must be gone, not just the file inside it.
        assertFalse(leftover.getParentFile().getParentFile().exists());
        assertFalse(download.exists());
        assertEquals("0.00KB", garbage.binding.tvExternalSize.getText().toString());
        assertEquals("0.00KB", garbage.binding.tvSelectedSize.getText().toString());
    }

    @Test
    public void appListKeepsLaunchableUserAppsOnly() throws Exception {
        // The expected set leaves out two launchable user packages, as well as the system one and
        // the one without a launcher entry.
        install("com.example.notes", false, true);
        install("com.eg.android.AlipayGphone", false, true);
        install("com.android.chrome", false, true);
        install("com.oppo.market", false, true);
        install("com.example.system", true, true);
        install("com.example.nolauncher", false, false);
        AppManagerActivity apps = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        Host.waitUntil(() -> apps.adapter.getItemCount() > 0);
        Set<String> shown = new HashSet<>();
        for (ApplicationInfoWrapper wrapper : apps.apps) shown.add(wrapper.getPackageName());
        assertEquals(Set.of("com.example.notes", "com.eg.android.AlipayGphone"), shown);

        View row = row(apps.binding.c, 0);
        String pkg = ((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString();
        assertTrue(shown.contains(pkg));
        // The uninstall control opens the system app-details page for the row's package instead of
        // removing it directly.
        row.findViewById(R.id.tv_unistalled).performClick();
        Intent next = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + pkg, next.getDataString());
    }

    private FileAudioManagerActivity startDocuments() {
        // The string value of KEY_TYPE selects document mode, and the title repeats it.
        Intent intent = new Intent(app, FileAudioManagerActivity.class).putExtra("KEY_TYPE", "文档管理");
        return Robolectric.buildActivity(FileAudioManagerActivity.class, intent).setup().get();
    }

    @Test
    public void documentManagerExportsAndDeletesTheSelected() throws Exception {
        // The pdf and the upper-case DOCX are expected to be listed while the txt and the mp3 are
        // not, giving two rows.
        File pdf = Host.file("docs/a.pdf", 2048);
        File docx = Host.file("b.DOCX", 1024);
        Host.file("notes.txt", 1024);
        Host.file("music/x.mp3", 1024);
        FileAudioManagerActivity docs = startDocuments();
        Host.waitUntil(() -> docs.adapter.getItemCount() == 2);
        assertEquals("文档管理", docs.binding.tvTitle.getText().toString());

        docs.binding.tvEdit.performClick();
        // Row order is not fixed, so the pdf's row is found by its path.
        int pdfRow = docs.files.get(0).path.equals(pdf.getPath()) ? 0 : 1;
        row(docs.binding.rvFiles, pdfRow).performClick();
        assertTrue(docs.files.get(pdfRow).selected);
        docs.binding.tvExport.performClick();
        File copies = new File(root, "retrive/copy");
        Host.waitUntil(() -> copies.list() != null && copies.list().length == 1);
        assertTrue(copies.list()[0].endsWith("a.pdf"));
        // Exporting copies the file into retrive/copy, leaves the source in place and ends edit
        // mode.
        assertTrue(pdf.exists());
        assertEquals("编辑", docs.binding.tvEdit.getText().toString());

        // The sleep waits out the fast-click guard before edit mode is entered again.
        Thread.sleep(500);
        docs.binding.tvEdit.performClick();
        row(docs.binding.rvFiles, 1 - pdfRow).performClick();
        docs.binding.tvDelete.performClick();
        // The delete is checked right after the tap with no wait, so it happens before the click
        // returns.
        assertFalse(docx.exists());
        assertEquals(1, docs.adapter.getItemCount());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesEditModeFirstThenAsksBeforeLeaving() throws Exception {
        Host.file("a.pdf", 1024);
        FileAudioManagerActivity docs = startDocuments();
        Host.waitUntil(() -> docs.adapter.getItemCount() == 1);
        docs.binding.tvEdit.performClick();
        assertEquals(View.VISIBLE, docs.binding.layoutActions.getVisibility());

        // The first back press only leaves edit mode: no ConfirmDialog opens and the activity
        // keeps running.
        docs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, docs.binding.layoutActions.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(docs.isFinishing());

        docs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back press opens the confirm dialog, and confirming finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(docs.isFinishing());
    }

    @Test
    public void pictureManagerSelectsAndDeletesFromTheAlbum() throws Exception {
        File older = Host.file("DCIM/a.jpg", 1024);
        // A timestamp of 1000 ms after the epoch makes a.jpg older than b.png, which keeps its
        // creation time.
        older.setLastModified(1000);
        File newer = Host.file("DCIM/b.png", 1024);
        // The video is expected to be left out in picture mode (type 2), so the grid holds two
        // items.
        Host.file("Movies/v.mp4", 1024);
        Intent intent = new Intent(app, PicVideoManageActivity.class).putExtra("KEY_TYPE", 2);
        ActivityController<PicVideoManageActivity> controller = Robolectric.buildActivity(PicVideoManageActivity.class, intent).setup();
        PicVideoManageActivity pics = controller.get();
        Host.waitUntil(() -> list(pics) != null && list(pics).getAdapter().getItemCount() == 2);
        RecyclerView grid = list(pics);
        View actions = pics.findViewById(R.id.layout_actions);

        // A long press enters selection mode, showing the action bar and the row's check mark.
        row(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.iv_check).getVisibility());
        pics.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, actions.getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.iv_check).getVisibility());
        assertFalse(pics.isFinishing());

        // Row 0 turns out to be the newer b.png, so the grid lists the newest file first.
        row(grid, 0).performLongClick();
        pics.findViewById(R.id.tv_delete).performClick();
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Destroying the controller ends the activity before the next test starts.
        controller.destroy();
    }

    private static RecyclerView list(FragmentActivity activity) {
        return activity.findViewById(R.id.rv_pics);
    }

    @Test
    public void dataManagerEntryOpensForAMemberOnly() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // With no login info stored, the backup entry leads to the membership screen.
        home.binding.tvDocBackup.performClick();
        assertEquals(VipDataManagerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Login info carrying a paid order id makes the same tap open the document backup, which
        // is KEY_TYPE 1.
        PrefUtils.putString(host, "KEY_LOGIN_INFO", "{\"id\":\"1\",\"paySucOrderIds\":\"7\"}");
        home.binding.tvDocBackup.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PicBackupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("KEY_TYPE", 0));
    }
}
