/*
 * Scans shared external storage for image files on a background thread and shows them in a
 * four-column grid, where the user can filter, select, delete or export them. Results live in
 * three companion lists shared across instances: allItems holds every scan hit, filteredItems is
 * what the adapter shows, and selectedItems tracks checked entries. A main-thread Handler polls
 * scan progress; once no file has been visited for three seconds, it copies allItems into view and
 * closes the scanning dialog. Filter headers open a shared popup whose options are wired to the
 * three filter listeners, which write the chosen label back and call applyFilters. Deleting and
 * exporting run in the background, remove items from both lists, then refresh the grid on the UI
 * thread.
 */
package com.yq.retrive.ui.activity.pic_scan

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velvirex.common.base.BaseActivity
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.PicThumbnailAdapter

import core.AppConstants
import core.BackgroundExecutor

import permission.PermissionUtil

import util.ClickUtil
import util.ToastUtil

import core.AppConfig
import helper.LoadingHelper

import dialog.ConfirmDialog3
import dialog.ScanningDialog

import model.FileItem

import com.yq.recovery.wnhfw.databinding.ActivityPicScannerBinding

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.util.Calendar

/**
 * 图片扫描
 */
class PicScannerActivity : BaseActivity() {

    /**
     * Static state outlives any one instance; onDestroy clears the item lists, while excludedPaths
     * keeps whatever initData has appended.
     */
    companion object {
        val modeExtraKey = "KEY_MODE"
        fun getActionTextKey() = modeExtraKey
        /**
         * Absolute directory paths that preVisitDirectory skips, together with everything beneath
         * them.
         */
        val excludedPaths = ArrayList<String>()

        // 全部图片
        val allItems = ArrayList<FileItem>()

        // 过滤后的图片列表
        val filteredItems = ArrayList<FileItem>()
        /**
         * Subset of filteredItems the user has checked; each entry's selected flag is kept in step
         * with membership.
         */
        val selectedItems = ArrayList<FileItem>()
    }

    lateinit var binding: ActivityPicScannerBinding
    /**
     * Created on the main thread, so runnables posted from the scanning thread still run on the
     * main looper.
     */
    private val handler = Handler()


    lateinit var thumbnailAdapter: PicThumbnailAdapter
    private var mode = ""
    /**
     * Set when storage permission was not granted at initData; onResume uses it to retry setup.
     */
    private var permissionMissing = false
    /**
     * Lets onResume skip its first call, so initData is only retried on later resumes.
     */
    private var firstResume = true
    /**
     * Wall-clock time of the latest visitFile call; checkScanProgress treats a gap of more than
     * 3000 ms as the end of the scan.
     */
    var lastProgressTime = 0L
    private var scanStartTime = 0L
    /**
     * Only assigned on Android O and later, where the scan runs; checkScanProgress relies on it
     * being set.
     */
    lateinit var scanningDialog: ScanningDialog

    //是否取消了扫描
    @Volatile private var scanCancelled = false
    /**
     * Read by the file visitor on the background thread to stop the walk.
     */
    val isScanCancelled: Boolean
        get() = scanCancelled

    public override fun getLayoutId(): Int {
        return R.layout.activity_pic_scanner
    }

