/*
 * Scans external storage for PDF, XLSX, DOC, DOCX and PPT files of at least 1000 bytes, lists
 * them, narrows the list by the checked file-type radio button, and deletes or exports (copies,
 * then removes) the rows the user ticks. initData checks permission and shows the scanning dialog,
 * then runs startScan on BackgroundExecutor. startScan starts the checkScanProgress poll on the
 * main-thread handler and then walks the tree in scanFiles, appending to scannedFiles. Once no
 * file has been visited for over 3 seconds, the poll runs scanFinishedRunnable, which hands off to
 * startFilter and filterFiles. The four companion lists are shared by the scan thread and the UI;
 * selectedFiles is kept a subset of filteredFiles, which is a subset of
 * scannedFiles.
 */
package com.yq.retrive.ui.activity.file_scan

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.FileThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import com.yq.recovery.wnhfw.databinding.ActivityFileScannerBinding
import dialog.ConfirmDialog3
import dialog.ScanningDialog
import core.AppConfig
import helper.LoadingHelper
import model.FileItem
import permission.PermissionUtil
import util.ClickUtil
import util.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

class FileScannerActivity : BaseActivity() {
    lateinit var binding: ActivityFileScannerBinding

    lateinit var fileThumbnailAdapter: FileThumbnailAdapter

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, which is the main
     * thread at field initialisation. So checkScanProgress's posts run on the UI thread even
     * though startScan calls it from a background thread.
     */
    var handler = Handler()
    /**
     * Filled from the modeKey extra in initData and shown as the action button's text; the
     * button's click listener compares that text to choose export or delete.
     */
    var mode = ""

    //没有权限标记
    var permissionDenied = false

    //首次进入页面标记
    var firstResume = true

    //最近一次访问文件的时间
    var lastScanTime: Long = 0

    //统计扫描时间
    var scanStartTime: Long = 0
    /**
     * Created only on API 26 and up inside initData; checkScanProgress touches it, so the poll
     * must not start before it exists.
     */
    lateinit var scanningDialog: ScanningDialog

    //停止扫描标记
    @Volatile var scanStopped = false

    //扫描结束后展示结果并筛选
    var scanFinishedRunnable = Runnable {
        filteredFiles.addAll(scannedFiles)
        fileThumbnailAdapter.setNewData(filteredFiles)
        startFilter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file_scanner
    }

