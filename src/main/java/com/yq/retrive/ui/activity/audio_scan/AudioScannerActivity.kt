/*
 * Scans shared external storage for audio files, lists them, and lets the user delete the checked
 * ones or move them into the app's audio save directory. initData checks storage permission, shows
 * a ScanningDialog and calls startScan. startScan walks the file tree on a BackgroundExecutor
 * thread, appends matches to the companion list allAudios and stamps lastVisitTime. After the walk
 * returns, checkScanProgress polls on the handler every 1.5 s; once no file has been visited for
 * over 3 s, it publishes allAudios to the adapter and closes the dialog. Selection lives both in
 * each FileItem's selected flag and in selectedAudios, which deleteSelected and recoverSelected
 * empty after acting.
 */
package com.yq.retrive.ui.activity.audio_scan

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.adapter.AudioThumbnailAdapter
import com.velvirex.common.base.BaseActivity
import core.AppConstants
import core.BackgroundExecutor
import util.ClickUtil
import util.ToastUtil
import permission.PermissionUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import helper.LoadingHelper
import dialog.ConfirmDialog3
import dialog.ScanningDialog
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityAudioScannerBinding
import ad.AdManager

/**
 * Expects the KEY_MODE extra; its text becomes the action button label and decides whether that
 * button deletes or moves files.
 */
class AudioScannerActivity : BaseActivity() {
    lateinit var binding: ActivityAudioScannerBinding
    lateinit var  audioThumbnailAdapter:AudioThumbnailAdapter
    /**
     * Lets onResume skip the first resume, so only later returns to the screen can retry loading.
     */
    var firstResume=true
    /**
     * Wall-clock time of the latest file visit. checkScanProgress treats a gap of more than 3000
     * ms as the end of the scan, and closing the dialog resets this to 0 so the next check ends at
     * once.
     */
    var lastVisitTime=0L
    var scanStartTime=0L
    lateinit var  scanningDialog:ScanningDialog
    /**
     * Set by closing the scan dialog or by onDestroy; the visitor returns TERMINATE at the next
     * file it sees.
     */
    @Volatile var scanCancelled=false
    /**
     * Created while the activity is built, so posted progress checks run on that thread's looper
     * and update views directly.
     */
    val handler=Handler()
    var mode=""
    /**
     * Shows the whole allAudios list and its count in the title; it runs only once
     * checkScanProgress judges the scan finished.
     */
    private val updateListTask=Runnable{
        audioThumbnailAdapter.setNewData(allAudios)
        binding.titleText.text="所有音频（"+allAudios.size+"个)"
    }
    override fun getLayoutId(): Int =R.layout.activity_audio_scanner

