/*
 * Lists documents or audio files that FileScanner finds under the external storage root, choosing
 * the kind from the "KEY_TYPE" extra that start puts in, and lets the user select items to delete
 * or copy. Edit mode is kept as an "on"/"off" tag on tvEdit. Item taps toggle selection only while
 * it is on, and both the back arrow and the back key leave edit mode before they offer the exit
 * dialog. Scan results are posted to the main thread and appended to files, the same list the
 * adapter shows.
 */
package com.yq.retrive.ui.activity.datamanager.otherfilemanage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.adapter.FileAudiosManageAdapter;
import com.velvirex.common.base.BaseActivity;

import model.FileItem;
import core.SafeClickListener;

import com.yq.recovery.wnhfw.databinding.ActivityFileaudiomanageBinding;

import dialog.ConfirmDialog;

import core.BackgroundExecutor;

import helper.FileCopier;
import helper.LoadingHelper;

import scanner.FileScanner;

import util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileAudioManagerActivity extends BaseActivity {

    public ActivityFileaudiomanageBinding binding;

    public FileAudiosManageAdapter adapter;

    /**
     * Replaced by the intent extra in initView. It is shown as the title and compared in loadFiles
     * to pick which scan runs.
     */
    public String fileType="文档管理";

    /**
     * Handed to the adapter by setNewData, and each item's selected flag lives on its FileItem.
     */
    public List<FileItem> files=new ArrayList<>();


    /**
     * The type string has to be one of the two titles that loadFiles checks, or no scan starts.
     */
    public static void start(Context context,String fileType){
        Intent intent=new Intent(context,FileAudioManagerActivity.class);
        intent.putExtra("KEY_TYPE",fileType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fileaudiomanage;
    }

    @Override
    public void initData() {
        // Expects initView to have run already, since binding and fileType are both set there.
        binding.tvTitle.setText(fileType);
        //所有耗时操作放到异步线程
        loadFiles();
    }


    @Override
    public void initView(View rootView) {
        binding=ActivityFileaudiomanageBinding.bind(rootView);
       fileType=getIntent().getStringExtra("KEY_TYPE");
        // Every check in this class compares this tag with "on" or "off", so it must be set before
        // any click can arrive.
        binding.tvEdit.setTag("off");
        binding.ivBack.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
                finish();
            }
        });
        adapter=new FileAudiosManageAdapter();
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvFiles.setLayoutManager(layoutManager);
        binding.rvFiles.setAdapter(adapter);
        adapter.setCallback(new FileAudiosManageAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // Outside edit mode, a tap changes nothing.
                if(binding.tvEdit.getTag().toString().equals("on")){
                    files.get(position).selected=!files.get(position).selected;
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
        // This replaces the ivBack listener set above, so the back arrow follows the edit-mode
        // logic.
        binding.ivBack.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
                if(binding.tvEdit.getTag().toString().equals("on")){
                    setEditMode(false);
                }else{
                    showExitDialog();
                }
            }
        });
        binding.tvEdit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
                if(v.getTag().toString().equals("off")){
                    setEditMode(true);
                }else{
                    setEditMode(false);
                }

            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileScanner.getInstance().stop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(binding.tvEdit.getTag().toString().equals("on")){
                setEditMode(false);
            }else{
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void showExitDialog() {
        // The activity finishes only if the user confirms; dismissing the dialog keeps the screen
        // open.
        ConfirmDialog mQuitDialog = new ConfirmDialog(this);
        mQuitDialog.setMessage("退出后，下次需要重新扫描哦");
        mQuitDialog.setTitle("提示");
        mQuitDialog.show();
        mQuitDialog.setOnConfirm(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 按类型扫描存储中的文件并显示
     */
    public final void loadFiles(){

        // Below API 26 no scan starts and the list stays empty.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            LoadingHelper.getInstance().show(this);
            FileScanner.getInstance().setCallback(new FileScanner.ScanCallback() {
                @Override
                public void onScanResult(List<FileItem> paths) {
                    Log.e("size=",""+paths.size());
                    for(int i=0;i<paths.size();i++){
                        Log.e("tag",paths.get(i).path);
                    }
                    // The scan callback may come off the main thread, so adding to the list,
                    // adapter updates and dismissing the dialog are posted to the main looper.
                    // Results are added to the existing list, so a second callback adds to the
                    // earlier entries.
                    new Handler(Looper.getMainLooper()).post(()->{
                        files.addAll(paths);
                        Log.e("size1=",""+files.size());
                        if(files!=null){
                            adapter.setNewData(files);
                        }
                        LoadingHelper.getInstance().dismiss();
                    });
                }
            });
            String scanDir=Environment.getExternalStorageDirectory().getAbsolutePath();
            // An exact string match picks scanDocuments or scanAudios, and both scans run from the
            // storage root.
            if(fileType.equals("文档管理")){
                FileScanner.getInstance().scanDocuments(scanDir);
            }
            if(fileType.equals("音频管理")){
                FileScanner.getInstance().scanAudios(scanDir);
            }

        }
    }

    /**
     * Runs on the main thread. An item counts as deleted when delete succeeds or the file is
     * already gone, and setEditMode(false) then refreshes the adapter and clears the remaining
     * selections.
     */
    public final void deleteSelected() {
        List<FileItem> deleted=new ArrayList<>();
        for(int i=0;i<files.size();i++){
            if(files.get(i).selected){
                // A file the system refuses to delete stays listed.
                File file=new File(files.get(i).path);
                if(file.delete()||!file.exists()) deleted.add(files.get(i));
            }
        }
        files.removeAll(deleted);//从列表中移除已删除的文件
        ToastUtil.show(this, "已删除");
        setEditMode(false);
    }

    /**
     * The selection is captured on the main thread before setEditMode clears it. Each copy goes to
     * retrive/copy under the storage root, named with a millisecond prefix, for example
     * "<millis>song.mp3", so repeated exports don't share a name. A failed copy is logged and the
     * rest continue.
     */
    public final void exportSelected() {
        List<FileItem> toExport=new ArrayList<>();
        for(int i=0;i<files.size();i++){
            if(files.get(i).selected){
                toExport.add(files.get(i));
            }
        }
        BackgroundExecutor.getInstance().execute(()->{
            for(int i=0;i<toExport.size();i++){
                File fromFile=new File(toExport.get(i).path);
                try {
                    FileCopier.copy(fromFile,Environment.getExternalStorageDirectory().getAbsolutePath()+"/retrive/copy/"+System.currentTimeMillis()+toExport.get(i).path.substring(toExport.get(i).path.lastIndexOf("/")+1));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ToastUtil.show(this,"导出完成");
        });
        setEditMode(false);
    }

    public final void setEditMode(final boolean editMode){
        if(editMode){
            // Entering edit mode with no files does nothing, and the tag stays "off".
            if(files==null||files.isEmpty())return;
            binding.tvEdit.setTag("on");
            binding.tvEdit.setText("取消");
            binding.layoutActions.setVisibility(View.VISIBLE);
            // The delete and export listeners exist only while edit mode is on and are removed
            // when it ends.
            binding.tvDelete.setOnClickListener(new SafeClickListener() {
                @Override
                public void onDoClick(View v) {
                    deleteSelected();
                }
            });
            binding.tvExport.setOnClickListener(new SafeClickListener() {
                @Override
                public void onDoClick(View v) {
                    exportSelected();
                }
            });
        }else{
            binding.tvEdit.setTag("off");
            binding.tvEdit.setText("编辑");
            binding.layoutActions.setVisibility(View.GONE);
            binding.tvDelete.setOnClickListener(null);
            binding.tvExport.setOnClickListener(null);
            // For more than 100 items, the flags are cleared on the executor thread and the
            // adapter refresh is posted back. Smaller lists are cleared inline.
            if(files!=null&&files.size()>100){
                BackgroundExecutor.getInstance().execute(()->{
                    for(int i=0;i<files.size();i++){
                        files.get(i).selected=false;
                    }
                    new Handler(Looper.getMainLooper()).post(()->{
                        adapter.notifyDataSetChanged();
                    });
                });
            }else if(files!=null){
                for(int i=0;i<files.size();i++){
                    files.get(i).selected=false;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
