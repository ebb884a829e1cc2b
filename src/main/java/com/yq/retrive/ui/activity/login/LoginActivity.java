/*
 * Runs phone-number and SMS-code login. initView binds the views, sets the agreement links and the
 * back handling, and adds text watchers that enable the login button only while both fields hold
 * text. The code button alternates between two states: restoreCodeButton makes it clickable, and
 * requestVerifyCode validates the phone, locks the button behind a 30-second CountDownTimer whose
 * finish restores it, and asks the presenter to send a code. login checks the phone and the
 * consent box, hex-encodes the phone and passes it to the same presenter, which reports back
 * through onSendCodeResult and onLoginResult. The timer field is shared with onDestroy, which
 * cancels it.
 */
package com.yq.retrive.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.home.HomeActivity;
import com.velvirex.common.base.BaseActivity;

import mvp.BasePresenter;

import loginmvp.LoginPresenter;
import loginmvp.LoginView;

import textutil.PhoneValidator;
import codec.HexUtil;

import util.ToastUtil;

import webpage.AgreementNavigator;

import core.AppConfig;

import agreement.AgreementUrlBuilder;

import proj.base.ProjApplication;

import com.yq.recovery.wnhfw.databinding.ActivityLoginBinding;

    public class LoginActivity extends BaseActivity implements LoginView {

        public ActivityLoginBinding binding;
        /**
         * Created when the field is initialised, so the instance that createPresenter hands to the
         * base class is the same one that login and sendCodeToServer call.
         */
        public LoginPresenter presenter = new LoginPresenter();
        /**
         * Holds the most recent countdown so that onDestroy can cancel it; it stays null until a
         * code has first been requested.
         */
        public CountDownTimer countDownTimer;
        /**
         * Filled from the KEY_BACK_2MAIN extra. When it is true, both the back button and the
         * hardware back key start HomeActivity instead of only closing this screen.
         */
        public boolean backToMain = false;
        public String preEvent;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public BasePresenter createPresenter() {
            // Returns the existing field rather than a new presenter, so the base class and this
            // activity share one instance.
            return presenter;
        }

        @Override
        public int getLayoutId() {
            return R.layout.activity_login;
        }

        @Override
        public void initData() {}

        @Override
        public void initView(View rootView) {
            binding = ActivityLoginBinding.bind(rootView);
            // Defaults to false when the extra is missing, which gives plain finish-on-back
            // behaviour.
            backToMain = getIntent().getBooleanExtra("KEY_BACK_2MAIN", false);
            preEvent = getIntent().getStringExtra("preEvent");
            // The text is 13 characters long. Indices 0–5 hold the privacy-policy title with its
            // brackets, index 6 is the joining character, and indices 7–12 hold the user-agreement
            // title. The spans below use these ranges with exclusive ends.
            SpannableString spannableString = new SpannableString("《隐私政策》和《用户协议》");
            ClickableSpan agreement = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showAgreement("user-agree");
                }
            };
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showAgreement("private");
                }
            };
            // The range 7..13 covers the second bracketed title and opens "user-agree". The range
            // 0..6 covers the first title and opens "private". If the text changes, these indices
            // must change with it.
            spannableString.setSpan(agreement, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(privacySpan, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xff4A79EB), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xff4A79EB), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            binding.agreementText.setText(spannableString);
            // A ClickableSpan only receives taps when the TextView has LinkMovementMethod; without
            // this line the two titles are coloured but do nothing when tapped.
            binding.agreementText.setMovementMethod(LinkMovementMethod.getInstance());

            binding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In this branch HomeActivity is started but this activity is not finished, so
                    // it stays on the back stack.
                    if (backToMain) {
                        Intent intent = new Intent(ProjApplication.getInstance(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            });

            binding.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            binding.phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The enabled state is recomputed from both fields whichever one changed, and
                    // the editable argument is ignored. For example, phone "138…" with an empty
                    // code gives false; typing one code digit gives true. The codeInput watcher
                    // below applies the same rule.
                    binding.loginButton.setEnabled(!TextUtils.isEmpty(binding.phoneInput.getText().toString()) && !TextUtils.isEmpty(binding.codeInput.getText().toString()));
                }
            });

            binding.codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    binding.loginButton.setEnabled(!TextUtils.isEmpty(binding.phoneInput.getText().toString()) && !TextUtils.isEmpty(binding.codeInput.getText().toString()));
                }
            });

            // Puts the code button in its clickable starting state. Until this runs the button has
            // no listener, because that listener is only attached by restoreCodeButton.
            restoreCodeButton();
        }

        public final void requestVerifyCode() {


            // The empty check comes before the format check so that a blank field gets its own
            // prompt rather than the format error.
            if (TextUtils.isEmpty(binding.phoneInput.getText().toString())) {
                binding.tipText.setVisibility(View.VISIBLE);
                binding.tipText.setText("请输入手机号码");

                // The tip hides after 1000 ms. Each call posts a new delayed hide, and earlier
                // posts still fire, so a hide from a previous tap can cut a newer tip short.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tipText.setVisibility(View.INVISIBLE);
                    }
                }, 1000);

                return;
            }
            if (!PhoneValidator.isValid(binding.phoneInput.getText().toString())) {
                binding.tipText.setVisibility(View.VISIBLE);
                binding.tipText.setText(" *手机号码格式错误，请检查后重试！");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tipText.setVisibility(View.INVISIBLE);
                    }
                }, 1000);

                return;
            }


            // Only this package name gets the restyled countdown look; other packages keep the
            // button's existing appearance during the countdown.
            if (AppConfig.packageName.equals("com.yq.recovery.wnhfw")) {

                binding.codeButton.setTextColor(Color.WHITE);
                binding.codeButton.setBackgroundResource(R.drawable.shape_r15dp_b9);
            }
            // Removing the listener stops repeated taps from starting more timers or sending more
            // codes while the countdown runs. onFinish puts the listener back.
            binding.codeButton.setOnClickListener(null);

            // 30s countdown before a new code can be requested
            countDownTimer = new CountDownTimer(1000 * 30, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left using integer division; for example, 14800 ms
                    // remaining shows as 14.
                    binding.codeButton.setText(millisUntilFinished / 1000 + "s后重发");
                }

                public void onFinish() {
                    restoreCodeButton();
                }
            };
            // The countdown starts before the send and is not tied to its outcome, so a failed
            // send still keeps the button locked until the timer ends.
            countDownTimer.start();


            sendCodeToServer();
        }

        /**
         * Restores the default label and the click listener. It is called once from initView and
         * again whenever a countdown finishes.
         */
        public final void restoreCodeButton() {
            binding.codeButton.setText("获取验证码");
            if (AppConfig.packageName.equals("com.yq.recovery.wnhfw")) {

                binding.codeButton.setBackgroundResource(R.drawable.shape_yanzhengcode);
            }
            binding.codeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestVerifyCode();
                }
            });
        }


        public final void sendCodeToServer() {
            // The phone number is sent here as typed, while login hex-encodes it. smsType is
            // turned into a string by concatenation.
            presenter.sendVerifyCode(LoginActivity.this, binding.phoneInput.getText().toString(), AppConfig.smsType + "");
         }

        @Override
        public void onSendCodeResult(boolean result) {
            // The presenter's callback for a code request; it only shows a success or failure
            // toast and does not change the countdown.
            ToastUtil.show(ProjApplication.getInstance(), result ? "验证码发送成功" : "验证码发送失败");
        }

        /**
         * 点击登录
         */
        public final void login() {

            // There is no separate empty check here: an empty phone goes to PhoneValidator,
            // although the button is enabled only while both fields have text. The code is not
            // checked beyond being non-empty.
            if (!PhoneValidator.isValid(binding.phoneInput.getText().toString())) {
                binding.tipText.setVisibility(View.VISIBLE);
                binding.tipText.setText(" *手机号码格式错误，请检查后重试！");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tipText.setVisibility(View.INVISIBLE);
                    }
                }, 1000);

                return;
            }

            // Login is refused until the consent checkbox is ticked, even when the phone number is
            // valid.
            if (!binding.agreeCheckBox.isChecked()) {
                binding.tipText.setText(" *请同意隐私政策和用户协议后重试");
                binding.tipText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tipText.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
                return;
            }


            // Only the phone number is hex-encoded; the code and the package name are passed to
            // the presenter unchanged.
            String userPhone = HexUtil.encode(binding.phoneInput.getText().toString());
            presenter.login(LoginActivity.this, userPhone, binding.codeInput.getText().toString(), AppConfig.packageName);

        }

        @Override
        public void onLoginResult(boolean result, final String msg) {
            // On success, if a HomeActivity instance exists it is told through a "login_success"
            // broadcast; otherwise a new HomeActivity is started.
            if (result) {
                ToastUtil.show(ProjApplication.getInstance(), "登录成功");

                if (HomeActivity.instance != null) {
                    Intent intent = new Intent();
                    intent.setAction("login_success");
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(ProjApplication.getInstance(), HomeActivity.class);
                    // NEW_TASK is needed because the start goes through the application context
                    // rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ProjApplication.getInstance().startActivity(intent);
                }
                // This screen closes in both success paths.
                finish();
            } else {
                // The failure message is shown twice: as a toast and in the tip text, which stays
                // for 2000 ms instead of the usual 1000.
                ToastUtil.show(ProjApplication.getInstance(), msg);

                binding.tipText.setText(msg);
                binding.tipText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tipText.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The timer is null if no code was ever requested. Cancelling it stops a later
            // onFinish from calling restoreCodeButton on a destroyed screen.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the back key is intercepted, and only when backToMain is set; returning true
            // consumes the event so the default handling does not run.
            if (keyCode == KeyEvent.KEYCODE_BACK && backToMain) {
                Intent intent = new Intent(ProjApplication.getInstance(), HomeActivity.class);
                startActivity(intent);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }


        public final void showAgreement(String path) {
            // The title depends on the path: "user-agree" gets the user-agreement title, and any
            // other path gets the privacy title.
            AgreementNavigator.open(LoginActivity.this, new AgreementUrlBuilder().build(LoginActivity.this, path), "user-agree".equals(path) ? "用户协议" : "隐私协议");
        }
    }
