/*
 * Lists video files found on shared storage in a four-column grid, where the user can select them
 * and either move them into the app's export directory or delete them. A background scan walks
 * external storage, adding matches to shared companion lists and stamping each visited file's
 * time. A main-thread progress check polls that stamp every 1.5 seconds and treats three quiet
 * seconds as the end of the scan, then refreshes the grid and closes the dialog. Selection state
 * lives both on each FileItem's selected flag and in selectedVideos, and every selection handler
 * updates both.
 */
package com.yq.retrive.ui.activity.video_scan

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yq.recovery.wnhfw.R
import com.yq.recovery.wnhfw.databinding.ActivityWxpicVideoScannerBinding
import com.yq.retrive.ui.adapter.VideoThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import util.ClickUtil
import util.ToastUtil
import permission.PermissionUtil
import helper.LoadingHelper
import dialog.ConfirmDialog3
import dialog.ScanningDialog
import model.FileItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

class VideoScannerActivity : BaseActivity() {

    /**
     * Bound in initView, which must run before initData, because initData reads actionButton and
     * exportButton.
     */
    lateinit var binding: ActivityWxpicVideoScannerBinding
    lateinit var videoThumbnailAdapter: VideoThumbnailAdapter
    private var needsPermission = false
    /**
     * Written by the walker thread on every visited file and read by checkScanProgress on the main
     * thread; closing the dialog resets it to 0 so the next check ends the scan.
     */
    var lastScanTime = 0L;
    private var scanStartTime = 0L;
    /**
     * Created only on API 26 and above, the same branch that starts the scan, so the progress
     * check that dismisses it never runs without it.
     */
    lateinit var scanningDialog: ScanningDialog

    /**
     * Set by the dialog's close listener and by onDestroy; the walker checks it per file and
     * terminates the walk.
     */
    @Volatile var scanCancelled = false

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main looper even when scheduleProgressCheck is called from the scan thread.
     */
    private val handler = Handler()
    private var mode = "";
    /**
     * Lets onResume skip the resume that follows the first initData run.
     */
    private var firstResume = true

    private val refreshRunnable = Runnable {
        updateVideoList()
    }

    fun scheduleProgressCheck() {
        handler.postDelayed({
            checkScanProgress()
        }, 1500)
    }

    /**
     * With a last visit at 10000 ms and a check at 13500 ms, the gap of 3500 exceeds 3000, so the
     * list is shown and the dialog dismissed; otherwise the count is updated and another check is
     * queued.
     */
    private fun checkScanProgress() {
        val currentTime = System.currentTimeMillis()

        if (currentTime - lastScanTime > 3000) {
            refreshRunnable.run()
            Log.e("tag", "消失时间：" + (System.currentTimeMillis() - scanStartTime))
            scanningDialog.dismiss()
        } else {
            scanningDialog.setMessage("已经找到" + videoList.size + "个视频")
            scheduleProgressCheck()
        }
    }

    private fun startScanInBackground() {
        BackgroundExecutor.getInstance().execute(Runnable {
            scanStorage()
        })
    }

    /**
     * Queues the first progress check before walking, so the dialog count is refreshed while the
     * walk is still running on this thread.
     */
    private fun scanStorage() {
        scanStartTime = System.currentTimeMillis();
        scheduleProgressCheck()
        val storagePath = Environment.getExternalStorageDirectory().absolutePath
        scanDirectory(storagePath)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wxpic_video_scanner;
    }

