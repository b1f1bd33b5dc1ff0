/*
 * Robolectric tests end a signed-in session in two ways, by the home screen's exit and by the idle
 * timeout, and check that the bank records a logout and the app closes. Each test starts a fresh
 * bank. One test sets the bank's session timeout to one, which makes the static
 * SessionActivity.idleTimeout 1000 ms; tearDown restores the usual 30 * 60 * 1000 = 1,800,000 ms.
 * A third test counts the receivers for the idle-logout broadcast before and after the home screen
 * is destroyed.
 */
package com.lanvilix;

import static com.lanvilix.Screens.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import bankservice.BankService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session ends by the user's exit or by the idle timeout, each with the bank's logout and the app closing. */
@RunWith(AppTestRunner.class)
public class SessionEndTest {
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, so a shortened timeout does not carry over to the next one.
        SessionActivity.idleTimeout = 30 * 60 * 1000;
    }

    @Test
    public void theHomeScreensExitLogsOutAtTheBank() throws Exception {
        index home = Robolectric.buildActivity(index.class, TestBank.signIn()).setup().get();
        home.findViewById(R.id.imageViewSignOut).performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        // No declines the exit
        assertEquals(View.VISIBLE, exit.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Pressing the negative button closes the dialog and the app keeps running.
        Screens.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(false, exit.isShowing());
        home.findViewById(R.id.imageViewSignOut).performClick();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBank.awaitExit();
        // The bank's logout row carries the signed-in user's id.
        assertEquals("10001", bank.bank().all("logout").get(0).get("userid"));
    }

    @Test
    public void afterTheBanksIdleTimeTheTimeoutDialogLogsOut() throws Exception {
        bank.bank().all("bank").get(0).put("sessiontimeout", "1");
        index home = Robolectric.buildActivity(index.class, TestBank.signIn()).setup().get();
        // The bank's setting of "1" becomes 1000 ms, so the idle dialog appears after about a
        // second.
        assertEquals(1000, SessionActivity.idleTimeout);
        String timeout = RuntimeEnvironment.getApplication().getString(R.string.idletimeoutmsg);
        awaitDialog(timeout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestBank.awaitExit();
        assertEquals(1, bank.bank().all("logout").size());
    }

    @Test
    public void aClosedScreenNoLongerWaitsForTheIdleTimeout() throws Exception {
        ActivityController<index> home = Robolectric.buildActivity(index.class, TestBank.signIn()).setup();
        Intent timeout = new Intent("com.vstl.mwbanken.idleLogout");
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(timeout).size();
        home.destroy();
        // Exactly one receiver fewer shows that destroying the home screen unregisters its own.
        assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(timeout).size());
    }
}
