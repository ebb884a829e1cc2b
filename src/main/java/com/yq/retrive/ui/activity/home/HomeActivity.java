/*
 * Hosts the main tabbed screen, where a radio group of tabs drives a ViewPager2 whose adapter is
 * built only once the global config arrives from the presenter. initData schedules a login one
 * second later and requests that config. onGlobalConfigResult stores the config, decides from
 * homeSwitch whether the home tab exists, and broadcasts global_config. onLoginResult saves the
 * login data and broadcasts login_success, or retries after ten seconds. Tab ids map to page
 * indexes differently per package name and per hidden home page, and crash files in the tombstones
 * folder are uploaded when the main thread first goes idle.
 */
package com.yq.retrive.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.widget.CompoundButtonCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.qiyukf.unicorn.api.Unicorn;
import com.yq.pay.price.bean.PriceWrap;
import com.yq.recovery.wnhfw.R;
import com.yq.retrive.entity.LoginEntity;
import com.yq.retrive.ui.adapter.HomeAdapter;
import com.velvirex.common.base.BaseActivity;

import homemvp.HomePresenter;
import homemvp.HomeView;

import mvp.BasePresenter;

import util.DensityUtils;
import util.ToastUtil;

import crypto.Md5Util;

import prefs.PrefUtils;

import core.AppConfig;
import core.GsonUtil;

import java.io.File;

import proj.base.ProjApplication;

import com.yq.recovery.wnhfw.databinding.ActivityHomeBinding;

public class HomeActivity extends BaseActivity implements HomeView {


    public static boolean sessionActive = false;
    ActivityHomeBinding binding;
    HomePresenter presenter;
    HomeAdapter adapter;
    /**
     * Null until onGlobalConfigResult parses a successful response; replaced on each later one.
     */
    public static PriceWrap globalConfig;


    @Override
    public BasePresenter createPresenter() {
        // Created once and reused, so initData and the result callbacks always work with the
        // presenter returned here.
        if (presenter == null) {
            presenter = new HomePresenter();
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    public BroadcastReceiver loginReceiver;

    /**
     * Hands login_success and logout broadcasts to onLoginSuccess and onLogout; onDestroy
     * unregisters it only when loginReceiver is non-null.
     */
    private void registerLoginReceiver() {
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("login_success")) {
                    onLoginSuccess();
                }
                if (intent.getAction().equals("logout")) {
                    onLogout();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success");
        filter.addAction("logout");
        registerReceiver(loginReceiver, filter);
    }

    private void onLoginSuccess() {
    }

    private void onLogout() {

    }

    /**
     * Refers to the live activity from onCreate until onDestroy clears it, so static callers see
     * null once the screen is gone.
     */
    public static HomeActivity instance = null;


    @Override
    public void initData() {

        // Login waits 1000 ms, while the config request below starts at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.login(HomeActivity.this);
            }
        }, 1000);

