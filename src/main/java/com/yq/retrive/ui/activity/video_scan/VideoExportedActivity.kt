/*
 * Lists video files found under the export folder in a four-column grid and lets the user select,
 * select all, delete, or open one in VideoDetailActivity. initData checks storage permission, then
 * on API 26 and up shows a cancelable scanning dialog and walks the folder on a background thread.
 * Each visited file updates lastScanTime. A main-thread handler checks every 1.5 s and treats the
 * scan as done once no file has been visited for over 2 s, then fills the list and closes the
 * dialog. The found and selected items live in companion lists, and each item's selected flag is
 * kept in step with selectedVideos. Deletion runs in the background, then drops entries whose
 * files are gone.
 */
package com.yq.retrive.ui.activity.video_scan

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.VideoThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import util.ClickUtil
import util.ToastUtil
import storage.FileUtil
import permission.PermissionUtil
import helper.LoadingHelper
import dialog.ScanningDialog
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityVideoexportBinding
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

class VideoExportedActivity : BaseActivity() {

    lateinit var binding:ActivityVideoexportBinding

    /**
     * While true, onResume reruns initData, so permission granted outside the app starts the scan
     * on return.
     */
    private var permissionDenied = false

    /**
     * Written by the scan thread on each visit and read by checkScanFinished on the main thread;
     * onScanCancelled sets it to 0 to force the scan to end.
     */
    var lastScanTime: Long = 0
    private var scanStartTime: Long = 0

    lateinit var videoThumbnailAdapter:VideoThumbnailAdapter

    lateinit var scanningDialog: ScanningDialog
    /**
     * Set on the main thread and read by the background walk, so it is volatile to make the change
     * visible there.
     */
    @Volatile var isScanCancelled = false
    private val handler = Handler()
    /**
     * Makes the first onResume return early, so only later resumes can rerun initData.
     */
    private var firstResume = true



    override fun getLayoutId(): Int {
        return R.layout.activity_videoexport
    }

