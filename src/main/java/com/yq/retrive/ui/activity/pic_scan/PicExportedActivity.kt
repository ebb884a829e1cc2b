/*
 * Lists image files found under the export directory in a four-column grid, lets the user select
 * some and deletes the selected files. initData walks the directory on a background thread, adding
 * to the shared allPictures while a dialog shows. checkScanDone polls on the main thread every 1.5
 * s and, once no file has been visited for over 3 s or the dialog is dismissed, hands allPictures
 * to the adapter. Selection is held both in each FileItem's selected flag and in selectedPictures.
 * After a background delete, allPictures is pruned of files that no longer exist.
 */
package com.yq.retrive.ui.activity.pic_scan

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.PicThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import util.ClickUtil
import util.ToastUtil
import storage.FileUtil
import permission.PermissionUtil
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import helper.LoadingHelper
import dialog.ScanningDialog
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityPicexportBinding

class PicExportedActivity : BaseActivity() {
    companion object {
        /**
         * Companion lists shared by every instance. The scan thread appends to allPictures, and
         * select-all and delete change them on background threads; onDestroy empties both.
         */
        val allPictures = ArrayList<FileItem>()
        val selectedPictures = ArrayList<FileItem>()

    }

    lateinit var binding: ActivityPicexportBinding
    private val handler = Handler()
    lateinit var picThumbnailAdapter: PicThumbnailAdapter
    /**
     * Set when storage permission is missing at initData; onResume then calls initData again, e.g.
     * after the user returns from granting it.
     */
    var needPermission = false
    /**
     * Skips the onResume that follows creation, since initData has just run.
     */
    var firstResume = true
    override fun getLayoutId(): Int {
        return R.layout.activity_picexport
    }