    /**
     * Raising scanCancelled ends a running walk at its next file, and removing handler posts drops
     * pending progress checks; the companion lists are cleared because they outlive the instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        allAudios.clear()
        handler.removeCallbacksAndMessages(null)
        scanCancelled=true
        allAudios.clear()
        selectedAudios.clear()
        AdManager.getInstance().destroy()
    }
    /**
     * Back is always consumed and finishes the activity only after the user confirms in
     * ConfirmDialog3.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val dialog=ConfirmDialog3(this)
                dialog.setOnConfirm({
                    finish()
                })
                dialog.show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onResume() {
        super.onResume()
        if(firstResume){
            firstResume=false
            return
        }
        // Reloads only when the last initData stopped for lack of storage permission, so coming
        // back once permission is granted starts the scan.
        if(permissionMissing){
            initData()
        }
    }
    override fun initData() {
        permissionMissing=!PermissionUtil.hasStoragePermission(this)
        if(permissionMissing){
            return
        }
        // The save directory constant is concatenated directly with file names in recoverSelected,
        // so it ends in a separator. Dropping that last character gives the form absolutePath
        // returns, which preVisitDirectory compares exactly. Repeated calls add the same entries
        // again, which does not change the membership checks.
        skipDirs.add(Environment.getExternalStorageDirectory().absolutePath+"/Android")
        skipDirs.add(AppConstants.AUDIO_SAVE_DIRECTORY.substring(0,AppConstants.AUDIO_SAVE_DIRECTORY.length-1))
        // The walk uses java.nio.file, which is available from API 26; on older versions no dialog
        // or scan starts and the list stays empty.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            scanningDialog= ScanningDialog(this)
            scanningDialog.show()
            scanningDialog.setOnDismissListener {
              scanCancelled=true
                lastVisitTime=0
            }
            scanningDialog.setTitle("正在扫描...")
            scanningDialog.setMessage("已经找到0个音频")
            val startTask=Runnable {
                startScan()
            }
            // allAudios is a companion list, so it can already hold entries here; the scan appends
            // to them rather than starting from an empty list.
            if(allAudios.size>0){
                //延迟2秒加载
                handler.postDelayed({
                    startTask.run()
                },2000)
           }else{
                startTask.run()
            }


        }
        // The !! throws if the starting Intent lacks KEY_MODE.
        mode=intent.getStringExtra(KEY_MODE)!!
        binding.actionButton.text=mode
        // The export button, which opens the list of moved files, is shown only in the recover
        // mode.
        if("立即恢复" == mode){
            binding.exportButton.visibility=View.VISIBLE
        }

    }
    override fun initView(rootView: View) {
      binding= ActivityAudioScannerBinding.bind(rootView)
        binding.recyclerView.layoutManager= LinearLayoutManager(this)
        audioThumbnailAdapter=AudioThumbnailAdapter()
        binding.recyclerView.adapter=audioThumbnailAdapter
        audioThumbnailAdapter.callback=object :AudioThumbnailAdapter.AudioCallback{
            // Keeps the item's selected flag and selectedAudios in step; the adapter position is
            // used directly as an index into allAudios.
            override fun onChceked(position:Int,checked:Boolean) {
                allAudios[position].selected=checked
                if(checked){
                    selectedAudios.add(allAudios[position])
                }else{
                    selectedAudios.remove(allAudios[position])
                }
                binding.selectedCountText.text="已选"+selectedAudios.size+"个"
            }

            override fun onClick(position: Int) {
              AdManager.getInstance().preview(this@AudioScannerActivity,allAudios[position].path,null,null,null)
            }

        }
       // Checking copies every entry of allAudios into selectedAudios, while unchecking clears
       // only the entries already in selectedAudios. Either way the adapter and the counter
       // refresh on the UI thread.
       binding.selectAllCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
           val task=Runnable {
               if(isChecked){
                   selectedAudios.clear()
                   selectedAudios.addAll(allAudios)
                   for (item in selectedAudios){
                       item.selected=true
                   }
               }else{
                   for(item in selectedAudios){
                       item.selected=false
                   }
                   selectedAudios.clear()
               }
               runOnUiThread {
                   audioThumbnailAdapter.notifyDataSetChanged()
                   binding.selectedCountText.text="已选"+selectedAudios.size+"个"
               }
           }
           // Checking always runs on a background thread. Unchecking runs inline unless more than
           // 30 items are selected: with 10 selected it clears immediately, while 31 go to the
           // executor.
           if(isChecked || selectedAudios.size>30){
               BackgroundExecutor.getInstance().execute(task)
           }else{
               task.run()
           }
       }
       binding.actionButton.setOnClickListener {
           if(ClickUtil.isFastClick()) return@setOnClickListener

            // The label set from mode in initData picks the action; any other label does nothing.
            if((it as TextView).text == "立即恢复"){
                recoverSelected()
            }
           if(it.text == "立即删除"){
               deleteSelected()
           }
       }
        binding.exportButton.setOnClickListener {
            if(ClickUtil.isFastClick()) return@setOnClickListener
            openExportedList()
        }
        // Glide requests pause while the list is dragged or settling and resume when it goes idle,
        // but only if they were paused, so idle events on their own issue no resumes.
        binding.recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            var isScrolling=false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->{
                        if(isScrolling){
                            Glide.with(this@AudioScannerActivity).resumeRequests()
                        }
                        isScrolling=false
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING,RecyclerView.SCROLL_STATE_SETTLING->{
                        isScrolling=true
                        Glide.with(this@AudioScannerActivity).pauseRequests()
                    }
                }
            }
        })
        //返回
        binding.backButton.setOnClickListener {
            val dialog=ConfirmDialog3(this)
            //退出
            dialog.setOnConfirm({finish()})
            dialog.show()
        }
    }
    /**
     * Deletes each selected file on a background thread, removes it from allAudios, then reports
     * the freed space.
     */
    fun deleteSelected(){
       if(selectedAudios.size==0){
           ToastUtil.show(this,"请选择音频")
           return
       }
        LoadingHelper.getInstance().show(this)
        //先删除
        BackgroundExecutor.getInstance().execute(object :Runnable{
            override fun run() {
               // FileItem.size is stored in KB by the scan, so this total is in KB. For example,
               // 500 shows as 500 KB, 2048 as 2.0 MB and 3145728 as 3.0 GB.
               var totalSize=0L
               for(item in selectedAudios){
                   var f= File(item.path)
                   // A file the system refuses to delete stays listed and is not counted.
                   if(!f.delete() && f.exists()) continue
                   totalSize+=item.size
                   allAudios.remove(item)
               }
                selectedAudios.clear()
                var message=""
                if(totalSize<1024){
                    message="已清除"+totalSize+"KB空间"
                }else if(totalSize<1024*1024){
                    message="已清除"+totalSize/1024.toFloat()+"MB空间"
                }else{
                    message="已清除"+totalSize/(1024f*1024f)+"GB空间"
                }
                ToastUtil.show(this@AudioScannerActivity,message)
              runOnUiThread {
                   LoadingHelper.getInstance().dismiss()
                  binding.selectedCountText.text="已选0个"
                  audioThumbnailAdapter.notifyDataSetChanged()
                  binding.titleText.text="所有音频（"+allAudios.size+"个）"

              }
            }

        })
    }
   /**
    * Moves each selected file into AUDIO_SAVE_DIRECTORY: it copies the bytes, deletes the source,
    * then drops the item from allAudios.
    */
   fun recoverSelected(){
       if(selectedAudios.size==0){
           ToastUtil.show(this,"请选择音频")
           return
       }
       LoadingHelper.getInstance().show(this)
       BackgroundExecutor.getInstance().execute(object :Runnable{
           override fun run() {
              val exportDir=File(AppConstants.AUDIO_SAVE_DIRECTORY)
               if(!exportDir.exists()) exportDir.mkdir()
            for(item in selectedAudios){
                    var stamp=System.currentTimeMillis()+selectedAudios.indexOf(item)
                    // Every scanned path ends in one of the audio extensions, so lastIndexOf finds
                    // a dot and the suffix keeps it, for example ".mp3".
                    val suffix=item.path.substring(item.path.lastIndexOf("."))
                    // The name carries the marker that visitFile skips, so moved files are not
                    // listed by later scans.
                    val fileName="wnhfw_audioexport"+stamp+suffix
                    var  exportPath=AppConstants.AUDIO_SAVE_DIRECTORY+fileName
                    // A file that fails to copy or delete keeps its source and its place in the
                    // list, its copy is removed, and the move goes on with the next file.
                    try {
                        val fos= FileOutputStream(exportPath)//目标文件输出流
                        Log.e("tag",exportPath)
                        // use closes the output stream after the copy, even when copying throws; the
                        // source is deleted only if the copy completed.
                        fos.use { Files.copy(Paths.get(item.path),it) }
                        Files.delete(Paths.get(item.path))
                        allAudios.remove(item)
                    } catch (e: IOException) {
                        File(exportPath).delete()
                        e.printStackTrace()
                    }
                }
                selectedAudios.clear()

               runOnUiThread {
                   LoadingHelper.getInstance().dismiss()
                   ToastUtil.show(this@AudioScannerActivity,"已导出")
                   binding.selectedCountText.text="已选0个"
                   audioThumbnailAdapter.notifyDataSetChanged()
                   binding.titleText.text="所有音频（"+allAudios.size+"个）"
               }
           }

       })
    }
    var permissionMissing=false
    /**
     * The walk runs synchronously on the executor thread, so progress polling is scheduled only
     * after it returns.
     */
    private fun startScan(){
    //启动线程扫描
    BackgroundExecutor.getInstance().execute{
       //扫描音频文件
        val storagePath= Environment.getExternalStorageDirectory().absolutePath
        scanStartTime=System.currentTimeMillis()
        scanDirectory(storagePath)
        scheduleProgressCheck()
    }
}
    /**
     * Each check schedules the next one 1500 ms later until checkScanProgress sees the scan as
     * finished.
     */
    fun scheduleProgressCheck(){
       handler.postDelayed({
           checkScanProgress()
       },1500)
    }
    /**
     * Example: the last file is visited at 10000 ms and the walk returns. The check at about 11500
     * sees a 1500 ms gap and reschedules; the one at about 13000 sees more than 3000 and shows the
     * list. After the dialog is closed lastVisitTime is 0, so the next check finishes at once.
     */
    private fun checkScanProgress(){
        // The walk may end after onDestroy and post this check; the closed screen is left alone.
        if(isDestroyed) return
        var dt=System.currentTimeMillis()-lastVisitTime
        if(dt>3000){
            updateListTask.run()
            Log.e("tag","消失时间："+(System.currentTimeMillis()-scanStartTime))
            scanningDialog.dismiss()
        }else{
           //更新统计信息
            scanningDialog.setMessage("已经找到"+allAudios.size+"个音频")
            scheduleProgressCheck()
        }
    }
    /**
     * Walks targetDir depth-first and adds audio files of at least 1000 bytes to allAudios;
     * entries that cannot be read are skipped.
     */
    fun scanDirectory(targetDir: String) {
        Log.e("tag",targetDir)
        val path=Paths.get(targetDir)
        try {
            Files.walkFileTree(path, object : SimpleFileVisitor<Path>() {
                var  currentPath=""
                var currentFile: File?=null
                private var currentItemInfo:FileItem?=null
                override fun postVisitDirectory(dir: Path?, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }
                @Throws(IOException::class)
                override fun preVisitDirectory(dir: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    // Whole subtrees listed in skipDirs are skipped, matched by exact absolute
                    // path.
                    if(skipDirs.contains(dir?.toFile()?.absolutePath)){
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    return super.preVisitDirectory(dir, attrs)
                }
                override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
                    if(scanCancelled){
                        return FileVisitResult.TERMINATE
                    }
                    // Stamped before any filtering, so every visited file, audio or not, keeps the
                    // scan looking active to checkScanProgress.
                    lastVisitTime=System.currentTimeMillis()
                    if(file?.toFile()?.length()!! < 1000) return FileVisitResult.CONTINUE
                    currentFile = file?.toFile()
                    currentPath = currentFile?.absolutePath.toString()
                    if(currentPath.contains("wnhfw_audioexport")) return FileVisitResult.CONTINUE
                    if(currentPath.contains("audio_export")) return FileVisitResult.CONTINUE
                    if(currentPath == ".nomedia") return FileVisitResult.CONTINUE
                    // Extensions are compared ignoring case.
                    if(currentPath.endsWith(".mp3",true) || currentPath.endsWith(".wav",true) || currentPath.endsWith(".flac",true) || currentPath.endsWith(".aac",true) || currentPath.endsWith(".ogg",true) || currentPath.endsWith(".aiff",true) || currentPath.endsWith(".wma",true) ){
                               currentItemInfo= FileItem()
                               currentItemInfo!!.path=currentPath
                               // Size is stored in whole KB by integer division, for example 5000
                               // bytes becomes 4; deleteSelected sums these values.
                               currentItemInfo!!.size=(currentFile?.length()?:0L)/1024
                                currentItemInfo!!.lastModified= currentFile?.lastModified()?:0L
                        allAudios.add(currentItemInfo!!)
                    }
                    return FileVisitResult.CONTINUE
                }
                override fun visitFileFailed(file: Path?, exc: IOException?): FileVisitResult {
                    // An unreadable entry is passed over so the rest of the storage is scanned.
                    return FileVisitResult.CONTINUE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * These lists are static, so they outlive any one activity and are shared by every instance;
     * onDestroy clears the two audio lists, while skipDirs keeps its entries.
     */
    companion object{
        val KEY_MODE="KEY_MODE"
        fun getActionTextKey() = KEY_MODE
        val skipDirs=ArrayList<String>()
        val allAudios= arrayListOf<FileItem>()
        val selectedAudios= arrayListOf<FileItem>()
    }
   /**
    * Opens AudioExportedActivity with no extras.
    */
   fun openExportedList(){
    val i=Intent(this,AudioExportedActivity::class.java)
    startActivity(i)
    }
}
