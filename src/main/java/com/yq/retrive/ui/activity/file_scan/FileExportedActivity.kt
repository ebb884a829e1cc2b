/*
 * Lists document files found under the app's save directory and lets the user open one in another
 * app. Once storage permission is held, initData shows a progress dialog, starts a java.nio
 * file-tree walk on a background executor and begins polling on the main-thread handler. The walk
 * appends matching files to the companion's shared list and stamps lastScanTime at each visited
 * file. The poll treats the walk as finished once no file has been visited for over 2000 ms, then
 * shows a copy of the list and dismisses the dialog. Cancelling the dialog or destroying the
 * activity stops the walk through the volatile flag.
 */
package com.yq.retrive.ui.activity.file_scan

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.FileThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import permission.PermissionUtil
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import dialog.ScanningDialog
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityFileexportBinding

class FileExportedActivity : BaseActivity() {
    companion object {
        /**
         * Shared through the companion and filled from the background walk; onDestroy empties it
         * so the next screen starts from an empty list.
         */
        private var exportedFiles: ArrayList<FileItem> = ArrayList<FileItem>()
        fun getExportedFiles(): ArrayList<FileItem> {
            return exportedFiles
        }


    }

    lateinit var binding: ActivityFileexportBinding
    lateinit var scanningDialog: ScanningDialog
    lateinit var fileThumbnailAdapter: FileThumbnailAdapter
    private var handler: Handler = Handler()

    private var firstResume = true
    private var permissionPending = false
    /**
     * Time of the walk's latest file visit, or 0 after the dialog is cancelled; checkScanComplete
     * compares it with the clock to decide the walk has gone quiet.
     */
    private var lastScanTime: Long = 0
    private var scanStartTime: Long = 0
    /**
     * Written on the main thread by the cancel listener and onDestroy, and read by visitFile on
     * the scan thread.
     */
    @Volatile private var scanCancelled: Boolean = false

    /**
     * Polls until 2000 ms pass without a visited file. Example: visits stop at t=10 s; a check at
     * 11.2 s sees 1200 ms and reschedules, and the check at 12.7 s sees 2700 ms, refreshes the
     * list and dismisses the dialog. With lastScanTime reset to 0 by a cancel, the next check
     * passes.
     */
    private fun checkScanComplete() {
        if (System.currentTimeMillis() - lastScanTime > 2000) {
            refreshRunnable.run()
            Log.e("tag","消失时间："+ (System.currentTimeMillis() - scanStartTime))
            scanningDialog.dismiss()
        } else {
            scheduleScanCheck()
        }
    }

    private val refreshRunnable = Runnable {
        updateExportedList()
    }

    /**
     * A check either finishes or posts one follow-up, so a scan has a single chain of polls.
     */
    private fun scheduleScanCheck() {
        handler.postDelayed({ checkScanComplete() }, 1500)
    }

    private fun isScanCancelled(): Boolean {
        return scanCancelled
    }

    /**
     * Runs on the background thread and walks every file below targetDir, adding matches to the
     * shared list as they are found. An IOException thrown out of the walk is printed, and the
     * entries already added remain.
     */
    private fun scanDirectory(targetDir: String) {
            Log.e("tag",targetDir)
            val targetPath = Paths.get(targetDir)

            try {
                Files.walkFileTree(targetPath, object : SimpleFileVisitor<Path?>() {
                    // 记录当前正在处理的文件信息
                    private var currentPath: String = ""
                    private var currentFile: File? = null
                    private var currentItem: FileItem? = null

                    @Throws(IOException::class)
                    override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                        return FileVisitResult.CONTINUE
                    }

                    @Throws(IOException::class)
                    override fun preVisitDirectory(dir: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                        return super.preVisitDirectory(dir, attrs)
                    }

                    @Throws(IOException::class)
                    override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                        // Checked per file, so a cancel takes effect at the next file visited and
                        // the walk ends with the entries found so far.
                        if (isScanCancelled()) return FileVisitResult.TERMINATE
                        val curfile: File? = file?.toFile()
                        currentFile=curfile
                        currentPath =curfile?.getAbsolutePath().toString()
                        if (currentPath.equals(".nomedia")) {
                            return FileVisitResult.CONTINUE
                        }
                        //只保留文档类型的文件
                        if (currentPath.endsWith(".pdf", true) ||
                            currentPath.endsWith(".xlsx", true) ||
                            currentPath.endsWith(".doc", true) ||
                            currentPath.endsWith(
                                ".docx",
                                true
                            ) || currentPath.endsWith(
                                ".ppt",
                                true
                            )
                        ) {
                            // Matching is by suffix, ignoring case, so "REPORT.PDF" qualifies
                            // while a .pptx or .xls file does not.
                            val fileItem = FileItem()
                            currentItem = fileItem
                            fileItem.path = currentPath
                            // Whole KB by integer division: 2560 bytes gives 2, anything under
                            // 1024 bytes gives 0, and a null file counts as 0.
                            fileItem.size = (currentFile?.length() ?: 0) / 1024
                            fileItem.lastModified = currentFile?.lastModified() ?: 0
                            getExportedFiles().add(fileItem)
                        }
                        // Stamped for every visited file, matched or not, so a long run of other
                        // files still keeps the poll waiting.
                        lastScanTime = System.currentTimeMillis()
                        return FileVisitResult.CONTINUE
                    }

                    override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                        // 处理文件访问失败: passed over so the rest of the folder is listed.
                        return FileVisitResult.CONTINUE
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }

    }

