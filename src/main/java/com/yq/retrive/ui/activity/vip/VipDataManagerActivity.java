/*
 * Sells a membership of order type 37: on start it asks VipPresenter for the price list, and
 * onPriceResult keeps the parsed reply and shows the matching price on the pay button. Tapping pay
 * hands the price, product id, enabled payment channels and chosen default channel to
 * SelectWay2PayActivity under request code 1000. When that screen returns RESULT_OK with a result
 * extra of 0, login info is requested, this screen reports RESULT_OK and closes, and
 * onLoginInfoResult saves the reply and broadcasts refresh_user.
 */
package com.yq.retrive.ui.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.yq.pay.paymode.SelectWay2PayActivity;
import com.yq.pay.price.bean.PriceWrap;
import com.yq.pay.seller.SellerOrderBean;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.LoginEntity;

import com.velvirex.common.base.BaseActivity;
import mvp.BasePresenter;
import analytics.ConsultUtil;
import util.ToastUtil;
import prefs.PrefUtils;
import core.GsonUtil;
import vipdata.VipPresenter;
import vipdata.VipView;
import core.SafeClickListener;
import com.yq.recovery.wnhfw.databinding.ActivityVipdataManagerBinding;

/**
 * 数据管家支付界面
 */
public class VipDataManagerActivity extends BaseActivity implements VipView {

    public VipPresenter presenter;
    public ActivityVipdataManagerBinding binding;
    /**
     * Null until a price reply is parsed; startPay reads both the price list and the pay-way
     * switches from it.
     */
    public PriceWrap priceWrap;

    @Override
    public BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new VipPresenter();
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vipdata_manager;
    }

    @Override
    public void initData() {
        presenter.requestPrice(this);
        ConsultUtil.onEvent(this, getClass().getSimpleName() + "_Show");
    }

    @Override
    public void initView(@NonNull View view) {
        binding = ActivityVipdataManagerBinding.bind(view);

        binding.btnBack.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                finish();
            }
        });
        binding.rgPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        binding.btnPay.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                startPay();
            }
        });
    }

    public final void startPay() {
        // A reply without data, price list or pay-way switches counts as no price.
        if (priceWrap == null || priceWrap.getData() == null || priceWrap.getData().priceList == null
                || priceWrap.getData().payWaySwitch == null) {
            ToastUtil.show(this, "价格异常，请退出重试");
            return;
        }
        // Defaults kept when no entry has order type 37: price 0.01, product id 0 and the built-in
        // title.
        float price = 0.01f;
        int productId = 0;
        String title = "数据管家会员";
        // The first entry with order type 37 wins; its title replaces the default only when not
        // empty.
        for (int i = 0; i < priceWrap.getData().priceList.size(); i++) {
            PriceWrap.PriceBean priceBean = priceWrap.getData().priceList.get(i);
            if (priceBean.getOrderType() == 37) {
                price = priceBean.getPrice();
                productId = priceBean.getId();
                if (!TextUtils.isEmpty(priceBean.getTitle())) {
                    title = priceBean.getTitle();
                }
                break;
            }
        }
        // A zero or negative price is raised to 0.01, so an entry priced 0 is still sent as 0.01.
        if (price <= 0) {
            price = 0.01f;
        }

        Intent payIntent = new Intent(this, SelectWay2PayActivity.class);
        Bundle paybundle = new Bundle();
        paybundle.putInt("order_type", 37);
        paybundle.putInt("KEY_PRICE_ID", productId);
        // Each switch is a numeric string; an empty one becomes 0, and a non-numeric one makes
        // Integer.valueOf throw NumberFormatException.
        paybundle.putInt("KEY_ALIPAY", TextUtils.isEmpty(priceWrap.getData().payWaySwitch.alipayapp) ? 0 : Integer.valueOf(priceWrap.getData().payWaySwitch.alipayapp));
        paybundle.putInt("KEY_ALISCANPAY", TextUtils.isEmpty(priceWrap.getData().payWaySwitch.alipayscan) ? 0 : Integer.valueOf(priceWrap.getData().payWaySwitch.alipayscan));
        paybundle.putInt("KEY_WXPAY", TextUtils.isEmpty(priceWrap.getData().payWaySwitch.wxpayapp) ? 0 : Integer.valueOf(priceWrap.getData().payWaySwitch.wxpayapp));
        paybundle.putInt("KEY_WXSCANPAY", TextUtils.isEmpty(priceWrap.getData().payWaySwitch.wxpayscan) ? 0 : Integer.valueOf(priceWrap.getData().payWaySwitch.wxpayscan));
        // Option 1 maps to channel 1 and option 2 to channel 5; if neither is checked the key is
        // left out of the bundle.
        if (binding.rbOption1.isChecked()) {
            paybundle.putInt("KEY_DEFAULT_PAYWAY", 1);
        }
        if (binding.rbOption2.isChecked()) {
            paybundle.putInt("KEY_DEFAULT_PAYWAY", 5);
        }

        SellerOrderBean bean = new SellerOrderBean();
        bean.name = title;
        // The float becomes text by concatenation, so 9.9f is sent as "9.9"; the two action
        // strings are built from the chosen title.
        bean.price = price + "";
        bean.aliaction = "aliaction_" + bean.name;
        bean.wxaction = "wxaction_" + bean.name;
        paybundle.putSerializable("KEY_GOODS", bean);
        payIntent.putExtra("bundle", paybundle);
        // Request code 1000 is the one onActivityResult checks for.
        startActivityForResult(payIntent, 1000);
        ConsultUtil.onEvent(this, getClass().getSimpleName() + "_PayClick");
    }

    @Override
    public void onPriceResult(boolean success, String msg) {
        if (success && !TextUtils.isEmpty(msg)) {
            // A failed or empty reply leaves the earlier priceWrap in place; a successful one
            // replaces it even if parsing yields null.
            priceWrap = GsonUtil.fromJson(msg, PriceWrap.class);
            if (priceWrap != null && priceWrap.getData() != null && priceWrap.getData().priceList != null) {
                for (int i = 0; i < priceWrap.getData().priceList.size(); i++) {
                    if (priceWrap.getData().priceList.get(i).getOrderType() == 37) {
                        // The button keeps its layout text when no entry has order type 37.
                        binding.btnPay.setText("立即管理数据¥" + priceWrap.getData().priceList.get(i).getPrice());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLoginInfoResult(boolean success, String msg) {
        if (success) {
            // The raw JSON is stored and the refresh broadcast sent only when it parses to a
            // LoginEntity; the screen closes in every case.
            LoginEntity e = GsonUtil.fromJson(msg, LoginEntity.class);
            if (e != null) {
                PrefUtils.putString(this, "KEY_LOGIN_INFO", msg); //记录登录信息
                Intent intent = new Intent();
                intent.setAction("refresh_user");
                sendBroadcast(intent); //发送广播
            }
            finish();
        } else {
            finish();
            ToastUtil.show(this, msg);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // A missing result extra reads as -1, so only an explicit 0 counts as paid.
            if (data.getIntExtra("result", -1) == 0) {
                presenter.requestLoginInfo(this);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
