/*
 * Acts as the first-launch gate. initView checks the stored KEY_PRIVACY value: if it is present,
 * it initialises AppConfig and goes straight home. Otherwise it shows the guide pages after 500 ms
 * and the privacy dialog after 1500 ms. Agreeing stores the flag, initialises the SDKs and the
 * configuration, and goes home after one second; cancelling closes the activity and exits the
 * process. While the guide list is scrolled, currentPage is updated and touch interception is
 * adjusted to match.
 */
package com.yq.retrive.ui.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.bun.miitmdid.core.JLibrary;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.home.HomeActivity;
import com.velvirex.common.base.BaseActivity;

import mvp.BasePresenter;

import util.DensityUtils;

import prefs.PrefUtils;

import splashmvp.SplashPresenter;

import core.AppConfig;
import core.AppVersionHelper;

import analytics.ConsultUtil;

import webpage.AgreementNavigator;

import agreement.AgreementUrlBuilder;

import dialog.PrivacyDialog;

import com.yq.recovery.wnhfw.databinding.ActivitySplashBinding;
import com.yq.retrive.ui.adapter.GuideAdapter;

public class SplashActivity extends BaseActivity {

    public ActivitySplashBinding binding;
    /**
     * Created lazily in createPresenter.
     */
    public SplashPresenter presenter;
/**
 * -1 means no page has been recorded yet, so the first settled scroll always counts as a change
 * and triggers updateTouchInterception.
 */
public int currentPage = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BasePresenter createPresenter() {
        // Repeated calls return the same presenter.
        if (presenter == null) presenter = new SplashPresenter();
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        ConsultUtil.onEvent(this, "start");
    }

    /**
     * 设置引导页
     */
    public final void setupGuidePages() {
        binding.guideLayout.setVisibility(View.VISIBLE);

        // A horizontal list, so each guide page is swiped sideways.
        binding.guideList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.guideList.setAdapter(new GuideAdapter());
        new PagerSnapHelper().attachToRecyclerView(binding.guideList);
        binding.guideList.addOnScrollListener(new RecyclerView.OnScrollListener() {
             public boolean page0Seen = false;
            public boolean page1Seen = false;
            public boolean page2Seen = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    int pos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                    // updateTouchInterception runs only when the page changes. For example,
                    // settling on page 2 after page 1 sets currentPage to 2 and lets the parent
                    // intercept touches again.
                    if (currentPage != pos) {
                        currentPage = pos;
                        updateTouchInterception();
                    }
                    if (pos == 0 && !page0Seen) {
                        page0Seen = true;
                    }
                    if (pos == 1 && !page1Seen) {
                        page1Seen = true;
                    }
                    if (pos == 2 && !page2Seen) {
                        page2Seen = true;
                    }
                }
            }
        });
    }

    public final void showPrivacyDialog() {
        // The height is in dp: 460 for one package and 350 for all others, converted to pixels
        // before the dialog is built.
        int height = 460;
        if(AppConfig.packageName.equals("com.yq.recovery.xiaolu")) {
            height = 460;
        }else{
            height = 350;
        }
        PrivacyDialog dialog = new PrivacyDialog(this, DensityUtils.dp2px(this, height));
        dialog.setListener(new PrivacyDialog.Listener() {
            @Override
            public void onAgree() {
                // initView checks only that this value is not empty, so storing "1" is enough for
                // later launches to skip the dialog.
                PrefUtils.putString(SplashActivity.this, "KEY_PRIVACY", "1");
                // A failure here is caught and printed so that the remaining setup and goHome
                // still run.
                try {
                    JLibrary.InitEntry(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppVersionHelper.init(getApplicationContext());
                AppVersionHelper.check(SplashActivity.this);
                PrefUtils.setAndroidId(SplashActivity.this, Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                JVerificationInterface.setDebugMode(true);
                JVerificationInterface.init(SplashActivity.this);
                // AppConfig is initialised here on first agreement and in initView on later
                // launches, so both paths do it before going home.
                AppConfig.init(SplashActivity.this);

                ConsultUtil.onEvent(SplashActivity.this, "ys-show-ok");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome();
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is never stored on cancel, so the dialog appears again on the
                        // next launch.
                        finish();
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        // 设置“隐私政策”的点击事件
        dialog.setOnPrivateClickListener(new Runnable() {
            @Override
            public void run() {
                showAgreement("private");
            }
        });
        // 设置“用户协议”的点击事件
        dialog.setOnUserAgreeClickListener(new Runnable() {
            @Override
            public void run() {
                showAgreement("user-agree");
            }
        });

        dialog.show();
    }


    // Only the last guide page lets the parent intercept touches
    public final void updateTouchInterception() {
        // Pages 0 and 1 keep touches with the list so that sideways swipes page through the
        // guides. Any other value, including -1, changes nothing.
        if (currentPage == 2) {
            binding.guideList.requestDisallowInterceptTouchEvent(false);
        }
        if (currentPage == 1) {
            binding.guideList.requestDisallowInterceptTouchEvent(true);
        }
        if (currentPage == 0) {
            binding.guideList.requestDisallowInterceptTouchEvent(true);
        }
    }

    public final void goHome() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        SplashActivity.this.startActivity(intent);
        // Finishing here keeps the splash screen off the back stack, so pressing back from home
        // does not return to it.
        finish();
    }

    @Override
    public void initView(View rootView) {
        binding = ActivitySplashBinding.bind(rootView);
        boolean privacy = !TextUtils.isEmpty(PrefUtils.getString(this, "KEY_PRIVACY"));
        if (privacy) {
            AppConfig.init(SplashActivity.this);
            goHome();
        } else {
            // Both delays use the same handler and are measured from now, so the guide appears
            // about one second before the dialog.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupGuidePages();
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A splash screen left in the meantime has no window for the dialog.
                    if (isFinishing() || isDestroyed()) return;
                    showPrivacyDialog();
                }
            }, 1500);
        }
    }


    public final void showAgreement(String path) {
        // Works like LoginActivity's version: "user-agree" gets the user-agreement title, and any
        // other path gets the privacy title.
        AgreementNavigator.open(SplashActivity.this, new AgreementUrlBuilder().build(SplashActivity.this, path), "user-agree".equals(path) ? "用户协议" : "隐私协议");
    }

}
