/*
 * Drives the RegisterMobile screen through SMS device registration under Robolectric. setUp starts
 * the test bank and signs in. A helper builds the screen on a phone with a readable IMEI. The
 * register click sends an SMS that the shadow SMS manager records, and the bank turns that SMS
 * into a reply. receiveSms feeds the reply back as a radio broadcast. The three tests differ only
 * in what reply arrives and from which number.
 */
package com.lanvilix;

import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import bankservice.BankService;
import bankservice.LoginMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** SMS device registration: the app texts its device id to the bank, the bank's reply SMS comes back, CheckDeviceBinding confirms it. */
@RunWith(AppTestRunner.class)
public class RegisterMobileTest {
    /**
     * The device id the telephony shadow reports; the successful test expects the bank to store it
     * followed by today's date.
     */
    private static final String IMEI = "356938035643809";
    /**
     * The number the registration SMS must go to, and the sender a reply must come from for the
     * app to act on it.
     */
    private static final String BANK_SMS_NUMBER = "254700900900";
    private Application app;
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        app = RuntimeEnvironment.getApplication();
        // a sign-in leaves the bank's SMS number where RegisterMobile reads it
        TestBank.signIn();
    }

    /** Starts RegisterMobile on a phone whose IMEI the app may read, and sends the registration SMS; returns the bank's reply SMS. */
    private RegisterMobile registerAndGetTheBanksReply() {
        // Both the application's permission and the telephony shadow's flag are set, so reading
        // the device id passes the platform check and the shadow's own check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<RegisterMobile> controller = Robolectric.buildActivity(RegisterMobile.class);
        // The service is taken from controller.get(), before setup() creates the screen, so the
        // IMEI is in place when the screen's creation code reads it.
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setDeviceId(IMEI);
        // setup() runs create, start and resume and returns the live screen; no SMS is sent here,
        // sendRegistrationSms does that.
        return controller.setup().get();
    }

    /** Hands the SMS to the app as the phone's radio does: an SMS_RECEIVED broadcast with a GSM SMS-DELIVER PDU. */
    private void receiveSms(String from, String text) {
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU per broadcast, so the text must fit a single SMS; the "3gpp" format makes the
        // platform parse the bytes as GSM rather than CDMA.
        received.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        received.putExtra("format", "3gpp");
        app.sendBroadcast(received);
        // sendBroadcast only queues delivery; idling the main looper runs the app's receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 3GPP TS 23.040 SMS-DELIVER: no SMSC, international originating address in swapped BCD, UCS-2 text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // An SMSC field of length zero, then the first octet of an SMS-DELIVER.
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not octets: "254700900900" writes 12.
        pdu.write(from.length());
        pdu.write(0x91);
        // Odd-length numbers get an F filler so the digits pair up, e.g. "12345" becomes "12345F".
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written nibble-swapped: "25" becomes the octet 0x52, so "254700900900"
            // goes out as 52 74 00 09 90 00.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier, then the data coding scheme for UCS-2, which matches the UTF-16BE
        // body below.
        pdu.write(0x00);
        pdu.write(0x08);
        // Seven octets fill the service-centre timestamp field that the format requires before the
        // user data.
        pdu.write(new byte[] {0x62, 0x21, 0x41, (byte) 0x90, 0x51, 0x00, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length counts octets; write(int) keeps only the low eight bits, so the
        // count is exact only for bodies up to 255 bytes, that is 127 characters.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * Clicks register and checks the SMS went to the bank's number. It then hands the SMS text to
     * the bank as if received from the phone 254711000001, and returns the bank's reply text.
     */
    private String sendRegistrationSms(RegisterMobile screen) {
        screen.findViewById(R.id.btnRegisterMobNumber).performClick();
        // The shadow SMS manager records the last sendTextMessage call instead of sending it.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(BANK_SMS_NUMBER, sent.getDestinationAddress());
        return LoginMethods.receiveRegistrationSms(bank.bank(), "254711000001", sent.getText());
    }

    @Test
    public void theBanksReplySmsAndCheckDeviceBindingRegisterTheDevice() throws Exception {
        RegisterMobile screen = registerAndGetTheBanksReply();
        String reply = sendRegistrationSms(screen);
        // The reply arrives from the bank's own number, so the app should accept it.
        receiveSms(BANK_SMS_NUMBER, reply);
        // Accepting the reply swaps the register button for the confirm button and stores the user
        // id the reply carries, here 10001.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnConfirmMessage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnRegisterMobNumber).getVisibility());
        assertEquals("10001", PreferenceHelper.getString(app, SessionActivity.userIdKey, ""));

        // The confirm click drives the device binding check with the bank; the dialog appears only
        // after the bank answers.
        assertEquals("Device Registration Process Successfully Done. Please Login Again.", dialogAfterClick(screen, R.id.btnConfirmMessage));
        // The bank stores the IMEI followed by the date as dd/MM/yyyy, so the expected value is
        // built from today's date here.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(IMEI + today, bank.bank().find("user", "loginid", "JWANJIRU").get("device"));
        // The neutral button closes the dialog and finishes the screen.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReplyWithAnotherDeviceHashIsRefused() throws Exception {
        RegisterMobile screen = registerAndGetTheBanksReply();
        // The reply is a "|"-separated list; field 1 is replaced below by another 16-hex-digit
        // value before the reply is delivered.
        String[] fields = sendRegistrationSms(screen).split("\\|");
        fields[1] = "0123456789ABCDEF";
        receiveSms(BANK_SMS_NUMBER, String.join("|", fields));
        // The altered reply still arrives from the bank's number; the refusal shows when
        // confirming.
        assertEquals("DEVICE REGISTRATION FAILED", dialogAfterClick(screen, R.id.btnConfirmMessage));
        // String.valueOf turns a missing device into "null", so the check also passes when the
        // user has no device stored.
        assertFalse(String.valueOf(bank.bank().find("user", "loginid", "JWANJIRU").get("device")).startsWith(IMEI));
    }

    @Test
    public void aReplyFromAnotherNumberIsIgnored() throws Exception {
        RegisterMobile screen = registerAndGetTheBanksReply();
        // The stored key is read before the reply so the test can show that the reply left it
        // unchanged.
        String key = PreferenceHelper.getString(app, SessionActivity.pkeyKey, "");
        // A genuine reply, but sent from the customer's number instead of the bank's.
        receiveSms("254711000001", sendRegistrationSms(screen));
        // The register button still showing means the app never moved to the confirm step.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRegisterMobNumber).getVisibility());
        assertEquals(key, PreferenceHelper.getString(app, SessionActivity.pkeyKey, ""));
    }
}
