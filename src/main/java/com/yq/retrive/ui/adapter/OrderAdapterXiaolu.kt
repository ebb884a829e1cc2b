/*
 * Renders the same orders into the item_order_xiaolu layout. The order id is shown as the title,
 * with separate name, time and "¥"-prefixed price views and no mobile or type label. The refund,
 * service, demand and course branching follows OrderAdapter, and the inherited callback receives
 * contact clicks as the position read at click time.
 */
package com.yq.retrive.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R
import com.yq.retrive.entity.OrderList

import order.OrderTypeNames

class OrderAdapterXiaolu(layoutResId: Int = R.layout.item_order_xiaolu) : OrderAdapter(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: OrderList.Order) {
        helper?.setText(R.id.tv_title, "订单号：" + item.id)
        helper?.setText(R.id.tv_order_name, OrderTypeNames.getOrderName(item.orderType))
        helper?.setText(R.id.tv_datetime, item.createTime)
        // The price is prefixed with the currency sign here, while OrderAdapter shows the bare
        // amount.
        helper?.setText(R.id.tv_price, "¥" + item.money)
        // As in the parent, status 1 (refunded) and 0 (refunding) hide the contact action and the
        // status, and show tv_refund.
        if (item.refundStatus == 1) {
            helper?.setText(R.id.tv_contact, "已退款")
            helper?.setGone(R.id.tv_refund, true)
            helper?.setGone(R.id.tv_contact, false)
            helper?.setGone(R.id.tv_status, false)
        } else if (item.refundStatus == 0) {
            helper?.setText(R.id.tv_contact, "退款中")
            helper?.setGone(R.id.tv_refund, true)
            helper?.setGone(R.id.tv_contact, false)
            helper?.setGone(R.id.tv_status, false)
        } else {
            // Any serviceStatus other than 0, 1 or 2 leaves tv_status as the recycled view had it.
            if (item.serviceStatus == 0) {
                helper?.setGone(R.id.tv_status, true)
                helper?.setText(R.id.tv_status, "等待接单")
            } else if (item.serviceStatus == 1) {
                helper?.setGone(R.id.tv_status, true)
                helper?.setText(R.id.tv_status, "服务中")
            } else if (item.serviceStatus == 2) {
                helper?.setGone(R.id.tv_status, true)
                helper?.setText(R.id.tv_status, "服务完结")
            }
            if (item.demandStatus == 1) {
                helper?.setGone(R.id.tv_refund, false)
                helper?.setGone(R.id.tv_status, true)
                helper?.setText(R.id.tv_contact, "催单")
                // The cast below runs even without a helper, so helper must be non-null here, or
                // the cast throws.
                helper?.setGone(R.id.tv_contact, true)
                (helper?.getView<View>(R.id.tv_contact) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        callback.onClick(helper?.layoutPosition!!)
                    }
                })
            } else {
                // An empty courseUrl hides both actions and removes the click handler, so a
                // recycled row keeps no earlier action.
                if (TextUtils.isEmpty(item.courseUrl)) { //没有教程，隐藏按钮，取消点击事件
                    helper?.setGone(R.id.tv_refund, false)
                    helper?.setGone(R.id.tv_contact, false)
                    (helper?.getView<View>(R.id.tv_contact) as TextView).setOnClickListener(null)
                } else {
                    // With a course link, the contact action turns into copying the link, and the
                    // callback decides what the click does.
                    helper?.setGone(R.id.tv_refund, false)
                    helper?.setText(R.id.tv_contact, "复制教程链接")
                    helper?.setGone(R.id.tv_contact, true)
                    (helper?.getView<View>(R.id.tv_contact) as TextView).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            callback.onClick(helper?.layoutPosition!!)
                        }
                    })
                }
            }
        }
    }
}
