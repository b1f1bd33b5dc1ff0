/*
 * Exercises the screens that recover or change a customer's credentials. These are the forgotten
 * user id; the OTP reset of the login password, transaction PIN and MPIN; the quick-access PIN;
 * and the change screens reached after a forced sign-in or from the user menu. Each test types and
 * clicks, reads the dialog or message the screen answers with, then checks the effect elsewhere:
 * the user row in the bank, values kept by PreferenceHelper, or whether TestBank signs in with the
 * old and new secret. Preferences and SessionActivity's static fields are shared between screens,
 * and some tests write preferences to put the app in the state an earlier registration would
 * leave.
 */
package com.lanvilix;

import static com.lanvilix.Screens.check;
import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.mapAppPin;
import static com.lanvilix.Screens.message;
import static com.lanvilix.Screens.ok;
import static com.lanvilix.Screens.open;
import static com.lanvilix.Screens.setAppPin;
import static com.lanvilix.Screens.step;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Forgotten user ids and secrets, the quick-access PIN, and password and PIN changes. */
@RunWith(AppTestRunner.class)
public class CredentialsTest {
    private Application app;
    /**
     * The started service; its bank() is read to check stored transaction PINs.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // setUp does not sign in; each test reaches its screen from the login screens or signs in
        // itself.
        bank = TestBank.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static ForgetUserID forgetUserIdScreen() throws Exception {
        // The login screen is built from the splash screen's intent. The activity it starts on
        // setup is taken off the queue before the forgotten-user-id link is clicked.
        LoginActivityNew first = Robolectric.buildActivity(LoginActivityNew.class, TestBank.startSplash()).setup().get();
        shadowOf(first).getNextStartedActivity();
        return open(first, R.id.txtForgotUserId, ForgetUserID.class);
    }

    @Test
    public void theAccountMobileAndOtpShowTheLoginUserId() throws Exception {
        ForgetUserID screen = forgetUserIdScreen();
        type(screen, R.id.accountno, "0011003000103");
        type(screen, R.id.mobileNo, "254711000001");
        // The account and mobile send an OTP and reveal the final step. TestBank.lastOtp supplies
        // the code just sent, and the answer names the login id.
        assertEquals("OTP Send to register mobile number", dialogAfterClick(screen, R.id.btnChangePassword));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.accountNoAndMobileNoFinal).getVisibility());
        type(screen, R.id.enterOTP, TestBank.lastOtp());
        assertEquals("Your Login User Id Is : JWANJIRU", dialogAfterClick(screen, R.id.btnChangePasswordFinal));
    }

    @Test
    public void forgottenUserIdChecksItsFieldsTheMobileAndTheOtp() throws Exception {
        ForgetUserID screen = forgetUserIdScreen();
        // The checks run in this order: account, mobile, the mobile registered for the account,
        // then, after an OTP is sent, an empty OTP and a wrong one.
        assertEquals("Please Enter Account No", dialogAfterClick(screen, R.id.btnChangePassword));
        type(screen, R.id.accountno, "0011001000101");
        assertEquals("Please Enter Mobile Number", dialogAfterClick(screen, R.id.btnChangePassword));
        type(screen, R.id.mobileNo, "254722000002");
        assertEquals("MOBILE NUMBER IS NOT REGISTERED FOR THIS ACCOUNT", dialogAfterClick(screen, R.id.btnChangePassword));
        type(screen, R.id.mobileNo, "254711000001");
        dialogAfterClick(screen, R.id.btnChangePassword);
        assertEquals("Please Enter OTP", dialogAfterClick(screen, R.id.btnChangePasswordFinal));
        type(screen, R.id.enterOTP, TestBank.wrongOtp());
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnChangePasswordFinal));
    }

    private static ForgetPassword forgetPasswordScreen(int link) throws Exception {
        // One ForgetPassword class serves three links of the sign-in screen for JWANJIRU. The link
        // chosen decides which secret is reset and which success message is expected.
        return open(TestBank.signInScreen("JWANJIRU"), link, ForgetPassword.class);
    }

    /** Step 1 (the registered mobile, the box ticked) sends an OTP; its dialog's OK opens step 2. */
    private static void requestResetOtp(ForgetPassword screen) throws Exception {
        type(screen, R.id.edtMobileNumber, "254711000001");
        check(screen, R.id.chkAuthenticate);
        dialogAfterClick(screen, R.id.btnGoToStep2);
        ok();
    }

