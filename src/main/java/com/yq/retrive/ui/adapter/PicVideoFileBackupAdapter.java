package com.yq.retrive.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.BackupEntity;

import util.DensityUtils;
import core.SafeClickListener;

/**
 * Binds BackupEntity items in one of two modes chosen by setType. Type 1 shows document rows with
 * file name, creation time and an extension icon, with taps on the whole row; any other type shows
 * grid cells whose image Glide loads from the item path, with taps on the image. In both modes the
 * bound position is reported to the Callback on click and long click when one is set.
 */
public class PicVideoFileBackupAdapter extends BaseQuickAdapter<BackupEntity, BaseViewHolder> {
    private Callback callback;
    /**
     * Cell height for grid mode, worked out on the first bind and then reused.
     */
    private int height;
    /**
     * Starts at 0, so items bind as grid cells until setType(1) is called.
     */
    private int type;

    public PicVideoFileBackupAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, BackupEntity item) {
        if (height == 0) {
            // Four columns: screen width minus 64 dp, split four ways with integer division, plus
            // 8 dp; if dp2px returns 192 for 64 and 24 for 8 on a 1080-pixel screen, the height is
            // 888/4 + 24 = 246.
            height = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 64)) / 4 + DensityUtils.dp2px(mContext, 8f);
        }
        if (type == 1) {
            holder.setChecked(R.id.iv_check, item.isCheck());
            holder.setText(R.id.tv_size_datatime, item.getCreateTime());
            holder.setText(R.id.tv_title, item.getLogPath().substring(item.getLogPath().lastIndexOf("/") + 1));
            // Lowercased and matched by suffix without a dot, tried as pdf, presentation,
            // spreadsheet and word before the generic icon.
            String logPath = item.getLogPath().toLowerCase();
            int iv_icon;
            if (logPath.endsWith("pdf")) {
                iv_icon = R.drawable.icon_pdf_backup;
            } else if ((logPath.endsWith("ppt") || logPath.endsWith("pptx")
                    || logPath.endsWith("pptm") || logPath.endsWith("ppsx")
                    || logPath.endsWith("potx"))) {
                iv_icon = R.drawable.icon_ppt_backup;
            } else if (logPath.endsWith("xls") || logPath.endsWith("xlsx")
                    || logPath.endsWith("xltx") || logPath.endsWith("xltm")) {
                iv_icon = R.drawable.icon_xls_backup;
            } else if (logPath.endsWith("doc") || logPath.endsWith("docx")
                    || logPath.endsWith("docm") || logPath.endsWith("dotx")
                    || logPath.endsWith("dotm")) {
                iv_icon = R.drawable.icon_word_backup;
            } else {
                iv_icon = R.drawable.icon_other_file_backup;
            }
            holder.setImageResource(R.id.iv_icon, iv_icon);
            // In list mode the position tag sits on the whole row, where both listeners read it.
            holder.itemView.setTag(holder.getLayoutPosition());
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onDoClick(View view) {
                    if (callback != null) {
                        callback.onItemClick((Integer) view.getTag());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callback != null) {
                        callback.onItemLongClick((Integer) view.getTag());
                    }
                    // Returning true consumes the long press, so the row's click does not also
                    // fire.
                    return true;
                }
            });
        } else {
            // The next step forces the cell to the cached height, which assumes a
            // GridLayoutManager lays out this list.
            holder.setChecked(R.id.iv_check, item.isCheck());
            ((GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).height = height;
            Glide.with(mContext).load(item.getLogPath()).into((ImageView) holder.getView(R.id.iv_icon));
            // In grid mode the tag and listeners go on the image view instead of the row.
            holder.setTag(R.id.iv_icon, holder.getLayoutPosition());
            holder.setOnClickListener(R.id.iv_icon, new SafeClickListener() {
                @Override
                public void onDoClick(View view) {
                    if (callback != null) {
                        callback.onItemClick((Integer) view.getTag());
                    }
                }
            });
            holder.setOnLongClickListener(R.id.iv_icon, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callback != null) {
                        callback.onItemLongClick((Integer) view.getTag());
                    }
                    return true;
                }
            });
        }
    }

    public interface Callback {
        void onItemClick(int pos);
        void onItemLongClick(int pos);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read during each bind, so rows already on screen keep their mode until rebound.
     */
    public void setType(int type) {
        this.type = type;
    }
}
