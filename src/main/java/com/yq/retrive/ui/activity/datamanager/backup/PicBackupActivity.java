/*
 * Shows the user's backed-up images, videos or other files, chosen by the type extra, and lets the
 * user upload, delete or save entries. BackupPresenter makes the requests and reports back through
 * the BackupView callbacks: onListLoaded fills wrapEntity and the adapter, onLogUploaded registers
 * an uploaded path with addBackup, onEntityAdded appends the new entry, and onEntityRemoved
 * reloads the list. A long press enters selection mode, where bar c is shown, taps toggle each
 * entry's check flag, and the bar's buttons delete or save the checked entries. Back leaves that
 * mode before it closes the screen.
 */
package com.yq.retrive.ui.activity.datamanager.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.BackupEntity;
import com.yq.retrive.entity.BackupWrapEntity;
import com.yq.retrive.ui.adapter.PicVideoFileBackupAdapter;
import com.velvirex.common.base.BaseActivity;
import com.velvirex.common.http.ResponseData;
import com.zhihu.matisse.MimeType;

import a7.BackupPresenter;
import a7.BackupView;
import mvp.BasePresenter;
import f8.UploadListener;
import f8.Uploader;
import core.BackgroundExecutor;
import codec.StringCodec;
import util.ToastUtil;
import storage.FileUtil;
import permission.PermissionUtil;
import storage.UriUtil;
import core.GsonUtil;
import picker.MatisseHelper;
import engine.PickerImageEngine;
import helper.LoadingHelper;
import core.SafeClickListener;
import com.yq.recovery.wnhfw.databinding.ActivityPicbackupBinding;
import filter.ImageSizeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicBackupActivity extends BaseActivity implements BackupView {

   public ActivityPicbackupBinding binding;


   public BackupPresenter presenter;

   public PicVideoFileBackupAdapter adapter;
   // 2 图片，3 视频，1 文件
   public int type = 2;

   /**
    * Last loaded list wrapper, null until a successful onListLoaded. The selection and item
    * callbacks read its list directly.
    */
   public BackupWrapEntity wrapEntity;

   /**
    * type should be 1, 2 or 3, since initView builds the list layout and adapter only for those
    * values.
    */
   public static void launch(Context context, int type) {
      Intent intent = new Intent(context, PicBackupActivity.class);
      intent.putExtra("KEY_TYPE", type);
      context.startActivity(intent);
   }

   /**
    * 提交选中项的 id
    */
   public final void deleteSelected() {
      // Collects the ids of checked entries in list order and sends them as the ids body field,
      // even when the list is empty. Selection mode is left at once, before the presenter replies,
      // and onEntityRemoved reloads the list on success.
      List<Integer> ids = new ArrayList<>();
      for (int i = 0; i < wrapEntity.getList().size(); i++) {
         if (wrapEntity.getList().get(i).isCheck()) {
            ids.add(wrapEntity.getList().get(i).getId());
         }
      }
      HashMap<String, Object> bodyMap = new HashMap<>();
      bodyMap.put("ids", ids);
      presenter.deleteEntities(this, bodyMap);
      setSelectMode(false);
   }

   public final void downloadFile(String path) {
      Log.e("tag", path.substring(path.lastIndexOf("/") + 1));
      // The local file goes under the retrive folder of external storage and is named with the
      // current millisecond time followed by the last path segment, so .../a/photo.jpg at time
      // 1000 becomes 1000photo.jpg. On success the response data is saved to the album for images
      // (type 2) or to Downloads for videos (type 3); type 1 gets no extra save call.
      Uploader.upload(this, true, path, Environment.getExternalStorageDirectory().getAbsolutePath() + "/retrive/", System.currentTimeMillis() + path.substring(path.lastIndexOf("/") + 1), new UploadListener.Callback() {
         @Override
         public void onSuccess(ResponseData responseData) {
            if (type == 2) {
               FileUtil.saveToAlbum(PicBackupActivity.this, responseData.getData());
            }
            if (type == 3) {
               FileUtil.saveToDownloads(PicBackupActivity.this, responseData.getData());
            }
            ToastUtil.show(PicBackupActivity.this, "");
         }

         @Override
         public void onError(int errorType, String data) {
            ToastUtil.show(PicBackupActivity.this, "");
         }
      });
   }

   /**
    * 逐个处理选中项的文件
    */
   public final void downloadSelected() {
      // Gathers the log paths of checked entries. With none checked it returns and stays in
      // selection mode.
      List<String> paths = new ArrayList<>();
      for (int i = 0; i < wrapEntity.getList().size(); i++) {
         if (wrapEntity.getList().get(i).isCheck()) {
            paths.add(wrapEntity.getList().get(i).getLogPath());
         }
      }
      if (paths.isEmpty()) {
         return;
      }
      LoadingHelper.getInstance().show(this);
      setSelectMode(false);
      // Each path goes to downloadFile in turn on a background thread, and the loading dialog is
      // dismissed on the UI thread after the loop returns.
      BackgroundExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            for (int i = 0; i < paths.size(); i++) {
               downloadFile(paths.get(i));
            }
            runOnUiThread(() -> LoadingHelper.getInstance().dismiss());
         }
      });
   }

   public final void loadBackupList() {
      HashMap<String, Object> bodyMap = new HashMap<>();
      // Asks for the first page of up to 1000 entries whose flag equals type; the result arrives
      // in onListLoaded.
      bodyMap.put("limit", 1000);
      bodyMap.put("page", 1);
      bodyMap.put("flag", type);
      presenter.loadList(this, bodyMap);
   }

   /**
    * 选择文件
    */
   public final void pickFile() {
      // Returns without opening a picker when PermissionUtil.checkPermission fails.
      if (!PermissionUtil.checkPermission(this)) {
         return;
      }
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");//设置类型，这里设置所有类型，所有类型则为"*/*"
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      // The chosen file comes back to onActivityResult under request code 1001.
      startActivityForResult(intent, 1001);
   }

   /**
    * 选择图片或视频
    */
   public final void pickMedia(int type) {
      if (!PermissionUtil.checkPermission(this)) {
         return;
      }
      // type 2 limits the picker to images and any other value to videos. At most one item may be
      // picked, it passes through ImageSizeFilter(320, 320, 5,242,880), and the result returns
      // under request code 1000.
      MatisseHelper.from(this)
              .choose(type == 2 ? MimeType.ofImage() : MimeType.ofVideo(), false)
              .countable(true)
              .maxSelectable(1)
              .filter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
              .gridSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
              .spanCount(1)
              .scaleThumbnail(0.85f)
              .imageEngine(new PickerImageEngine())
              .onSelected((uriList, pathList) -> {
                 onPathsSelected(uriList, pathList);
              })
              .showPreview(true)
              .showSingleMediaType(true)
              .forResult(1000);
   }

   public static void onPathsSelected(List<Uri> uriList, List<String> pathList) {
      // Only logs the picked paths; the upload itself happens in onActivityResult.
      Log.e("onSelected", "onSelected: pathList=" + pathList);
   }

   /**
    * 设置选中模式
    */
   public final void setSelectMode(boolean selectMode) {
      // Entering hides add button e, shows selection bar c, clears every check and binds fresh
      // select-all, delete and save listeners each time. Leaving restores e, hides c, clears
      // checks and redraws the whole list.
      if (selectMode) {
         binding.e.setVisibility(View.INVISIBLE);
         binding.c.setVisibility(View.VISIBLE);
         wrapEntity.resetCheck();
         binding.f.setText("");
         binding.f.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
               if (wrapEntity == null) return;
               // Select-all toggles: if every entry is checked it clears them all, otherwise it
               // checks them all.
               if (wrapEntity.isAllCheck()) {
                  wrapEntity.resetCheck();
                  binding.f.setText("");
               } else {
                  wrapEntity.allCheck();
                  binding.f.setText("");
               }
               adapter.notifyDataSetChanged();
            }
         });
         binding.g.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
               deleteSelected();
            }
         });
         binding.h.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
               downloadSelected();
            }
         });
      } else {
         binding.e.setVisibility(View.VISIBLE);
         binding.c.setVisibility(View.GONE);
         wrapEntity.resetCheck();
         binding.f.setText("");
         adapter.notifyDataSetChanged();
      }
   }

   @Override
   public BasePresenter createPresenter() {
      // Created once and then reused, so each caller gets the same instance that the other methods
      // use.
      if (presenter == null) {
         presenter = new BackupPresenter();
      }
      return presenter;
   }

   @Override
   public void onListLoaded(int code, String message) {
      Log.e("tag", "" + code + "," + message);
      // Only code 1 replaces wrapEntity. Any other code keeps the previous wrapper, so a failed
      // reload still shows an earlier list if one was loaded.
      if (code == 1) {
         wrapEntity = GsonUtil.fromJson(message, BackupWrapEntity.class);
      }
      // The empty state shows placeholder i and hides list d; both branches keep the selection bar
      // hidden.
      if (wrapEntity == null || wrapEntity.getList() == null || wrapEntity.getList().size() == 0) {
         binding.e.setVisibility(View.VISIBLE);
         binding.i.setVisibility(View.VISIBLE);
         binding.d.setVisibility(View.INVISIBLE);
         binding.c.setVisibility(View.GONE);

      } else {
         binding.e.setVisibility(View.VISIBLE);
         binding.i.setVisibility(View.GONE);
         binding.d.setVisibility(View.VISIBLE);
         binding.c.setVisibility(View.GONE);
         adapter.setNewData(wrapEntity.getList());
      }
   }

   @Override
   public void onLogUploaded(int code, String message) {
      Log.e("tag", "" + code + "," + message);
      // A successful upload with a non-empty returned path is registered as a backup under
      // logPath, and the reply arrives in onEntityAdded.
      if (code == 1) {
         if (!TextUtils.isEmpty(message)) {
            HashMap<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("logPath", message);
            presenter.addBackup(this, bodyMap);
         }
      }
   }

   @Override
   public void onEntityAdded(int code, String message) {
      Log.e("tag", "" + message);
      if (code == 1) {
         if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(this, "");
            // With no list loaded yet, the list is fetched again and shows the new entry.
            if (wrapEntity == null || wrapEntity.getList() == null) {
               loadBackupList();
               return;
            }
            // The entry parsed from the reply is appended at the end and the total goes up by one.
            // The empty-state view is then swapped for the list.
            BackupEntity entity = GsonUtil.fromJson(message, BackupEntity.class);
            wrapEntity.setTotal(wrapEntity.getTotal() + 1);
            wrapEntity.getList().add(entity);
            binding.i.setVisibility(View.GONE);
            binding.d.setVisibility(View.VISIBLE);
            adapter.setNewData(wrapEntity.getList());
         }
      }
   }

   @Override
   public void onEntityRemoved(int code, String message) {
      if (code == 1) {
         ToastUtil.show(this, "");
         // After a delete the whole list is fetched again instead of removing entries locally.
         loadBackupList();
      }
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_picbackup;
   }

   @Override
   public void initData() {
      loadBackupList();
   }

   @Override
   public void initView(View view) {
      binding = ActivityPicbackupBinding.bind(view);
      // Defaults to images when no type extra is given.
      type = getIntent().getIntExtra("KEY_TYPE", 2);
      if (type == 2) {
         binding.k.setText("");
      }
      if (type == 3) {
         binding.k.setText("");
      }
      if (type == 1) {
         binding.k.setText("");
      }
      binding.b.setOnClickListener(new SafeClickListener() {
         @Override
         public void onDoClick(View v) {
            // While bar c is visible the back button only leaves selection mode; otherwise it
            // closes the screen.
            if (binding.c.getVisibility() == View.VISIBLE) {
               setSelectMode(false);
            } else {
               finish();
            }
         }
      });

      // Images and videos use a four-column grid. Files use a vertical list with d's top margin
      // set to zero.
      if (type == 2 || type == 3) {
         GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
         binding.d.setLayoutManager(gridLayoutManager);
         adapter = new PicVideoFileBackupAdapter(R.layout.item_picvideo_backup);
      }

      if (type == 1) { //没有header层高度为0
         LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
         linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
         binding.d.setLayoutManager(linearLayoutManager);
         adapter = new PicVideoFileBackupAdapter(R.layout.item_file_backup);
         ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.d.getLayoutParams();
         layoutParams.topMargin = 0;
      }

      adapter.setType(type);
      binding.d.setAdapter(adapter);

      adapter.setCallback(new PicVideoFileBackupAdapter.Callback() {
         @Override
         public void onItemLongClick(int position) {
            // Ignored while already selecting. Otherwise it enters selection mode, which clears
            // all checks, and then checks only the pressed item.
            if (binding.c.getVisibility() == View.VISIBLE) {
               return;
            }
            setSelectMode(true);
            wrapEntity.getList().get(position).setCheck(true);
            adapter.notifyItemChanged(position);
         }

         @Override
         public void onItemClick(int position) {
            // In selection mode a tap toggles that entry. Otherwise images open in the picture
            // viewer and videos in the player, and files (type 1) do nothing.
            if (binding.c.getVisibility() == View.VISIBLE) {
               wrapEntity.getList().get(position).setCheck(!wrapEntity.getList().get(position).isCheck());
               adapter.notifyItemChanged(position);
            } else {
               if (type == 2) {
                  PicCheckDetailActivity.launch(PicBackupActivity.this, wrapEntity.getList().get(position).getLogPath());
               }
               if (type == 3) {
                  VideoCheckActivity.launch(PicBackupActivity.this, wrapEntity.getList().get(position).getLogPath());
               }
            }
         }
      });

      binding.e.setOnClickListener(new SafeClickListener() {
         @Override
         public void onDoClick(View v) {
            if (type == 2) {
               pickMedia(2);
            }
            if (type == 3) {
               pickMedia(3);
            }
            if (type == 1) {
               pickFile();
            }
         }
      });
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Consumes the back key to leave selection mode instead of closing the screen.
      if (keyCode == KeyEvent.KEYCODE_BACK && binding.c.getVisibility() == View.VISIBLE) {
         setSelectMode(false);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 1001 comes from the general file picker. A path whose lowercased text ends with
      // one of the listed image or video extensions is refused with a toast; for example,
      // photo.JPG lowercases to photo.jpg and matches.
      if (resultCode == Activity.RESULT_OK && requestCode == 1001) { //上传一般文件
         String path = UriUtil.getRealPath(this, data.getData());
         Log.e("", "" + path);
         if (path.toLowerCase().endsWith("jpg") ||
                 path.toLowerCase().endsWith("png") ||
                 path.toLowerCase().endsWith("bmp") ||
                 path.toLowerCase().endsWith("gif") ||
                 path.toLowerCase().endsWith("tiff") ||
                 path.toLowerCase().endsWith("mkv") ||
                 path.toLowerCase().endsWith("avi")) {
            ToastUtil.show(this, "当前功能支持文件备份");
            return;
         }
         File file = new File(path);
         // The file name is passed through StringCodec.encode twice before upload, and the outcome
         // arrives in onLogUploaded.
         presenter.uploadFile(this, StringCodec.encode(StringCodec.encode(file.getName() + "")), file);
         return;
      }
      // Any other result, such as request 1000 from the media picker, is read through
      // MatisseHelper, and only its first path is uploaded.
      if (data == null) return;
      List<String> picPathList = MatisseHelper.obtainPaths(data);
      if (picPathList == null || picPathList.size() == 0) return;
      File file = new File(picPathList.get(0));
      presenter.uploadFile(this, StringCodec.encode(StringCodec.encode(file.getName() + "")), file);
   }
}
