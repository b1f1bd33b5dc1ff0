/*
 * Walks the first-use binding flow from the splash intent: the terms screen, entry of the user id
 * and mobile number, the OTP sent by SMS, and the hand-off to sign-in, plus the privacy page and
 * the contact dialog. Preferences written through PreferenceHelper carry state between screens:
 * the terms choice and, after binding, the bound user and customer ids, which make the splash
 * route to sign-in instead. startBinding and continueWith drive the screen by waiting on
 * Robolectric's latest dialog, because the steps answer with a dialog or a started activity.
 */
package com.lanvilix;

import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** First use on a device: terms, user id and mobile, the OTP the bank sends, then the sign-in screen. */
@RunWith(AppTestRunner.class)
public class DeviceBindingTest {
    /**
     * Application context used to read and write preferences and resource strings.
     */
    private Application app;
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The binding screen once its wait dialog (the back-office parameters it asks for first) has closed, as a user sees it. */
    private LoginActivityNew startBinding() throws Exception {
        // The activity is built from the splash's own intent, so it starts the way the splash
        // would start it.
        LoginActivityNew screen = Robolectric.buildActivity(LoginActivityNew.class, TestBank.startSplash()).setup().get();
        TestBank.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Clicks Continue and returns the message of the dialog that follows. */
    private static String continueWith(LoginActivityNew screen) throws Exception {
        // The dialog showing before the click is kept so that a new one can be told apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.btnContinue).performClick();
        // && binds tighter than ||, so the wait ends on a new dialog that is not a ProgressDialog,
        // or on any started activity; a progress dialog alone keeps waiting.
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || shadowOf(screen).peekNextStartedActivity() != null);
        // If no new dialog appeared, the click started an activity and null is returned.
        return before == ShadowAlertDialog.getLatestAlertDialog() ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void termsFirstThenTheOtpBindsTheDeviceAndOpensSignIn() throws Exception {
        LoginActivityNew screen = startBinding();
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
        TermsAndConditions termsScreen = Robolectric.buildActivity(TermsAndConditions.class, terms).setup().get();
        termsScreen.findViewById(R.id.btnAccept).performClick();
        // Accepting stores "1" under the terms key and finishes the terms screen; rejecting stores
        // "2".
        assertEquals("1", PreferenceHelper.getString(app, SessionActivity.termsAcceptedKey, ""));
        assertTrue(termsScreen.isFinishing());

        type(screen, R.id.etUserId, "JWANJIRU");
        type(screen, R.id.etMobileNumber, "254711000001");
        assertEquals("OTP is sent to your register mobile number.", continueWith(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.askForOtp).getVisibility());
        // The SMS goes to the typed number, which begins the message, followed by a pipe.
        assertTrue(TestBank.lastSms().startsWith("254711000001|"));

        type(screen, R.id.etOtp, TestBank.lastOtp());
        continueWith(screen);
        // A correct OTP starts the sign-in screen and stores the bound user id and customer id.
        assertEquals(loginnew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("JWANJIRU", PreferenceHelper.getString(app, SessionActivity.deviceBindUserIdKey, ""));
        assertEquals("C1001", PreferenceHelper.getString(app, SessionActivity.deviceBindCustIdKey, ""));
        // The bank records the device against the user, and the record begins with the test's
        // Android id.
        assertTrue(bank.bank().find("user", "loginid", "JWANJIRU").get("device").startsWith(TestBank.ANDROID_ID));
        // Once the device is bound, the splash intent routes straight to loginnew.
        assertEquals(loginnew.class.getName(), TestBank.startSplash().getComponent().getClassName());
    }

    @Test
    public void eachMissingFieldAndAWrongOtpGetTheirMessage() throws Exception {
        // Acceptance is stored beforehand; in the first test, with nothing stored, the binding
        // screen starts the terms screen.
        PreferenceHelper.putString(app, SessionActivity.termsAcceptedKey, "1");
        LoginActivityNew screen = startBinding();
        assertEquals(app.getString(R.string.plsenteruseid), continueWith(screen));
        type(screen, R.id.etUserId, "JWANJIRU");
        assertEquals(app.getString(R.string.plsentermobileno), continueWith(screen));
        type(screen, R.id.etMobileNumber, "254799999999");
        // A number not registered for the user is refused by the service.
        assertEquals("MOBILE NUMBER IS NOT REGISTERED FOR THIS USER", continueWith(screen));
        type(screen, R.id.etMobileNumber, "254711000001");
        // The correct pair sends an OTP; continuing again with the OTP field empty gets the OTP
        // prompt.
        continueWith(screen);
        assertEquals(app.getString(R.string.plsEnterOTP), continueWith(screen));
        // An OTP other than the one sent is refused by the service.
        type(screen, R.id.etOtp, TestBank.wrongOtp());
        assertEquals("INVALID OTP", continueWith(screen));
    }

    @Test
    public void rejectingTheTermsOffersOnlyTheExitWhichLogsOut() throws Exception {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        terms.findViewById(R.id.btnReject).performClick();
        assertEquals("2", PreferenceHelper.getString(app, SessionActivity.termsAcceptedKey, ""));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        // Confirming the exit logs out, and the bank records exactly one logout.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBank.awaitExit();
        assertEquals(1, bank.bank().all("logout").size());
    }

    @Test
    public void thePrivacyPageLoadsTheBanksPolicy() throws Exception {
        PreferenceHelper.putString(app, SessionActivity.termsAcceptedKey, "1");
        LoginActivityNew screen = startBinding();
        screen.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        // The policy page is a WebView whose last loaded URL is checked; the home image then
        // closes the page.
        assertEquals("https://bank.example/privacy-policy.html", shadowOf((WebView) page.findViewById(R.id.termsandconditions)).getLastLoadedUrl());
        page.findViewById(R.id.imageViewHome).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theContactDialogDialsTheBanksCallCentre() throws Exception {
        PreferenceHelper.putString(app, SessionActivity.termsAcceptedKey, "1");
        LoginActivityNew screen = startBinding();
        screen.findViewById(R.id.branchlocator).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(R.id.mLinearCall).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The call row starts ACTION_DIAL with a tel: URI, which opens the dialer rather than
        // placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+254700100200", dial.getDataString());
    }
}
