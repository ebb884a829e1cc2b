/*
 * Shows the user's orders in a vertical list and starts customer-service chats from them. initView
 * has to run before initData, because initData uses the binding and the adapter that initView sets
 * up. initData and onNewIntent both ask the presenter for page 1 with up to 100 orders. The
 * presenter answers through onOrdersLoaded, which stores the list in orders and sends item clicks
 * to onOrderItemClick. The consult button and a status-1 order with a mobile both go through
 * startConsult, which registers user info with Unicorn and opens the chat from
 * ServiceCallback.onSuccess.
 */
package com.yq.retrive.ui.activity.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.yq.recovery.wnhfw.R
import com.yq.retrive.entity.LoginEntity
import com.yq.retrive.entity.OrderList
import com.yq.retrive.ui.activity.submitmobile.SubmitMobileActivity
import com.yq.retrive.ui.adapter.OrderAdapter
import com.velvirex.common.base.BaseActivity
import mvp.BasePresenter
import g7.OrderPresenter
import g7.OrderView
import analytics.ConsultUtil
import util.ToastUtil
import prefs.PrefUtils
import core.AppConfig
import core.GsonUtil
import crypto.Md5Util
import com.yq.recovery.wnhfw.databinding.ActivityOrderBinding

class OrderActivity : BaseActivity(), OrderView {
    lateinit var binding: ActivityOrderBinding
    lateinit var orderAdapter: OrderAdapter
    lateinit var orderPresenter: OrderPresenter
    /**
     * Set only by a successful onOrdersLoaded. Item clicks are wired up only after it is set, so
     * onOrderItemClick never reads it uninitialized.
     */
    lateinit var orders: OrderList
    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initData() {
        val params: MutableMap<String, Any> = HashMap()
        params["page"] = 1
        params["limit"] = 100
        orderPresenter.loadOrders(this, params)
        binding.consultButton.setOnClickListener {
            // The login info is parsed from the JSON stored under KEY_LOGIN_INFO only when the
            // user is logged in; otherwise loginEntity is null.
            val loginEntity =
                if (PrefUtils.isLoggedIn(this)) GsonUtil.fromJson(
                    PrefUtils.getString(
                        this,
                        "KEY_LOGIN_INFO"
                    ), LoginEntity::class.java
                ) else null
            // When logged out, orderIds is null; TextUtils.isEmpty treats null as empty, so the
            // description is then the label alone.
            val orderIds = loginEntity?.paySucOrderIds
            val androidId = PrefUtils.getAndroidId(this)
            val androidIdMd5 = Md5Util.md5(androidId)
            val sequenceNo = String.format("%03d", AppConfig.sequence)
            // With no logged-in order ids the title starts with the MD5 of the Android id plus a
            // three-digit zero-padded sequence, e.g. sequence 7 gives "007".
            startConsult(
                androidIdMd5 + sequenceNo,
                "订单号zx：" + (if (TextUtils.isEmpty(orderIds)) "" else orderIds),
                androidId
            )
            // Logged as soon as startConsult returns, while the chat opens later and only if
            // setUserInfo succeeds.
            ConsultUtil.onEvent(this, "my-dd-zx")
        }
    }