    override fun initData() {

        permissionDenied = !PermissionUtil.hasStoragePermission(this)
        if (permissionDenied) {
            return
        }

        // The scan uses java.nio.file, which needs API 26. Below that, no dialog is shown and the
        // list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanningDialog = ScanningDialog(this)
            scanningDialog.show()
            scanningDialog.setOnCancelListener(
                DialogInterface.OnCancelListener { dialog ->
                    onScanCancelled(dialog)
                }
            )
            scanningDialog.setTitle("提示")
            scanningDialog.setMessage("   正在加载中...")

            // Counts as a visit, so a walk that is slow to reach its first file is not judged done.
            lastScanTime = System.currentTimeMillis()
            BackgroundExecutor.getInstance().execute { this.startScan() }
            postScanCheck()
        }

    }



    /**
     * These lists are shared by every instance and outlive it until onDestroy clears them.
     */
    companion object VideoLists{
        //扫描到的视频集合
        var allVideos: ArrayList<FileItem> = ArrayList()

        //已经选择的视频集合
        var selectedVideos: ArrayList<FileItem> = ArrayList()

        /**
         * Both getters return the backing lists themselves, so changes through them change
         * allVideos and selectedVideos.
         */
        val videoList: ArrayList<FileItem>
            get() = allVideos

        val selected: ArrayList<FileItem>
            get() = selectedVideos
    }

    override fun initView(rootView: View) {
        binding = ActivityVideoexportBinding.bind(rootView)

        binding.tvSavePath.text = "保存路径：" + "根目录/" + "video_export"
        val layoutManager = GridLayoutManager(this, 4)
        binding.recyclerView.setLayoutManager(layoutManager)
        videoThumbnailAdapter = VideoThumbnailAdapter()
        binding.recyclerView.adapter = videoThumbnailAdapter
        videoThumbnailAdapter.callback = object : VideoThumbnailAdapter.VideoCallback {
            override fun onChceked(position: Int, checked: Boolean) {
                // The position indexes allVideos directly, which works because refreshList hands
                // the adapter that same list.
                VideoLists.videoList[position].selected = checked

                if (checked) {
                    VideoLists.selected.add(VideoLists.videoList[position])
                } else {
                    VideoLists.selected.remove(VideoLists.videoList[position])
                }
                binding.tvSelectedCount.text = "已选" + VideoLists.selected.size + "个"
            }

            override fun onClick(position: Int) {
                val intent =
                    Intent(this@VideoExportedActivity, VideoDetailActivity::class.java)
                intent.putExtra("path", VideoLists.videoList[position].path)
                startActivity(intent)
            }
        }

        binding.cbSelectAll
            .setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                onSelectAllChanged(
                    buttonView,
                    isChecked
                )
            })
        // Glide loads are paused while the grid is dragged or settling and resumed once it is
        // idle. needsResume makes sure the resume follows a pause made here.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var needsResume: Boolean = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        needsResume = true
                        Glide.with(this@VideoExportedActivity).pauseRequests()
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (needsResume) {
                            Glide.with(this@VideoExportedActivity).resumeRequests()
                        }
                        needsResume = false
                    }

                    else -> {}
                }
            }
        })

        binding.ivBack.setOnClickListener {
            onBackClick(it)
        }

        binding.btnDelete.setOnClickListener{
            onDeleteClick(it)
        }
    }



    fun postScanCheck(){
        // Each check that finds the scan still active posts the next one, so polling continues
        // every 1.5 s until the scan ends.
        handler.postDelayed(
            Runnable { this.checkScanFinished() },
            1500
        )
    }


    private val refreshListRunnable = Runnable { this.refreshList() }
    private fun checkScanFinished() {
        val timeDiff =  System.currentTimeMillis() - lastScanTime
        // Example: last visit at t=10000 ms. The check at 11500 sees 1500 and reposts, and the
        // check at 13000 sees 3000 and finishes, so the dialog closes 2 to 3.5 s after the last
        // visit.
        if (timeDiff > 2 * 1000) { //2秒内没有再次扫描到新的文件时认为扫描结束
            refreshListRunnable.run()
            Log.e("tag","消失时间："+ (System.currentTimeMillis() - scanStartTime))
            // Checks are only posted from the API 26 branch of initData, which also sets
            // scanningDialog, so it is set by the time this runs.
            scanningDialog.dismiss()
        } else {
            postScanCheck()
        }
    }

    /**
     * 删除已经选择的视频
     */
    private fun deleteSelected() {
        if (selectedVideos.size == 0) { //未选择时 不删除
            return
        }

        LoadingHelper.getInstance().show(this)
        // Loading is shown first. The file deletes then run off the main thread, and
        // deleteSelectedFiles returns to the UI thread when done.
        BackgroundExecutor.getInstance().execute { this.deleteSelectedFiles() }

    }


    private fun deleteSelectedFiles() {
        //删除收集的数据
        for (videoInfo in selectedVideos) {
            FileUtil.deleteFile(this,videoInfo.path)
            // Clearing the flag makes the item show as unchecked after the list refreshes.
            videoInfo.selected = false
        }
        selectedVideos.clear()
        // View updates must run on the main thread, so the result is posted there.
        runOnUiThread { this.onDeleteFinished() }
    }

    /**
     *  更新列表以及关闭弹窗
     */
    private fun onDeleteFinished() {
        // Keeps only entries whose file still exists, so a delete that failed leaves its entry in
        // the list.
        allVideos.removeAll { !File(it.path).exists() }
        refreshList()
        binding.tvSelectedCount.text = "已选0个"

        LoadingHelper.getInstance().dismiss()

        ToastUtil.show(this, "已更新到相册")
    }

    private fun onScanCancelled(dialog: DialogInterface) {
        this.isScanCancelled = true
        // With the time at 0, the next check sees a gap over 2 s and closes the dialog; the walk
        // stops at its next visitFile.
        this.lastScanTime = 0
    }

    private fun startScan() {
        scanStartTime = System.currentTimeMillis()
        // Drops the last character of the constant, so a path written as "a/b/" is walked as
        // "a/b".
        val exportDir = AppConstants.VIDEO_SAVE_DIRECTORY.substring(0,AppConstants.VIDEO_SAVE_DIRECTORY.length-1)
        scanDirectory(exportDir)
    }
    private fun onSelectAllChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val task = Runnable { this.applySelectAll(isChecked) }
        // Selecting all, or clearing more than 30, runs in the background; a small clear runs at
        // once on this thread. Either way the count is updated through runOnUiThread.
        if (isChecked || selectedVideos.size > 30) {
            BackgroundExecutor.getInstance().execute(task)
        } else {
            task.run()
        }
    }

    /**
     * 全选
     */
    private fun applySelectAll(isChecked: Boolean) {
        if (isChecked) {
            // Clearing first keeps a repeated select-all from adding items twice.
            selectedVideos.clear()
            selectedVideos.addAll(allVideos)

            //设置所有选中
            for (video in selectedVideos) {
                video.selected = true
            }
        } else {
            // Flags are reset before clear(), since the items are only reached through this list.
            for (video in selectedVideos) {
                video.selected = false
            }
            selectedVideos.clear()
        }

        runOnUiThread { this.updateSelectedCount() }
    }

    /**
     * 更新选中数量
     */
    private fun updateSelectedCount() {
        // A full refresh is used because any number of checkboxes may have changed.
        videoThumbnailAdapter.notifyDataSetChanged()
        binding.tvSelectedCount.text = "已选" + selectedVideos.size + "个"
    }

    /**
     * 返回
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * 删除已经选择的视频
     */
    fun onDeleteClick(v: View) {
        if (ClickUtil.isFastClick()) return
        deleteSelected()
    }

    /**
     * 刷新列表
     */
    private fun refreshList() {
        // Passes the shared list itself, which keeps adapter positions equal to allVideos indexes.
        videoThumbnailAdapter.setNewData(VideoLists.videoList)

        binding.tvRecoveredCount.text =  "已恢复（" + VideoLists.videoList.size + "个)"
    }

    private fun scanDirectory(rootDir: String) {
        Log.e("tag",rootDir)
        val rootPath = Paths.get(rootDir)
        try {
            // Directories keep the default behaviour of continuing; only visitFile and
            // visitFileFailed change how the walk goes.
            Files.walkFileTree(rootPath, object : SimpleFileVisitor<Path?>() {
                @Throws(IOException::class)
                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }

                @Throws(IOException::class)
                override fun preVisitDirectory(
                    dir: Path?,
                    attrs: BasicFileAttributes?
                ): FileVisitResult {
                    return super.preVisitDirectory(dir, attrs)
                }

                // Reused on each visit; the walk runs on one thread, so visits do not overlap.
                private var currentFile: File? = null
                private var currentItem: FileItem? = null
                private var curPath = ""

                @Throws(IOException::class)
                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    if (isScanCancelled) {
                        // TERMINATE ends the whole walk, not just the current folder.
                        return FileVisitResult.TERMINATE
                    }
                    currentFile = file?.toFile()
                    curPath = currentFile?.absolutePath.toString()

                    if (curPath.equals(".nomedia")) {
                        return FileVisitResult.CONTINUE
                    }
                    // Matching ignores case, so "clip.MP4" and "a.3gp" are both taken.
                    if ((curPath.endsWith(".mp4", true))|| curPath.endsWith(".mpeg", true)  ||
                        curPath.endsWith(".mkv",true) ||  curPath.endsWith(".flv", true) || curPath.endsWith(".wmv", true)  ||
                            curPath.endsWith(".3GP", true)  ||  curPath.endsWith(".avi", true) || curPath.endsWith(".mov", true)
                    ) {
                        currentItem = FileItem()
                        currentItem!!.path = curPath
                        // Stored in KiB by integer division: 1,536,000 bytes becomes 1500, and a
                        // missing file gives 0.
                        currentItem!!.size = (currentFile?.length() ?: 0L) / 1024
                        currentItem!!.lastModified = currentFile?.lastModified() ?: 0L

                        videoList.add(currentItem!!)

                    }
                    // Updated for every visited file, video or not, so any progress keeps
                    // checkScanFinished waiting.
                    lastScanTime = System.currentTimeMillis()

                    return FileVisitResult.CONTINUE
                }

                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    // An unreadable entry is passed over so the rest of the folder is listed.
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // 清空所有缓存的数据
        videoList.clear()

        // Removes pending scan checks so checkScanFinished cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null)

        // Makes a walk still running end at its next file.
        this.isScanCancelled = true
        // 清空所有缓存的数据
        allVideos.clear()
        selectedVideos.clear()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume){
            firstResume = false
            return
        }
        if(permissionDenied){     // 权限被拒绝时重新加载
            initData()
        }
    }








}