    /**
     * Called during setup and again from onResume while permission is missing; it returns before
     * any UI setup if permission is still absent.
     */
    override fun initData() {
        //先检查权限
        permissionMissing = !PermissionUtil.hasStoragePermission(this)
        if (permissionMissing) {
            return
        }
        // The app-specific data tree under primary storage is never walked.
        excludedPaths.add(Environment.getExternalStorageDirectory().absolutePath + "/Android")
        // Drops the last character of the save directory, so a path ending in a separator matches
        // the absolutePath strings compared in preVisitDirectory; this keeps exported copies out
        // of the scan.
        var exportDir = AppConstants.PIC_SAVE_DIRECTORY
        exportDir = exportDir.substring(0, exportDir.length - 1)
        excludedPaths.add(exportDir)
        //启动扫描
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()
            // Dismissing the dialog, whether by the user or by checkScanProgress, stops the
            // visitor and zeroes the timestamp, so the next progress check sees a gap over 3000 ms
            // and shows the results.
            scanningDialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface: DialogInterface? ->
                scanCancelled = true
                lastProgressTime = 0
            })
            scanningDialog.setTitle("已经找到0个照片")
            //已有数据时延迟2秒开始扫描
            val runnable = Runnable {
                BackgroundExecutor.getInstance().execute { scanExternalStorage() }
            }
            // Items left in the static list from a previous scan delay the start by 2 seconds;
            // otherwise the walk starts right away on a background thread.
            if (allItems.size > 0) {
                handler.postDelayed(runnable, 2000)
            } else {
                runnable.run()
            }

        }
        //界面处理
        mode = intent.getStringExtra(modeExtraKey)!!
        // The action button shows the mode passed in by the caller, and its text later decides
        // whether tapping it exports or deletes.
        binding.tvAction.    text = mode
        // The exported-files link appears in export mode or for one channel build.
        if ("立即恢复" == mode || AppConfig.packageName == "com.yq.recovery.xiaolu") {
            binding.tvExported.visibility = View.VISIBLE
        }

    }

    override fun initView(view: View) {
        binding = ActivityPicScannerBinding.bind(view)
        // Four thumbnails per row.
        val layoutManager = GridLayoutManager(this, 4)
        binding.rvPics.setLayoutManager(layoutManager)
        thumbnailAdapter = PicThumbnailAdapter(R.layout.item_pic_thumbnail)
        binding.rvPics.setAdapter(thumbnailAdapter)
        thumbnailAdapter.callback = object : PicThumbnailAdapter.PicCallback {

            // Positions come from the adapter, whose data is filteredItems after setNewData, so
            // indexes map straight into that list.
            override fun onClick(position: Int, isSelected: Boolean) {
                filteredItems[position].selected = isSelected
                if (isSelected) {
                    selectedItems.add(filteredItems[position])
                } else {
                    selectedItems.remove(filteredItems[position])
                }
                binding.tvSelectedCount.text = "已选" + selectedItems.size + "张"
            }

            // A long press opens the full-size preview for that file instead of toggling
            // selection.
            override fun onLongClik(position: Int): Boolean {
                //大图预览界面
                val intent = Intent(this@PicScannerActivity, PicDetailActivity::class.java)
                intent.putExtra("path", filteredItems[position].path)
                startActivity(intent)
                return true
            }

        }

        // Selecting all copies every filtered item into the selection; clearing resets the flags
        // and then empties it. Selecting, or clearing more than 30 items, runs off the UI thread,
        // while small clears run inline; either way, the adapter refresh and count label go
        // through runOnUiThread.
        binding.cbSelectAll.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            //如果取消选中，则不需要等待流程操作
            var task = Runnable {
                if (isChecked) {
                    selectedItems.clear()
                    selectedItems.addAll(filteredItems)
                    for (i in selectedItems) {
                        i.selected = true
                    }
                } else {
                    for (i in selectedItems) {
                        i.selected = false
                    }
                    selectedItems.clear()
                }
                runOnUiThread {
                    thumbnailAdapter.notifyDataSetChanged()
                    binding.tvSelectedCount.text = "已选" + selectedItems.size + "张"
                }
            }
            if (isChecked || selectedItems.size > 30) {
                BackgroundExecutor.getInstance().execute(task)
            } else {
                task.run()
            }
        })
        // The tap is debounced. One channel build always deletes; otherwise the button's own text
        // picks export or delete, and any other text does nothing.
        binding.tvAction.    setOnClickListener {
            if (ClickUtil.isFastClick()) return@setOnClickListener

            if (AppConfig.packageName == "com.yq.recovery.xiaolu") {
                deleteSelectedAsync()
                return@setOnClickListener
            }
            //删除 或 恢复
            if ((it as TextView).text == "立即恢复") {
                //恢复
                recoverSelected()
            }
            if (it.text == "立即删除") {
                //删除
                deleteSelectedAsync()
            }
        }
        binding.tvRecover.setOnClickListener {
            //恢复
            recoverSelected()
        }
        binding.tvExported.setOnClickListener {
            if (ClickUtil.isFastClick()) return@setOnClickListener

            //打开已导出页面
            openExportedPage()
        }
        //滚动时的图片加载优化
        binding.rvPics.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers a drag or fling, so requests are resumed only after real scrolling.
            var wasScrolling = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide image loads pause while the list moves and resume once it is idle, so no
                // work is spent on thumbnails that scroll past.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 用户停止滑动（手指离开屏幕且滚动惯性结束）
                        if (wasScrolling) {
                            Glide.with(this@PicScannerActivity).resumeRequests()
                        }
                        wasScrolling = false
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // 用户手指正在屏幕上拖动
                        wasScrolling = true
                        //Glide停止加载
                        Glide.with(this@PicScannerActivity).pauseRequests()
                    }

                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // 滚动惯性阶段（手指离开屏幕但页面仍在滑动）
                        wasScrolling = true
                        //Glide停止加载
                        Glide.with(this@PicScannerActivity).pauseRequests()

                    }

                }
            }

        })
        // Leaving goes through a confirmation dialog, the same as the hardware back key.
        binding.ivBack.    setOnClickListener {
            //退出页面弹框
            val dlg = ConfirmDialog3(this@PicScannerActivity)
            dlg.setOnConfirm { finish() }
            dlg.show()
        }

        //顶部的类型选择事件
        binding.tvCategory.    setOnClickListener {
            // The three headers act as tabs: the tapped one is checked and the others are cleared.
            binding.tvCategory.isChecked = true
            binding.tvTime.isChecked = false
            binding.tvSize.isChecked = false

            //显示popUpView
            if (binding.layoutFilterPopup.visibility == View.VISIBLE && binding.layoutFilterPopup.tag == 0) {
                // The popup tag records which header opened it (0 category, 1 time, 2 size, -1
                // closed), so tapping the header that opened it closes it again.
                binding.layoutFilterPopup.tag = -1
                binding.layoutFilterPopup.visibility = View.GONE

            } else {
                // Fills the four shared option views with this header's choices and highlights the
                // one equal to the header's current text.
                binding.tvOptionAll.text = "所有图片"
                binding.tvOptionSecond.text = "聊天图片"
                binding.tvOptionThird.text = "朋友圈图片"
                binding.tvOptionFourth.text = "其他图片"
                binding.layoutFilterPopup.visibility = View.VISIBLE
                binding.layoutFilterPopup.tag = 0
                //变色
                binding.tvOptionAll.setTextColor(
                    if (binding.tvCategory.text == "所有图片") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionSecond.setTextColor(
                    if (binding.tvCategory.text == "聊天图片") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionThird.setTextColor(
                    if (binding.tvCategory.text == "朋友圈图片") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionFourth.setTextColor(
                    if (binding.tvCategory.text == "其他图片") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                // Tapping the mask outside the options closes the popup without filtering.
                binding.viewPopupMask.setOnClickListener {
                    binding.layoutFilterPopup.tag = -1
                    binding.layoutFilterPopup.visibility = View.GONE
                }
                // A fresh listener is bound to all four options each time, replacing whichever
                // filter the popup served before.
                val listener = CategoryFilterListener(binding, this)
                binding.tvOptionAll.setOnClickListener(listener)
                binding.tvOptionSecond.setOnClickListener(listener)
                binding.tvOptionThird.setOnClickListener(listener)
                binding.tvOptionFourth.setOnClickListener(listener)
            }
        }
        binding.tvTime.    setOnClickListener {
            binding.tvCategory.isChecked = false
            binding.tvTime.isChecked = true
            binding.tvSize.isChecked = false
            //显示popUpView
            if (binding.layoutFilterPopup.visibility == View.VISIBLE && binding.layoutFilterPopup.tag == 1) {
                binding.layoutFilterPopup.tag = -1
                binding.layoutFilterPopup.visibility = View.GONE

            } else {
                // Same flow as the category header, with time ranges that applyFilters turns into
                // a cutoff date.
                binding.tvOptionAll.text = "所有时间"
                binding.tvOptionSecond.text = "一年内"
                binding.tvOptionThird.text = "一个月内"
                binding.tvOptionFourth.text = "一周内"
                binding.layoutFilterPopup.visibility = View.VISIBLE
                binding.layoutFilterPopup.tag = 1
                //变色
                binding.tvOptionAll.setTextColor(
                    if (binding.tvTime.text == "所有时间") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionSecond.setTextColor(
                    if (binding.tvTime.text == "一年内") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionThird.setTextColor(
                    if (binding.tvTime.text == "一个月内") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionFourth.setTextColor(
                    if (binding.tvTime.text == "一周内") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.viewPopupMask.setOnClickListener {
                    binding.layoutFilterPopup.tag = -1
                    binding.layoutFilterPopup.visibility = View.GONE
                }
                val listener = TimeFilterListener(binding, this)
                binding.tvOptionAll.setOnClickListener(listener)
                binding.tvOptionSecond.setOnClickListener(listener)
                binding.tvOptionThird.setOnClickListener(listener)
                binding.tvOptionFourth.setOnClickListener(listener)
            }
        }
        binding.tvSize.    setOnClickListener {
            binding.tvCategory.isChecked = false
            binding.tvTime.isChecked = false
            binding.tvSize.isChecked = true
            //显示popUpView
            if (binding.layoutFilterPopup.visibility == View.VISIBLE && binding.layoutFilterPopup.tag == 2) {
                binding.layoutFilterPopup.tag = -1
                binding.layoutFilterPopup.visibility = View.GONE

            } else {
                // Same flow with size buckets; applyFilters maps each label to a range in KB.
                binding.tvOptionAll.text = "所有大小"
                binding.tvOptionSecond.text = "10KB以下"
                binding.tvOptionThird.text = "10KB-1MB"
                binding.tvOptionFourth.text = "1MB以上"
                binding.layoutFilterPopup.visibility = View.VISIBLE
                binding.layoutFilterPopup.tag = 2
                //变色
                binding.tvOptionAll.setTextColor(
                    if (binding.tvSize.text == "所有大小") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionSecond.setTextColor(
                    if (binding.tvSize.text == "10KB以下") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionThird.setTextColor(
                    if (binding.tvSize.text == "10KB-1MB") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.tvOptionFourth.setTextColor(
                    if (binding.tvSize.text == "1MB以上") getColor(R.color.colorPrimary) else getColor(
                        R.color.black
                    )
                )
                binding.viewPopupMask.setOnClickListener {
                    binding.layoutFilterPopup.tag = -1
                    binding.layoutFilterPopup.visibility = View.GONE
                }
                val listener = SizeFilterListener(binding, this)
                binding.tvOptionAll.setOnClickListener(listener)
                binding.tvOptionSecond.setOnClickListener(listener)
                binding.tvOptionThird.setOnClickListener(listener)
                binding.tvOptionFourth.setOnClickListener(listener)
            }
        }
    }


    //启动后台线程异步删除选定
    private fun deleteSelectedAsync() {
        // With nothing selected, no loading indicator is shown and no work is done.
        if (selectedItems.size == 0) {
            return
        }
        //显示加载Loading
        LoadingHelper.getInstance().show(this)
        // Each selected file is removed from disk and from both lists. The selection is iterated
        // before it is cleared, so it must not change during the loop.
        BackgroundExecutor.getInstance().execute(Runnable {
            var totalSize = 0L
            for (item in selectedItems) {
                val file = File(item.path)
                // A file the system refuses to delete stays listed and is not counted.
                if (!file.delete() && file.exists()) continue
                totalSize += item.size

                //列表删除
                filteredItems.remove(item)
                allItems.remove(item)
            }
            selectedItems.clear()

            // Item sizes are in KB, so the total is scaled from KB: a total of 2048 becomes 2.0
            // MB, and 3145728 becomes 3.0 GB.
            var showText = ""
            if (totalSize < 1024) {
                showText = "已清除" + totalSize + "KB空间"
            } else if (totalSize < 1024 * 1024) {
                showText = "已清除" + totalSize / 1024f + "MB空间"
            } else {
                showText = "已清除" + totalSize / (1024f * 1024f) + "GB空间"
            }
            ToastUtil.show(this, showText)
            // UI updates go back to the main thread; the list title keeps the current category
            // label with the new count.
            runOnUiThread(Runnable {
                LoadingHelper.getInstance().dismiss()
                binding.tvSelectedCount.text = "已选0张"
                thumbnailAdapter.notifyDataSetChanged()
                binding.tvListTitle.text = binding.tvCategory.text.toString() + "（" + filteredItems.size + "张）"
            })
        })
    }

    //恢复选定
    private fun recoverSelected() {
        // Export moves each selected file: it is copied into the save directory and the source is
        // then deleted.
        if (selectedItems.size == 0) {
            return
        }
        //显示加载Loading
        LoadingHelper.getInstance().show(this)
        BackgroundExecutor.getInstance().execute(Runnable {
            // mkdir creates only the last level, so the parent must already exist.
            val dir = File(AppConstants.PIC_SAVE_DIRECTORY)
            if (!dir.exists()) {
                dir.mkdir()
            }
            for (item in selectedItems) {
                // The new name joins a fixed prefix, the current time in milliseconds plus the item's index and the
                // source extension; the prefix also makes visitFile skip these copies on later
                // scans. Items only enter the lists with an image extension, so lastIndexOf finds
                // a dot.
                val tag = System.currentTimeMillis() + selectedItems.indexOf(item)
                val filename = "wnhfw_picexport" + tag + item.path.substring(item.path.lastIndexOf("."))
                val dest = AppConstants.PIC_SAVE_DIRECTORY + filename
                // An image that fails to copy or delete keeps its source and its place in the
                // list, its copy is removed, and the export goes on with the next image.
                try {
                    val outputStream = FileOutputStream(dest)
                    Log.e("tag", dest)
                    // The output stream is closed by use before the source is deleted.
                    val path = Paths.get(item.path)
                    outputStream.use { Files.copy(path, it) }
                    Files.delete(path)
                    //列表删除
                    filteredItems.remove(item)
                    allItems.remove(item)
                } catch (e: IOException) {
                    File(dest).delete()
                    e.printStackTrace()
                }
            }
            selectedItems.clear()

            runOnUiThread(Runnable {
                LoadingHelper.getInstance().dismiss()
                ToastUtil.show(this,"已导出")
                binding.tvSelectedCount.text = "已选0张"
                thumbnailAdapter.notifyDataSetChanged()
                binding.tvListTitle.text = binding.tvCategory.text.toString() + "（" + filteredItems.size + "张）"
            })
        })
    }

    //打开已导出页面
    private fun openExportedPage() {
        startActivity(
            Intent(
                this,
                PicExportedActivity::class.java
            )
        )
    }

    //进度更新
    fun scheduleProgressCheck() {
        // Posts to the main-thread handler, so checkScanProgress always runs on the UI thread,
        // even when called from the scanning thread.
        handler.postDelayed({ checkScanProgress() }, 1500)
    }

    //扫描进度的检测
    private fun checkScanProgress() {
        // A silence longer than 3000 ms since the last visited file, or a timestamp zeroed by
        // dismissal, ends the polling: results are shown and the dialog is closed. Otherwise the
        // dialog count is refreshed and another check is queued 1500 ms later.
        if (System.currentTimeMillis() - lastProgressTime > 3000) {
            //显示全部
            showAllRunnable.run()
            Log.e("tag", "消失时间：" + ((System.currentTimeMillis() - scanStartTime)))
            scanningDialog.dismiss()
            return
        }
        scanningDialog.setTitle("已经找到" + allItems.size + "个照片")
        Log.e("tag", "数量：" + allItems.size)
        scheduleProgressCheck()
    }

    //显示所有的图片  显示全部
    private val showAllRunnable = Runnable { showAllImages() }
    private fun showAllImages() {
        // Appends every scanned item to the list the adapter shows, then hands that same list to
        // the adapter.
        filteredItems.addAll(allItems)
        thumbnailAdapter.setNewData(filteredItems)

        binding.tvListTitle.text = "所有图片" + "（" + filteredItems.size + "张)"
    }

    private fun scanExternalStorage() {
        // Polling starts before the walk, which then blocks this background thread until it
        // finishes or is terminated.
        scanStartTime = System.currentTimeMillis()
        scheduleProgressCheck()
        //扫描SD卡
        scanDirectory(Environment.getExternalStorageDirectory().absolutePath)

    }

    // 遍历文件树
    fun scanDirectory(targetDir: String) {
        Log.e("tag", targetDir)
        var path = Paths.get(targetDir)
        try {
            // The visitor is anonymous so it can read scanCancelled and write the shared lists and
            // timestamp directly.
            Files.walkFileTree(path, object : SimpleFileVisitor<Path?>() {
                var currentFile: File? = null
                var currentPath: String = ""
                var currentItem: FileItem? = null

                //跳过指定文件夹
                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?
                ): FileVisitResult {
                    // Matching uses exact absolute path strings, so only the listed directories
                    // themselves, and all their contents, are skipped.
                    if (excludedPaths.contains(dir?.toFile()?.absolutePath)) {
                        return FileVisitResult.SKIP_SUBTREE // 跳过该目录及其子目录
                    }
                    return super.preVisitDirectory(dir, attrs)
                }

                //文件过程
                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    //取消
                    if (isScanCancelled) {
                        // Cancellation is checked once per file, so TERMINATE ends the whole walk
                        // at the next file reached.
                        return FileVisitResult.TERMINATE
                    }
                    // Every visited file, kept or not, refreshes the timestamp the progress check
                    // uses to tell that scanning has finished.
                    lastProgressTime = System.currentTimeMillis()
                    // Files under 1000 bytes are dropped before any path checks.
                    if (file!!.toFile().length() < 1000) {
                        //文件大小超过1KB才显示
                        return FileVisitResult.CONTINUE
                    }
                    currentFile = file.toFile()
                    currentPath = currentFile!!.absolutePath
                    // Paths carrying the export markers are this app's own exported copies and are
                    // left out.
                    if (currentPath.contains("wnhfw_picexport")) {
                        //过滤掉
                        return FileVisitResult.CONTINUE
                    }
                    if (currentPath.contains("pic_export")) {//包含
                        //过滤掉
                        return FileVisitResult.CONTINUE
                    }
                    if (currentPath == ".nomedia") {
                        return FileVisitResult.CONTINUE
                    }

                    //图片
                    if (currentPath.endsWith(".jpg", true)
                        || currentPath.endsWith(".jpeg", true)
                        || currentPath.endsWith(".png", true)
                        || currentPath.endsWith(".webp", true)
                        || currentPath.endsWith(".gif", true)
                        || currentPath.endsWith(".apk_temp", true)
                        || currentPath.endsWith(".thumbnail", true)
                    ) {
                        //图片
                        currentItem = FileItem()
                        // Extensions match case-insensitively. Size is stored in whole KB by
                        // integer division, so 1536 bytes becomes 1; every later size rule and the
                        // delete total use this unit.
                        currentItem!!.path = currentPath
                        currentItem!!.size = currentFile!!.length() / 1024
                        currentItem!!.lastModified = currentFile!!.lastModified()
                        // Appended from the scanning thread while the main thread reads the list
                        // size for the dialog count.
                        allItems.add(currentItem!!)
                    }

                    return FileVisitResult.CONTINUE
                }

                // An unreadable entry is passed over so the rest of the storage is scanned.
                override fun visitFileFailed(file: Path?, e: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }

                // Directory errors reported here are ignored and the walk goes on.
                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    //应用过滤
    fun applyFilters() {
        // Only the chat category narrows by path, matching any comma-separated marker; the other
        // categories leave findText empty and apply no path filter.
        var findText = ""
        if (binding.tvCategory.text.toString() == "聊天图片") {
            findText = "mmexport,WeiXin"
        }
        var milTime: Long = 0
        // Cutoffs count back from now in days; the one-week choice, for example, drops every item
        // modified more than 7 days ago. A value of 0 means no time limit.
        val calendar = Calendar.getInstance()
        if (binding.tvTime.text.toString() == "一周内") {
            calendar.add(Calendar.DAY_OF_YEAR, -7)
            milTime = calendar.timeInMillis
        }
        if (binding.tvTime.text.toString() == "一个月内") {
            calendar.add(Calendar.DAY_OF_YEAR, -31)
            milTime = calendar.timeInMillis
        }
        if (binding.tvTime.text.toString() == "一年内") {
            calendar.add(Calendar.DAY_OF_YEAR, -366)
            milTime = calendar.timeInMillis
        }

        // Sizes are in KB and form a half-open range [smallSize, bigSize), and a bigSize of 0
        // means no size limit. For example, 10KB-1MB keeps 10 to 1023 KB.
        var bigSize = 0
        var smallSize = 0
        if (binding.tvSize.text.toString() == "10KB以下") {
            smallSize = 0
            bigSize = 10
        }

        if (binding.tvSize.text.toString() == "10KB-1MB") {
            bigSize = 1024
            smallSize = 10
        }

        if (binding.tvSize.text.toString() == "1MB以上") {
            bigSize = 10 * 1024 * 1024
            smallSize = 1024
        }
        // Snapshots of the chosen limits for the background task.
        val findText1 = findText
        val milTime1 = milTime
        val bigSize1 = bigSize
        val smallSize1 = smallSize
        LoadingHelper.getInstance().show(this)
        // Picks the matches on a background thread, applying the path, time and size tests in
        // turn; an item must pass every test that is set.
        BackgroundExecutor.getInstance().execute {
            val matches = ArrayList<FileItem>()
            for (item in allItems) {
                var include = true
                if (!TextUtils.isEmpty(findText1)) {
                    //是否包含指定名称
                    include = false
                    for (findText in findText1.split(",")) {
                        if (item.path.contains(findText)) {//Path
                            include = true
                            break
                        }
                    }
                }
                if (include) {
                    if (milTime1 > 0) {
                        if (item.lastModified < milTime1) {
                            include = false
                        }
                    }
                }
                if (include) {
                    if (bigSize1 != 0) {
                        if (item.size < smallSize1 || item.size >= bigSize1) {
                            include = false
                        }
                    }
                }
                if (include) {
                    matches.add(item)
                }
            }
            // The selection is dropped because the visible list changes under it.
            for (item in selectedItems) {
                item.selected=  false

            }
            selectedItems.clear()
            runOnUiThread(Runnable {
                // The grid's list is replaced on the main thread, where the adapter reads it.
                filteredItems.clear()
                filteredItems.addAll(matches)
                thumbnailAdapter.setNewData(filteredItems)
                binding.tvListTitle.text = binding.tvCategory.text.toString() + "（" + filteredItems.size + "张）"
                LoadingHelper.getInstance().dismiss()
                // Unchecking select-all fires its listener, which refreshes the adapter and the
                // count; otherwise the count label is reset here.
                if (binding.cbSelectAll.isChecked) {
                    binding.cbSelectAll.isChecked = false
                } else {
                    binding.tvSelectedCount.text = "已选" + selectedItems.size + "张"
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending progress checks and any delayed scan start.
        handler.removeCallbacksAndMessages(null)
        // The background walk sees this flag and stops at its next file.
        scanCancelled = true
        // The lists are static, so they are emptied here to avoid carrying items into the next
        // instance.
        allItems.clear()
        filteredItems.clear()
        selectedItems.clear()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and routed through the confirmation dialog; finish runs only on
        // confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出页面弹框
            val dlg = ConfirmDialog3(
                this
            )
            dlg.setOnConfirm { finish() }
            dlg.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            return
        }
        // A permission granted while the page was hidden is picked up here by rerunning setup.
        if (permissionMissing) {
            //重新检查权限并初始化
            initData()
        }
    }
}