    override fun initView(view: View) {
        binding = ActivityOrderBinding.bind(view)
        binding.backButton.setOnClickListener {
            finish()
        }
        val content =
            SpannableString("咨询")
        // The underline covers the whole text, from index 0 to its length.
        content.setSpan(UnderlineSpan(), 0, "咨询".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.consultButton.text = (content)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = layoutManager
        orderAdapter =
            OrderAdapter()
        binding.recyclerView.adapter = orderAdapter
    }

    override fun createPresenter(): BasePresenter<*> {
        // Creates the presenter only once, so repeated calls return the same instance that
        // initData and onNewIntent use.
        if (!this::orderPresenter.isInitialized) {
            orderPresenter =
                OrderPresenter()
        }
        return orderPresenter
    }

    /**
     * index comes from the adapter callback and points into orders.list, the same list that was
     * handed to the adapter.
     */
    fun onOrderItemClick(index: Int) {


        val order: OrderList.Order = orders.list[index]

        // Status 1 leads to a phone form or a chat; any other status copies the course link, or
        // does nothing when there is none.
        when (order.demandStatus) {
            1 -> {
                // With no mobile, the user gets SubmitMobileActivity with the order id instead of
                // a chat.
                if (TextUtils.isEmpty(order.mobile)) {
                    val intent = Intent(this, SubmitMobileActivity::class.java)
                    intent.putExtra("id", order.id)
                    startActivity(intent)
                } else {
                    val androidId = PrefUtils.getAndroidId(this)
                    // Here mobile is non-empty, so the prefix is the mobile and the description is
                    // just the order id, e.g. mobile "M" and id 42 give the title "M,42".
                    startConsult(
                        if (!TextUtils.isEmpty(order.mobile)) order.mobile
                        else Md5Util.md5(androidId) + String.format("%03d", AppConfig.sequence),
                        (if (!TextUtils.isEmpty(order.mobile)) "" else "订单号zx：") + order.id,
                        androidId
                    )
                }
                // Logged on both branches of status 1, whether a form or a chat was opened.
                ConsultUtil.onEvent(this, "my-dd-cd")

            }

            else -> {
                if (TextUtils.isEmpty(order.courseUrl)) {
                    return
                }
                val clipboardManager = getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager

                // 创建一个新的 ClipData 对象，这个对象包含了你想要复制的文本
                val clipData = ClipData.newPlainText("courseurl", order.courseUrl)

                // 将这个 ClipData 对象设置为剪贴板的内容
                clipboardManager.setPrimaryClip(clipData)
                ToastUtil.show(this, "已复制")
                ConsultUtil.onEvent(this, "my-dd-fzjclj")

            }
        }
    }

    /**
     * code 1 marks success, and data then holds the order list JSON rather than an error text.
     */
    override fun onOrdersLoaded(code: Int, data: String) {
        if (code == 1) {
            // Each successful load replaces orders, so a reload from onNewIntent swaps in the
            // whole new list; any other code leaves the list as it was.
            orders = GsonUtil.fromJson(data, OrderList::class.java)
            if (orders != null) {
                orderAdapter.setNewData(orders.list)
                // The callback reads orders at click time, so it always indexes the latest loaded
                // list.
                orderAdapter.callback = (object : OrderAdapter.Callback {
                    override fun onClick(index: Int) {
                        onOrderItemClick(index)
                    }
                })
                // With an empty list the consult button is hidden.
                binding.consultButton.visibility =
                    if (orders.list.size > 0) View.VISIBLE else View.GONE
            }
        }
    }


    /**
     * 开始消息开启事件
     */
    fun startConsult(titlePrefix: String?, description: String, androidId: String?) {
        // Builds "prefix,description", or just the description when the prefix is null or empty;
        // e.g. "abc007" and "X" give "abc007,X".
        var title = ""
        if (!TextUtils.isEmpty(titlePrefix)) {
            title += titlePrefix
            title += ","
        }
        title += description

        val userInfo = YSFUserInfo()
        // A null or empty androidId falls back to the stored user id.
        if (TextUtils.isEmpty(androidId)) {
            userInfo.userId = (PrefUtils.getUserId(this))
        } else {
            userInfo.userId = androidId
        }
        // 下面填入您的第三方用户 Token
        userInfo.authToken = ("auth-token-from-user-server")
        // The description field, wrapped in brackets to form a one-item JSON array.
        val descField = JSONObject()
        descField["index"] = 0
        descField["key"] = "desc"
        descField["label"] = "用户描述"
        descField["value"] = title
        val descJson = "[" + descField.toJSONString() + "]"
        Log.e("tag", "desc=$descJson")
        userInfo.data = descJson
        // ServiceCallback keeps the title so the chat screen can show it as the consult source's
        // description.
        Unicorn.setUserInfo(
            userInfo,
            ServiceCallback(
                title, this@OrderActivity
            )
        )
    }

    /**
     * Reloads the same first page of 100 orders each time the activity receives a new intent.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val params: MutableMap<String, Any> = HashMap()
        params["page"] = 1
        params["limit"] = 100
        orderPresenter.loadOrders(this, params)
    }

    /**
     * Failures and exceptions are only logged, so in those cases no chat screen opens.
     */
    private class ServiceCallback(
        private val text: String,
        private val activity: OrderActivity
    ) :
        RequestCallback<Void?> {
        override fun onSuccess(param: Void?) {
            val source =
                ConsultSource("订单列表", "订单列表", text)
            Unicorn.openServiceActivity(
                activity,  // 上下文
                "客服",  // 聊天窗口的标题
                source // 咨询的发起来源，包括发起咨询的 url，title，描述信息等
            )
        }

        override fun onFailed(code: Int) {
            Log.e("tag", "errorCode=$code")
        }

        override fun onException(exception: Throwable) {
            Log.e("tag", "throwable=" + exception.message)
        }
    }
}
