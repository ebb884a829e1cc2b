/*
 * Binds picture or video FileItems into square cells, four to a row, loading each path with Glide
 * and showing a check mark when the item is selected. The layout position at bind time is stored
 * in the image's tag. With a VideoCallback set, a click reports that position and rebinds the
 * cell. A long click reports it and consumes the event.
 */
package com.yq.retrive.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R
import util.DensityUtils
import model.FileItem

class PicVideoThumbnailAdapter(layoutId: Int = R.layout.item_picvideo_thumbnail) : BaseQuickAdapter<FileItem, BaseViewHolder>(layoutId) {

    var callback: VideoCallback? = null
    var width: Int = 0
    override fun convert(helper: BaseViewHolder?, item: FileItem) {
        if (width == 0) {
            // This uses the same cached sizing as the other thumbnail adapters: (screen width -
            // 10dp) / 4 pixels, computed on the first bind only.
            width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 10f)) / 4
        }
        val iv = helper!!.getView<View>(R.id.iv_pic) as ImageView
        val lp = iv.layoutParams as ConstraintLayout.LayoutParams
        lp.height = width
        lp.width = width
        Glide.with(mContext).load(item.path).placeholder(R.drawable.load).into(iv)

        helper.setGone(R.id.cb_select, item.selected)
        // the view's tag carries the adapter position for the listeners below
        helper.setTag(R.id.iv_pic, helper.layoutPosition)

        val longListener: View.OnLongClickListener?
        if (callback != null) {
            helper.setOnClickListener(R.id.iv_pic, View.OnClickListener { v ->
                val position1 = v.tag as Int
                callback!!.onClick(position1)
                // Rebinding lets the check mark follow any change the callback made to
                // item.selected.
                this.notifyItemChanged(v.tag as Int)
            })
            longListener = View.OnLongClickListener { v ->
                callback!!.onLongClick(v.tag as Int)
                // Returning true consumes the long click, so no regular click follows it.
                true
            }
        } else {
            longListener = null
            // Clearing the listener stops a recycled view from keeping one set while a callback
            // was present.
            helper.setOnClickListener(R.id.iv_pic, null)
        }
        helper.setOnLongClickListener(R.id.iv_pic, longListener)
    }

    interface VideoCallback {
        fun onChceked(position: Int, checked: Boolean)
        fun onClick(position: Int)
        fun onLongClick(position: Int)

    }
}
