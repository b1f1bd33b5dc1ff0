/*
 * Checks the cheque status, stop payment and stop-payment reversal screens of the accounts menu
 * after a sign-in. Two helpers each open a screen for one cheque of the savings account and return
 * what it shows. A test can therefore stop a leaf and then read its new status; a stop made
 * earlier in a test changes what later status and stop requests see. The reversal test works on
 * the stop listed for another account and reopens the screen to see it gone.
 */
package com.lanvilix;

import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.texts;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The accounts menu's cheque screens after a sign-in: a cheque's status, stop payment and its reversal. */
@RunWith(AppTestRunner.class)
public class ChequesTest {
    /**
     * The savings account that both helpers select; status rows echo it back as their first field.
     */
    private static final String SAVINGS = "0011001000101";

    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
    }

    /** The cheque status screen's answer for a cheque of the savings account: account, cheque, status, date, amount, description; or its message. */
    private static List<String> status(String chequeNo) throws Exception {
        chequeStatus screen = TestBank.openFromMenu(0, "5", chequeStatus.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.eChequeNo, chequeNo);
        screen.findViewById(R.id.button1).performClick();
        // The result is read only after progressDialog closes. The visibility of frameLayout1 then
        // tells a result from a refusal, and for a refusal only its text is returned, as a
        // one-element list.
        TestBank.await(() -> !screen.progressDialog.isShowing());
        if (screen.findViewById(R.id.frameLayout1).getVisibility() != View.VISIBLE) {
            return List.of(text(screen, R.id.strMsg));
        }
        return List.of(text(screen, R.id.accdet), text(screen, R.id.chqdet), text(screen, R.id.statusdet),
                text(screen, R.id.statdatedet), text(screen, R.id.amountdet), text(screen, R.id.descdet));
    }

    /** Stops payment of a cheque of the savings account; returns the message the screen shows. */
    private static String stop(String chequeNo, String reason) throws Exception {
        stoppayment screen = TestBank.openFromMenu(0, "6", stoppayment.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.eChequeNo, chequeNo);
        type(screen, R.id.eReason, reason);
        return resultAfterClick(screen, R.id.button1, R.id.strMsg);
    }

    // chequeStatus

    @Test
    public void chequeStatusShowsAPresentedCheque() throws Exception {
        // A cleared cheque shows its date, the amount with a thousands separator and two decimals,
        // and its description.
        assertEquals(List.of(SAVINGS, "000451", "CLEARED", "02/12/2026", "25,000.00", "RENT DECEMBER"), status("000451"));
    }

    @Test
    public void chequeStatusOfALeafNotPresentedOrNotIssued() throws Exception {
        // A leaf not yet presented reads UN PAID, with an empty date and description and a zero
        // amount. A number not issued gives only the message, and an empty number is stopped by a
        // dialog.
        assertEquals(List.of(SAVINGS, "000460", "UN PAID", "", "0.00", ""), status("000460"));
        assertEquals(List.of("INVALID CHEQUE NUMBER"), status("000999"));

        chequeStatus screen = TestBank.openFromMenu(0, "5", chequeStatus.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        assertEquals("Please enter cheque number", dialogOnClick(screen, R.id.button1));
    }

    // stoppayment, stoppayreversal

    @Test
    public void stopPaymentStopsALeafOnce() throws Exception {
        assertEquals("Stop payment done successfully", stop("000460", "LOST"));
        // After the stop, the same leaf shows STOPPED, the session's working date and the reason
        // as its description. A second stop is refused, and so is a stop of the cleared 000451,
        // even with an empty reason.
        assertEquals(List.of(SAVINGS, "000460", "STOPPED", SessionActivity.workingDate, "0.00", "LOST"), status("000460"));
        assertEquals("CHEQUE IS ALREADY STOPPED", stop("000460", "LOST"));
        assertEquals("CHEQUE IS ALREADY CLEARED", stop("000451", ""));
    }

    @Test
    public void stopPaymentReversalListsTheStopsAndRevokesOne() throws Exception {
        stoppayreversal screen = TestBank.openFromMenu(0, "7", stoppayreversal.class);
        ViewGroup table = screen.findViewById(R.id.tableLayout1);
        TestBank.await(() -> table.getChildCount() > 0);
        // The listed stop belongs to account 0011003000103, not SAVINGS; texts reads the table's
        // views in order, ending in the cancel entry and two empty texts.
        assertEquals(List.of("Account No", "0011003000103", "Cheque No ", "100020", "Stop Payment Date", "11/12/2026",
                "Payee", "ACME SUPPLIES", "Cancel (Cheque no : 100020)", "", ""), texts(table));

        ((ViewGroup) table.getChildAt(4)).getChildAt(0).performClick();
        // Clicking the first view of the table's fifth child marks the reversal. The table then
        // hides, and the message names the account and the cheque.
        TestBank.await(() -> table.getVisibility() == View.GONE);
        assertEquals("0011003000103 Cheque No UA:100020 marked successfully for reversal", text(screen, R.id.strMsg));

        // Reopening the screen finds no stop left, so the reversal outlasts the first screen.
        stoppayreversal again = TestBank.openFromMenu(0, "7", stoppayreversal.class);
        TestBank.await(() -> !again.progressDialog115.isShowing());
        assertEquals("NO STOP PAYMENT CHEQUE FOUND", text(again, R.id.strMsg));
    }
}
