/*
 * Exercises the mPassbook flows under Robolectric: registering an app PIN, logging in with it,
 * resetting a forgotten PIN, and reading the statement online and from its stored copy offline. A
 * test either sets the PIN through the registration or forgotten-PIN screens with mapAppPin, or
 * writes the preferences registration leaves behind through registered(). enterPin idles the main
 * looper so the delayed start of ViewPassbook happens, and awaitStatement waits for the statement
 * before any rows are read. Preferences and static SessionActivity fields carry over from screen
 * to screen within a test, which is how a PIN set on one screen is checked on the next.
 */
package com.lanvilix;

import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.mapAppPin;
import static com.lanvilix.Screens.message;
import static com.lanvilix.Screens.ok;
import static com.lanvilix.Screens.open;
import static com.lanvilix.Screens.step;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.typePin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** mPassbook: registration, its app PIN (and the forgotten PIN), and the passbook online and offline. */
@RunWith(AppTestRunner.class)
public class PassbookTest {
    /**
     * Used to read and write preferences and to fetch expected strings.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The bank starts but no one signs in; the passbook is reached by its own app PIN.
        TestBank.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static mPassbook passbookScreen() {
        // Each call opens a fresh mPassbook from LoginActivity's mPassbook button.
        return open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.mPassbook, mPassbook.class);
    }

    /** Types the app PIN on mPassbook and logs in: the passbook it opens 2.5 s later, or null. */
    private static ViewPassbook enterPin(mPassbook screen, String pin) {
        typePin(screen, pin);
        screen.findViewById(R.id.btnLogin).performClick();
        // Idling 2.5 s lets the delayed start of the passbook happen before checking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // peek only tests for a started activity; get then takes its intent to build the
        // ViewPassbook.
        return shadowOf(screen).peekNextStartedActivity() == null ? null
                : Robolectric.buildActivity(ViewPassbook.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Waits until the passbook shows its balance and the transactions of the account. */
    private static ListView awaitStatement(ViewPassbook screen) throws Exception {
        ListView list = screen.findViewById(R.id.listPassbook);
        // Waits for both rows and the closing of the latest dialog, so the statement is fully
        // loaded.
        TestBank.await(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** A row of the passbook list: amount, reference, particulars and date (shown where it differs from the row before). */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row view for each call.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.amount)).getText() + "|" + ((TextView) row.findViewById(R.id.cheqno)).getText() + "|"
                + ((TextView) row.findViewById(R.id.particulars)).getText() + "|"
                + ((TextView) row.findViewById(R.id.date)).getText();
    }

    /**
     * Writes what a finished registration stores, so a test can start at the PIN screen.
     */
    private void registered(String pin) {
        // as MPassbookRegistration leaves them
        PreferenceHelper.putString(app, SessionActivity.registerCompleteKey, "true");
        PreferenceHelper.putString(app, SessionActivity.mPassbookPinKey, pin);
        PreferenceHelper.putString(app, SessionActivity.passbookLoginIdKey, "JWANJIRU");
    }

    @Test
    public void registrationSetsTheAppPinThatOpensThePassbook() throws Exception {
        mPassbook first = passbookScreen();
        // With no registration stored, the first opening offers getStarted.
        assertEquals(View.VISIBLE, first.findViewById(R.id.getStarted).getVisibility());
        MPassbookRegistration registration = open(first, R.id.btnGetStarted, MPassbookRegistration.class);
        assertEquals("APP Pin is Mapped Successfully.", mapAppPin(registration, "JWANJIRU", "Secret@123", "1470"));
        ok();
        TestBank.await(registration::isFinishing);

        mPassbook screen = passbookScreen();
        // Once registration is done, the same screen shows the login view instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginScreen).getVisibility());
        ViewPassbook passbook = enterPin(screen, "1470");
        ListView list = awaitStatement(passbook);
        assertEquals("0011001000101", text(passbook, R.id.accountno));
        assertEquals("152340.50", text(passbook, R.id.balance));
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is a 25000.00 debit, shown with its reference, particulars and date.
        assertEquals("25000.00 Dr|Reference No : 6999003|ATM WITHDRAWAL|10/12/2026", row(list, 0));
    }

    @Test
    public void aWrongOrIncompleteAppPinIsRefused() throws Exception {
        registered("1470");
        mPassbook screen = passbookScreen();
        // A single digit counts as an incomplete PIN and is refused from the click itself.
        type(screen, R.id.edtPin1, "1");
        assertEquals("Invalid Pin!", dialogAfterClick(screen, R.id.btnLogin));
        assertEquals(null, enterPin(screen, "1471"));
        assertEquals("Invalid Pin!", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void threeWrongAppPinsLeaveOnlyTheForgottenPinReset() throws Exception {
        registered("1470");
        // Two wrong tries, each on a fresh screen, before the reset.
        assertEquals(null, enterPin(passbookScreen(), "1471"));
        assertEquals(null, enterPin(passbookScreen(), "1472"));
        ForgetMPin forgot = open(passbookScreen(), R.id.forgetpin, ForgetMPin.class);
        mapAppPin(forgot, "JWANJIRU", "Secret@123", "3690");
        ok();
        // a new PIN counts its wrong tries from none
        assertEquals(null, enterPin(passbookScreen(), "3691"));
        awaitStatement(enterPin(passbookScreen(), "3690"));

        mPassbook screen = passbookScreen();
        // Three wrong tries on one screen.
        for (String pin : new String[] {"3691", "3692", "3693"}) {
            assertEquals(null, enterPin(screen, pin));
        }
        // After those three, even the right PIN 3690 opens nothing.
        assertEquals(null, enterPin(screen, "3690"));
    }

    @Test
    public void registrationChecksTheDeviceUserAndPassword() throws Exception {
        MPassbookRegistration screen = Robolectric.buildActivity(MPassbookRegistration.class).setup().get();
        // The device's stored user (POTIENO) differs from the typed one, so the bank refuses the
        // mapping.
        PreferenceHelper.putString(app, "SMSCHECK", "1");
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "POTIENO");
        type(screen, R.id.edtCustIdstep_1, "JWANJIRU");
        assertEquals("USER IS NOT MAPPED WITH CURRENT DEVICE", dialogAfterClick(screen, R.id.btnNextstep_2));
        PreferenceHelper.putString(app, SessionActivity.userIdKey, "JWANJIRU");
        step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2);
        type(screen, R.id.edtCustPasswordstep_2, "Secret@124");
        assertEquals("INVALID USER ID OR PASSWORD", step(screen, R.id.btnNextstep_3, R.id.verifyAppPinstep_3));
        // A refused password leaves no registration reply stored.
        assertEquals("", PreferenceHelper.getString(app, SessionActivity.passbookRegisterReplyKey, ""));
    }

    @Test
    public void theForgottenAppPinIsResetByTheUserIdAndPassword() throws Exception {
        registered("1470");
        ForgetMPin screen = open(passbookScreen(), R.id.forgetpin, ForgetMPin.class);
        assertEquals("APP Pin is Mapped Successfully.", mapAppPin(screen, "JWANJIRU", "Secret@123", "3690"));
        // the savings and current accounts, past the loan between them
        assertEquals(Arrays.asList("Select", "0011001000101", "0011003000103"), SessionActivity.operativeAccountNos);
        ok();
        TestBank.await(screen::isFinishing);
        // The old PIN no longer opens the passbook.
        assertEquals(null, enterPin(passbookScreen(), "1470"));
        awaitStatement(enterPin(passbookScreen(), "3690"));
    }

    @Test
    public void theForgottenPinOfAnotherUserIsConfirmedAndThePasswordChecked() throws Exception {
        registered("1470");
        ForgetMPin screen = Robolectric.buildActivity(ForgetMPin.class).setup().get();
        screen.findViewById(R.id.btnNextstep_2).performClick();
        // An empty user ID is flagged on the field itself, not in a dialog.
        assertEquals(app.getString(R.string.plsenteruserid), ((EditText) screen.findViewById(R.id.edtCustIdstep_1)).getError().toString());
        type(screen, R.id.edtCustIdstep_1, "POTIENO");
        // A user other than the registered JWANJIRU must be confirmed first; ok() accepts that and
        // the steps go on.
        assertEquals(app.getString(R.string.mpinuser), dialogAfterClick(screen, R.id.btnNextstep_2));
        ok();
        step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2);
        type(screen, R.id.edtCustPasswordstep_2, "Otieno#2025");
        assertEquals("INVALID USER ID OR PASSWORD", step(screen, R.id.btnNextstep_3, R.id.verifyAppPinstep_3));
        // The failed reset keeps the stored PIN 1470.
        assertEquals("1470", PreferenceHelper.getString(app, SessionActivity.mPassbookPinKey, ""));
    }

