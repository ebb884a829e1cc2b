/*
 * Builds a junk-cleanup screen that adds up reclaimable space from three sources: per-app cache
 * bytes from StorageStatsManager, leftover "com."-named folders at the storage root that match no
 * listed app, and files FileScanner finds under Download. runInBackground fills ScanResultStore
 * off the main thread and then posts updateStatsView to the main looper. It loads the app list
 * only while the stored list is null, but it rescans the leftover folders on every call. The
 * scanner callback sums its results into selectedSize and redraws. cleanFiles deletes the leftover
 * folders and the scanned files, then rescans and redraws.
 */
package com.yq.retrive.ui.activity.datamanager.garbage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.ApplicationInfoWrapper;
import com.velvirex.common.base.BaseActivity;

import model.FileItem;
import core.SafeClickListener;

import com.yq.recovery.wnhfw.databinding.ActivityGarbageBinding;

import core.BackgroundExecutor;

import helper.LoadingHelper;

import scanner.FileScanner;
import scanner.ScanResultStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class GarbageActivity extends BaseActivity {

    public ActivityGarbageBinding binding;

    //应用缓存文件大小
    public long cacheSize;

    /**
     * Read from ScanResultStore on each updateStatsView and added into the total shown.
     */
    public long externalSize;
    public long documentSize;


    //Download目录扫描到的文件总大小
    public long selectedSize;


    public long mediaSize;


    //扫描缓存
    public List<FileItem> scannedFiles=null;

    //存储统计管理器
    public StorageStatsManager storageStatsManager =null;
    /**
     * Indexed by formatSize, which stops dividing at index 4, so the largest unit it can reach is
     * TB.
     */
    public String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_garbage;
    }

    @Override
    public void initData() {
        // StorageStatsManager exists only from API 26, so below that the field stays null and
        // loadAppCacheSizes skips its per-app queries.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            storageStatsManager = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
        }
        //所有耗时操作放到异步线程
        runInBackground(() -> {
            updateStatsView();
        });
        // The Download scan also needs API 26. Each result list replaces scannedFiles and feeds
        // refreshSelectedSize.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            try {
                //通过Scanner扫描下download目录下特定类型文件数据
                FileScanner.getInstance().setCallback(new FileScanner.ScanCallback() {
                    @Override
                    public void onScanResult(List<FileItem> paths) {
                        Log.e("tag","ffsfsf");
                        scannedFiles=paths;
                        refreshSelectedSize();

                    }
                });
                // Scans <external storage root>/Download. An IOException from starting the scan is
                // only logged, and selectedSize then stays 0.
                FileScanner.getInstance().scanDirectory(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void initView(View rootView) {
        binding=ActivityGarbageBinding.bind(rootView);
        binding.ivBack.setOnClickListener(new SafeClickListener() {

            @Override
            public void onDoClick(View v) {
                finish();
            }

        });
        // getStorageUsage returns "available,used,total" in bytes, so index 1 is used space and
        // index 2 is total. For example, 34359738368 used bytes shows as "32.00G".
        String[] storage_usage= getStorageUsage().split(",");
        binding.tvUsedSize.setText(String.format("%.2f",Long.valueOf(storage_usage[1])/(1024.0*1024.0*1024.0))+"G");
        // Multiplying by 1.0 first makes the division floating point, and the int cast then
        // truncates. For example, 32 GiB used of 64 GiB gives 50, and 0.499 of the total gives 49.
        int percentage=(int)(Long.valueOf(storage_usage[1])*1.0/Long.valueOf(storage_usage[2])*100);
        binding.pbStorage.setProgress(percentage);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // FileScanner is a process-wide singleton, so the scan this screen started is stopped
        // here.
        FileScanner.getInstance().stop();
    }
    /**
     * 一次性加载主线程信息
     */
    public final void updateStatsView() {
        // Only reads totals that runInBackground has already computed. It touches views, so it has
        // to run on the main thread, which is where runInBackground posts it.
        cacheSize=ScanResultStore.getTotalCacheSize();
        binding.tvCacheSize.setText(ScanResultStore.formatSize(cacheSize));
        externalSize=ScanResultStore.getTotalExternalSize();
        binding.tvExternalSize.setText(ScanResultStore.formatSize(externalSize));
        // Shows the icons of at most the first three stored apps. With fewer apps, the remaining
        // icon views keep whatever they showed before.
        if(ScanResultStore.getApps().size()>0){
            binding.ivAppIcon1.setImageBitmap(loadAppIcon(this,ScanResultStore.getApps().get(0)));
        }
        if(ScanResultStore.getApps().size()>1){
            binding.ivAppIcon2.setImageBitmap(loadAppIcon(this,ScanResultStore.getApps().get(1)));
        }
        if(ScanResultStore.getApps().size()>2){
            binding.ivAppIcon3.setImageBitmap(loadAppIcon(this,ScanResultStore.getApps().get(2)));
        }
        // The clean-button amount always mirrors this total.
        binding.tvTotalSize.setText(ScanResultStore.formatSize(cacheSize+externalSize+documentSize+selectedSize+mediaSize));
        binding.tvCleanSize.setText(binding.tvTotalSize.getText().toString());
        // Each redraw replaces the previous click listener, so at most one listener is active.
        binding.btnClean.setOnClickListener(new SafeClickListener() {

            @Override
            public void onDoClick(View v) {
                cleanFiles();
            }
        });
    }

    /**
     * Deletes the leftover folders and the Download files counted, then shows the sizes again.
     */
    public final void cleanFiles() {
        // The leftover list is copied because the rescan started after deletion clears and refills
        // ScanResultStore's file list.
        List<FileItem> targets = new ArrayList<>(ScanResultStore.getFiles());
        if (scannedFiles != null) targets.addAll(scannedFiles);
        // The Download results are dropped and the selected size zeroed right away, so the screen
        // shows 0 while deletion runs.
        scannedFiles = null;
        selectedSize = 0;
        binding.tvSelectedSize.setText(ScanResultStore.formatSize(0));
        LoadingHelper.getInstance().show(this);
        // Deletion runs on the executor thread. Afterwards runInBackground is started from the
        // main thread, which rescans and then redraws through updateStatsView.
        BackgroundExecutor.getInstance().execute(() -> {
            for (FileItem item : targets) deleteAll(new File(item.path));
            runOnUiThread(() -> runInBackground(this::updateStatsView));
        });
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, so recursion stops there, and failed deletes are silently ignored.
     */
    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    /**
     * Sums file lengths recursively. A plain file returns its own length, and an empty directory
     * returns 0. For example, a folder holding files of 1000 and 2048 bytes gives 3048.
     */
    public static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    /**
     * 加载ApplicationInfo数据
     */
    public final void loadAppCacheSizes(Context context) {
        // Keeps installed apps that pass isCleanableApp, wraps each one and loads its label, all
        // before any storage query runs.
        PackageManager pm = context.getPackageManager();
        //所有应用,过滤出可清理的第三方应用
        List<ApplicationInfoWrapper> apps = pm.getInstalledApplications(
                        PackageManager.MATCH_DISABLED_COMPONENTS |
                                PackageManager.GET_UNINSTALLED_PACKAGES
                ).stream()
                .filter(info -> isCleanableApp(context, pm, info))
                .map(ApplicationInfoWrapper::new)
                .map(wrapper -> prepareWrapper(pm, wrapper))
                .collect(Collectors.toList());

        // Sizes are stored in KB by integer division, so 1536 bytes become 1. If the query for one
        // package throws, it is logged and that app keeps its unset sizes.
        int size=apps.size();

        for(int i=0;i<size;i++){
            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                //查询应用的存储
                try {
                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(
                            StorageManager.UUID_DEFAULT,
                            apps.get(i).getPackageName(),
                            android.os.Process.myUserHandle());
                    apps.get(i).setCacheSize(storageStats.getCacheBytes()/1024);
                    apps.get(i).setAppSize(storageStats.getAppBytes()/1024);
                    apps.get(i).setDataSize(storageStats.getDataBytes()/1024);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Once this list is stored, getApps is non-null, so later runInBackground calls skip this
        // whole load.
        ScanResultStore.setApps(apps);

    }

    /**
     * 过滤出手机已安装的第三方应用
     */
    public static boolean isCleanableApp(Context context, PackageManager pm, ApplicationInfo info) {
        // 判断是否允许清理（必须满足所有条件）
        return !info.packageName.equals(context.getPackageName()) &&
                !(info.packageName.contains("coloros") || info.packageName.contains("oppo") ||
                        info.packageName.contains("oplus") || info.packageName.contains("heytap") ||
                        info.packageName.contains("huawei") || info.packageName.contains("vivo")) &&
                !(info.packageName.contains("android") && !info.packageName.equals("com.eg.android.AlipayGphone") && !info.packageName.equals("com.ss.android.ugc.aweme.lite") && !info.packageName.equals("com.ss.android.ugc.aweme")) &&
                //非系统应用
                (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                //已安装
                (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0 &&
                //是否存在启动入口（用户可见）
                (pm.getLaunchIntentForPackage(info.packageName) != null);
    }
    /**
     * Used inside the stream map in loadAppCacheSizes, so it must return the same wrapper after
     * loading its label and marking it not hidden.
     */
    public static ApplicationInfoWrapper prepareWrapper(PackageManager pm, ApplicationInfoWrapper wrapper) {
        return wrapper
                .loadLabel(pm)
                .setHidden(false);
    }
    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap, and sizes of zero or below become 1 px because createBitmap rejects them; a drawable
     * with no intrinsic size reports -1.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 1,
                height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * 获取应用图标
     */
    public Bitmap loadAppIcon(Context context,ApplicationInfoWrapper app) {
        // The unbadged icon is the launcher icon without a work-profile badge.
        return toBitmap(app.getInfo().loadUnbadgedIcon(context.getPackageManager()));
    }
    /**
     * 格式化数据大小
     */
    public final String formatSize(float size) {
        // Divides by 1024 while the value is strictly above 1024, for at most four steps. For
        // example, 1536 gives " 1.50 KB", while exactly 1024 stays " 1024.00 B". The output always
        // starts with a space.
        int index = 0;
        while (size > 1024 && index < 4) {
            size /= 1024f;
            index++;
        }
        return String.format(Locale.getDefault(), " %.2f %s", size, sizeUnits[index]);
    }

    /**
     * Returns false while no app list is stored, so scanLeftoverFolders counts no folder as
     * leftover until the apps are loaded.
     */
    public final boolean isNotInAppList(String packageName){
        if(ScanResultStore.getApps()==null)return false;
        for(int i=0;i<ScanResultStore.getApps().size();i++){
            if(ScanResultStore.getApps().get(i).getPackageName().equals(packageName)){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取磁盘使用情况
     */
    public String getStorageUsage() {
        // Only the byte totals from getTotalBytes and getAvailableBytes go into the result. The
        // block-based figures are only logged.
        StatFs statFs=new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockCount = statFs.getBlockCount();//总
        //获得每个block的大小
        long blockSize = statFs.getBlockSize();
        //availableBlocks：获取区块数
        long availableBlocks = statFs.getAvailableBlocks();
        long freeBlocks = statFs.getFreeBlocks();

        long total = statFs.getTotalBytes();
        long availableSize = statFs.getAvailableBytes();
        Log.d("statfs","total = " + formatSize(total));
        Log.d("statfs","availableSize = " + formatSize(availableSize));

        Log.d("statfs","total = " + formatSize(blockCount * blockSize));
        Log.d("statfs","available = " + formatSize(availableBlocks * blockSize));
        Log.d("statfs","free = " + formatSize(freeBlocks * blockSize));
        // The order available, used, total is what initView splits on. Used space is total minus
        // available.
        return availableSize+","+(total-availableSize)+","+total;
    }

    /**
     * 扫描存储根目录下以com.开头且不属于已安装应用的残留文件
     *
     */
    public final void scanLeftoverFolders() {
        // The stored list is cleared before the null check, so an unreadable root leaves it empty
        // rather than stale.
        File[] files=Environment.getExternalStorageDirectory().listFiles();
        ScanResultStore.clearFiles();
        if(files==null)return;
        for(int i=0;i<files.length;i++){
            // A folder counts as leftover only when its whole name equals no stored package name.
            // For example, "com.example.app" is skipped if that package is in the app list. Its
            // size is kept in KB.
            if(files[i].getName().startsWith("com.")&&isNotInAppList(files[i].getName())){
                FileItem item=new FileItem();
                item.path=files[i].getAbsolutePath();
                item.lastModified=files[i].lastModified();
                item.size=sizeOf(files[i])/1024;
                ScanResultStore.addFile(item);
            }
        }
    }
    /**
     * 刷新view选中大小
     */
    public final void refreshSelectedSize() {
        // On null or empty results, this returns early and leaves the earlier selectedSize and
        // views as they were.
        if(scannedFiles==null||scannedFiles.isEmpty()){
            return;
        }
        long sSize=0;
        for(int i=0;i<scannedFiles.size();i++){
            sSize+=scannedFiles.get(i).size;
        }
        selectedSize=sSize;
        binding.tvSelectedSize.setText(ScanResultStore.formatSize(selectedSize));
        // With no app list yet, the total is just the Download size. Otherwise the full redraw
        // adds every source.
        if(ScanResultStore.getApps()==null){
            binding.tvTotalSize.setText(ScanResultStore.formatSize(selectedSize));
            binding.tvCleanSize.setText(binding.tvTotalSize.getText().toString());
        }else{
            updateStatsView();
        }
    }
    /**
     * 执行异步方法
     * @param onFinished finish回调方法
     */
    public final void runInBackground(Runnable onFinished) {
        // The loading dialog stays up from here until onFinished has run on the main looper. On
        // the executor, the app load (only while the list is null) comes before the leftover scan,
        // which needs that list.
        LoadingHelper.getInstance().show(this);
        BackgroundExecutor.getInstance().execute(()->{
            if(ScanResultStore.getApps()==null){
                loadAppCacheSizes(this);
            }
            scanLeftoverFolders();
            new Handler(Looper.getMainLooper()).post(()->{
                onFinished.run();
                LoadingHelper.getInstance().dismiss();
            });
        });

    }
}