    /**
     * Walks the tree depth-first and blocks until the walk ends, so it must run off the main
     * thread. An unreadable entry is passed over, and the poll then finishes the scan.
     */
    public fun scanFiles(targetDir: String) {
        Log.e("tag", targetDir)
        val directory: Path = Paths.get(targetDir)
        try {
            Files.walkFileTree(directory, object : SimpleFileVisitor<Path>() {
                // These fields belong to the one visitor instance and are overwritten for each
                // visited file.
                var currentFile: File? = null
                var currentItem: FileItem? = null
                var currentPath = ""

                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }

                @Throws(IOException::class)
                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?,
                ): FileVisitResult {
                    // Matches exact absolute paths only. SKIP_SUBTREE drops the directory and
                    // everything under it, so "<storage>/Android/data" is never entered.
                    if (excludedDirs.contains(dir?.toFile()?.absolutePath)) {
                        return FileVisitResult.SKIP_SUBTREE
                    }
                    return super.preVisitDirectory(dir, attrs)
                }

                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    // TERMINATE makes walkFileTree return normally, with no exception, leaving
                    // whatever was collected so far in scannedFiles.
                    if (scanStopped) {
                        return FileVisitResult.TERMINATE
                    }
                    // Updated before the size check, so a run of small, skipped files still counts
                    // as progress and keeps the poll from ending the scan.
                    lastScanTime = System.currentTimeMillis()
                    val length = file?.toFile()?.length()
                    // Files shorter than 1000 bytes are never listed.
                    if (length!! < 1000) {
                        return FileVisitResult.CONTINUE
                    }
                    currentFile = file?.toFile()
                    currentPath = currentFile?.absolutePath.toString()//获取文件路径
                    //过滤
                    if (currentPath.contains("wnhfw_fileexport")) {
                        return FileVisitResult.CONTINUE
                    }
                    if (currentPath.contains("file_export")) {
                        return FileVisitResult.CONTINUE
                    }
                    if (currentPath == ".nomedia") {
                        return FileVisitResult.CONTINUE
                    }
                    // Case-insensitive suffix test: "Report.PDF" is accepted, while ".xls" is not
                    // among the scanned types.
                    if (currentPath.endsWith(".pdf", true)
                        || currentPath.endsWith(".xlsx", true)
                        || currentPath.endsWith(".doc", true)
                        || currentPath.endsWith(".docx", true)
                        || currentPath.endsWith(".ppt", true)
                    ) {
                        currentItem = FileItem()
                        currentItem!!.path = currentPath
                        // Size is stored in KiB by integer division, so a 5000-byte file records
                        // 4; deleteSelected sums these values.
                        currentItem!!.size = (currentFile?.length() ?: 0L) / 1024
                        currentItem!!.lastModified = currentFile?.lastModified() ?: 0L
                        scannedFiles.add(currentItem!!)
                    }
                    return FileVisitResult.CONTINUE
                }

                override fun visitFileFailed(
                    file: Path?,
                    exc: IOException?,
                ): FileVisitResult {
                    // An unreadable entry is passed over so the rest of the storage is scanned.
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Stops the poll, makes the walk terminate at its next file, and empties the shared lists,
     * which live in the companion object and would otherwise outlast this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        scannedFiles.clear()
        handler.removeCallbacksAndMessages(null)
        scanStopped = true
        scannedFiles.clear()
        filteredFiles.clear()
        selectedFiles.clear()
    }


    /**
     * Consuming the back key by returning true means the activity closes only when the user
     * confirms the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            var confirmDialog = ConfirmDialog3(this)
            confirmDialog.setOnConfirm {
                finish()
            }
            confirmDialog.show()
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
        // Only a screen left without permission reruns initData on resume, so an already running
        // scan is not started twice.
        if (permissionDenied) {
            initData()
        }
    }

    override
    fun initData() {

        // Returning early leaves no scan and no mode text; onResume retries once permission
        // exists.
        permissionDenied = !PermissionUtil.hasStoragePermission(this)
        if (permissionDenied) {//没有权限
            return
        }

        // Added to the shared list on every successful initData; repeated entries do not change
        // the contains check.
        excludedDirs.add(Environment.getExternalStorageDirectory().absolutePath + "/Android")
        // Drops the last character of FILE_SAVE_DIRECTORY, which exportSelected treats as ending
        // in a separator, so "/x/y/" becomes "/x/y" and matches the form File.absolutePath gives
        // the visited directory.
        excludedDirs.add(
            AppConstants.FILE_SAVE_DIRECTORY.substring(
                0,
                AppConstants.FILE_SAVE_DIRECTORY.length - 1
            )
        )

        // The scan relies on java.nio.file, which Android provides only from API 26, so older
        // devices get no dialog and no scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()
            // Closing the dialog stops the walk, and zeroing lastScanTime makes the next poll
            // treat the scan as finished.
            scanningDialog.setOnDismissListener(DialogInterface.OnDismissListener { di -> scanStopped = true
            lastScanTime = 0
            })
            scanningDialog.setTitle("正在扫描...")
            scanningDialog.setMessage("已经找到0个文件")
            //开始扫描
            var startScanTask = Runnable { BackgroundExecutor.getInstance().execute { startScan() } }
            // A non-empty scannedFiles means earlier results are still held in the shared list;
            // the new walk then starts 2000 ms later instead of immediately.
            if (scannedFiles.size > 0) {
                handler.postDelayed({ startScanTask.run() }, 2000)
            } else {
                startScanTask.run()
            }
        }
        // The !! makes a missing modeKey extra throw, so callers must always supply it.
        mode = intent.getStringExtra(modeKey)!!
        binding.tvAction.setText(mode)
        // In export mode the extra button that opens FileExportedActivity is shown.
        if ("立即恢复" == mode) {
            binding.tvExported.visibility = View.VISIBLE
        }

    }


    //筛选
    fun startFilter() {
        // With nothing scanned there is nothing to filter, and the list keeps what
        // scanFinishedRunnable set.
        if (scannedFiles.size == 0) {
            return
        }

        // Filters on the main thread: filteredFiles is the list the adapter shows.
        filterFiles(this)
    }

    //扫描
    fun startScan() {
        // Timing and the poll start before the walk, because scanFiles does not return until the
        // walk has finished.
        this.scanStartTime = System.currentTimeMillis()

        checkScanProgress()

        //开始扫描
        this.scanFiles(Environment.getExternalStorageDirectory().absolutePath)
    }

    //超过三秒没有访问新文件则视为扫描完毕
    fun checkScanProgress() {
        // Polls every 1500 ms. Example: the last file was visited at 10000; a poll at 12000 sees a
        // gap of 2000, updates the count and reschedules, and the poll at 13500 sees 3500 and
        // finishes.
        handler.postDelayed({
            if (System.currentTimeMillis() - lastScanTime > 3000) {

                this.scanFinishedRunnable.run()
                Log.e("tag", "消失时间：" + (System.currentTimeMillis() - scanStartTime))
                scanningDialog.dismiss()
            } else {//在UI线程修改
                scanningDialog.setMessage("已经找到" + scannedFiles.size.toString() + "个文件")
                this.checkScanProgress()
            }
        }, 1500)
    }

    /**
     * Later checks win, and PDF and PPT leave suffix2 empty, so only suffix1 is tested for them.
     * Clearing selected on the old selection keeps earlier ticks from showing on rows of the new
     * list.
     */
    fun filterFiles(activity: FileScannerActivity) {
        var suffix1 = "";
        var suffix2 = "";
        if (binding.rbWord.isChecked) {
            suffix1 = "doc"
            suffix2 = "docx"
        }
        if (binding.rbExcel.isChecked) {
            suffix1 = "xlsx"
            suffix2 = "xls"
        }
        if (binding.rbPdf.isChecked) {
            suffix1 = "pdf"
        }
        if (binding.rbPpt.isChecked) {
            suffix1 = "ppt"
        }

        filteredFiles.clear()
        selectedFiles.forEach { it.selected = false }
        selectedFiles.clear()

        // When AppConfig.packageName equals this one value, the type filter is bypassed and every
        // scanned item is shown.
        if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
            filteredFiles.addAll(scannedFiles)
        } else {
            scannedFiles.forEach {
                if ((!TextUtils.isEmpty(suffix1) && it.path.endsWith(suffix1, true))
                    || (!TextUtils.isEmpty(suffix2) && it.path.endsWith(suffix2, true))
                ) {
                    filteredFiles.add(it)
                }
            }
        }

//再次更新视图
        activity.runOnUiThread {

            fileThumbnailAdapter.setNewData(filteredFiles)
            binding.tvFileCount.setText(
                getFilterLabel() + "（" + filteredFiles.size + "个）"
            )
            LoadingHelper.getInstance().dismiss()
            // Unchecking select-all fires its listener, which clears the selection and sets the
            // count, so the count is set directly only in the other branch.
            if (binding.cbSelectAll.isChecked) {
                binding.cbSelectAll.isChecked = false
            } else {
                //在UI线程修改
                binding.tvSelectedCount.setText("已选" + selectedFiles.size.toString() + "个")
            }
        }
    }