    /**
     * Returns the dialog text, so callers compare refusals and success messages alike.
     */
    private static String reset(ForgetPassword screen, String otp, String secret, String confirm) throws Exception {
        type(screen, R.id.edtOtp, otp);
        type(screen, R.id.edtNewPassword, secret);
        type(screen, R.id.edtConfirmPassword, confirm);
        return dialogAfterClick(screen, R.id.btnGoToStep3);
    }

    @Test
    public void aForgottenPasswordIsResetWithAnOtpAndSignsInAfterwards() throws Exception {
        ForgetPassword screen = forgetPasswordScreen(R.id.forgetpassword);
        assertEquals("JWANJIRU", text(screen, R.id.edtUserId));
        requestResetOtp(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step_2).getVisibility());
        // After the success dialog's OK the app exits. A fresh sign-in then fails with the old
        // password and succeeds with the new one.
        assertEquals(app.getString(R.string.lblNewPinSetsuccess), reset(screen, TestBank.lastOtp(), "Fresh@456", "Fresh@456"));
        ok();
        TestBank.awaitExit();
        assertEquals(false, TestBank.signsIn("JWANJIRU", R.id.txtpassword, "Secret@123"));
        assertEquals(true, TestBank.signsIn("JWANJIRU", R.id.txtpassword, "Fresh@456"));
    }

    @Test
    public void resettingChecksTheMobileTheBoxTheFieldsAndTheOtp() throws Exception {
        ForgetPassword screen = forgetPasswordScreen(R.id.forgetTransactionPin);
        // Step 1 refuses, in this order, an empty mobile, one not registered, and an unticked box.
        assertEquals("Please Enter the Mobile Number Register with the Bank. ", dialogAfterClick(screen, R.id.btnGoToStep2));
        type(screen, R.id.edtMobileNumber, "254722000002");
        assertEquals("Entered Mobile Number Do Not Match With Registered Mobile Number.", dialogAfterClick(screen, R.id.btnGoToStep2));
        type(screen, R.id.edtMobileNumber, "254711000001");
        assertEquals("Please Authenticate with One Time Password(OTP) sent on Your Register Mobile No.", dialogAfterClick(screen, R.id.btnGoToStep2));
        requestResetOtp(screen);
        String otp = TestBank.lastOtp();
        // The OTP is taken before the refusals and is still accepted at the end. The empty OTP is
        // refused first, then empty or mismatched fields, and a wrong OTP only once the fields
        // pass.
        assertEquals("Please input the OTP sent to your Register Mobile Number", reset(screen, "", "8642", "8642"));
        assertEquals("Please Enter New Password", reset(screen, otp, "", "8642"));
        assertEquals("Please Enter Confirm Password", reset(screen, otp, "8642", ""));
        assertEquals("Confirm Password Must Be Same As New Password", reset(screen, otp, "8642", "8643"));
        assertEquals("INVALID OTP", reset(screen, TestBank.wrongOtp(), "8642", "8642"));
        // the transaction PIN (PINTYPE 2) is the one reset
        assertEquals(app.getString(R.string.lblNewTrnPinSetsuccess), reset(screen, otp, "8642", "8642"));
        // The reset reaches the user row, whose tpin becomes 8642.
        assertEquals("8642", bank.bank().find("user", "loginid", "JWANJIRU").get("tpin"));
    }

    @Test
    public void aResetMpinIsStoredForTheFingerprintAndSignsIn() throws Exception {
        ForgetPassword screen = forgetPasswordScreen(R.id.forgetpasswordMpin);
        requestResetOtp(screen);
        assertEquals(app.getString(R.string.lblNewmPinSetsuccess), reset(screen, TestBank.lastOtp(), "5678", "5678"));
        // The new MPIN is also kept on the device, encoded by SessionActivity.xorEncodeBase64, and
        // the MPIN sign-in then accepts only the new value.
        assertEquals(SessionActivity.xorEncodeBase64("5678"), PreferenceHelper.getString(app, SessionActivity.mPinEncryptedKey, ""));
        assertEquals(false, TestBank.signsIn("JWANJIRU", R.id.txtpasswordMpin, "1234"));
        assertEquals(true, TestBank.signsIn("JWANJIRU", R.id.txtpasswordMpin, "5678"));
    }

    @Test
    public void aRegisteredQuickAccessPinSignsInOnLoginActivity() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        QuickAccessPinRegistration screen = open(login, R.id.txtSetPin, QuickAccessPinRegistration.class);
        // Mapping from LoginActivity stores the PIN. After OK the screen finishes, quick access
        // signs in with 2468, and the session's user id becomes 10001, the id behind JWANJIRU.
        assertEquals("APP Pin is Mapped Successfully.", mapAppPin(screen, "JWANJIRU", "Secret@123", "2468"));
        ok();
        TestBank.await(screen::isFinishing);
        assertEquals(true, TestBank.quickAccessSignsIn("2468"));
        assertEquals("10001", SessionActivity.currentUserId);
    }

    @Test
    public void quickAccessRegistrationChecksTheDeviceUserPasswordAndPin() throws Exception {
        QuickAccessPinRegistration screen = Robolectric.buildActivity(QuickAccessPinRegistration.class).setup().get();
        // An empty user id is refused as a field error, not a dialog.
        screen.findViewById(R.id.btnNextstep_2).performClick();
        assertEquals(app.getString(R.string.plsenteruserid), ((EditText) screen.findViewById(R.id.edtCustIdstep_1)).getError().toString());
        // The device's stored user id must match the typed one. POTIENO stored against a typed
        // JWANJIRU is refused as not mapped to the device, while a matching but unknown NOBODY is
        // refused as an invalid user id.
        PreferenceHelper.putString(app, "SMSCHECK", "1");
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "POTIENO");
        type(screen, R.id.edtCustIdstep_1, "JWANJIRU");
        assertEquals("USER IS NOT MAPPED WITH CURRENT DEVICE", dialogAfterClick(screen, R.id.btnNextstep_2));
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "NOBODY");
        type(screen, R.id.edtCustIdstep_1, "NOBODY");
        assertEquals("INVALID USER ID", step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2));
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "JWANJIRU");
        type(screen, R.id.edtCustIdstep_1, "JWANJIRU");
        step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2);
        type(screen, R.id.edtCustPasswordstep_2, "Secret@124");
        assertEquals("INVALID USER ID OR PASSWORD", step(screen, R.id.btnNextstep_3, R.id.verifyAppPinstep_3));
        type(screen, R.id.edtCustPasswordstep_2, "Secret@123");
        step(screen, R.id.btnNextstep_3, R.id.verifyAppPinstep_3);
        // Both attempts give null, and their refusals are field errors: first the three-digit 246,
        // then a confirmation that differs. Neither stores a quick-access PIN, as the last check
        // shows.
        assertEquals(null, setAppPin(screen, "246", "246"));
        assertEquals("Please Enter Proper APP Pin", ((EditText) screen.findViewById(R.id.edtAppPin)).getError().toString());
        assertEquals(null, setAppPin(screen, "2468", "2469"));
        assertEquals("App Pin and Confirm App Pin Must be Same", ((EditText) screen.findViewById(R.id.edtCnfAppPin)).getError().toString());
        assertEquals("", PreferenceHelper.getString(app, SessionActivity.quickAccessPinKey, ""));
    }

    @Test
    public void aForgottenQuickAccessPinIsResetByTheUserIdAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Before any registration, the forgot-PIN link answers with a dialog. The three
        // preferences written below let the same link open the reset screen.
        assertEquals("Please Register With Quick Access Pin", dialogAfterClick(login, R.id.txtForgotPin));
        // as QuickAccessPinRegistration leaves them
        PreferenceHelper.putString(app, SessionActivity.registerQuickAccessKey, "true");
        PreferenceHelper.putString(app, SessionActivity.quickAccessPinKey, "2468");
        PreferenceHelper.putString(app, SessionActivity.passbookLoginIdKey, "JWANJIRU");
        ForgotQuickAccess screen = open(login, R.id.txtForgotPin, ForgotQuickAccess.class);
        // Resetting with the user id and password replaces 2468 with 1357 for quick-access
        // sign-in.
        assertEquals("APP Pin is Mapped Successfully.", mapAppPin(screen, "JWANJIRU", "Secret@123", "1357"));
        ok();
        TestBank.await(screen::isFinishing);
        assertEquals(false, TestBank.quickAccessSignsIn("2468"));
        assertEquals(true, TestBank.quickAccessSignsIn("1357"));
    }

    @Test
    public void anotherUsersQuickAccessResetIsConfirmedFirst() throws Exception {
        // The device is registered to JWANJIRU, so typing POTIENO first raises the quickpinuser
        // dialog. After OK the same button moves on without a refusal and carries POTIENO into
        // step 2.
        PreferenceHelper.putString(app, SessionActivity.passbookLoginIdKey, "JWANJIRU");
        ForgotQuickAccess screen = Robolectric.buildActivity(ForgotQuickAccess.class).setup().get();
        type(screen, R.id.edtCustIdstep_1, "POTIENO");
        assertEquals(app.getString(R.string.quickpinuser), dialogAfterClick(screen, R.id.btnNextstep_2));
        ok();
        assertEquals(null, step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2));
        assertEquals("POTIENO", text(screen, R.id.edtCustIdstep_2));
    }

    /** Types the old, new and confirmed secret on a change screen, submits, and returns what R.id.strMsg then shows. */
    static String change(Activity screen, String old, String secret, String confirm) throws Exception {
        type(screen, R.id.oldpassword, old);
        type(screen, R.id.newpassword, secret);
        type(screen, R.id.confirmpassword, confirm);
        screen.findViewById(R.id.button1).performClick();
        // The latest dialog right after the click is taken as the request's progress dialog, and
        // the message is read only once that dialog closes. The click must therefore open a
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestBank.await(() -> !progress.isShowing());
        return text(screen, R.id.strMsg);
    }

    /** The check messages of a change screen, in the order the screen checks, before any request; a confirmation that differs only in case is refused as one that differs. */
    static void assertChecks(Activity screen, String... messages) throws Exception {
        // There are six rows for five messages: Math.min(i, 4) maps rows 4 and 5 to the last
        // message, so confirmations New@2 and NEW@1 against New@1 both get it. Row 3 pairs Old@1
        // with OLD@1, so an old and new secret that differ only in case must draw the fourth
        // message. Fewer than five messages throws.
        String[][] fields = {{"", "", ""}, {"Old@1", "", ""}, {"Old@1", "New@1", ""}, {"Old@1", "OLD@1", "OLD@1"}, {"Old@1", "New@1", "New@2"}, {"Old@1", "New@1", "NEW@1"}};
        for (int i = 0; i < fields.length; i++) {
            type(screen, R.id.oldpassword, fields[i][0]);
            type(screen, R.id.newpassword, fields[i][1]);
            type(screen, R.id.confirmpassword, fields[i][2]);
            assertEquals(messages[Math.min(i, 4)], dialogAfterClick(screen, R.id.button1));
        }
    }

    @Test
    public void theForcedChangeOfTheLoginThenTheTransactionPasswordIsKept() throws Exception {
        // signIn with POTIENO returns the intent that opens ChangePasswordNew. On success, the new
        // password is also kept under accessPasswordKey.
        Intent forced = TestBank.signIn("POTIENO", "Otieno#2026");
        ChangePasswordNew screen = Robolectric.buildActivity(ChangePasswordNew.class, forced).setup().get();
        assertEquals(app.getString(R.string.passwordchg), change(screen, "Otieno#2026", "Peter@2027", "Peter@2027"));
        assertEquals("Peter@2027", PreferenceHelper.getString(app, SessionActivity.accessPasswordKey, ""));
        ok();
        // After OK, ChangeTransactionPassword is built from the next started activity, so the PIN
        // change follows the login one.
        ChangeTransactionPassword next = Robolectric.buildActivity(ChangeTransactionPassword.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.trnpwdpasswordchg), change(next, "1357", "9753", "9753"));
        ok();
        TestBank.awaitExit();
        assertEquals("9753", bank.bank().find("user", "loginid", "POTIENO").get("tpin"));
        assertEquals(false, TestBank.signsIn("POTIENO", R.id.txtpassword, "Otieno#2026"));
        assertEquals(true, TestBank.signsIn("POTIENO", R.id.txtpassword, "Peter@2027"));
    }

    @Test
    public void theForcedChangesCheckTheirFieldsAndShowTheBanksRefusal() throws Exception {
        ChangePasswordNew screen = Robolectric.buildActivity(ChangePasswordNew.class, TestBank.signIn("POTIENO", "Otieno#2026")).setup().get();
        assertChecks(screen, app.getString(R.string.plsenteroldpassword), app.getString(R.string.plsenternewpassword),
                app.getString(R.string.plsenterconfirmpassword), app.getString(R.string.oldnewpasswordcannotbesame),
                app.getString(R.string.newandconfirmpasswordsame));
        // After the five field checks, the bank refuses a wrong old password.
        // ChangeTransactionPassword built without an intent refuses a wrong old PIN, leaves no
        // dialog open and keeps tpin 1357, and its home image closes the screen.
        assertEquals("INVALID OLD PASSWORD", change(screen, "Otieno#2025", "Peter@2027", "Peter@2027"));
        ChangeTransactionPassword next = Robolectric.buildActivity(ChangeTransactionPassword.class).setup().get();
        assertEquals("INVALID OLD TRANSACTION PIN", change(next, "1358", "9753", "9753"));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1357", bank.bank().find("user", "loginid", "POTIENO").get("tpin"));
        next.findViewById(R.id.imageViewHome).performClick();
        assertEquals(true, next.isFinishing());
    }

    @Test
    public void theUserMenuChangesTheLoginPassword() throws Exception {
        TestBank.signIn();
        // User-menu code 77 opens changepassword for the login password. The message line shows
        // passwordchg, while the dialog adds loginagain on a second line.
        changepassword screen = TestBank.openFromMenu(5, "77", changepassword.class);
        assertEquals(app.getString(R.string.changeloginpassword), text(screen, R.id.strlabel));
        assertEquals(app.getString(R.string.passwordchg), change(screen, "Secret@123", "Jane@2027", "Jane@2027"));
        assertEquals(app.getString(R.string.passwordchg) + "\n" + app.getString(R.string.loginagain), message(ShadowDialog.getLatestDialog()));
        ok();
        TestBank.awaitExit();
        assertEquals(false, TestBank.signsIn("JWANJIRU", R.id.txtpassword, "Secret@123"));
        assertEquals(true, TestBank.signsIn("JWANJIRU", R.id.txtpassword, "Jane@2027"));
    }

    @Test
    public void theUserMenuChangesTheTransactionPasswordAndChecksTheOldOne() throws Exception {
        TestBank.signIn();
        // The same changepassword class opened with code 78 changes the transaction PIN, with the
        // same five field checks before the old PIN is checked.
        changepassword screen = TestBank.openFromMenu(5, "78", changepassword.class);
        assertChecks(screen, app.getString(R.string.plsenteroldpassword), app.getString(R.string.plsenternewpassword),
                app.getString(R.string.plsenterconfirmpassword), app.getString(R.string.oldnewpasswordcannotbesame),
                app.getString(R.string.newandconfirmpasswordsame));
        assertEquals("INVALID OLD TRANSACTION PIN", change(screen, "2469", "8642", "8642"));
        assertEquals(app.getString(R.string.trnpwdpasswordchg), change(screen, "2468", "8642", "8642"));
        assertEquals("8642", bank.bank().find("user", "loginid", "JWANJIRU").get("tpin"));
    }

    @Test
    public void theMpinChangeIsKeptForTheFingerprintSignIn() throws Exception {
        TestBank.signIn();
        changepasswordMPin screen = TestBank.openFromMenu(5, "116", changepasswordMPin.class);
        // The new MPIN is stored encoded on the device. After exit the fingerprint sign-in
        // succeeds, and the old MPIN 1234 no longer signs in.
        assertEquals(app.getString(R.string.trnpwdpasswordchg1), change(screen, "1234", "4826", "4826"));
        assertEquals(SessionActivity.xorEncodeBase64("4826"), PreferenceHelper.getString(app, SessionActivity.mPinEncryptedKey, ""));
        ok();
        TestBank.awaitExit();
        assertEquals(true, TestBank.fingerprintSignsIn());
        assertEquals(false, TestBank.signsIn("JWANJIRU", R.id.txtpasswordMpin, "1234"));
    }

    @Test
    public void theMpinChangeChecksItsFieldsAndTheOldMpin() throws Exception {
        TestBank.signIn();
        changepasswordMPin screen = TestBank.openFromMenu(5, "116", changepasswordMPin.class);
        assertChecks(screen, "Please enter Old MPin", "Please enter New MPin", "Please enter Confirm MPin",
                "Old MPin & New MPin must not be same", "New MPin & Confirm MPin must be same");
        // A refused old MPIN leaves nothing stored under mPinEncryptedKey.
        assertEquals("INVALID OLD MPIN", change(screen, "1235", "4826", "4826"));
        assertEquals("", PreferenceHelper.getString(app, SessionActivity.mPinEncryptedKey, ""));
    }
}