    private fun updateExportedList() {
        // Hands the adapter a copy of the shared list, so a walk still appending to it never
        // changes the list being shown.
        val shown = ArrayList(getExportedFiles())
        fileThumbnailAdapter.setNewData(shown)
        // The count in the title comes from the same copy the adapter shows.
        binding.tvTitle.text="已导出文件（${shown.size}个)"


    }

    override fun getLayoutId(): Int {
       return R.layout.activity_fileexport
    }

    override fun initView(view: View) {
        binding = ActivityFileexportBinding.bind(view)
        binding.tvPath.text="保存路径：根目录/file_export"
        binding.recyclerView.layoutManager = LinearLayoutManager(this).apply { this.orientation=
            LinearLayoutManager.VERTICAL }
        fileThumbnailAdapter = FileThumbnailAdapter()
        fileThumbnailAdapter.seletable=false
        binding.recyclerView.adapter = fileThumbnailAdapter
        fileThumbnailAdapter.callback = object : FileThumbnailAdapter.FileCallback {
            override fun onChceked(pos: Int, isChecked: Boolean) {
            }

            override fun onLongClick(position: Int): Boolean {
                val path=fileThumbnailAdapter.getItem(position).path
                // FileProvider turns the path into a content URI under the
                // "<package>.fileprovider" authority, and the read-grant flag lets the chosen app
                // open it; getUriForFile throws if the path lies outside the provider's configured
                // roots.
                val uri = FileProvider.getUriForFile(this@FileExportedActivity, "$packageName.fileprovider", File(path))
                startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
                return true
            }

        }
        binding.btnBack.setOnClickListener{ v -> finish() }


    }

    override fun initData() {
        // Without storage permission nothing is scanned; the flag makes a later onResume call back
        // here.
        permissionPending = !PermissionUtil.hasStoragePermission(this)
        if (permissionPending) {
            return
        }
        // Files and Paths from java.nio.file exist only from API 26, so older devices get no
        // dialog and no scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()

            // Sets the stop flag for the walk and zeroes lastScanTime, so the next poll sees over
            // 2000 ms and closes out with the partial list.
            scanningDialog.setOnCancelListener { dialog ->
                scanCancelled = true
                lastScanTime = 0
            }

            scanningDialog.setTitle("提示")
            scanningDialog.setMessage("   正在加载中...")

            // Counts as a visit, so a walk that is slow to reach its first file is not judged done.
            lastScanTime = System.currentTimeMillis()
            BackgroundExecutor.getInstance().execute { startScanInBackground() }
            // Started after the scan is queued; the first check runs 1500 ms later.
            scheduleScanCheck()
        }


    }
    override fun onDestroy() {
        super.onDestroy()
        exportedFiles.clear()
        // Removing pending polls keeps them from touching the destroyed views.
        handler.removeCallbacksAndMessages(null) // 清除所有任务和消息
        scanCancelled = true
        exportedFiles.clear()
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped; later resumes retry the scan only while permission was
        // missing.
        if (firstResume) {
            firstResume = false
        } else {
            // 重新加载列表
            if (permissionPending) {
                initData()
            }
        }
    }

    private fun startScanInBackground() {
        // Used only by the timing log in checkScanComplete.
        scanStartTime = System.currentTimeMillis()
        val targetDir = AppConstants.FILE_SAVE_DIRECTORY

            // Drops the last character of FILE_SAVE_DIRECTORY before walking it.
            scanDirectory(targetDir.substring(0, targetDir.length - 1))

    }


}
