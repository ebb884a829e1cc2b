/*
 * Feedback screen: the text in the box is sent to FeedBackPresenter when submit is pressed, and
 * the presenter reports back through onSubmitResult. After each edit the submit button is enabled
 * only while the text is non-empty. The back button closes the screen. A success result shows a
 * toast and closes the screen, while any other result only shows a failure toast.
 */
package com.yq.retrive.ui.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;

import mvp.BasePresenter;
import util.ToastUtil;
import feedback.FeedBackPresenter;
import feedback.FeedBackView;
import com.yq.recovery.wnhfw.databinding.ActivityFeedBackBinding;

public class FeedBackActivity extends BaseActivity implements FeedBackView {

    public ActivityFeedBackBinding binding;
    public FeedBackPresenter presenter;


    @Override
    public BasePresenter createPresenter() {
        // Created lazily here; submitFeedback uses the field directly, so it depends on
        // createPresenter having run before any click.
        if (presenter==null)
            presenter = new FeedBackPresenter();
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        binding = ActivityFeedBackBinding.bind(rootView);
        // Sends the text as it is, without trimming; the only guard against empty input is the
        // button's enabled state.
        binding.submitBtn.setOnClickListener(v -> submitFeedback());
        binding.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so clearing the box disables the button again; the
                // state before the first edit comes from the layout.
                binding.submitBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        binding.backBtn.setOnClickListener(v -> finish());
    }

    public final void submitFeedback() {
        // Passes this activity as the view; the result arrives later in onSubmitResult.
        presenter.submit(this,binding.contentEdit.getText().toString());
    }

    @Override
    public void onSubmitResult(int result) {
        // Only a result of exactly 1 counts as success; every other value keeps the screen open so
        // the user can try again.
        if (result==1){
            ToastUtil.show(this,"提交成功");
            finish();
        }else {
            ToastUtil.show(this,"提交失败");
        }
    }
}
