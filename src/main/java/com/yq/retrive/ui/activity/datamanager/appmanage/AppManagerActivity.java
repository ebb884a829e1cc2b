/*
 * Lists the user-installed, launchable apps on the device with their storage sizes and lets the
 * user open each app's system settings page. initData shows a loading dialog and then takes one of
 * two paths: it reuses the list held in ScanResultStore, or it calls loadApps, which builds the
 * list on a background thread, stores it in apps and posts a completion callback to the main
 * thread that hands it to the adapter. Both paths use adapter, so initView must have created it
 * before either one runs. Tapping a row's uninstall action opens the settings details page for the
 * package at that position in apps.
 */
package com.yq.retrive.ui.activity.datamanager.appmanage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.ApplicationInfoWrapper;
import com.yq.retrive.ui.adapter.AppsAdapter;
import com.velvirex.common.base.BaseActivity;

import java.util.List;
import java.util.stream.Collectors;

import core.BackgroundExecutor;
import helper.LoadingHelper;
import core.SafeClickListener;
import scanner.ScanResultStore;
import com.yq.recovery.wnhfw.databinding.ActivityAppmanageBinding;

public class AppManagerActivity extends BaseActivity {

   public ActivityAppmanageBinding binding;
   public AppsAdapter adapter;
   /**
    * The list the adapter shows. loadApps writes it from the background thread and the main thread
    * reads it after the posted callback; otherwise it is taken from ScanResultStore.
    */
   public List<ApplicationInfoWrapper> apps;
   /**
    * Set only on API 26 and above in initData, and loadApps reads it only under the same version
    * check.
    */
   public StorageStatsManager storageStatsManager = null;


   /**
    * Filters the installed applications, wraps each one with its label loaded and its hidden flag
    * cleared, fills cache, app and data sizes in KiB, stores the result in apps and posts
    * onComplete to the main looper. Callers should read apps only from onComplete, because the
    * assignment happens off the main thread.
    */
   public final void loadApps(Context context, Runnable onComplete) {
      BackgroundExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            PackageManager pm = context.getPackageManager();
            // 8704：包含已卸载（保留数据）及已禁用的应用
            List<ApplicationInfoWrapper> infos = pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES)
                    .stream()
                    .filter(applicationInfo -> isSelectableApp(context, pm, applicationInfo))
                    .map(ApplicationInfoWrapper::new)
                    .map(applicationInfoWrapper -> prepareWrapper(pm, applicationInfoWrapper))
                    .collect(Collectors.toList());
            // Sizes are looked up one package at a time. A failure for one package is logged and
            // leaves that wrapper's sizes unchanged, and the loop goes on to the rest of the list.
            for(int i=0;i<infos.size();i++){
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  try {
                     StorageStats storageStats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, infos.get(i).getPackageName(), android.os.Process.myUserHandle());
                     // Integer division by 1024, so 1,500,000 bytes becomes 1464 KiB and anything
                     // under 1024 bytes becomes 0.
                     infos.get(i).setCacheSize(storageStats.getCacheBytes() / 1024);
                     infos.get(i).setAppSize(storageStats.getAppBytes() / 1024);
                     infos.get(i).setDataSize(storageStats.getDataBytes() / 1024);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
            // Assigned before posting, so onComplete sees the finished list.
            apps = infos;
            // A Handler on the main looper moves the callback onto the UI thread, where the
            // adapter may be touched.
            new Handler(Looper.getMainLooper()).post(onComplete);
         }

         /**
          * 加载应用名称并设为非隐藏
          */
         private ApplicationInfoWrapper prepareWrapper(PackageManager pm, ApplicationInfoWrapper applicationInfoWrapper) {
            return applicationInfoWrapper.loadLabel(pm).setHidden(false);
         }

         /**
          * 是否在列表中展示该应用
          */
         private boolean isSelectableApp(Context context, PackageManager pm, ApplicationInfo applicationInfo) {
            Log.e("tag", applicationInfo.packageName);
            // Leaves this app itself out of the list.
            if (applicationInfo.packageName.equals(context.getPackageName())) return false;
            // Packages whose names contain any of these substrings are dropped whatever their
            // flags are.
            if (applicationInfo.packageName.contains("coloros") || applicationInfo.packageName.contains("oppo") || applicationInfo.packageName.contains("oplus") || applicationInfo.packageName.contains("heytap")) {
               return false;
            }
            if (applicationInfo.packageName.contains("vivo")) {
               return false;
            }
            // Any package name containing "android" is dropped, except the three exact names
            // listed, which go on to the flag checks below.
            if (applicationInfo.packageName.contains("android") && !applicationInfo.packageName.equals("com.eg.android.AlipayGphone") && !applicationInfo.packageName.equals("com.ss.android.ugc.aweme.lite") && !applicationInfo.packageName.equals("com.ss.android.ugc.aweme")) {
               return false;
            }
            boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean isInstalled = (applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
            // Only packages with a launch intent are kept. The final test also needs
            // FLAG_INSTALLED set and FLAG_SYSTEM clear, so entries from the query that lack
            // FLAG_INSTALLED are dropped here.
            boolean hasLauncher = pm.getLaunchIntentForPackage(applicationInfo.packageName) != null;
            if (!hasLauncher) return false;
            return !isSystem && isInstalled;
         }
      });
   }


   /**
    * Opens the system app-details screen for packageName through a package: URI, where the user
    * can uninstall or manage the app.
    */
   public void openAppDetails(String packageName) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", packageName, null));
      startActivity(intent);
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_appmanage;
   }

   @Override
   public void initData() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // Must be set before loadApps runs its size queries.
         storageStatsManager = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
      }
      LoadingHelper.getInstance().show(this);
      // A null cached list starts a fresh background load. Otherwise the cached list is shown at
      // once and its sizes are not recomputed.
      if (ScanResultStore.getApps() == null) {
         loadApps(this, new Runnable() {
            @Override
            public void run() {
               adapter.setNewData(apps);
               LoadingHelper.getInstance().dismiss();
            }
         });
      } else {
         apps = ScanResultStore.getApps();
         adapter.setNewData(apps);
         LoadingHelper.getInstance().dismiss();
      }
   }

   @Override
   public void initView(View view) {
      binding = ActivityAppmanageBinding.bind(view);
      binding.b.setOnClickListener(new SafeClickListener() {
         @Override
         public void onDoClick(View v) {
            AppManagerActivity.this.finish();
         }
      });
      adapter = new AppsAdapter();
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
      linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      binding.c.setLayoutManager(linearLayoutManager);
      binding.c.setAdapter(adapter);
      // position indexes apps. This matches the rows only while the list given to setNewData is
      // this same apps list.
      adapter.setCallback(new AppsAdapter.Callback() {
         @Override
         public void uninstall(int position) {
            openAppDetails(apps.get(position).getPackageName());
         }
      });
   }
}
