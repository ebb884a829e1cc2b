package com.yq.retrive.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yq.recovery.wnhfw.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.FileItem;
import core.SafeClickListener;
import scanner.ScanResultStore;

/**
 * Shows scanned FileItem rows with their check state, size and last-modified time, the file name
 * and an icon chosen by extension, and reports a tapped row's position to the Callback when one is
 * set.
 */
public class FileAudiosManageAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {
    private Callback callback;
    /**
     * Gives times as year-month-day hour:minute and is shared by every row this adapter binds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public FileAudiosManageAdapter() {
        super(R.layout.item_fileaudios);
    }

    @Override
    public void convert(BaseViewHolder holder, FileItem item) {
        holder.setChecked(R.id.iv_check, item.selected);
        holder.setText(R.id.tv_size_datatime, ScanResultStore.formatSize(item.size) + " | " + sdf.format(new Date(item.lastModified)));
        // Takes the text after the last slash; a path with no slash has lastIndexOf -1, so the
        // whole path is shown.
        holder.setText(R.id.tv_title, item.path.substring(item.path.lastIndexOf("/") + 1));

        // Lowercased so that an upper-case extension such as .PDF still matches.
        String logPath = item.path.toLowerCase();

        int iv_icon;
        // Suffixes are matched without a dot and tried in order pdf, presentation, spreadsheet,
        // word; anything else gets the generic icon.
        if (logPath.endsWith("pdf")) {
            iv_icon = R.drawable.icon_pdf_backup;
        }
        else if ((logPath.endsWith("ppt") || logPath.endsWith("pptx")
                || logPath.endsWith("pptm") || logPath.endsWith("ppsx")
                || logPath.endsWith("potx"))) {
            iv_icon = R.drawable.icon_ppt_backup;
        } else if (logPath.endsWith("xls") || logPath.endsWith("xlsx")
                || logPath.endsWith("xlstx") || logPath.endsWith("xlstm")) {
            iv_icon = R.drawable.icon_xls_backup;
        } else if (logPath.endsWith("doc") || logPath.endsWith("docx")
                || logPath.endsWith("docm") || logPath.endsWith("dotx")
                || logPath.endsWith("dotm")) {
            iv_icon = R.drawable.icon_word_backup;
        } else {
            iv_icon = R.drawable.icon_other_file_backup;
        }
        holder.setImageResource(R.id.iv_icon, iv_icon);
        // The bound position rides on the row as a tag and is read back on tap.
        holder.itemView.setTag(holder.getLayoutPosition());
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                if (callback != null) {
                    callback.onItemClick((Integer) view.getTag());
                }
            }
        });
    }

    public interface Callback {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
