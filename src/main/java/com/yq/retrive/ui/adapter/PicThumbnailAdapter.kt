/*
 * Binds picture FileItems into square grid cells, four to a row, and loads each path with Glide.
 * Each cell shows a check mark when its item is selected. When a PicCallback is set, clicks and
 * long clicks on the image go to it with the row's layout position. A click either hides the mark
 * or asks for a rebind.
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

class PicThumbnailAdapter(layoutId: Int = R.layout.item_pic_thumbnail) : BaseQuickAdapter<FileItem, BaseViewHolder>(layoutId) {

    var callback: PicCallback? = null

    var width = 0

    override fun convert(helper: BaseViewHolder?, item: FileItem) {
        if (width == 0) {
            // This is computed on the first bind only and then reused: a quarter of the screen
            // width after 10dp is taken off. On a 1080px screen at density 3 that gives (1080 -
            // 30) / 4 = 262 with integer division.
            width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 10f)) / 4
        }
        val iv = helper!!.getView<View>(R.id.iv_pic) as ImageView
        val lp = iv.layoutParams as ConstraintLayout.LayoutParams
        lp.height = width
        lp.width = width
        Glide.with(mContext).load(item.path).placeholder(R.drawable.load).into(iv)
        // setGone shows the mark when item.selected is true and removes it otherwise.
        helper.setGone(R.id.cb_select, item.selected)

        // a visible check mark means the picture is selected; clicking toggles it
        val clickListener: View.OnClickListener?
        if (callback != null) {
            // The callback's Boolean return becomes the long-click result, which decides whether
            // the event is consumed.
            helper.setOnLongClickListener(R.id.iv_pic, View.OnLongClickListener { callback!!.onLongClik(helper.layoutPosition) })
            clickListener = View.OnClickListener {
                val cb = helper.getView<View>(R.id.cb_select) as ImageView
                if (cb.visibility == View.VISIBLE) {
                    helper.setGone(R.id.cb_select, false)
                    callback!!.onClick(helper.layoutPosition, false)
                } else {
                    callback!!.onClick(helper.layoutPosition, true)
                    this.notifyItemChanged(helper.layoutPosition)
                }
            }
        } else {
            // Without this, a recycled view would keep listeners set up on an earlier bind.
            helper.setOnLongClickListener(R.id.iv_pic, null)
            clickListener = null
        }
        helper.setOnClickListener(R.id.iv_pic, clickListener)
    }


    /**
     * Receives layout positions read at the moment of the click; onClick's checked is true when
     * the mark was hidden before the click.
     */
    interface PicCallback {
        fun onLongClik(position: Int): Boolean
        fun onClick(position: Int, checked: Boolean)
    }
}
