/*
 * Shows each sample's title and creation time in a list row and forwards row clicks to a Callback
 * by layout position.
 */
package com.yq.retrive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R
import com.yq.retrive.entity.SampleEntity

class SampleAdapter(var layoutId: Int = R.layout.item_sampl) : BaseQuickAdapter<SampleEntity.Sample, BaseViewHolder>(layoutId) {

    /**
     * Must be assigned before any row is clicked, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: Callback

    override fun convert(helper: BaseViewHolder, item: SampleEntity.Sample?) {
        // A null item puts null text into both fields.
        helper.setText(R.id.tv_title, item?.title)
        helper.setText(R.id.tv_datetime, item?.createTime)

        helper.itemView.setOnClickListener { callback.onItemClick(helper.layoutPosition) }

    }

    interface Callback {
        fun onItemClick(position: Int)
    }
}
