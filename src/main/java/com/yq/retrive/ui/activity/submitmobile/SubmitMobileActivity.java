/*
 * Takes a phone number for an order, checks its form on the device, and sends it with the order id
 * from the launching intent through SubmitMobilePresenter, which answers in onSubmitResult. On
 * success some packages set the shared OrderFragment.mobileSubmitted flag and close, while the
 * others run VipPresenter and open OrderActivity once it completes. Each way out (back button,
 * back key, close icon) either just closes the screen or opens OrderActivity first, and the back
 * button and back key pick between these by AppConfig.packageName.
 */
package com.yq.retrive.ui.activity.submitmobile;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.order.OrderActivity;

import com.velvirex.common.base.BaseActivity;
import mvp.BasePresenter;
import analytics.ConsultUtil;
import util.ClickUtil;
import util.ToastUtil;
import core.AppConfig;
import order.OrderFragment;
import submit.SubmitMobilePresenter;
import submit.SubmitMobileView;
import vip.VipPresenter;
import core.SafeClickListener;
import com.yq.recovery.wnhfw.databinding.ActivitySubmitmobileBinding;

/**
 * 提交手机号
 */
public class SubmitMobileActivity extends BaseActivity implements SubmitMobileView {

    public ActivitySubmitmobileBinding binding;
    /**
     * Created lazily in createPresenter and reused if that is called again; submitMobile needs it
     * set before the OK button is tapped.
     */
    public SubmitMobilePresenter presenter;

    @Override
    public BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new SubmitMobilePresenter();
        }
        return presenter;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_submitmobile;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(@NonNull View view) {
        // Bound here, so every listener below and submitMobile depend on initView having run
        // first.
        binding = ActivitySubmitmobileBinding.bind(view);

        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        binding.ivClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                finish();
            }
        });
        binding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtil.isFastClick reports as too quick are dropped, so one number
                // is not sent twice.
                if(ClickUtil.isFastClick()){
					return;
				}
                submitMobile();
            }
        });
        // replaces the back listener set above
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the matched package the button only closes this screen; for any other
                // package OrderActivity is opened first.
                if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")||AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {

                }else {
                    Intent intent = new Intent(SubmitMobileActivity.this, OrderActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

    }

    /**
     * Rejects empty input, then anything not starting with "1" or not 11 characters long.
     */
    public final void submitMobile(){
        // The field is read again at each check and not trimmed, so spaces count toward the 11
        // characters; for example a 10-character entry starting with 1 fails the second test.
        if(TextUtils.isEmpty(binding.etMobile.getText().toString())){
            ToastUtil.show(SubmitMobileActivity.this,"请输入手机号");
        }else if(!binding.etMobile.getText().toString().startsWith("1")||binding.etMobile.getText().toString().length()!=11){
            ToastUtil.show(SubmitMobileActivity.this,"请输入正确的手机号");
        }else {
            // The order id comes from the launching intent's id extra and falls back to 0 when
            // absent; the analytics event below is logged as soon as the request is sent, before
            // any reply.
            presenter.submitMobile(SubmitMobileActivity.this, binding.etMobile.getText().toString(), getIntent().getLongExtra("id", 0));
            ConsultUtil.onEvent(SubmitMobileActivity.this, "zf-successful-tj");
        }
    }

    @Override
    public void onSubmitResult(int code,String message) {
        // Code 1 means accepted; any other code shows the message from the reply and keeps the
        // screen open.
        if(code==1){
            if (AppConfig.packageName.equals("com.yq.recovery.finger_manager") || AppConfig.packageName.equals("com.yq.recovery.xiaolu"))
            {
                ToastUtil.show(SubmitMobileActivity.this,"提交成功");
                OrderFragment.mobileSubmitted=true;
                finish();
            }else {
                // OrderActivity is opened only from the completion callback, which is why the
                // callback is set before start.
                VipPresenter vipPresenter = new VipPresenter(this);
                vipPresenter.setOnComplete(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SubmitMobileActivity.this, OrderActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
                vipPresenter.start();
            }
        }else {
            ToastUtil.show(SubmitMobileActivity.this,message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For this package the back key closes the screen and is consumed; for others
            // OrderActivity is opened and the screen finished, then the event still passes to the
            // superclass.
            if(AppConfig.packageName.equals("com.yq.recovery.finger_manager")){
                finish();
                return true;

            }else{
                Intent intent = new Intent(SubmitMobileActivity.this, OrderActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
