/*
 * Binds each FileItem to a row of an audio list, showing its path as the title, a checkbox
 * mirroring item.selected and a play button. Checkbox toggles and play clicks go to the optional
 * AudioCallback as the row's layout position. Because the play handler is chosen while the row
 * binds, callback must be assigned before rows bind for play clicks to reach it. One checkbox
 * listener, made on the first bind, serves every row and reads the position from the checkbox tag.
 */
package com.yq.retrive.ui.adapter

import android.view.View
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R

import model.FileItem

class AudioThumbnailAdapter(layoutResId: Int = R.layout.item_audio_thumbnail) : BaseQuickAdapter<FileItem, BaseViewHolder>(layoutResId) {

    var callback: AudioCallback? = null
    lateinit var checkedChangeListener: CompoundButton.OnCheckedChangeListener
    var seletable = true

    public override fun convert(holder: BaseViewHolder?, item: FileItem) {

        // Built once and shared by all rows; it learns which row fired only from the Int tag set
        // below.
        if (!::checkedChangeListener.isInitialized) {
            checkedChangeListener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (callback != null) {
                        callback?.onChceked(buttonView.tag as Int, isChecked)
                    }
                }
            }
        }

        holder?.setText(R.id.tv_title, item.path)
        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not report a toggle to the callback.
        holder?.setOnCheckedChangeListener(R.id.cb_select, null)
        holder?.setChecked(R.id.cb_select, item.selected)
        // The shared listener casts this tag back to Int to find the row.
        holder?.setTag(R.id.cb_select, holder.layoutPosition)
        holder?.setOnCheckedChangeListener(R.id.cb_select, checkedChangeListener)
        if (callback != null) {
            holder?.setOnClickListener(R.id.tv_play) { v -> callback!!.onClick(holder.layoutPosition) }
        } else {
            holder?.setOnClickListener(R.id.tv_play, null)
        }
        if (!seletable) {
            holder?.getView<View>(R.id.cb_select)?.visibility = View.GONE
        }
    }

    interface AudioCallback {
        fun onClick(postion:Int)
        fun onChceked(pos: Int, isChecked: Boolean)
    }
}