    @Test
    public void anotherAccountCanBeChosenAndOfflineTheStoredCopyShows() throws Exception {
        registered("1470");
        mapAppPin(Robolectric.buildActivity(MPassbookRegistration.class).setup().get(), "JWANJIRU", "Secret@123", "1470");
        ViewPassbook screen = enterPin(passbookScreen(), "1470");
        awaitStatement(screen);
        screen.findViewById(R.id.accountSelection_passbook).performClick();
        // Item 2 of the account dialog is 0011003000103, matching "Select" plus the two operative
        // accounts.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ListView list = screen.findViewById(R.id.listPassbook);
        TestBank.await(() -> "2450.00".equals(text(screen, R.id.balance))
                && list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2450.00 Cr|Reference No : 6999004|EXPORT PROCEEDS|05/12/2026", row(list, 0));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Removing every network makes a new ViewPassbook fall back to the copy it stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ViewPassbook offline = Robolectric.buildActivity(ViewPassbook.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Offline, the last viewed account and its single row come back.
        assertEquals("0011003000103", text(offline, R.id.accountno));
        assertEquals("2450.00", text(offline, R.id.balance));
        ListView stored = offline.findViewById(R.id.listPassbook);
        assertEquals(1, stored.getAdapter().getCount());
        assertEquals("2450.00 Cr|Reference No : 6999004|EXPORT PROCEEDS|05/12/2026", row(stored, 0));
    }
}
