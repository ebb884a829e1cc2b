/*
 * Shows a paid two-plan purchase screen whose plans are the two order types passed in the
 * launching intent, and opens the payment flow for the selected plan. initData reads the binding,
 * so initView must have run first. Prices arrive as JSON in onPriceLoaded and are kept in
 * priceWrap; every reader checks whether it is initialized except showDiscountDialog, whose
 * callers check first. A pay tap launches SelectWay2PayActivity with request code 1000, and a
 * successful result opens a scanner screen or SubmitMobileActivity. Leaving counts give-ups in
 * preferences and may show a one-time discount dialog that re-runs the payment path.
 */
package com.yq.retrive.ui.activity.vip

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.yq.pay.paymode.SelectWay2PayActivity
import com.yq.pay.price.bean.PriceWrap
import com.yq.pay.seller.SellerOrderBean
import com.yq.recovery.wnhfw.R
import com.yq.retrive.entity.LoginEntity
import com.yq.retrive.ui.activity.audio_scan.AudioScannerActivity
import com.yq.retrive.ui.activity.file_scan.FileScannerActivity
import com.yq.retrive.ui.activity.home.HomeActivity
import com.yq.retrive.ui.activity.login.LoginActivity
import com.yq.retrive.ui.activity.pic_scan.PicScannerActivity
import com.yq.retrive.ui.activity.showimg.ShowImgActivity
import com.yq.retrive.ui.activity.submitmobile.SubmitMobileActivity
import com.yq.retrive.ui.activity.video_scan.VideoScannerActivity

import com.velvirex.common.base.BaseActivity
import mvp.BasePresenter
import order.OrderTypeNames
import analytics.ConsultUtil
import callback.ActionCallback
import util.ClickUtil
import util.DensityUtils
import util.ToastUtil
import prefs.PrefUtils
import core.AppConfig
import core.GsonUtil
import n7.VipPresenter
import n7.VipView
import dialog.PopupDialog
import com.yq.recovery.wnhfw.databinding.ActivityVipBinding

/** VIP Page */

class VipActivity : BaseActivity(), VipView {

	/**
	 * 0 selects plan 1 (currentOrderType), 1 selects plan 2 (secondaryOrderType); initData sets it
	 * to 1 before the first updateTabState, so plan 2 starts selected.
	 */
	private var payTab = 1;
	lateinit var binding: ActivityVipBinding
	lateinit var vipPresenter: VipPresenter
	lateinit var priceWrap: PriceWrap
	/**
	 * Set true only by the discount dialog's confirm; startPayment then multiplies the price by
	 * the plan's discount and adds KEY_YOUHUI.
	 */
	var discountApplied = false
	/**
	 * Limits the retention dialog to once per activity instance; after it has shown, the back
	 * button finishes and the back key falls through to the default handling.
	 */
	private var giveUpPopupShown = false
	/**
	 * Drives the advert rotation; its pending posts are removed in initData before a new rotation
	 * and in onDestroy.
	 */
	private val handler = Handler()
	private var advertIndex = 0
	/**
	 * Pieces of warmPrompt, assigned only when the prompt is non-empty, so rotateAdvert may only
	 * run after that branch.
	 */
	private lateinit var adverst: Array<String>
	private var currentOrderType = 1
	private var secondaryOrderType = 1
	/**
	 * getStringExtra(...).toString() turns a missing extra into the literal text "null", which is
	 * then sent as the event name.
	 */
	private var event1Value = ""
	private var event2Value = ""
	private var payEvent = ""

	/**
	 * Creates the presenter only once, so repeated calls return the same instance that initData
	 * later attaches this view to.
	 */
	override fun createPresenter(): BasePresenter<*> {
		if (!::vipPresenter.isInitialized) vipPresenter = VipPresenter()
		return vipPresenter
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_vip
	}

