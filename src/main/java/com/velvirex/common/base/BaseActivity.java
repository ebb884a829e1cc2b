package com.velvirex.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mvp.BasePresenter;

/**
 * Base of the app's screens: sets the content from getLayoutId(), creates the presenter and
 * attaches this activity when it is the presenter's view type, then calls initView(root),
 * initListeners() and initData().
 */
public class BaseActivity extends AppCompatActivity {

    private BasePresenter<?> basePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setContentView(root);
        basePresenter = createPresenter();
        if (basePresenter != null) {
            basePresenter.attachIfView(this);
        }
        initView(root);
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.detachView();
        }
    }

    public int getLayoutId() {
        return 0;
    }

    public BasePresenter<?> createPresenter() {
        return null;
    }

    public void initView(View rootView) {
    }

    public void initListeners() {
    }

    public void initData() {
    }
}