    override fun initView(view: View) {
        binding = ActivityFileScannerBinding.bind(view)

        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        binding.rvFiles.setLayoutManager(manager)
        fileThumbnailAdapter = FileThumbnailAdapter()

        binding.rvFiles.setAdapter(fileThumbnailAdapter)

        // position indexes filteredFiles, so the adapter's data must always be that same list.
        fileThumbnailAdapter.callback = object : FileThumbnailAdapter.FileCallback {
            override fun onChceked(position: Int, checked: Boolean) {
                filteredFiles.get(position).selected = checked
                if (checked) {
                    selectedFiles.add(
                        filteredFiles.get(position),
                    )
                } else {
                    selectedFiles.remove(
                        filteredFiles.get(position)
                    )
                }
                binding.tvSelectedCount.setText("已选" + selectedFiles.size.toString() + "个")
            }
        }


        //全选
        binding.cbSelectAll.setOnCheckedChangeListener { buttonView, isChecked ->

            val selectAllTask = Runnable {
                // Selecting everything first clears selectedFiles so that no item is added twice.
                if (isChecked) {
                    selectedFiles.clear()
                    filteredFiles.forEach { item -> item
                        .selected = true;selectedFiles.add(item) }
                } else {
                    selectedFiles.forEach { item -> item
                        .selected = false
                    }
                    selectedFiles.clear()
                }

                runOnUiThread {
                    fileThumbnailAdapter.notifyDataSetChanged()
                    binding.tvSelectedCount.setText("已选" + selectedFiles.size.toString() + "个")
                }
            }

            // Selecting all, or deselecting more than 30 items, runs on the executor; a small
            // deselection runs inline.
            if (isChecked || selectedFiles
                    .size > 30
            ) {
                BackgroundExecutor.getInstance().execute(selectAllTask)
            } else {
                selectAllTask.run()
            }
        }
//恢复或删除
        binding.tvAction.setOnClickListener(View.OnClickListener {

            if (ClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // The button text equals mode, so it alone picks export or delete.
            var action = it as TextView
            if (action.text.equals("立即恢复")) {
                this.exportSelected()
            }
            if (action.text.equals("立即删除")) {
                this.deleteSelected()
            }
        })

        binding.tvExported.setOnClickListener(View.OnClickListener {
            if (ClickUtil.isFastClick()) {
                return@OnClickListener
            }
            this.openExported()
        })

        //过滤
        binding.rgFileType.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Every radio change refilters the full scannedFiles list and drops the current
            // selection.
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                startFilter()
            }
        })

        // Same confirm-before-leaving behaviour as the hardware back key.
        binding.ivBack.setOnClickListener(View.OnClickListener {
            var confirmDialog = ConfirmDialog3(
                this@FileScannerActivity
            )
            confirmDialog.setOnConfirm(Runnable { finish() })
            confirmDialog.show()
        })
    }

    /**
     * Runs on the executor and always takes the first selected item, deleting its file and
     * removing it from all three lists until selectedFiles is empty.
     */
    fun deleteSelected() {

        if (selectedFiles.size == 0) {
            return
        }

        LoadingHelper.getInstance().show(this)

        BackgroundExecutor.getInstance().execute {

            var total = 0L;
            while (selectedFiles.size != 0) {
                var file = File(selectedFiles.first().path)//一个一个删除
                // A file the system refuses to delete stays listed and is not counted.
                if (file.delete() || !file.exists()) {
                    total += selectedFiles.first().size

                    filteredFiles.remove(selectedFiles.first())
                    scannedFiles.remove(selectedFiles.first())
                }
                selectedFiles.remove(selectedFiles.first())
            }//删除完毕

            // total is in KiB: 500 shows "500KB", 2048 shows "2.0MB", and 3145728 shows "3.0GB".
            if (total < 1024) {
                ToastUtil.show(this, "已清除" + total + "KB空间")

            } else if (total < 1024 * 1024) {
                ToastUtil.show(this, "已清除" + (total / 1024f) + "MB空间")

            } else {
                ToastUtil.show(this, "已清除" + (total / (1024f * 1024f)) + "GB空间")

            }
            //再次更新视图
            runOnUiThread {
                LoadingHelper.getInstance().dismiss()
                binding.tvSelectedCount.setText(
                    "已选0个",
                )
                fileThumbnailAdapter.notifyDataSetChanged();
                binding.tvFileCount.setText(
                    getFilterLabel() + "（" + filteredFiles.size + "个）"
                )
            }
        }
    }

    /**
     * 导出
     */
    fun exportSelected() {

        if (selectedFiles.size == 0) {
            return
        }

        LoadingHelper.getInstance().show(this)

        BackgroundExecutor.getInstance().execute {
            //生成目标文件
            val exportDir = File(AppConstants.FILE_SAVE_DIRECTORY);
            if (!exportDir.exists()) {
                // mkdir creates only the last path segment, so the parent directories must already
                // exist.
                exportDir.mkdir();
            }
            var sequence = 0L
            while (selectedFiles.size != 0) {
                val stamp = System.currentTimeMillis() + sequence++
                val exportPath =
                    AppConstants.FILE_SAVE_DIRECTORY + "wnhfw_fileexport${stamp}${
                        selectedFiles.first().path.substring(
                            selectedFiles.first().path.lastIndexOf(".")
                        )
                    }"
                // A file that fails to copy or delete keeps its source and its place in the list,
                // its copy is removed, and the export goes on with the next file.
                try {
                    var outputStream = FileOutputStream(exportPath)
                    Log.e("tag", exportPath)

                    val oldPath = Paths.get(selectedFiles.first().path)
                    // The file is copied through the stream, which is then closed, before the
                    // original is deleted, so the source goes only after the copy returns.
                    outputStream.use { Files.copy(oldPath, it) }
                    Files.delete(oldPath)

                    // Removal mirrors deleteSelected, so the header count and the list stay
                    // consistent after export.
                    filteredFiles.remove(selectedFiles.first())
                    scannedFiles.remove(selectedFiles.first())
                } catch (e: IOException) {
                    File(exportPath).delete()
                    e.printStackTrace()
                }
                selectedFiles.remove(selectedFiles.first())
            }//导出完毕
            //再次更新视图
            runOnUiThread {
                LoadingHelper.getInstance().dismiss()
                ToastUtil.show(this,"已导出")
                binding.tvSelectedCount.setText(
                    "已选0个"
                )
                fileThumbnailAdapter.notifyDataSetChanged()
                binding.tvFileCount.setText(
                    getFilterLabel() + "（" + filteredFiles.size + "个）"
                )

            }
        }


    }

    /**
     * Opens the screen that lists files already exported.
     */
    public fun openExported() {
        val intent = Intent(
            this, FileExportedActivity::class.java
        )
        startActivity(intent)
    }

    //查看名称
    fun getFilterLabel(): String {
        if (binding.rbWord.isChecked) {
            return binding.rbWord.text.toString();
        } else if (binding.rbExcel.isChecked) {
            return binding.rbExcel.text.toString();
        } else if (binding.rbPdf.isChecked) {
            return binding.rbPdf.text.toString();
        } else if (binding.rbPpt.isChecked) {
            return binding.rbPpt.text.toString();
        } else {
            return "所有文件";
        }
    }


    /**
     * Companion lists are single shared instances that outlive any one activity; onDestroy clears
     * them.
     */
    companion object {

        /**
         * Intent extra key whose string value becomes mode and the action button's text.
         */
        val modeKey = "KEY_MODE"
        fun getActionTextKey() = modeKey

        //扫描时跳过的目录
        val excludedDirs = arrayListOf<String>()

        //扫描到的文件
        val scannedFiles = arrayListOf<FileItem>()

        //筛选后的文件
        val filteredFiles = arrayListOf<FileItem>()

        //已选中的文件
        val selectedFiles = arrayListOf<FileItem>()
    }

}
