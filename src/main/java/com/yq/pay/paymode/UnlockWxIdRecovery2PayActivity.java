/*
 * Takes a WX id from the user and pays for an unlock order, using the same create-order, dispatch
 * and broadcast flow as a plain payment screen, with a retention step added. Each give-up press or
 * back press increments a counter stored as a string under "key_giveup_vip". Once the counter
 * reaches youhuiPopCount, a RecoveryDialog offers the discount instead of closing. Accepting the
 * offer multiplies the shown price by discount, sets youhuiApplied so the discount goes into the
 * order map, and presses pay automatically. After the dialog has been shown once, giveUpDone lets
 * give-up and back close the screen normally.
 */
package com.yq.pay.paymode;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.yq.pay.paymode.bean.NewOrderBean;
import com.yq.pay.seller.SellerOrderBean;
import com.velvirex.common.base.BaseActivity;
import callback.ActionCallback;
import util.ToastUtil;
import prefs.PrefUtils;
import core.GsonUtil;
import helper.LoadingHelper;
import res.Layouts;
import res.PayWayIds;
import com.yq.recovery.wnhfw.databinding.UnlockPayBinding;
import widget.PayResultReceiver;
import widget.RecoveryDialog;
import pay.PayManager;
import pay.PayChannel;
import pay.PayManagerImpl;
import pay.PayChannelImpl;
import listener.OrderCreateListener;

import java.util.HashMap;
import java.util.Map;

public class UnlockWxIdRecovery2PayActivity extends BaseActivity implements View.OnClickListener, OrderCreateListener {

    private UnlockPayBinding binding;

    private PayManager payManager;

    private SellerOrderBean order;

    private int orderType = -1;
    private int priceSetupId = -1;

    private PayResultReceiver receiver;

    private int payWay = 1;
    private PayChannel payChannel;

    private int wxPayEnabled;
    private int wxScanPayEnabled;
    private int aliPayEnabled;
    private int aliScanPayEnabled;

    private float discount;
    private NewOrderBean createdOrder;
    private long lastClickTime;

    /**
     * Text from KEY_PS, shown in tvRemark.
     */
    private String remark;
    /**
     * Set only by the dialog's confirm action; a positive discount alone is not sent.
     */
    private boolean youhuiApplied = false;
    /**
     * Threshold for the dialog; an absent key gives 0.
     */
    private int youhuiPopCount;
    /**
     * Once true, the give-up button finishes the screen and back uses the default handling.
     */
    private boolean giveUpDone=false;


    @Override
    public int getLayoutId() {
        return Layouts.UNLOCK_WX_ID;

    }

    @Override
    public void initView(View view) {
        binding = UnlockPayBinding.bind(view);

        Bundle b = getIntent().getBundleExtra("bundle");
        order = (SellerOrderBean) b.getSerializable("KEY_GOODS");
        orderType = b.getInt("order_type", 0);
        priceSetupId = b.getInt("KEY_PRICE_ID", 0);
        wxPayEnabled = b.getInt("KEY_WXPAY", 1);
        wxScanPayEnabled = b.getInt("KEY_WXSCANPAY", 1);
        aliScanPayEnabled = b.getInt("KEY_ALISCANPAY", 1);
        aliPayEnabled = b.getInt("KEY_ALIPAY", 1);
        remark = b.getString("KEY_PS");
        discount = b.getFloat("KEY_YOUHUI");
        // With the default 0 the check pop < -1 is never true, so the first give-up or back press
        // already shows the dialog.
        youhuiPopCount = b.getInt("KEY_YOUHUI_POP_COUNT");


        binding.rgPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == PayWayIds.WX_PAY)
                    payWay = 2;
                if (i == PayWayIds.ALI_PAY) {
                    payWay = 1;
                    if (radioCallback != null) {
                        radioCallback.type = payWay;
                        radioCallback.run();
                    }

                }

