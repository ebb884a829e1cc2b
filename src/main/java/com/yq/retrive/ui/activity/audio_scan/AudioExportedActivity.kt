/*
 * Lists the audio files found under the export folder. A background walk collects them into a
 * shared list while the main thread polls until the walk has gone quiet, then fills the list view
 * and closes the loading dialog. lastScanTime and cancelled are the state shared between the
 * walker thread and the poller; cancelling the dialog or destroying the screen stops both. Tapping
 * an entry hands its path to the ad manager's preview. Scanning runs only with storage permission
 * and on API 26 or later.
 */
package com.yq.retrive.ui.activity.audio_scan

import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.AudioThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import permission.PermissionUtil
import dialog.ScanningDialog
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityAudioexportBinding
import ad.AdManager
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

class AudioExportedActivity : BaseActivity() {
    lateinit var binding: ActivityAudioexportBinding
    lateinit var audioThumbnailAdapter: AudioThumbnailAdapter
    /**
     * Set by initData when storage permission is missing; onResume uses it to retry the scan.
     */
    private var needPermission = false

    /**
     * Time of the walker's latest file visit, written from the background thread and read by the
     * poller; zero forces the next poll to finish.
     */
    private var lastScanTime = 0L
    private var scanStartTime: Long = 0L
    val handler = Handler()
    lateinit var scanningDialog: ScanningDialog
    private var firstResume = true
    /**
     * Runs on the main thread from the poll, pushing the whole shared list into the adapter and
     * showing its count.
     */
    private val refreshRunnable = Runnable {

        audioThumbnailAdapter.setNewData(audioList)
        binding.exportedCountText.text = "已导出（" +
                audioList.size + "个)"
    }
    companion object {
        /**
         * Shared across instances and filled by the walker; onDestroy empties it, and the click
         * handler indexes into it by adapter position.
         */
        var audioList = ArrayList<FileItem>()
    }
    private fun scheduleScanCheck() {
        handler.postDelayed({
            // Finishes once more than 2000 ms pass without a visit. Example: start at 0 ms, last
            // visit at 2600 ms; polls at 1500, 3000 and 4500 ms see gaps under 2000 and
            // reschedule, and the one at 6000 ms sees 3400 and shows the list.
            if (System.currentTimeMillis() - lastScanTime > 2000) {
                refreshRunnable.run()
                Log.e(
                    "tag",
                    "消失时间：" + (System.currentTimeMillis() - scanStartTime).toString()
                )
                scanningDialog.dismiss()
            } else {
                scheduleScanCheck()
            }
        }, 1500)
    }

    /**
     * Volatile so the background walker sees a cancel set on the main thread by the dialog or
     * onDestroy; it is checked once per file visited.
     */
    @Volatile private var cancelled = false
    private fun isCancelled() = cancelled;

    private fun scanDirectory(targetDir: String) {
        Log.e("tag", targetDir)
        val startPath =
            Paths.get(targetDir)

        try {
            Files.walkFileTree(startPath, object : SimpleFileVisitor<Path>() {
                var currentItem: FileItem? = null
                var currentFile: File? = null
                var currentPath = ""

                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    //被取消了
                    if (isCancelled()) {
                        return FileVisitResult.TERMINATE
                    }

                    currentFile = file?.toFile()
                    currentPath = currentFile?.absolutePath.toString()
                    if (currentPath == ".nomedia") {
                        return FileVisitResult.CONTINUE
                    }

                    when {

                        //音频
                        currentPath.endsWith(".mp3", true) ||
                                currentPath.endsWith(
                                    ".wav",
                                    true
                                ) || currentPath.endsWith(".flac", true) ||
                                currentPath.endsWith(".aac", true) || currentPath.endsWith(
                            ".ogg",
                            true
                        ) ||
                                currentPath.endsWith(".aiff", true) || currentPath.endsWith(".wma", true) -> {
                            // Any of the seven listed extensions, in any letter case, makes an
                            // entry. Size is kept in whole kilobytes, so 1500 bytes becomes 1, and
                            // a null file gives 0.
                            currentItem = FileItem()
                            currentItem?.path = currentPath
                            currentItem?.size = (currentFile?.length() ?: 0L) / 1024
                            currentItem?.lastModified = currentFile?.lastModified() ?: 0L
                            audioList.add(currentItem!!)
                        }
                        else -> {}
                    }

                    // Every visited file, audio or not, refreshes the idle timer, so a large
                    // folder of other files still keeps the dialog open.
                    lastScanTime = System.currentTimeMillis()
                    return FileVisitResult.CONTINUE
                }

                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    // An unreadable entry is passed over so the rest of the folder is listed.
                    return FileVisitResult.CONTINUE
                }

                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?
                ): FileVisitResult {
                    return super.preVisitDirectory(dir, attrs)
                }

                // Directory errors are ignored as well, so only a cancel ends the walk early.
                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            // An IOException from the walk ends the scan; the poller still closes the dialog after
            // the idle gap.
            e.printStackTrace()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        audioList.clear()
        // Removing pending callbacks stops the poll loop, and setting cancelled makes the walker
        // terminate at its next file.
        handler.removeCallbacksAndMessages(null)
        cancelled = true
        audioList.clear()
        AdManager.getInstance().destroy()
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped; later ones rescan only if the previous initData found
        // permission missing.
        if (firstResume) {
            firstResume = false
            return
        }
        if (needPermission) {
            initData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audioexport
    }

    override fun initData() {
        needPermission = !PermissionUtil.hasStoragePermission(this)
        if (needPermission) return

        // Files.walkFileTree needs API 26, so on older systems nothing is scanned and no dialog
        // appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()
            // Cancelling stops the walker and zeroes lastScanTime, so the next poll shows what was
            // found so far and closes the dialog.
            scanningDialog.setOnCancelListener { dialog ->
                cancelled = true
                lastScanTime = 0L
            }
            scanningDialog.setTitle("提示")
            scanningDialog.setMessage("   正在加载中...")
            BackgroundExecutor.getInstance()
                .execute {
                    scanStartTime = System.currentTimeMillis()
                    val targetDir = AppConstants.AUDIO_SAVE_DIRECTORY
                    // The configured directory loses its last character before the walk starts.
                    scanDirectory(targetDir.substring(0, targetDir.length - 1))
                }

            // Polling starts right away on the main thread; a scan that finds nothing still
            // finishes once 2000 ms pass without any visit, counted from this start.
            lastScanTime = System.currentTimeMillis()
            scheduleScanCheck()
        }
    }

    override fun initView(view: View) {
        binding = ActivityAudioexportBinding.bind(view)
        binding.savePathText.text = "保存路径：根目录/audio_export"

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = linearLayoutManager
        audioThumbnailAdapter =
            AudioThumbnailAdapter()
        audioThumbnailAdapter.seletable = false
        binding.recyclerView.adapter = audioThumbnailAdapter
        audioThumbnailAdapter.callback = object :
            AudioThumbnailAdapter.AudioCallback {
            override fun onClick(position: Int) {
                // Position is used to index the shared list directly.
                AdManager.getInstance().preview(
                    this@AudioExportedActivity,
                    audioList[position].path,
                    null,
                    null,
                    null
                )
            }

            override fun onChceked(position: Int, checked: Boolean) {

            }
        }

        binding.back.setOnClickListener {
            finish()
        }

    }

}