    override fun initData() {
        // Without storage permission nothing is set up; onResume calls this again on later resumes
        // until permission is present.
        needsPermission = !PermissionUtil.hasStoragePermission(this)
        if (needsPermission) {
            return
        }
        // Excluded paths are matched exactly against each directory's absolute path in
        // preVisitDirectory, so the whole subtree is skipped.
        excludedDirs.add(Environment.getExternalStorageDirectory().absolutePath + "/Android")
        // The export directory is stored minus its final character; entries are appended on every
        // call, so repeated runs add the same paths again.
        excludedDirs.add(AppConstants.VIDEO_SAVE_DIRECTORY.substring(0, AppConstants.VIDEO_SAVE_DIRECTORY.length - 1))

        // java.nio.file, used by the walker and by the restore copy, is only available from API
        // 26, so the dialog and the scan are limited to that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()

            scanningDialog.setOnDismissListener { di -> // 当对话框被关闭时执行
                scanCancelled = true
                lastScanTime = 0
            }
            scanningDialog.setTitle("正在扫描...")
            scanningDialog.setMessage("已经找到" + "0" + "个视频")

            val runnableStartScan = Runnable {
                startScanInBackground()
            }

            // videoList is static and can still hold entries from another instance of this screen;
            // in that case the scan starts after a two-second delay instead of immediately.
            if (videoList.size > 0) {
                handler.postDelayed({ runnableStartScan.run() }, 2000)
            } else {
                runnableStartScan.run()
            }
        }
        // The caller must supply EXTRA_MODE; a missing extra throws here, and the value becomes
        // the action button's text that its click handler dispatches on.
        mode = intent.getStringExtra(EXTRA_MODE)!!
        binding.actionButton.setText(mode)
        if ("立即恢复".equals(mode)) {
            binding.exportButton.visibility = View.VISIBLE
        }
    }

    private fun updateVideoList() {
        videoThumbnailAdapter.setNewData(videoList)
        binding.titleText.text = "所有视频（" + videoList.size + "个)"
    }

    /**
     * Index values from the adapter callbacks are used directly against videoList, so the adapter
     * must hold the same list in the same order.
     */
    override fun initView(view: View) {
        binding = ActivityWxpicVideoScannerBinding.bind(view);
        binding.recyclerView.setLayoutManager(GridLayoutManager(this, 4));

        videoThumbnailAdapter = VideoThumbnailAdapter()
        binding.recyclerView.setAdapter(videoThumbnailAdapter)

        videoThumbnailAdapter.callback = object : VideoThumbnailAdapter.VideoCallback {
            override fun onChceked(index: Int, isSelected: Boolean) {
                videoList.get(index).selected = isSelected
                if (isSelected) {
                    selectedVideos.add(videoList.get(index))
                } else {
                    selectedVideos.remove(videoList.get(index))
                }

                binding.selectedCountText.text = "已选" + selectedVideos.size + "个"
            }

            override fun onClick(index: Int) {
                val intent =
                    Intent(this@VideoScannerActivity, VideoDetailActivity::class.java)
                intent.putExtra("path", videoList.get(index).path)
                startActivity(intent)
            }

        }

        // Checking runs off the main thread, as does unchecking when more than 30 items are
        // selected; smaller unchecks run inline, and the grid and counter are always refreshed on
        // the UI thread.
        binding.selectAllCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            val runnable = Runnable {
                if (isChecked) {
                    selectedVideos.clear();
                    selectedVideos.addAll(videoList);
                    val iterator = selectedVideos.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().selected = true
                    }
                } else {
                    val iterator = selectedVideos.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().selected = false
                    }
                    selectedVideos.clear();
                }
                runOnUiThread {
                    videoThumbnailAdapter.notifyDataSetChanged()
                    binding.selectedCountText.text = "已选" + selectedVideos.size + "个"
                }
            }
            // With 10 items selected, unchecking runs inline; with 31, it goes to the background
            // executor.
            if (isChecked || selectedVideos.size > 30) {
                BackgroundExecutor.getInstance().execute(runnable)
            } else {
                runnable.run()
            }
        }

        binding.actionButton.setOnClickListener {
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            // Dispatch is by the button's current text, which initData set from the mode extra, so
            // a text other than these two does nothing.
            val textView = (it as TextView)
            if (textView.text == "立即恢复") {
                restoreSelectedVideos()
            }
            if (textView.text == "立即删除") {
                deleteSelectedVideos()
            }
        }

        binding.exportButton.setOnClickListener {
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            openExportedVideos()
        }

        // Glide loading is paused while the grid is dragged or settling and resumed only when it
        // comes to rest after one of those states.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var isDragging = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        // 滚动开始时设置标志位
                        isDragging = true
                        Glide.with(this@VideoScannerActivity).pauseRequests()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 滚动停止时只有当之前在拖动才恢复请求
                        if (isDragging) {
                            Glide.with(this@VideoScannerActivity).resumeRequests()
                        }
                        // 重置标志位
                        isDragging = false
                    }
                }
            }
        })

        // The close button and the back key both finish the screen only after the confirm dialog
        // is accepted.
        binding.closeButton.setOnClickListener {
            val confirmDialog = ConfirmDialog3(this)
            confirmDialog.setOnConfirm {
                finish()
            }
            confirmDialog.show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val confirmDialog = ConfirmDialog3(this)
            confirmDialog.setOnConfirm {
                finish()
            }
            confirmDialog.show()
            return true;
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        if(firstResume) {
            firstResume = false
            return
        }
        if (needsPermission) {
            initData()
        }
    }

    /**
     * Runs on the background executor while the loading overlay is shown; each selected file is
     * deleted from disk and removed from videoList, and the UI is refreshed on the main thread
     * afterwards.
     */
    fun deleteSelectedVideos() {
        if (selectedVideos.size == 0) {
            ToastUtil.show(this, "请选择视频")
            return
        }

        LoadingHelper.getInstance().show(this)

        BackgroundExecutor.getInstance().execute(Runnable {
            var totalSize = 0L
            for (fileItem in selectedVideos) {
                var videoFile = File(fileItem.path)
                // A file the system refuses to delete stays listed and is not counted.
                if (!videoFile.delete() && videoFile.exists()) continue
                // FileItem.size is stored in KB by the scanner, so the total is in KB: 512 shows
                // as 512 KB, 2048 shows as 2.0 MB, and 3145728 shows as 3.0 GB.
                totalSize += fileItem.size
                videoList.remove(fileItem)
            }
            selectedVideos.clear();
            if (totalSize < 1024) {
                ToastUtil.show(this, "已清除" + totalSize + "KB空间")
            } else if (totalSize < 1024 * 1024) {
                ToastUtil.show(this, "已清除" + totalSize / 1024.0f + "MB空间")
            } else {
                ToastUtil.show(this, "已清除" + totalSize / 1024.0f / 1024.0f + "GB空间")
            }
            runOnUiThread {
                LoadingHelper.getInstance().dismiss()
                binding.selectedCountText.text = "已选0个"
                videoThumbnailAdapter.notifyDataSetChanged()
                binding.titleText.text = "所有视频（" + videoList.size + "个）"
            }
        })
    }

    /**
     * Moves each selected video into the export directory rather than copying it; the source is
     * deleted after the copy and the item is dropped from videoList.
     */
    fun restoreSelectedVideos() {
        if (selectedVideos.size == 0) {
            ToastUtil.show(this, "请选择视频")
            return
        }

        LoadingHelper.getInstance().show(this)

        BackgroundExecutor.getInstance().execute(Runnable {
            val exportDir = File(AppConstants.VIDEO_SAVE_DIRECTORY)
            if (!exportDir.exists()) {
                exportDir.mkdir()
            }

            for (fileItem in selectedVideos) {
                val currentTimeMillis = System.currentTimeMillis() + selectedVideos.indexOf(fileItem)
                // The new name carries the "wnhfw_videoexport" marker, which visitFile skips, so
                // exported files are not listed by later scans; the extension is taken from the
                // last dot of the source path.
                var newFileName = "wnhfw_videoexport" + currentTimeMillis +
                        fileItem.path.substring(fileItem.path.lastIndexOf("."));
                var exportPath = AppConstants.VIDEO_SAVE_DIRECTORY+newFileName

                // A video that fails to copy or delete keeps its source and its place in the list,
                // its copy is removed, and the move goes on with the next video.
                try {
                    var fos = FileOutputStream(exportPath);

                    Log.e("tag", exportPath)
                    //复制
                    var path = Paths.get(fileItem.path)
                    fos.use { Files.copy(path, it) }

                    //删除源文件
                    Files.delete(path)

                    videoList.remove(fileItem)
                } catch (e: IOException) {
                    File(exportPath).delete()
                    e.printStackTrace()
                }
            }
            selectedVideos.clear();
            runOnUiThread {
                LoadingHelper.getInstance().dismiss()
                ToastUtil.show(this, "已导出")
                binding.selectedCountText.text = "已选0个"
                videoThumbnailAdapter.notifyDataSetChanged()
                binding.titleText.text = "所有视频（" + videoList.size + "个）"
            }
        })
    }

    fun openExportedVideos() {
        startActivity(Intent(this, VideoExportedActivity::class.java))
    }

    /**
     * A failed file visit is passed over, so one unreadable entry does not end the walk.
     */
    fun scanDirectory(targetDir: String) {
        Log.e("tag", targetDir)
        val startingDir = Paths.get(targetDir);
        try {
            Files.walkFileTree(startingDir, object : SimpleFileVisitor<Path>() {
                var currentFile: File? = null;
                var currentPath: String = "";
                var currentItem: FileItem? = null;

                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE;
                }

                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?
                ): FileVisitResult {
                    if (excludedDirs.contains(dir?.toFile()?.absolutePath)) {
                        return FileVisitResult.SKIP_SUBTREE
                    }
                    return super.preVisitDirectory(dir, attrs);
                }

                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    if (scanCancelled) {
                        return FileVisitResult.TERMINATE;
                    }
                    // Stamped before the size filter, so even skipped small files show the scan is
                    // still running.
                    lastScanTime = System.currentTimeMillis();

                    var length = file?.toFile()?.length()!!;
                    // Files under 1000 bytes are passed over before any path checks.
                    if (length < 1000) {
                        return FileVisitResult.CONTINUE;
                    }
                    currentFile = file?.toFile();
                    currentPath = currentFile?.absolutePath.toString()

                    if (currentPath.contains("wnhfw_videoexport")) {
                        return FileVisitResult.CONTINUE;
                    }

                    if (currentPath.contains("video_export")) {
                        return FileVisitResult.CONTINUE;
                    }

                    if(currentPath == ".nomedia") {
                        return FileVisitResult.CONTINUE;
                    }

                    // Extensions match in any case.
                    if (currentPath.endsWith(".mp4", true) ||
                        currentPath.endsWith(".mpeg", true) ||
                        currentPath.endsWith(".mkv", true) ||
                        currentPath.endsWith(".flv", true) ||
                        currentPath.endsWith(".wmv", true) ||
                        currentPath.endsWith(".3GP", true) ||
                        currentPath.endsWith(".avi", true) ||
                        currentPath.endsWith(".mov", true)
                    ) {
                        var fileItem = FileItem();
                        currentItem = fileItem;
                        fileItem.path = (currentPath)
                        // Size is kept in whole KB, truncated, so a 1,500-byte file is stored as
                        // 1.
                        fileItem.size = (currentFile?.length() ?: 0) / 1024
                        fileItem.lastModified = (currentFile?.lastModified() ?: 0)
                        videoList.add(fileItem)
                    }
                    return FileVisitResult.CONTINUE;
                }

                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    // An unreadable entry is passed over so the rest of the storage is scanned.
                    return FileVisitResult.CONTINUE
                }
            });
        } catch (e: IOException) {
            e.printStackTrace();
        }

    }

    /**
     * Pending progress checks are removed so none runs against the closed screen, and the cancel
     * flag stops a running walk at its next file; the shared static lists are emptied for the next
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoList.clear()
        handler.removeCallbacksAndMessages(null);
        scanCancelled = true;
        videoList.clear()
        selectedVideos.clear();
    }

    /**
     * These lists are static, so they outlive one instance of the screen and are shared by the
     * scan thread, the selection handlers and the adapter.
     */
    companion object {
        val EXTRA_MODE = "KEY_MODE"
        fun getActionTextKey() = EXTRA_MODE

        var excludedDirs = java.util.ArrayList<String>()

        var videoList = java.util.ArrayList<FileItem>()

        var selectedVideos = java.util.ArrayList<FileItem>();
    }
}
