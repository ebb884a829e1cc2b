/*
 * Robolectric tests for the home screen: its tab pager, the remote config switch that can hide the
 * home tab, device login and its retry, the double-back exit, and crash-file upload. The Backend
 * rule provides a local server that the app's requests reach, and one test swaps that server out
 * mid-run. startHome waits for the pager adapter, which is not yet assigned when setup returns.
 */
package com.yq.retrive.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;

import com.yq.recovery.wnhfw.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import crypto.Md5Util;
import home.HomeFragment;
import mine.MineFragment;
import prefs.PrefUtils;
import testutil.Backend;
import testutil.Host;
import tools.ToolsFragment;
import wnhfw.WnhfwFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.waitUntil(() -> home.adapter != null);
        return home;
    }

    /**
     * Checks the tab's radio button and returns the pager page that the check moved to.
     */
    private int pageOf(HomeActivity home, int tab) {
        home.binding.rgTabs.check(tab);
        return home.binding.viewPager.getCurrentItem();
    }

    @Test
    public void showsFourTabsAndLogsTheDeviceIn() {
        HomeActivity home = startHome();
        assertEquals(4, home.adapter.getItemCount());
        assertTrue(home.binding.rbHome.isChecked());
        assertTrue(home.adapter.createFragment(0) instanceof WnhfwFragment);
        assertEquals(1, pageOf(home, R.id.rb_datamanager));
        assertEquals(2, pageOf(home, R.id.rb_secret_note));
        assertEquals(3, pageOf(home, R.id.rb_me));
        assertEquals(0, pageOf(home, R.id.rb_home));
        // Login info is still empty right after start; it is stored only after the clock moves on
        // 1000 ms and the request completes.
        assertEquals("", PrefUtils.getString(home, "KEY_LOGIN_INFO"));

        Host.advance(1000);
        Host.waitUntil(() -> !PrefUtils.getString(home, "KEY_LOGIN_INFO").isEmpty());
        assertTrue(PrefUtils.getUserId(home).length() > 0);
    }

    @Test
    public void homeSwitchOffHidesTheHomeTab() {
        HomeActivity home = startHome();
        // Feeds the config callback directly with homeSwitch set to 0. This drops the pager to
        // three pages, shifts every other tab down one page and makes the data manager tab the
        // checked one at page 0.
        home.onGlobalConfigResult(true, "{\"code\":1,\"data\":{\"homeSwitch\":0}}");
        assertEquals(View.GONE, home.binding.rbHome.getVisibility());
        assertEquals(3, home.adapter.getItemCount());
        assertTrue(home.binding.rbDatamanager.isChecked());
        assertEquals(0, home.binding.viewPager.getCurrentItem());
        assertEquals(1, pageOf(home, R.id.rb_secret_note));
        assertEquals(2, pageOf(home, R.id.rb_me));
        assertTrue(home.adapter.createFragment(0) instanceof HomeFragment);
        assertTrue(home.adapter.createFragment(1) instanceof ToolsFragment);
        assertTrue(home.adapter.createFragment(2) instanceof MineFragment);
    }

    @Test
    public void failedLoginIsRetriedAfterTenSeconds() {
        HomeActivity home = startHome();
        // With the server stopped, the first login fails and shows a toast. A fresh server then
        // comes up, and at 9000 ms nothing is stored yet; after a further 1100 ms, about 10.1 s
        // after the failure, the retried login succeeds.
        backend.server.stop();
        Host.advance(1000);
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        backend.server = Host.startBackend();
        Host.advance(9000);
        assertEquals("", PrefUtils.getString(home, "KEY_LOGIN_INFO"));
        Host.advance(1100);
        Host.waitUntil(() -> !PrefUtils.getString(home, "KEY_LOGIN_INFO").isEmpty());
    }

    @Test
    public void secondBackWithinASecondExits() {
        HomeActivity home = startHome();
        // The first back press only shows the toast; a second press right after finishes the
        // activity and kills the process.
        home.onBackPressed();
        assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void uploadsCrashFiles() throws Exception {
        // An .xcrash file under files/tombstones is uploaded at start and then deleted, which the
        // wait on its existence detects.
        File tombstones = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "tombstones");
        tombstones.mkdirs();
        File crash = new File(tombstones, "tombstone_1.java.xcrash");
        Files.write(crash.toPath(), "crash".getBytes());
        startHome();
        Host.waitUntil(() -> !crash.exists());
        // The test backend saves the upload under the file name plus a fixed suffix, hashed twice
        // with MD5.
        File stored = new File("target/backend-test-files", Md5Util.md5(Md5Util.md5(crash.getName() + " YOUR_SIGN_SALT")));
        assertEquals("crash", new String(Files.readAllBytes(stored.toPath())));
    }
}
