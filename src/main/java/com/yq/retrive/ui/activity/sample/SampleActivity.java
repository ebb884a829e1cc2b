/*
 * Shows a "success cases" page whose HTML arrives in the KEY_CONTENT extra and is loaded into a
 * web view under a fixed title; the back button closes the screen.
 */
package com.yq.retrive.ui.activity.sample;

import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;

import com.yq.recovery.wnhfw.databinding.ActivitySampleBinding;

public class SampleActivity extends BaseActivity {

    public ActivitySampleBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sample;
    }

    @Override
    public void initData() {
        // binding is assigned only in initView, so this needs initView to have run first.
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView(View rootView) {
        binding = ActivitySampleBinding.bind(rootView);
        binding.titleText.setText("成功案例");
        binding.webView.loadDataWithBaseURL(null, getIntent().getStringExtra("KEY_CONTENT"), "text/html", "utf-8", null);
    }
}
