/*
 * Drives the account screens under Robolectric against the Backend rule's server. It covers the 我的
 * tab's entries and login label, and the phone login with its SMS code, countdown and input tips.
 * It also covers the settings screen's version row, update check and login and logout buttons.
 * Screens are built from the intent MineTab.click returns for a tab entry, and replies are awaited
 * with Host.waitUntil. The helpers read Robolectric's shadows for the latest toast, the
 * application's sent broadcasts and the next started activity. The login state is checked through
 * PrefUtils.
 */
package com.yq.retrive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.aboutus.AboutUsActivity;
import com.yq.retrive.ui.activity.complain.RegulatoryComplaintsActivity;
import com.yq.retrive.ui.activity.login.LoginActivity;
import com.yq.retrive.ui.activity.order.OrderActivity;
import com.yq.retrive.ui.activity.setting.SettingActivity;
import com.yq.retrive.ui.feedback.FeedBackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefUtils;
import testutil.Backend;
import testutil.Host;
import testutil.MineTab;

/** The 我的 tab's entries, login and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A JUnit rule, so a new Backend is made and applied around each test method; backend.server
     * exposes what the app sent.
     */
    @Rule
    public final Backend backend = new Backend();

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * True if any broadcast the application has sent so far carries this action.
     */
    private static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).anyMatch(action::equals);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * start.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabEntriesOpenTheirScreensAndShowTheLoginState() {
        // The test starts logged out, so the label reads 未登录 before anything is stored.
        var m = MineTab.open().binding;
        assertEquals("未登录", m.tvLoginState.getText().toString());
        View[] entries = {m.tvLogin, m.tvOrders, m.tvSetting, m.tvAbout, m.tvFeedback, m.tvComplaint};
        Class<?>[] screens = {LoginActivity.class, OrderActivity.class, SettingActivity.class, AboutUsActivity.class,
                FeedBackActivity.class, RegulatoryComplaintsActivity.class};
        // Clicks each entry in turn and checks for the screen class at the same index.
        for (int i = 0; i < entries.length; i++) {
            entries[i].performClick();
            assertEquals(screens[i].getName(), started());
        }
        // isLoggedIn checks this key, and the label shows the stored mobile field.
        PrefUtils.putString(m.getRoot().getContext(), "KEY_FAKELOGIN_INFO", "{\"id\":\"1\",\"mobile\":\"13800138000\"}");
        // The label is checked only after this pause and resume, which gives the tab's resume
        // handling a chance to read the new state.
        MineTab.home.pause().resume();
        assertEquals("已登录：13800138000", m.tvLoginState.getText().toString());
        assertEquals(View.GONE, m.tvLogin.getVisibility());
    }

    private LoginActivity login() {
        // Builds the login screen from the intent the tab's login entry starts; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(LoginActivity.class, MineTab.click(b -> b.tvLogin)).setup().get();
    }

    /**
     * Clicks the button, checks that the tip is visible, and returns the tip's text.
     */
    private static String tipAfter(LoginActivity login, View button) {
        button.performClick();
        assertEquals(View.VISIBLE, login.binding.tipText.getVisibility());
        return login.binding.tipText.getText().toString();
    }

    @Test
    public void loginWithTheSentCode() {
        LoginActivity login = login();
        var b = login.binding;
        b.phoneInput.setText("13800138000");
        // Sending the code is asynchronous; the success toast marks the server's reply.
        b.codeButton.performClick();
        Host.waitUntil(() -> "验证码发送成功".equals(toast()));
        // During the countdown the button label ends with s后重发. Advancing 30 s is enough for it to
        // read 获取验证码 again.
        assertTrue(b.codeButton.getText().toString().endsWith("s后重发"));
        Host.advance(30_000);
        assertEquals("获取验证码", b.codeButton.getText().toString());

        // Uses the code the server last sent to this phone, so the login goes through with the
        // real code.
        b.codeInput.setText(backend.server.lastSmsCode("13800138000"));
        b.agreeCheckBox.setChecked(true);
        b.loginButton.performClick();
        // The screen finishes only after the server answers, so the test waits before checking
        // storage.
        Host.waitUntil(login::isFinishing);
        assertTrue(PrefUtils.isLoggedIn(login));
        // A successful login also sends the login_success broadcast.
        assertTrue(broadcast("login_success"));
    }

    @Test
    public void loginPhoneRuleConsentAndWrongCodeShowTips() {
        LoginActivity login = login();
        var b = login.binding;
        // The checks run in order: empty phone first, then phone format, then consent, then the
        // server's code check.
        assertEquals("请输入手机号码", tipAfter(login, b.codeButton));
        // Ten digits starting with 2 fail the 11-digit rule.
        b.phoneInput.setText("2380013800");
        assertEquals(" *手机号码格式错误，请检查后重试！", tipAfter(login, b.codeButton));
        // Twelve digits fail as well, and on the login button the format tip comes first even
        // though a code is entered.
        b.phoneInput.setText("138001380001");
        b.codeInput.setText("123456");
        assertEquals(" *手机号码格式错误，请检查后重试！", tipAfter(login, b.loginButton));
        b.phoneInput.setText("13800138000");
        assertEquals(" *请同意隐私政策和用户协议后重试", tipAfter(login, b.loginButton));
        b.agreeCheckBox.setChecked(true);
        // With a valid phone and consent given, the code 123456 reaches the server and is
        // rejected; the user stays logged out and the screen stays open.
        b.loginButton.performClick();
        Host.waitUntil(() -> "验证码错误".equals(b.tipText.getText().toString()));
        assertFalse(PrefUtils.isLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    /**
     * Presses the confirm button of the most recently shown dialog.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void settingsVersionRowAndUpdateCheck() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, MineTab.click(b -> b.tvSetting)).setup().get();
        var b = setting.binding;
        b.layoutVersion.performClick();
        // The version row answers at once with a toast naming version 1.0.
        assertEquals("当前已是最新版本1.0", toast());
        b.layoutCheckUpdate.performClick();
        // The update check asks for confirmation first, and only after confirming does its
        // asynchronous toast arrive.
        confirmDialog();
        Host.waitUntil(() -> "当前已是最新版本".equals(toast()));
    }

    @Test
    public void settingsLoginAndLogoutFollowTheLoginState() {
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, MineTab.click(b -> b.tvSetting)).setup();
        SettingActivity setting = controller.get();
        var b = setting.binding;
        // When logged out, only the login button shows, and it opens LoginActivity.
        assertEquals(View.VISIBLE, b.btnLogin.getVisibility());
        assertEquals(View.GONE, b.btnLogout.getVisibility());
        b.btnLogin.performClick();
        assertEquals(LoginActivity.class.getName(), started());

        PrefUtils.putString(setting, "KEY_FAKELOGIN_INFO", "{\"id\":\"1\"}");
        // Pause and resume make the screen read the stored user again and swap the buttons.
        controller.pause().resume();
        assertEquals(View.GONE, b.btnLogin.getVisibility());
        assertEquals(View.VISIBLE, b.btnLogout.getVisibility());
        // Logout asks for confirmation. Confirming clears the login, swaps the buttons back and
        // sends the logout broadcast.
        b.btnLogout.performClick();
        confirmDialog();
        assertFalse(PrefUtils.isLoggedIn(setting));
        assertEquals(View.VISIBLE, b.btnLogin.getVisibility());
        assertEquals(View.GONE, b.btnLogout.getVisibility());
        assertTrue(broadcast("logout"));
    }
}
