/*
 * Shows a single drawable whose resource id arrives in the KEY_IMG extra.
 */
package com.yq.retrive.ui.activity.showimg;

import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;

import com.yq.recovery.wnhfw.databinding.ActivityShowimgBinding;

public class ShowImgActivity extends BaseActivity {

    public ActivityShowimgBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.activity_showimg;
    }

    @Override
    public void initData() {}

    @Override
    public void initView(View rootView) {
        binding = ActivityShowimgBinding.bind(rootView);
        // The id defaults to 0 when the extra is missing.
        int resId = getIntent().getIntExtra("KEY_IMG", 0);
        binding.imageView.setImageResource(resId);
    }
}
