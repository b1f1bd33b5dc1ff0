package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bankservice.BankService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The services and other screens of the signed-in app: block, branches and ATMs, contact, sub-users, alerts, cards, invitations. */
@RunWith(AppTestRunner.class)
public class ServicesTest {
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Clicks the button and returns the message of the dialog it shows. */
    private static String alertOn(Activity screen, int button) {
        ShadowAlertDialog.reset();
        screen.findViewById(button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks the button and waits until the view shows a text; returns it. */
    private static String messageAfter(Activity screen, int button, int message) throws InterruptedException {
        TextView shown = screen.findViewById(message);
        shown.setText("");
        screen.findViewById(button).performClick();
        TestBank.await(() -> shown.length() > 0);
        return shown.getText().toString();
    }

    private Map<String, String> user(String loginId) {
        return bank.bank().find("user", "loginid", loginId);
    }

    // ---- blockmyservice

    private static blockmyservice blockScreen() throws InterruptedException {
        blockmyservice screen = TestBank.openFromMenu(5, "84", blockmyservice.class);
        TestBank.await(() -> blockmyservice.reasonDescriptions.size() == 4);
        return screen;
    }

    @Test
    public void blockingTheOwnServiceExitsTheAppAndRefusesTheNextSignIn() throws Exception {
        blockmyservice screen = blockScreen();
        assertEquals("10001", text(screen, R.id.txtUserID));
        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(2);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.otpRequired);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout2).getVisibility());
        assertEquals("SUSPECTED FRAUD", text(screen, R.id.txtCnfReason));

        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        new Handler(Looper.getMainLooper()).post(() -> done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        TestBank.awaitExit();
        assertEquals("2", user("JWANJIRU").get("blocked"));

        loginnew login = TestBank.signInScreen("JWANJIRU");
        type(login, R.id.txtpassword, "Secret@123");
        assertEquals("YOUR SERVICE IS BLOCKED", messageAfter(login, R.id.button1, R.id.strMsg));
    }

    @Test
    public void blockAsksForTheReasonAndPinAndRefusesAWrongPinOrOtp() throws Exception {
        blockmyservice screen = blockScreen();
        assertEquals("Please select reason", alertOn(screen, R.id.btnSubmit));
        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(1);
        assertEquals("Please enter transaction PIN", alertOn(screen, R.id.btnSubmit));
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", messageAfter(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());

        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(1);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.otpRequired);
        assertEquals("Please enter OTP", alertOn(screen, R.id.btnConfirm));
        type(screen, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", messageAfter(screen, R.id.btnConfirm, R.id.strMsg));
        assertTrue(!user("JWANJIRU").containsKey("blocked"));
    }
}
