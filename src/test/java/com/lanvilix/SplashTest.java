/*
 * Checks where Splash sends the phone against a bank that setUp starts afresh for each test. An
 * unbound device goes to LoginActivityNew and sets SMSCHECK to "1". A device bound to its user
 * goes to loginnew, with the binding and the session's user id set. A bank that reports a newer
 * version gets an update dialog, whose neutral button finishes Splash.
 */
package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SplashTest {
    private Application app;
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // start() stops any bank left running and reloads it from its data file, so bindings and
        // version changes never carry over between tests.
        bank = TestBank.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anUnboundDeviceGoesToDeviceBinding() throws Exception {
        Intent next = TestBank.startSplash();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceHelper.getString(app, "SMSCHECK", ""));
    }

    @Test
    public void aDeviceBoundToItsUserGoesToSignIn() throws Exception {
        TestBank.bindDevice("JWANJIRU");
        Intent next = TestBank.startSplash();
        assertEquals(loginnew.class.getName(), next.getComponent().getClassName());
        assertEquals("JWANJIRU", PreferenceHelper.getString(app, SessionActivity.deviceBindUserIdKey, ""));
        assertEquals("10001", SessionActivity.currentUserId);
    }

    @Test
    public void anOlderAppVersionIsAskedToUpdate() throws Exception {
        // Sets latestversion in the bank's first bank record, which the app's own version is
        // expected to fall below.
        bank.bank().all("bank").get(0).put("latestversion", "1.1");
        shadowOf(app).grantPermissions(new Splash().requiredPermissions);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash shows a progress dialog while it asks the bank, so the test waits for the latest
        // dialog to be something else, which is the update prompt.
        TestBank.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("update to version 1.1"));
        update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestBank.await(() -> splash.isFinishing());
    }
}