	override fun initData() {
		currentOrderType = intent.getIntExtra(ORDETYPE1_KEY, 1)
		secondaryOrderType = intent.getIntExtra(ORDETYPE2_KEY, 1)
		event1Value = intent.getStringExtra(EVENT1_KEY).toString()
		event2Value = intent.getStringExtra(EVENT2_KEY).toString()
		payEvent = intent.getStringExtra(PAY_KEY).toString()
		// Removes the two listed substrings from each plan name; a null name from getOrderName
		// leaves the label empty.
		binding.tvPlanName1.text = OrderTypeNames.getOrderName(currentOrderType)?.replace("微信", "")?.replace("QQ", "")
		binding.tvPlanName2.text = OrderTypeNames.getOrderName(secondaryOrderType)?.replace("微信", "")?.replace("QQ", "")
		payTab = 1
		updateTabState()
		vipPresenter.attachView(this)

		// Only these current order types replace the layout's button label; every other type keeps
		// it.
		when (currentOrderType) {
			9,
			10,
			11,
			12,
			13 -> binding.btnPay.text = "立即开始清除"
			30 -> binding.btnPay.text = "立即迁移"
			31 -> binding.btnPay.text = "立即导出"
			else -> {}
		}
		when (secondaryOrderType) {
			26 -> binding.tvFeatureName.text = "其他本地数据清除"
			else -> {}
		}

		val config = HomeActivity.globalConfig
		if (config != null && config.data != null && !TextUtils.isEmpty(config.data.warmPrompt)) {
			binding.tsAdvert.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in));
			binding.tsAdvert.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out));
			val prompt = config.data.warmPrompt
			// Splits on commas and drops trailing empty pieces, e.g. "a,b,," becomes ["a","b"];
			// empty pieces in the middle stay.
			val arr = prompt.split(",".toRegex()).dropLastWhile { it.isEmpty() }
			adverst = arr.toTypedArray()
			binding.tsAdvert.setFactory { createAdvertView(this) }

			// The first piece shows at once; rotateAdvert increments the index before showing, so
			// it continues with index 1.
			binding.tsAdvert.setText(adverst[0]);
			binding.tsAdvert.visibility = View.VISIBLE
			// Clears earlier posts so a repeated initData does not start a second rotation loop
			// alongside the first.
			handler.removeCallbacksAndMessages(null)

			rotateAdvert()
		} else {
			binding.tsAdvert.visibility = View.GONE
		}

	}

	/**
	 * Factory for the TextSwitcher's views: 14sp text with a leading icon and 4dp of padding.
	 */
	private fun createAdvertView(activity: VipActivity): View{
		val tv = TextView(activity)
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		tv.setTextColor(-14540254)
		val d = activity.getDrawable(R.drawable.icon_laba)
		d?.let {
			// setCompoundDrawables draws with the drawable's existing bounds, so without setBounds
			// the icon would have no size.
			it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
			tv.setCompoundDrawables(it, null, null, null)
			tv.compoundDrawablePadding = DensityUtils.dp2px(activity, 4f)
		}
		return tv
	}

	/**
	 * Reposts itself every 5000 ms, showing index modulo size; with three pieces the order is 1,
	 * 2, 0, 1 and so on until the handler is cleared.
	 */
	fun rotateAdvert() {
		advertIndex++
		binding.tsAdvert.setText(adverst[advertIndex % adverst.size])
		handler.postDelayed({ rotateAdvert() }, 5000)
	}

	override fun initView(view: View) {
		// Must run before any other use of binding, including initData.
		binding = ActivityVipBinding.bind(view)

		binding.ivBack.setOnClickListener { view ->
			val activity = this
			// Count how often the user left without paying; the retention dialog shows once the limit is reached
			val countStr = PrefUtils.getString(activity, "key_giveup_vip")
			// The count is stored as text and compared before the increment; with
			// payRetentionPopoverNum 3, the taps see 0, 1, 2, so the third tap shows the dialog.
			var count = if (TextUtils.isEmpty(countStr)) 0 else countStr.toInt()
			PrefUtils.putString(activity, "key_giveup_vip", (count + 1).toString())
			// Before prices load, priceWrap is uninitialized and leaving always finishes.
			val config = if (::priceWrap.isInitialized) priceWrap else null
			if (config != null && config.data != null && count >= config.data.payRetentionPopoverNum - 1) {
				// The dialog shows once; a later tap past the limit finishes instead.
				if (!giveUpPopupShown) {
					showDiscountDialog()
					giveUpPopupShown = true
				} else {
					finish()
				}
			} else {
				finish()
			}
		}
		// Selecting a plan restyles both cards and logs that plan's event name from the intent.
		binding.layoutPlan1.setOnClickListener {
			payTab = 0
			updateTabState()
			ConsultUtil.onEvent(this, event1Value)
		}
		binding.layoutPlan2.setOnClickListener {
			payTab = 1
			updateTabState()
			ConsultUtil.onEvent(this, event2Value)
		}
		binding.btnPay.setOnClickListener { v ->
			if (!ClickUtil.isFastClick()) {
				if (!PrefUtils.isLoggedIn(this)) {
					val config = HomeActivity.globalConfig
					if (config != null && config.data != null && config.data.loginEntrySwitch == 1) {
						openLogin("")
						return@setOnClickListener
					}
				}
				ConsultUtil.onEvent(this, payEvent)
				startPayment()
			}
		}
		binding.ivComment1.setOnClickListener {
			val intent = Intent(this, ShowImgActivity::class.java)
			intent.putExtra("KEY_IMG", R.mipmap.bg_comment1)
			startActivity(intent)
		}
		binding.ivComment2.setOnClickListener {
			val intent = Intent(this, ShowImgActivity::class.java)
			intent.putExtra("KEY_IMG", R.mipmap.bg_comment2)
			startActivity(intent)
		}
	}

	/**
	 * Builds the order for the selected tab and launches SelectWay2PayActivity for result 1000,
	 * then registers its analytics callbacks.
	 */
	fun startPayment() {
		val config = if (::priceWrap.isInitialized) priceWrap else null
		if (config == null) {
			ToastUtil.show(this, "价格异常，请退出重试")
			return
		}
		val orderType = if (payTab == 0) currentOrderType else secondaryOrderType
		val name = OrderTypeNames.getOrderName(orderType)
		var price = 0.01f
		var priceId = 0
		var discount = -1f
		// Takes the first price entry for the order type; with no match, price stays 0.01, priceId
		// 0 and discount -1, so no discount is applied.
		for (priceBean in config.data.priceList) {
			if (priceBean.orderType == orderType) {
				price = priceBean.price
				priceId = priceBean.id
				discount = priceBean.discount
				break
			}
		}
		// A non-positive configured price, e.g. 0, is raised to 0.01.
		if (price <= 0) price = 0.01f
		val intent = Intent(this, SelectWay2PayActivity::class.java)
		val payBundle = Bundle()
		payBundle.putInt("order_type", orderType)
		payBundle.putInt("KEY_PRICE_ID", priceId)
		// An empty switch string means 0; otherwise Integer.valueOf parses it and throws
		// NumberFormatException on non-numeric text.
		val alipay = if (TextUtils.isEmpty(config.data.payWaySwitch.alipayapp)) 0 else Integer.valueOf(
			config.data.payWaySwitch.alipayapp
		)
		payBundle.putInt("KEY_ALIPAY", alipay)
		val alipayscan = if (TextUtils.isEmpty(config.data.payWaySwitch.alipayscan)) 0 else Integer.valueOf(
			config.data.payWaySwitch.alipayscan
		)
		payBundle.putInt("KEY_ALISCANPAY", alipayscan)
		// Both of these payment flags are always sent as 0.
		payBundle.putInt("KEY_WXPAY", 0)
		payBundle.putInt("KEY_WXSCANPAY", 0)
		val order = SellerOrderBean()
		order.name = name
		// With discount applied, price 20.0 and discount 0.5 give "10.0"; otherwise the plain
		// price text.
		order.price = if (discountApplied && discount > 0) "" + price * discount
		else price.toString()
		// Action strings are built from the name; a null name yields "aliaction_null".
		order.aliaction = "aliaction_" + order.name
		order.wxaction = "wxaction_" + order.name
		payBundle.putSerializable("KEY_GOODS", order)
		if (discountApplied && discount > 0) payBundle.putFloat("KEY_YOUHUI", discount)
		intent.putExtra("bundle", payBundle)
		// Request code 1000 is what onActivityResult checks.
		startActivityForResult(intent, 1000)
		// Radio type 1 and 5 each log their own event; other types log nothing.
		SelectWay2PayActivity.setRadioCallback(object : ActionCallback() {
			override fun run() {
				if (type == 1) ConsultUtil.onEvent(this@VipActivity, "zf-zfb")
				if (type == 5) ConsultUtil.onEvent(this@VipActivity, "zf-zfbsm")
			}
		})
		SelectWay2PayActivity.setClickCallback(object : ActionCallback() {
			override fun run() {
				ConsultUtil.onEvent(this@VipActivity, "zf-ljzf")
			}
		})
	}

	/**
	 * Restyles both plan cards from payTab, then sets the extra-service rows, the service tip and
	 * the description for the selected plan.
	 */
	fun updateTabState() {
		binding.tvPlanName1.setBackgroundResource(if (payTab == 0) R.drawable.shape_ff8309_rr8dp else R.drawable.shape_50black_rr8dp)
		binding.tvPrice1.setTextColor(if (payTab == 0) resources.getColor(R.color.cff8308) else resources.getColor(R.color.ca0a0a0))
		binding.bgPlan1.setBackgroundResource(if (payTab == 0) R.drawable.shape_ff8309_rr8dp else R.drawable.shape_50black_rr8dp)
		binding.tvPlanTag1.setBackgroundResource(if (payTab == 0) R.drawable.shape_ff8309_rr25dp else R.drawable.shape_a0a0a0_rr25dp)
		binding.layoutPlan1.setBackgroundResource(if (payTab == 0) R.drawable.shape_ff8309_rr8dp_1 else R.drawable.shape_r8dp_stra0)
		binding.tvPlanName2.setBackgroundResource(if (payTab == 1) R.drawable.shape_ff8309_rr8dp else R.drawable.shape_50black_rr8dp)
		binding.tvPrice2.setTextColor(if (payTab == 1) resources.getColor(R.color.cff8308) else resources.getColor(R.color.ca0a0a0))
		binding.bgPlan2.setBackgroundResource(if (payTab == 1) R.drawable.shape_ff8309_rr8dp else R.drawable.shape_50black_rr8dp)
		binding.tvPlanTag2.setBackgroundResource(if (payTab == 1) R.drawable.shape_ff8309_rr25dp else R.drawable.shape_a0a0a0_rr25dp)
		binding.layoutPlan2.setBackgroundResource(if (payTab == 1) R.drawable.shape_ff8309_rr8dp_1 else R.drawable.shape_r8dp_stra0)

		// For type 27 on plan 2, the rows are shown only with the feature enabled and a non-"a"
		// switch; with the feature disabled they keep their previous visibility.
		if (secondaryOrderType == 27 && payTab == 1) {
			binding.layoutExtraService.visibility = View.VISIBLE
			var hideExtraRows = false
			if (AppConfig.isFeatureEnabled()) {
				val c = HomeActivity.globalConfig
				if (c != null && c.data != null) {
					if ("a" == HomeActivity.globalConfig.data.switchAOrB) {
						hideExtraRows = true
					} else {
						binding.tvExtra1.visibility = View.VISIBLE
						binding.ivExtra1.visibility = View.VISIBLE
						binding.tvExtra2.visibility = View.VISIBLE
						binding.ivExtra2.visibility = View.VISIBLE
					}
				}
			}
			if (hideExtraRows) {
				binding.tvExtra1.visibility = View.GONE
				binding.ivExtra1.visibility = View.GONE
				binding.tvExtra2.visibility = View.GONE
				binding.ivExtra2.visibility = View.GONE
			}
		} else if ((secondaryOrderType == 29 || secondaryOrderType == 26) && payTab == 1) {
			binding.layoutExtraService.visibility = View.VISIBLE
			binding.tvExtra1.visibility = View.GONE
			binding.ivExtra1.visibility = View.GONE
			binding.tvExtra2.visibility = View.GONE
			binding.ivExtra2.visibility = View.GONE
		} else {
			binding.layoutExtraService.visibility = View.GONE
		}
		// Hides the tip for these current order types; nothing here makes it visible again.
		val ct = currentOrderType
		if (ct == 3 ||
			ct == 7 ||
			ct == 8 ||
			ct == 10 ||
			ct == 11 ||
			ct == 12 ||
			ct == 13 ||
			ct == 14 ||
			ct == 16 ||
			ct == 17 ||
			ct == 18 ||
			ct == 21 ||
			ct == 22 ||
			ct == 23 ||
			ct == 24 ) {
			binding.layoutServiceTip.visibility = View.GONE
		}
		// Before prices load the description is left unchanged; if several entries match, the last
		// one wins.
		val config = if (::priceWrap.isInitialized) priceWrap else null
		val priceList = config?.data?.priceList
		if (priceList != null) {
			for (priceBean in priceList) {
				if (payTab == 1 && priceBean.orderType == secondaryOrderType) {
					if (TextUtils.isEmpty(priceBean.descr)) {
						binding.layoutDescr.visibility = View.GONE
					} else {
						binding.layoutDescr.visibility = View.VISIBLE
						binding.tvDescr.text = priceBean.descr
					}
				}
				if (payTab == 0 && priceBean.orderType == currentOrderType) {
					if (TextUtils.isEmpty(priceBean.descr)) {
						binding.layoutDescr.visibility = View.GONE
					} else {
						binding.layoutDescr.visibility = View.VISIBLE
						binding.tvDescr.text = priceBean.descr
					}
				}
			}
		}
	}

	/**
	 * Chooses the next screen from currentOrderType only, whatever tab was paid for, and sets its
	 * action label.
	 */
	fun openRecoveryPage(orderId: Long) {
		var intent: Intent? = null
		if (currentOrderType == 10) {
			intent = Intent(this, PicScannerActivity::class.java)
			intent.putExtra(PicScannerActivity.getActionTextKey(), "立即删除")
		}
		if (currentOrderType == 3) {
			intent = Intent(this, PicScannerActivity::class.java)
			intent.putExtra(PicScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 12) {
			intent = Intent(this, VideoScannerActivity::class.java)
			intent.putExtra(VideoScannerActivity.getActionTextKey(), "立即删除")
		}
		if (currentOrderType == 17) {
			intent = Intent(this, VideoScannerActivity::class.java)
			intent.putExtra(VideoScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 13) {
			intent = Intent(this, AudioScannerActivity::class.java)
			intent.putExtra(AudioScannerActivity.getActionTextKey(), "立即删除")
		}
		if (currentOrderType == 18) {
			intent = Intent(this, AudioScannerActivity::class.java)
			intent.putExtra(AudioScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 11) {
			intent = Intent(this, FileScannerActivity::class.java)
			intent.putExtra(FileScannerActivity.getActionTextKey(), "立即删除")
		}
		if (currentOrderType == 16) {
			intent = Intent(this, FileScannerActivity::class.java)
			intent.putExtra(FileScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 7) {
			intent = Intent(this, VideoScannerActivity::class.java)
			intent.putExtra(VideoScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 8) {
			intent = Intent(this, PicScannerActivity::class.java)
			intent.putExtra(PicScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 14) {
			intent = Intent(this, FileScannerActivity::class.java)
			intent.putExtra(FileScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 21) {
			intent = Intent(this, FileScannerActivity::class.java)
			intent.putExtra(FileScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 22) {
			intent = Intent(this, PicScannerActivity::class.java)
			intent.putExtra(PicScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 23) {
			intent = Intent(this, VideoScannerActivity::class.java)
			intent.putExtra(VideoScannerActivity.getActionTextKey(), "立即恢复")
		}
		if (currentOrderType == 24) {
			intent = Intent(this, AudioScannerActivity::class.java)
			intent.putExtra(AudioScannerActivity.getActionTextKey(), "立即恢复")
		}
		// Types without a scanner mapping go to SubmitMobileActivity carrying the order id.
		if (intent == null) {
			intent = Intent(this, SubmitMobileActivity::class.java)
			intent.putExtra("id", orderId)
		}
		startActivity(intent)
		// The user info is refreshed after the next screen is launched, so it is refreshed
		// whichever page was chosen.
		vipPresenter.refreshUserInfo(this)
	}

	/**
	 * On failure or empty text, the message is toasted and priceWrap stays uninitialized, so
	 * startPayment later shows its price error.
	 */
	override fun onPriceLoaded(success: Boolean, msg: String?) {
		val activity = this
		if (!success || TextUtils.isEmpty(msg)) {
			ToastUtil.show(activity, msg)
			return
		}
		try {
			// If parsing throws, priceWrap is not assigned and the exception is only printed.
			priceWrap = GsonUtil.fromJson(msg, PriceWrap::class.java)
			val priceList = priceWrap.data?.priceList
			if (priceList != null) {
				for (priceBean in priceList) {
					if (priceBean.orderType == currentOrderType) {
						// Plan 1 gets the price and a struck-through cost price; it does not touch
						// the description.
						binding.tvPrice1.text = "¥ " + priceBean.price
						// The strikethrough covers the whole text, including the "原价" prefix.
						val ss = SpannableString("原价¥ ${priceBean.costPrice}")
						ss.setSpan(StrikethroughSpan(), 0,
							ss.length,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						binding.tvCostPrice1.text = ss
					}
					if (priceBean.orderType == secondaryOrderType) {
						binding.tvPrice2.text = "¥ ${priceBean.price}"
						var ss = SpannableString("原价¥ ${priceBean.costPrice}")
						ss.setSpan(StrikethroughSpan(), 0,
							ss.length,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						binding.tvCostPrice2.text = ss
						// The description is filled from the plan 2 entry whichever tab is
						// selected; updateTabState later replaces it for the active tab.
						binding.tvDescr.text = priceBean.descr
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	
	/**
	 * The preEvent text is passed to LoginActivity unchanged.
	 */
	fun openLogin(preEvent: String) {
		val intent = Intent(this, LoginActivity::class.java)
		intent.putExtra("preEvent", preEvent)
		startActivity(intent)
	}

	/**
	 * Finishes this screen in both cases; on success it stores the raw JSON under KEY_LOGIN_INFO
	 * and broadcasts "refresh_user", otherwise it toasts the message.
	 */
	override fun onLoginResult(success: Boolean, msg: String?) {
		val activity = this
		activity.finish()
		if (success) {
			val loginEntity: LoginEntity = GsonUtil.fromJson(msg, LoginEntity::class.java)
			PrefUtils.putString(activity, "KEY_LOGIN_INFO", msg)
			val intent = Intent()
			intent.action = "refresh_user"
			sendBroadcast(intent)
		} else {
			ToastUtil.show(activity, msg)
		}
	}


	/**
	 * Uses the last matching discount for each plan, defaulting to 100; when both are zero or
	 * negative it finishes without a dialog. Callers have already checked that priceWrap is
	 * initialized.
	 */
	fun showDiscountDialog() {
		var discount = 100f
		var discount2 = 100f
		for (priceBean in priceWrap.data.priceList) {
			if (priceBean.orderType == currentOrderType) discount = priceBean.discount
			if (priceBean.orderType == secondaryOrderType) discount2 = priceBean.discount
		}
		if (discount <= 0 && discount2 <= 0) {
			finish()
			return
		}
		val dialog = PopupDialog(this)
		dialog.setup()
		dialog.setTabTitles( binding.tvPlanName1.text as String, binding.tvPlanName2.text as String)
		dialog.setDiscounts(discount, discount2)
		// Confirming clicks the chosen plan card, which also logs its event, marks the discount,
		// then clicks pay, so the debounce and login checks still apply.
		dialog.setOnConfirm(object : ActionCallback() {
			override fun run() {
				if (type == 0) {
					binding.layoutPlan1.performClick()
				} else {
					binding.layoutPlan2.performClick()
				}
				discountApplied = true
				binding.btnPay.performClick()
			}
		})
	}

	/**
	 * A missing "result" counts as 1; status 0 logs success and opens the next screen, 1 logs
	 * failure, and other values do nothing.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			val status = data!!.getIntExtra("result", 1)
			if (status == 0) {
				ConsultUtil.onEvent(this, "zf-successful")
				val orderId = data.getLongExtra("KEY_ORDER_ID", 0)
				openRecoveryPage(orderId)
			}
		}
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			val status = data!!.getIntExtra("result", 1)
			if (status == 1) {
				ConsultUtil.onEvent(this, "zf-failed")
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops the advert loop so no post runs after the activity is gone.
		handler.removeCallbacksAndMessages(null)
	}

	/**
	 * Back is intercepted only until the dialog has shown, using the same stored counter as the
	 * back button; returning true consumes the key. Without prices it falls through to the default
	 * handling.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK && !giveUpPopupShown) {
			val countStr = PrefUtils.getString(this, "key_giveup_vip")
			var count = if (TextUtils.isEmpty(countStr)) 0 else countStr.toInt()
			PrefUtils.putString(this, "key_giveup_vip", (count + 1).toString())
			val config = if (::priceWrap.isInitialized) priceWrap else null
			if (config != null && config.data != null && count >= config.data.payRetentionPopoverNum - 1) {
				showDiscountDialog()
				giveUpPopupShown = true
				return true
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	/**
	 * Intent extra keys, exposed through getters so callers can build the launching intent.
	 */
	companion object {
		private var ORDETYPE1_KEY = "KEY_ORDETYPE1"
		private var ORDETYPE2_KEY = "KEY_ORDETYPE2"
		private var EVENT1_KEY = "KEY_EVENT1"
		private var EVENT2_KEY = "KEY_EVENT2"
		private var PAY_KEY = "KEY_PAY"

		fun getEvent1Key(): String = EVENT1_KEY

		fun getEvent2Key(): String = EVENT2_KEY

		fun getOrderType1Key(): String = ORDETYPE1_KEY

		fun getOrderType2Key(): String = ORDETYPE2_KEY

		fun getPayKey(): String = PAY_KEY
	}
}