        presenter.loadGlobalConfig(this);
        // When the application already has Unicorn configured, the SDK starts here; otherwise
        // onGlobalConfigResult configures it after a successful config.
        if (ProjApplication.getInstance().unicornConfigured) {
            Unicorn.initSdk();
        }
    }

    /**
     * Starts at 0, so the first press is always more than 1000 ms after it and only shows the
     * prompt.
     */
    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Two presses within 1000 ms exit. A press at 5000 with the last at 0 shows the prompt and
        // records 5000. A press at 5600 gives 600, not above 1000, so default back handling runs
        // and the process is killed.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(HomeActivity.this, "在按一次退出");
        } else {
            super.onBackPressed();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void initView(View rootView) {
        binding = ActivityHomeBinding.bind(rootView);
        // Swiping is off, so pages change only through the tab listener. With at most four pages
        // mapped below, an offscreen limit of 3 keeps every page alive from any index.
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        binding.viewPager.setOffscreenPageLimit(3);
        binding.viewPager.setUserInputEnabled(false);
        binding.rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each package name has its own tab-to-page mapping. Every branch returns early
                // while adapter is null, so tab changes before the global config arrives do
                // nothing.
                if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
                    if (adapter == null) return;
                    if (checkedId == R.id.rb_home) binding.viewPager.setCurrentItem(0);
                    if (checkedId == R.id.rb_secret_note)
                        binding.viewPager.setCurrentItem(1);
                    if (checkedId == R.id.rb_orders) binding.viewPager.setCurrentItem(2);
                    if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(3);
                } else if (AppConfig.packageName.equals("com.yq.recovery.finger_point")) {
                    if (adapter == null) return;
                    // With hideHomeWnhfw set, the home page is absent and the others shift down by
                    // one: rb_datamanager is page 0, rb_secret_note 1 and rb_me 2, against 1, 2
                    // and 3 when home is present.
                    if (adapter.hideHomeWnhfw) {
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(2);
                    } else {
                        if (checkedId == R.id.rb_home) binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(2);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(3);
                    }
                } else if (AppConfig.packageName.equals("com.yq.recovery.finger_assist")) {
                    if (adapter == null) return;
                    if (adapter.hideHomeWnhfw) {
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(2);
                    } else {
                        if (checkedId == R.id.rb_home) binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(2);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(3);
                    }
                } else if (AppConfig.packageName.equals("com.yq.recovery.xiaolu")) {
                    if (adapter == null) return;
                    // The data manager button tint is reset to one colour on every change and
                    // switched to the other only when that tab is the checked one.
                    CompoundButtonCompat.setButtonTintList(binding.rbDatamanager, ColorStateList.valueOf(0xffbbbbbb));
                    if (adapter.hideHomeWnhfw) {
                        // Here rb_orders takes the slot other packages give rb_secret_note: page 1
                        // with home hidden, page 2 with home shown.
                        if (checkedId == R.id.rb_orders) binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_datamanager) {
                            binding.viewPager.setCurrentItem(0);
                            CompoundButtonCompat.setButtonTintList(binding.rbDatamanager, ColorStateList.valueOf(0xff008aff));
                        }
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(2);
                    } else {
                        if (checkedId == R.id.rb_home) binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_datamanager) {
                            binding.viewPager.setCurrentItem(1);
                            CompoundButtonCompat.setButtonTintList(binding.rbDatamanager, ColorStateList.valueOf(0xff008aff));
                        }
                        if (checkedId == R.id.rb_orders) binding.viewPager.setCurrentItem(2);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(3);
                    }
                } else {
                    // Any other package uses the same mapping as finger_point and finger_assist.
                    if (adapter == null) return;
                    if (adapter.hideHomeWnhfw) {
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(2);
                    } else {
                        if (checkedId == R.id.rb_home) binding.viewPager.setCurrentItem(0);
                        if (checkedId == R.id.rb_datamanager)
                            binding.viewPager.setCurrentItem(1);
                        if (checkedId == R.id.rb_secret_note)
                            binding.viewPager.setCurrentItem(2);
                        if (checkedId == R.id.rb_me) binding.viewPager.setCurrentItem(3);
                    }
                }

                // For finger_manager the checked tab loses its label and moves down by 1 dp, while
                // every other tab gets its label back and a zero top margin. setLayoutParams is
                // called again after each edit so the changed margin is applied.
                if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
                    RadioGroup.LayoutParams params = null;
                    int topMargin = DensityUtils.dp2px(HomeActivity.this, 1.0F);
                    if (binding.rbHome.isChecked()) {
                        binding.rbHome.setText("");
                        params = (RadioGroup.LayoutParams) binding.rbHome.getLayoutParams();
                        params.topMargin = topMargin;
                    } else {
                        binding.rbHome.setText("主页");
                        params = (RadioGroup.LayoutParams)
                                binding.rbHome.getLayoutParams();
                        params.topMargin = 0;
                    }

                    binding.rbHome.setLayoutParams(params);
                    if (binding.rbSecretNote.isChecked()) {
                        binding.rbSecretNote.setText("");
                        params = (RadioGroup.LayoutParams)
                                binding.rbSecretNote.getLayoutParams();
                        params.topMargin = topMargin;
                    } else {
                        binding.rbSecretNote.setText("数据管家");
                        params = (RadioGroup.LayoutParams)
                                binding.rbSecretNote.getLayoutParams();
                        params.topMargin = 0;
                    }
                    binding.rbSecretNote.setLayoutParams(params);
                    if (binding.rbOrders.isChecked()) {
                        binding.rbOrders.setText("");
                        params = (RadioGroup.LayoutParams)
                                binding.rbOrders.getLayoutParams();
                        params.topMargin = topMargin;
                    } else {
                        binding.rbOrders.setText("订单");
                        params = (RadioGroup.LayoutParams)
                                binding.rbOrders.getLayoutParams();
                        params.topMargin = 0;
                    }
                    binding.rbOrders.setLayoutParams(params);
                    if (binding.rbMe.isChecked()) {
                        binding.rbMe.setText("");
                        params = (RadioGroup.LayoutParams)
                                binding.rbMe.getLayoutParams();
                        params.topMargin = topMargin;
                        binding.rbMe.setLayoutParams(params);

                    } else {
                        binding.rbMe.setText("我的");
                        params = (RadioGroup.LayoutParams)
                                binding.rbMe.getLayoutParams();
                        params.topMargin = 0;
                        binding.rbMe.setLayoutParams(params);
                    }
                }
            }
        });


        // Runs when the main message queue first becomes idle, keeping uploads out of startup;
        // returning false removes the handler after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                uploadTombstoneFiles();
                return false;
            }
        });

    }

    public boolean pendingFlag = false;

    private void uploadTombstoneFiles() {
        // The folder is inside the app's private files directory, and nothing is uploaded when it
        // does not exist.
        File tombstoneFolder = new File(getFilesDir().getAbsolutePath() + "/tombstones");
        if (tombstoneFolder.exists()) {
            File[] tombstoneFiles = tombstoneFolder.listFiles();
            for (int i = 0; i < tombstoneFiles.length; i++) {
                // Each file is sent with a key made by hashing its name plus a fixed suffix and
                // then hashing that result again.
                presenter.uploadTombstone(getApplicationContext(), Md5Util.md5(Md5Util.md5(tombstoneFiles[i].getName() + " YOUR_SIGN_SALT")), tombstoneFiles[i]);
            }
        }
    }

    @Override
    public void onGlobalConfigResult(boolean success, String message) {
        if (success) {
            try {
                // The raw JSON is saved under KEY_GLOBAL_CONFIG as well as parsed, so both hold
                // the latest successful response.
                globalConfig = GsonUtil.fromJson(message, PriceWrap.class);
                PrefUtils.putString(HomeActivity.this, "KEY_GLOBAL_CONFIG", message);
                // Unicorn is set up here only when initData did not already start it.
                if (!ProjApplication.getInstance().unicornConfigured) {
                    ProjApplication.getInstance().initUnicorn();
                    Unicorn.initSdk();
                }

                // For this package and the two below, homeSwitch 0 hides the home tab, flags the
                // adapter with hideHomeWnhfw and checks the data manager tab. Any other value, or
                // missing config data, shows and checks the home tab. The adapter and its flag are
                // set before setChecked because checking a tab fires the listener, which needs
                // both to pick the page.
                if (AppConfig.packageName.equals("com.yq.recovery.wnhfw")) {
                    if (globalConfig != null && globalConfig.getData() != null) {
                        if (globalConfig.getData().homeSwitch == 0) {
                            binding.rbHome.setVisibility(View.GONE);
                            adapter = new HomeAdapter(HomeActivity.this);
                            adapter.hideHomeWnhfw = true;
                            binding.viewPager.setAdapter(adapter);
                            binding.rbDatamanager.setChecked(true);
                        } else {
                            adapter = new HomeAdapter(HomeActivity.this);
                            binding.viewPager.setAdapter(adapter);
                            binding.rbHome.setVisibility(View.VISIBLE);
                            binding.rbHome.setChecked(true);
                        }
                    } else {
                        adapter = new HomeAdapter(HomeActivity.this);
                        binding.viewPager.setAdapter(adapter);
                        binding.rbHome.setVisibility(View.VISIBLE);
                        binding.rbHome.setChecked(true);
                    }
                }

                if (AppConfig.packageName.equals("com.yq.recovery.finger_point")) {
                    if (globalConfig != null && globalConfig.getData() != null) {
                        if (globalConfig.getData().homeSwitch == 0) {
                            binding.rbHome.setVisibility(View.GONE);
                            adapter = new HomeAdapter(HomeActivity.this);
                            adapter.hideHomeWnhfw = true;
                            binding.viewPager.setAdapter(adapter);
                            binding.rbDatamanager.setChecked(true);
                        } else {
                            adapter = new HomeAdapter(HomeActivity.this);
                            binding.viewPager.setAdapter(adapter);
                            binding.rbHome.setVisibility(View.VISIBLE);
                            binding.rbHome.setChecked(true);
                        }
                    } else {
                        adapter = new HomeAdapter(HomeActivity.this);
                        binding.viewPager.setAdapter(adapter);
                        binding.rbHome.setVisibility(View.VISIBLE);
                        binding.rbHome.setChecked(true);
                    }
                }

                if (AppConfig.packageName.equals("com.yq.recovery.finger_assist")) {
                    if (globalConfig != null && globalConfig.getData() != null) {

                        if (globalConfig.getData().homeSwitch == 0) {
                            binding.rbHome.setVisibility(View.GONE);
                            adapter = new HomeAdapter(HomeActivity.this);
                            adapter.hideHomeWnhfw = true;
                            binding.viewPager.setAdapter(adapter);
                            binding.rbDatamanager.setChecked(true);
                        } else {
                            adapter = new HomeAdapter(HomeActivity.this);
                            binding.viewPager.setAdapter(adapter);
                            binding.rbHome.setVisibility(View.VISIBLE);
                            binding.rbHome.setChecked(true);
                        }
                    } else {
                        adapter = new HomeAdapter(HomeActivity.this);
                        binding.viewPager.setAdapter(adapter);
                        binding.rbHome.setVisibility(View.VISIBLE);
                        binding.rbHome.setChecked(true);
                    }
                }

                // finger_manager ignores homeSwitch and always shows and checks home. A package
                // name matching none of these blocks gets no adapter, so the tab listener keeps
                // returning early.
                if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
                    adapter = new HomeAdapter(HomeActivity.this);
                    binding.viewPager.setAdapter(adapter);
                    binding.rbHome.setVisibility(View.VISIBLE);
                    binding.rbHome.setChecked(true);
                }

                if (AppConfig.packageName.equals("com.yq.recovery.xiaolu")) {
                    if (globalConfig != null && globalConfig.getData() != null) {
                        if (globalConfig.getData().homeSwitch == 0) {
                            binding.rbHome.setVisibility(View.GONE);
                            adapter = new HomeAdapter(HomeActivity.this);
                            adapter.hideHomeWnhfw = true;
                            binding.viewPager.setAdapter(adapter);
                            binding.rbDatamanager.setChecked(true);
                        } else {
                            adapter = new HomeAdapter(HomeActivity.this);
                            binding.viewPager.setAdapter(adapter);
                            binding.rbHome.setVisibility(View.VISIBLE);
                            binding.rbHome.setChecked(true);
                        }
                    } else {
                        adapter = new HomeAdapter(HomeActivity.this);
                        binding.viewPager.setAdapter(adapter);
                        binding.rbHome.setVisibility(View.VISIBLE);
                        binding.rbHome.setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent after every successful response, even when parsing or setup above threw, since
            // the catch only prints the stack trace.
            Intent intent = new Intent();
            intent.setAction("global_config");
            sendBroadcast(intent);

        } else {
            // A failed config request only shows the message; unlike login, it is not retried.
            ToastUtil.show(HomeActivity.this, message);
        }
    }

    @Override
    public void onLoginResult(int code, String data) {
        // Code 1 means success. The data is parsed as LoginEntity and, if that yields an object,
        // stored raw under KEY_LOGIN_INFO before login_success is broadcast and the receiver
        // registered. A null parse does nothing.
        if (code == 1) {
            LoginEntity entity = GsonUtil.fromJson(data, LoginEntity.class);
            if (entity != null) {
                PrefUtils.putString(HomeActivity.this, "KEY_LOGIN_INFO", data);
                Intent intent = new Intent();
                intent.setAction("login_success");
                sendBroadcast(intent);
                registerLoginReceiver();
            }
        } else {
            ToastUtil.show(HomeActivity.this, data);
            // Any other code shows data as a toast and retries login after 10000 ms, repeating
            // until a code 1 result arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.login(HomeActivity.this);
                }
            }, 10000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loginReceiver is created only after a successful login, so without this check a screen
        // closed before login would unregister a receiver that was never registered.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        // Clearing instance stops the static from holding this destroyed activity.
        instance = null;
        sessionActive = false;

    }
}
