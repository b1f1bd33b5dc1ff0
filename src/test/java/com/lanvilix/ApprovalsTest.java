package com.lanvilix;

import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.tagged;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import bankservice.Bank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A corporate customer's approvals from the transfers menu: transactions to acknowledge, and to pass or reject. */
@RunWith(AppTestRunner.class)
public class ApprovalsTest {
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    /**
     * Reads the stored status of the transaction with this scroll id.
     */
    private String status(String scrollid) {
        return bank.find("transaction", "scrollid", scrollid).get("status");
    }

    @Test
    public void transactionsWaitingForAcknowledgementAreListedAndShown() throws Exception {
        transactionack screen = TestBank.openFromMenu(1, "35", transactionack.class);
        View list = screen.findViewById(R.id.tblList);
        assertNull(tagged(list, "6999202$"));
        tagged(list, "6999201$").performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblAck).getVisibility());
        assertEquals("0021002000201", text(screen, R.id.txtToAcNo));
        assertEquals("PETER OTIENO", text(screen, R.id.txtToAcName));
        assertEquals("THIRD PARTY TRANSFER", text(screen, R.id.txtTrnType));
        assertEquals("4500.00", text(screen, R.id.txtAmount));
        assertEquals("SUPPLIER INVOICE 17", text(screen, R.id.txtParticular));
        assertEquals("10003", text(screen, R.id.txtUserID));
    }

    @Test
    public void acknowledgedTransactionIsPassedWithThePinAndMovesTheMoney() throws Exception {
        transactionpass screen = TestBank.openFromMenu(1, "36", transactionpass.class);
        View list = screen.findViewById(R.id.tblList);
        assertNull(tagged(list, "6999201$"));
        tagged(list, "6999202$").performClick();
        assertEquals("12000.00", text(screen, R.id.txtAmount));
        assertEquals("10001", text(screen, R.id.txtAckBy));

        type(screen, R.id.txtTrnPin, "2468");
        // Passing 12,000 takes the savings from 152,340.50 to 140,340.50 and credits the receiving
        // account.
        assertEquals("Standing instruction saved successfully. SI Code: 6999202", resultAfterClick(screen, R.id.btnPass, R.id.strMsg));
        assertEquals("SUCCESS", status("6999202"));
        assertEquals("140340.50", TestBank.balance("0011001000101"));
        assertEquals("60900.00", TestBank.balance("0021002000201"));
    }

    @Test
    public void passingChecksTheRejectionAndAWrongPin() throws Exception {
        transactionpass screen = TestBank.openFromMenu(1, "36", transactionpass.class);
        tagged(screen.findViewById(R.id.tblList), "6999203$").performClick();
        // Passing without a PIN is refused in a dialog.
        assertEquals(screen.getString(R.string.plsenterpassword), dialogOnClick(screen, R.id.btnPass));
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnPass, R.id.strMsg));
        // A wrong PIN leaves the transaction PASSPENDING.
        assertEquals("PASSPENDING", status("6999203"));

        // Reopened so that the list and the selection start fresh.
        screen = TestBank.openFromMenu(1, "36", transactionpass.class);
        tagged(screen.findViewById(R.id.tblList), "6999203$").performClick();
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals("Standing instruction saved successfully. SI Code: 6999203", resultAfterClick(screen, R.id.btnReject, R.id.strMsg));
        assertEquals("REJECTED", status("6999203"));
        // A rejection moves no money, so the savings stays at 152,340.50.
        assertEquals("152340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void aTransactionPassedElsewhereMeanwhileShowsTheBanksRefusal() throws Exception {
        transactionpass screen = TestBank.openFromMenu(1, "36", transactionpass.class);
        // Changed at the bank after the list has loaded, so the screen still offers the
        // transaction and then shows the bank's refusal when it is clicked.
        bank.find("transaction", "scrollid", "6999202").put("status", "SUCCESS");
        tagged(screen.findViewById(R.id.tblList), "6999202$").performClick();
        assertEquals("INVALID TRANSACTION 6999202", text(screen, R.id.strMsg));
    }
}