                if (i == PayWayIds.WX_SCAN) {
                    payWay = 3;

                }
                if (i == PayWayIds.ALI_SCAN) {
                    payWay = 5;
                    if (radioCallback != null) {
                        radioCallback.type = payWay;
                        radioCallback.run();
                    }
                }
            }
        });


        // Both price views start at the full price; showRecoveryDialog's confirm rewrites them
        // with the discounted amount.
        binding.tvPayPrice.setText("¥" + String.format("%.2f", Float.valueOf(order.price)));
        binding.tvPrice.setText("¥" + String.format("%.2f", Float.valueOf(order.price)));
        binding.tvRemark.setText(remark);
        binding.btnPay.setOnClickListener(this);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        binding.btnGiveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!giveUpDone) {
                    // The counter is stored as a string; an absent or empty value counts as 0.
                    String pop1 = PrefUtils.getString(UnlockWxIdRecovery2PayActivity.this, "key_giveup_vip");

                    int pop = 0;
                    if (TextUtils.isEmpty(pop1))
                        pop = 0;
                    else
                        pop = Integer.valueOf(pop1);
                    // The counter is written before the decision, so it grows with every press and
                    // carries across launches of the screen.
                    PrefUtils.putString(UnlockWxIdRecovery2PayActivity.this, "key_giveup_vip", "" + (pop + 1));


                    // With youhuiPopCount 3, stored values 0 and 1 finish the screen, and the
                    // third press (value 2) shows the dialog.
                    if (pop < youhuiPopCount - 1)
                        finish();
                    else {
                        // showRecoveryDialog itself finishes when discount is not positive, so
                        // giveUpDone is set in that case as well.
                        showRecoveryDialog();

                        giveUpDone=true;
                    }
                } else {
                    finish();
                }
            }
        });
    }


    @Override
    public void initData() {
        payManager = new PayManagerImpl(this);
        payChannel = new PayChannelImpl(this);
        registerPayReceiver();

        if (wxPayEnabled == 0)
            binding.rbWxPay.setVisibility(View.GONE);
        if (wxScanPayEnabled == 0)
            binding.rbWxScanPay.setVisibility(View.GONE);
        if (aliPayEnabled == 0)
            binding.rbAliPay.setVisibility(View.GONE);
        if (aliScanPayEnabled == 0)
            binding.rbAliScanPay.setVisibility(View.GONE);

        for (int i = 0; i < binding.rgPayWay.getChildCount(); i++) {
            if (binding.rgPayWay.getChildAt(i) instanceof RadioButton && binding.rgPayWay.getChildAt(i).getVisibility() == View.VISIBLE) {
                ((RadioButton) binding.rgPayWay.getChildAt(i)).setChecked(true);
                break;
            }
        }

    }

    @Override
    public void onClick(View view) {

        // The WX id is checked before the view, so an empty field blocks every click, including
        // the dialog's automatic performClick.
        String wxId = binding.etWxId.getText().toString();

        if (TextUtils.isEmpty(wxId)) {
            ToastUtil.show(this, "请输入WXID或者微信号");
            return;
        }


        if (view == binding.btnPay) {

            // Same 2000 ms debounce as a manual press; the dialog's automatic click is dropped if
            // it comes within 2000 ms of a pay press.
            if (System.currentTimeMillis() - lastClickTime < 2000) {

                return;
            }

            lastClickTime = System.currentTimeMillis();
            LoadingHelper.getInstance().show(this);
            Map<String, Object> map = new HashMap<>();
            map.put("money", order.price);
            map.put("orderType", orderType);
            map.put("payWay", payWay);
            map.put("priceSetupId", priceSetupId);
            map.put("wxid", wxId);
            // The discount is added only after the offer is accepted, not whenever it is positive.
            if (youhuiApplied)
                map.put("discount", discount);
            payChannel.createOrder(this, false, map);
            if (clickCallback != null)
                clickCallback.run();
        }
    }


    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(order.wxaction);
        filter.addAction(order.aliaction);
        receiver = new PayResultReceiver(order.wxaction, order.aliaction) {
            // Failure broadcasts are ignored here, so the screen stays open and the user can
            // retry.
            @Override
            public void onWxFailed() {

            }

            @Override
            public void onWxSuccess() {
                Intent data = new Intent();
                data.putExtra("result", 0);
                if (createdOrder != null)
                    data.putExtra("KEY_ORDER_ID", createdOrder.data.id);
                UnlockWxIdRecovery2PayActivity.this.setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onAliFailed() {

            }

            @Override
            public void onAliSuccess() {
                Intent data = new Intent();
                data.putExtra("result", 0);
                if (createdOrder != null)
                    data.putExtra("KEY_ORDER_ID", createdOrder.data.id);
                UnlockWxIdRecovery2PayActivity.this.setResult(RESULT_OK, data);
                finish();

            }
        };
        registerReceiver(receiver, filter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (payManager != null)
            payManager.release(this);
        if (receiver != null)
            unregisterReceiver(receiver);
        if (payChannel != null)
            payChannel.detach(this);

         // Static, so these lines also drop callbacks that were set for any other instance.
         radioCallback = null;
         clickCallback = null;

    }

    // 支付结果回调，都在广播中。

    public static void setRadioCallback(ActionCallback callback) {
        radioCallback = callback;
    }

    public static void setClickCallback(ActionCallback callback) {
        clickCallback = callback;
    }

    private static ActionCallback radioCallback;
    private static ActionCallback clickCallback;

    public static ActionCallback getRadioCallback() {
        return radioCallback;
    }

    @Override
    public void onOrderCreated(String orderInfo) {
        // A null or empty reply shows a toast, hides the loading indicator and leaves createdOrder
        // as it was.
        if (TextUtils.isEmpty(orderInfo)) {
            Toast.makeText(this, "创建订单失败，请重新操作", Toast.LENGTH_SHORT).show();
            LoadingHelper.getInstance().dismiss();
            return;
        }
        createdOrder = GsonUtil.fromJson(orderInfo, NewOrderBean.class);

        // Dispatches on the server's payWay: 1 and 5 are the ALI flows and 2 and 3 the WX flows;
        // other codes do nothing.
        switch (createdOrder.data.payWay) {
            case 1:
                payManager.aliPay(this, createdOrder.data.paySign, order.aliaction);
                break;
            case 2:
                payManager.wxPay(this,
                        createdOrder.data.wxSign.appid,
                        createdOrder.data.wxSign.partnerid,
                        createdOrder.data.wxSign.prepayid,
                        createdOrder.data.wxSign.noncestr,
                        createdOrder.data.wxSign.timestamp,
                        createdOrder.data.wxSign.pack,
                        createdOrder.data.wxSign.sign,
                        order.wxaction);
                break;
            case 5:
                payManager.aliScanPay(this, createdOrder.data.id, createdOrder.data.paySign, order.aliaction);
                break;
            case 3:
                payManager.wxScanPay(this, createdOrder.data.wxSign.codeUrl, createdOrder.data.id, order.wxaction);
                break;
            default:

                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shares the "key_giveup_vip" counter with the give-up button, so presses of either
        // one count toward the same threshold.
        if (keyCode == KeyEvent.KEYCODE_BACK && !giveUpDone)
        {
            String pop1 = PrefUtils.getString(UnlockWxIdRecovery2PayActivity.this, "key_giveup_vip");

            int pop = 0;
            if (TextUtils.isEmpty(pop1))
                pop = 0;
            else
                pop = Integer.valueOf(pop1);
            PrefUtils.putString(UnlockWxIdRecovery2PayActivity.this, "key_giveup_vip", "" + (pop + 1));


            // Below the threshold, back gets the default handling; at or above it, the key is
            // consumed and the dialog is shown instead.
            if (pop < youhuiPopCount - 1)
                return super.onKeyDown(keyCode,event);
            else {
                showRecoveryDialog();
                giveUpDone=true;
                return true;
            }



        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showRecoveryDialog() {
        // With no positive discount there is nothing to offer, so the screen closes directly.
        if (discount <= 0) {
            finish();
            return;
        }

        RecoveryDialog dialog = new RecoveryDialog(this);
        dialog.build();
        dialog.setMessage("微信原始ID加好友");
        dialog.setDiscount(discount);
        dialog.setConfirmListener(new ActionCallback() {
            @Override
            public void run() {
                // For a price of 30 and a discount of 0.8, both views show ¥24.00, and the order
                // map then carries "discount" 0.8 beside the original money.
                youhuiApplied = true;
                binding.tvPayPrice.setText("¥" + String.format("%.2f", Float.valueOf(order.price) * discount));
                binding.tvPrice.setText("¥" + String.format("%.2f", Float.valueOf(order.price) * discount));
                // This goes through onClick, so it requires a non-empty WX id and passes the
                // debounce.
                binding.btnPay.performClick();
            }
        });
    }
}
