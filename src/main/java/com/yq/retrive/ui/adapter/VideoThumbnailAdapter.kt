/*
 * Binds video FileItems into square cells, four to a row, with a Glide-loaded thumbnail and a
 * checkbox that mirrors item.selected. One shared checked-change listener reports the position
 * stored in the checkbox's tag to the VideoCallback. Image clicks report the holder's layout
 * position. Each bind restores the checkbox state with the listener detached, then reattaches it.
 */
package com.yq.retrive.ui.adapter

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R
import util.DensityUtils
import model.FileItem

class VideoThumbnailAdapter(layoutId: Int = R.layout.item_video_thumbnail) : BaseQuickAdapter<FileItem, BaseViewHolder>(layoutId) {

    var callback: VideoCallback? = null
    var width: Int = 0
    lateinit var checkedChangeListener: CompoundButton.OnCheckedChangeListener

    override fun convert(helper: BaseViewHolder?, item: FileItem) {
        if (width == 0) {
            // This is computed on the first bind and cached: on a 720px screen at density 2, (720
            // - 20) / 4 = 175 pixels per side.
            width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 10f)) / 4
        }
        val iv = helper!!.getView<View>(R.id.iv_pic) as ImageView
        val lp = iv.layoutParams as ConstraintLayout.LayoutParams
        lp.height = width
        lp.width = width
        Glide.with(mContext).load(item.path).placeholder(R.drawable.load).into(iv)

        if (!::checkedChangeListener.isInitialized) {
            // Built once and shared by every row, so it cannot capture a holder; it learns the row
            // from the tag on the checkbox that changed.
            checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (callback != null) {
                    callback?.onChceked(buttonView.tag as Int, isChecked)
                }
            }
        }

        // detach the listener while restoring the checked state so recycling does not fire it
        helper.setOnCheckedChangeListener(R.id.cb_select, null)
        helper.setChecked(R.id.cb_select, item.selected)
        // The tag is stored here so the shared listener reads this row's position when the box is
        // toggled.
        helper.setTag(R.id.cb_select, helper.layoutPosition)
        helper.setOnCheckedChangeListener(R.id.cb_select, checkedChangeListener)
        if (callback != null) {
            // Unlike the checkbox listener, this one captures the holder and reads its layout
            // position at click time.
            helper.setOnClickListener(R.id.iv_pic, View.OnClickListener { callback!!.onClick(helper.layoutPosition) })

        } else {
            // Clearing it keeps a recycled cell from holding a listener set while a callback was
            // present.
            helper.setOnClickListener(R.id.iv_pic, null)
        }
    }

    interface VideoCallback {
        fun onClick(position: Int)
        fun onChceked(position: Int, checked: Boolean)
    }
}
