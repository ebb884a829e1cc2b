/*
 * Drives SplashActivity through its three launch paths under Robolectric, with a backend started
 * before and stopped after every test. A first launch is expected to show a three-item guide and
 * then a PrivacyDialog. The dialog's policy link opens a page under AppConfig.baseUrl, and its
 * agree button stores "1" under KEY_PRIVACY before HomeActivity starts. Cancel closes the dialog
 * and leaves that key empty. With "1" already stored, the splash starts HomeActivity during setup
 * and never shows the dialog.
 */
package com.yq.retrive.ui.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.yq.retrive.ui.activity.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import core.AppConfig;
import dialog.PrivacyDialog;
import prefs.PrefUtils;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchShowsGuideThenPrivacyAndAgreeGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 500 the guide must already be visible while no dialog exists yet; the dialog is
        // looked for only after a further 1000, 1500 in all.
        Host.advance(500);
        assertEquals(View.VISIBLE, splash.binding.guideLayout.getVisibility());
        assertEquals(3, splash.binding.guideList.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());

        Host.advance(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // The privacy link is expected to start an ACTION_VIEW intent for a URL made of baseUrl
        // plus "agreement/private", not an in-app screen.
        dialog.findViewById(R.id.tv_private).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppConfig.baseUrl + "agreement/private", page.getDataString());

        dialog.findViewById(R.id.btn_agree).performClick();
        assertEquals("1", PrefUtils.getString(splash, "KEY_PRIVACY"));
        // HomeActivity is started only after another 1000 following the agree click, not on the
        // click itself.
        Host.advance(1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelStoresNoConsent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.advance(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel must leave KEY_PRIVACY reading as the empty string, the same value as when
        // nothing was ever stored.
        assertEquals("", PrefUtils.getString(splash, "KEY_PRIVACY"));
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // Consent is written to the application's prefs before the activity is built, because the
        // next line expects HomeActivity to be started by setup alone.
        PrefUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_PRIVACY", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Advancing the same 1500 that brings up the dialog on a first launch shows that none is
        // queued here.
        Host.advance(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
