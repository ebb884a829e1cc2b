package com.yq.retrive.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.ApplicationInfoWrapper;

import core.SafeClickListener;
import scanner.ScanResultStore;

/**
 * Shows installed apps as rows with label, icon and the formatted sum of data and app size, and
 * passes the row position of a tapped uninstall button to the Callback given to setCallback. The
 * callback is invoked without a null check, so setCallback must be called before any uninstall
 * tap.
 */
public class AppsAdapter extends BaseQuickAdapter<ApplicationInfoWrapper, BaseViewHolder> {

    private Callback callback;

    public AppsAdapter() {
        super(R.layout.item_apps);
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is painted onto a new
     * ARGB_8888 bitmap at its intrinsic size, with a zero or negative side set to 1, so one
     * reporting -1 by -1 yields a 1 by 1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }

            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    public void convert(BaseViewHolder holder, ApplicationInfoWrapper item) {
        holder.setText(R.id.tv_title, item.getLabel());
        holder.setImageBitmap(R.id.iv_icon, loadIcon(mContext, item));
        holder.setText(R.id.tv_size, ScanResultStore.formatSize(item.getDataSize() + item.getAppSize()));
        // The position is stored as a tag at bind time and read back when the button is tapped.
        holder.setTag(R.id.tv_unistalled, holder.getLayoutPosition());
        holder.setOnClickListener(R.id.tv_unistalled, new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                callback.uninstall((Integer) view.getTag());
            }
        });
    }

    public Bitmap loadIcon(Context context, ApplicationInfoWrapper item) {
        return drawableToBitmap(item.getInfo().loadUnbadgedIcon(context.getPackageManager()));
    }

    public interface Callback {
        void uninstall(int position);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
