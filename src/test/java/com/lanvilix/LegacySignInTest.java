/*
 * Exercises the older sign-in screens under Robolectric: LoginActivity with a customer id or the
 * 4-digit quick-access PIN, and prelogin leading to login. Each test starts the test bank and
 * reads results from one of three places: a new alert dialog, the R.id.strMsg line a request
 * thread fills, or the next activity a screen starts. dialogOrLineAfterClick waits for whichever
 * comes first. The session state a sign-in leaves in SessionActivity statics and in the stored
 * preferences is then asserted directly.
 */
package com.lanvilix;

import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.typePin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older sign-in: LoginActivity (customer id, or the 4-digit quick-access PIN) and prelogin, then login. */
@RunWith(AppTestRunner.class)
public class LegacySignInTest {
    /**
     * Context for reading and writing the preferences the sign-in screens consult.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBank.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Clicks the view and returns the message of the dialog it brings up, or what the request thread leaves in R.id.strMsg. */
    private static String dialogOrLineAfterClick(Activity screen, int id) throws Exception {
        // Held so that a dialog shown before the click is not taken for its result; it is compared
        // by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TextView shown = screen.findViewById(R.id.strMsg);
        // Cleared so that any text seen after the click is new. Every screen passed must have an
        // R.id.strMsg view, or this throws.
        shown.setText("");
        screen.findViewById(id).performClick();
        // ProgressDialog is an AlertDialog, so the request's own progress dialog is excluded.
        // peekNextStartedActivity leaves the started intent in place for the caller's
        // getNextStartedActivity.
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || shown.getText().length() > 0 || shadowOf(screen).peekNextStartedActivity() != null);
        // When a screen was started with no dialog and no line, this returns the cleared line, an
        // empty string.
        return ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString() : shown.getText().toString();
    }

    /** Signs in on the older screens, prelogin then login, and returns the screen login goes on to. */
    static Intent signInOnTheOlderScreens(String loginId, String password) throws Exception {
        prelogin first = Robolectric.buildActivity(prelogin.class).setup().get();
        type(first, R.id.UserId, loginId);
        dialogOrLineAfterClick(first, R.id.button1);
        // The intent prelogin started is passed to login, so login opens with whatever prelogin
        // put in it.
        login second = Robolectric.buildActivity(login.class, shadowOf(first).getNextStartedActivity()).setup().get();
        type(second, R.id.txtpassword, password);
        dialogOrLineAfterClick(second, R.id.button1);
        // The intent login starts on success, or null if it started none.
        return shadowOf(second).getNextStartedActivity();
    }

    @Test
    public void theCustomerIdThenThePasswordOpenTheHomeScreen() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.etUserId, "JWANJIRU");
        // The click's result is not needed; success shows as the started intent below.
        dialogOrLineAfterClick(screen, R.id.btnContinue);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        // The customer id from the reply is kept in the static SessionActivity.customerId.
        assertEquals("C1001", SessionActivity.customerId);

        login password = Robolectric.buildActivity(login.class, next).setup().get();
        // login shows the user id it was started with.
        assertEquals("JWANJIRU", text(password, R.id.txtUserId));
        type(password, R.id.txtpassword, "Secret@123");
        dialogOrLineAfterClick(password, R.id.button1);
        assertEquals(index.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertEquals("JANE WANJIRU", SessionActivity.currentUserName);
        // The password sign-in also fills SessionActivity.keyChars, checked here at one position.
        assertEquals('1', SessionActivity.keyChars[116]);
        // The number from the reply is stored in the preferences under sendNumberKey.
        assertEquals("254700900900", PreferenceHelper.getString(app, SessionActivity.sendNumberKey, ""));
    }

    @Test
    public void aCustomerIdReplyWhoseChecksumFailsIsAnError() throws Exception {
        // Swapped before the screen opens, so the first request already gets the bad checksum.
        TestBank.changeReplies("ValidateOnlyNetBankUser", TestBank.WRONG_CHECKSUM);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.etUserId, "JWANJIRU");
        assertEquals(screen.getString(R.string.errMsg4), dialogOrLineAfterClick(screen, R.id.btnContinue));
        // A failed check starts no screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void preloginLeadsToThePasswordScreen() throws Exception {
        prelogin screen = Robolectric.buildActivity(prelogin.class).setup().get();
        type(screen, R.id.UserId, "POTIENO");
        dialogOrLineAfterClick(screen, R.id.button1);
        assertEquals(login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("C1002", SessionActivity.customerId);
        assertEquals("10002", SessionActivity.bankUserId);
    }

    @Test
    public void theQuickAccessPinSignsInWithTheStoredUserAndPassword() throws Exception {
        // as QuickAccessPinRegistration leaves them
        PreferenceHelper.putString(app, SessionActivity.quickAccessPinKey, "2468");
        PreferenceHelper.putString(app, SessionActivity.accessPinKey, "JWANJIRU");
        PreferenceHelper.putString(app, SessionActivity.accessPasswordKey, "Secret@123");
        // The quick-access sign-in uses the stored user and password. It fills the session ids and
        // both beneficiary lists, each checked at position 1.
        assertEquals(true, TestBank.quickAccessSignsIn("2468"));
        assertEquals("10001", SessionActivity.currentUserId);
        assertEquals("C1001", SessionActivity.customerId);
        assertEquals("0021002000201", SessionActivity.beneficiaryAccountNos.get(1));
        assertEquals("PETER OTIENO - 0021002000201", SessionActivity.beneficiaryAccountLabels.get(1));
        // The flag is stored as the string true.
        assertEquals("true", PreferenceHelper.getString(app, SessionActivity.fromQuickLoginKey, ""));
    }

    @Test
    public void aWrongOrMissingQuickAccessPinIsRefused() throws Exception {
        PreferenceHelper.putString(app, SessionActivity.quickAccessPinKey, "2468");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.txtQuickAccess).performClick();
        // A wrong PIN and a PIN shorter than four digits get the same message.
        typePin(screen, "2469");
        assertEquals("Invalid Pin!", dialogOrLineAfterClick(screen, R.id.btnLogin));
        typePin(screen, "246");
        assertEquals("Invalid Pin!", dialogOrLineAfterClick(screen, R.id.btnLogin));
        // With no registered PIN stored, even the matching digits get the register prompt.
        PreferenceHelper.putString(app, SessionActivity.quickAccessPinKey, "");
        typePin(screen, "2468");
        assertEquals("Please Register for 4-Digits Pin", dialogOrLineAfterClick(screen, R.id.btnLogin));
    }

    @Test
    public void emptyFieldsAndAWrongUserIdOrPasswordGetTheirMessages() throws Exception {
        LoginActivity customerId = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(app.getString(R.string.plsenteruseid), dialogOrLineAfterClick(customerId, R.id.btnContinue));
        type(customerId, R.id.etUserId, "NOBODY");
        // An unknown id is refused by the bank.
        assertEquals("INVALID USER ID", dialogOrLineAfterClick(customerId, R.id.btnContinue));
        // With SMSCHECK on and a different user id stored for this device, the customer id is
        // refused. The flag is set back to 0 afterwards, so the prelogin steps run without that
        // check.
        PreferenceHelper.putString(app, "SMSCHECK", "1");
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "POTIENO");
        type(customerId, R.id.etUserId, "JWANJIRU");
        assertEquals("USER IS NOT MAPPED WITH CURRENT DEVICE", dialogOrLineAfterClick(customerId, R.id.btnContinue));
        PreferenceHelper.putString(app, "SMSCHECK", "0");

        prelogin userId = Robolectric.buildActivity(prelogin.class).setup().get();
        assertEquals(app.getString(R.string.plsenteruseid), dialogOrLineAfterClick(userId, R.id.button1));
        type(userId, R.id.UserId, "NOBODY");
        assertEquals("INVALID USER ID", dialogOrLineAfterClick(userId, R.id.button1));
        type(userId, R.id.UserId, "JWANJIRU");
        // A valid id is needed for prelogin to start login.
        dialogOrLineAfterClick(userId, R.id.button1);

        login password = Robolectric.buildActivity(login.class, shadowOf(userId).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.plsenterpassword), dialogOrLineAfterClick(password, R.id.button1));
        type(password, R.id.txtpassword, "Secret@124");
        assertEquals("INVALID USER ID OR PASSWORD", dialogOrLineAfterClick(password, R.id.button1));
        // Clearing the user id brings back the user id prompt, even though the password is now
        // right.
        type(password, R.id.txtUserId, "");
        type(password, R.id.txtpassword, "Secret@123");
        assertEquals(app.getString(R.string.plsenteruseid), dialogOrLineAfterClick(password, R.id.button1));
    }
}