    override fun initData() {
        needPermission = !PermissionUtil.hasStoragePermission(this)
        if (needPermission) {
            return
        }
        // Below API 26 nothing is scanned, because the walk uses java.nio.file, which Android
        // provides only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()
            // Whether the user or checkScanDone dismisses the dialog, visitFile then ends the walk
            // at its next file.
            scanningDialog.setOnDismissListener {
                cancelled = true
                lastUpdateTime = 0
            }
            scanningDialog.setTitle("提示")
            scanningDialog.setMessage("   正在加载中...")
            // Counts as a visit, so a walk that is slow to reach its first file is not judged done.
            lastUpdateTime = System.currentTimeMillis()
            BackgroundExecutor.getInstance().execute(this::runScan)
            scheduleScanCheck()
        }
    }

    override fun initView(view: View) {
        binding = ActivityPicexportBinding.bind(view)
        binding.pathText.text = "保存路径：根目录/pic_export"
        val layoutManager = GridLayoutManager(this, 4)
        binding.recyclerView.layoutManager = layoutManager
        picThumbnailAdapter = PicThumbnailAdapter(R.layout.item_pic_thumbnail)
        binding.recyclerView.adapter = picThumbnailAdapter

        picThumbnailAdapter.callback = object : PicThumbnailAdapter.PicCallback {
            override fun onClick(index: Int, isChecked: Boolean) {
                // index is a position in allPictures, which is also the adapter's data after
                // refreshRecoveredCount.
                allPictures[index].selected = isChecked
                if (isChecked) {
                    selectedPictures.add(allPictures[index])
                } else {
                    selectedPictures.remove(allPictures[index])
                }
                binding.selectedCountText.text = "已选" + selectedPictures.size + "张"
            }

            // A long press opens the picture in PicDetailActivity and consumes the event.
            override fun onLongClik(index: Int): Boolean {
                val intent = Intent(this@PicExportedActivity, PicDetailActivity::class.java)
                intent.putExtra("path", allPictures[index].path)
                startActivity(intent)
                return true;
            }
        }

        // Checking selects every picture, while unchecking clears only the pictures in
        // selectedPictures. Checking, or unchecking with more than 30 selected, runs in the
        // background and then refreshes on the UI thread; e.g. unchecking with 12 selected runs
        // inline.
        binding.selectAllCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val r = Runnable {
                if (isChecked) {
                    selectedPictures.clear()
                    selectedPictures.addAll(allPictures)
                    for (filePicture in selectedPictures) {
                        filePicture.selected = true
                    }
                } else {
                    for (filePicture in selectedPictures) {
                        filePicture.selected = false
                    }
                    selectedPictures.clear()
                }
                runOnUiThread(this::updateSelectedCount)
            }
            if (isChecked || selectedPictures.size > 30) {
                BackgroundExecutor.getInstance().execute(r)
            } else {
                r.run()
            }
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var dragging = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Image loading is paused while the list moves, so thumbnails are not fetched
                    // for rows that scroll past.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        dragging = true
                        // 正在拖动或惯性滚动，则暂停加载
                        Glide.with(this@PicExportedActivity).pauseRequests()
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 拖动完成或惯性滚动结束，则恢复加载
                        if (dragging) {
                            Glide.with(this@PicExportedActivity).resumeRequests()
                        }
                        dragging = false
                    }
                }
            }
        })
        binding.backButton.setOnClickListener { finish() }
        binding.recoverButton.setOnClickListener {
            // Fast repeated clicks are dropped, so one tap starts only one delete.
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            deleteSelected()
        }
    }

    /**
     * Does nothing with an empty selection. Otherwise it shows the loading view, which
     * onDeleteFinished dismisses once the background delete ends.
     */
    fun deleteSelected() {
        if (selectedPictures.size == 0) {
            return
        }
        LoadingHelper.getInstance().show(this)
        BackgroundExecutor.getInstance().execute(this::deleteSelectedPictures)
    }

    /**
     * Runs on a background thread; the files are deleted here and leave allPictures, and so the
     * grid, in onDeleteFinished.
     */
    private fun deleteSelectedPictures() {
        // Each file is deleted and its flag cleared, so no deleted item stays marked.
        for (selectedPicture in selectedPictures) {
            FileUtil.deleteFile(this@PicExportedActivity, selectedPicture.path)
            selectedPicture.selected = false
        }
        selectedPictures.clear()
        runOnUiThread(this::onDeleteFinished)
    }

    private fun onDeleteFinished() {
        // Drops every item whose file is gone, selected or not, and then rebinds the whole grid.
        allPictures.removeAll { !File(it.path).exists() }
        refreshRecoveredCount()
        LoadingHelper.getInstance().dismiss()
        ToastUtil.show(this, "已更新到相册")
    }

    private fun updateSelectedCount() {
        // A full rebind makes every check box match the selected flags changed in bulk.
        picThumbnailAdapter.notifyDataSetChanged()
        binding.selectedCountText.text = "已选" + selectedPictures.size + "张"
    }

    private val refreshRunnable = Runnable { refreshRecoveredCount() }

    private fun refreshRecoveredCount() {

        // Sets the adapter data and the recovered count from allPictures.
        picThumbnailAdapter.setNewData(allPictures)
        binding.recoveredCountText.text = "已恢复（" + allPictures.size + "张)"
    }

    /**
     * Written by the scan thread on each visited file and read by checkScanDone on the main
     * thread; 0 makes the next check finish at once.
     */
    var lastUpdateTime = 0L
    private var scanStartTime = 0L
    private fun runScan() {
        scanStartTime = System.currentTimeMillis()
        // Drops the last character of PIC_SAVE_DIRECTORY, e.g. "/a/b/" becomes "/a/b".
        val targetDirectory =
            AppConstants.PIC_SAVE_DIRECTORY.substring(0, AppConstants.PIC_SAVE_DIRECTORY.length - 1)
        scanDirectory(targetDirectory)
    }

    /**
     * Read by visitFile on the scan thread and set by the dismiss listener and onDestroy.
     */
    val isCancelled: Boolean
        get() {
            return cancelled
        }
    private var cancelled = false

    /**
     * The handler was created on the main thread, so each check runs there, 1.5 s after it is
     * scheduled.
     */
    fun scheduleScanCheck() {
        handler.postDelayed({
            checkScanDone()
        }, 1500)
    }

    // Closes the dialog once no new file has been visited for 3 seconds
    private fun checkScanDone() {
        // lastUpdateTime is stamped when the scan starts and the dismiss listener resets it to 0,
        // so a dismissed scan counts as done at once.
        if (System.currentTimeMillis() - lastUpdateTime > 3000) {
            refreshRunnable.run()
            Log.e("tag", "消失时间：" + (System.currentTimeMillis() - scanStartTime))
            // Dismissing also fires the listener set in initData, so a walk that only stalled for
            // over 3 s is stopped.
            scanningDialog.dismiss()
        } else {
            scheduleScanCheck()
        }
    }

    lateinit var scanningDialog: ScanningDialog

    /**
     * Walks the whole tree under targetDir depth first. Each file whose path ends in a listed
     * extension, ignoring case, becomes a FileItem appended to allPictures.
     */
    fun scanDirectory(targetDir: String) {
        Log.e("tag", "" + targetDir);
        val path = Paths.get(targetDir)
        try {
            Files.walkFileTree(path, object : SimpleFileVisitor<Path>() {
                var currentFile: File? = null
                var filePath: String = ""
                var currentItem: FileItem? = null
                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?
                ): FileVisitResult {
                    return super.preVisitDirectory(dir, attrs)
                }

                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    if (isCancelled) {
                        return FileVisitResult.TERMINATE
                    }
                    currentFile = file?.toFile()
                    filePath = currentFile?.absolutePath.toString()
                    if (filePath == ".nomedia") {
                        return FileVisitResult.CONTINUE
                    }
                    if (filePath.endsWith(".jpg", true)
                        || filePath.endsWith(".jpeg", true)
                        || filePath.endsWith(".png", true)
                        || filePath.endsWith(".webp", true)
                        || filePath.endsWith(".gif", true)
                        || filePath.endsWith(".apk_temp", true)
                        || filePath.endsWith(".thumbnail", true)
                    ) {
                        currentItem = FileItem()
                        currentItem!!.path = filePath
                        // Size in whole KB, rounded down, e.g. 2,500 bytes gives 2.
                        currentItem!!.size = (if (null != currentFile) currentFile!!.length() else 0) / 1024
                        currentItem!!.lastModified = if (null != currentFile) currentFile!!.lastModified() else 0
                        allPictures.add(currentItem!!);
                    }
                    // Stamped for every visited file, matched or not, so checkScanDone sees the
                    // walk as still active.
                    lastUpdateTime = System.currentTimeMillis()
                    return FileVisitResult.CONTINUE
                }

                // The inherited method rethrows the error, so an unreadable file ends the whole
                // walk in the catch below and keeps what was already found.
                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    return super.visitFileFailed(file, exc)
                }

                // Returns CONTINUE even when a directory listing failed, so that error never stops
                // the walk.
                override fun postVisitDirectory(
                    dir: Path?,
                    exc: IOException?
                ): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Stops pending checks and any running walk, and empties the shared lists so the next instance
     * starts with none.
     */
    override fun onDestroy() {
        super.onDestroy()
        allPictures.clear()
        handler.removeCallbacksAndMessages(null)
        cancelled = true
        allPictures.clear()
        selectedPictures.clear()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            return
        }
        // Scans only when permission was missing before, and does so again on each later resume
        // while it stays missing.
        if (needPermission) {
            initData()
        }
    }
}
