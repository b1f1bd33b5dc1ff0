package com.lanvilix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bankservice.Bank;
import bankservice.BankService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Transfers from the transfers menu: own accounts, a beneficiary, another bank, RTGS/NEFT, cash to a non-account holder. */
@RunWith(AppTestRunner.class)
public class TransfersTest {
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        BankService service = TestBank.start();
        bank = service.bank();
        // a second KES account of the customer, for a transfer between own accounts
        Map<String, String> account = new HashMap<>(bank.account("0011001000101"));
        account.put("acno", "0011001000105");
        account.put("balance", "1000.00");
        bank.add("account", account);
        TestBank.signIn();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void select(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Clicks and runs the main looper until the view shows. */
    static void clickUntilShown(Activity screen, int button, int shown) throws Exception {
        screen.findViewById(button).performClick();
        TestBank.await(() -> screen.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    /** Clicks and runs the main looper until the text view's text changes; returns the new text. */
    static String clickForMessage(Activity screen, int button, int message) throws Exception {
        String before = text(screen, message);
        screen.findViewById(button).performClick();
        TestBank.await(() -> !text(screen, message).equals(before));
        return text(screen, message);
    }

    static String latestDialogMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ownAccountTransferMovesTheMoneyWithPinAndOtp() throws Exception {
        fundtransfer screen = TestBank.openFromMenu(1, "27", fundtransfer.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0011001000105");
        type(screen, R.id.trnamount, "2340.50");
        type(screen, R.id.trnparticular, "SAVINGS");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("2,340.50", text(screen, R.id.damount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabOTP).getVisibility());

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals(true, clickForMessage(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        assertEquals("150000.00", bank.account("0011001000101").get("balance"));
        assertEquals("3340.50", bank.account("0011001000105").get("balance"));
    }

    @Test
    public void ownAccountTransferChecksAndRefusals() throws Exception {
        fundtransfer screen = TestBank.openFromMenu(1, "27", fundtransfer.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0011003000103");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("Debit and credit accounts must have the same currency", latestDialogMessage());

        select(screen, R.id.toacnospinner, "0011001000105");
        type(screen, R.id.trnamount, "999999");
        assertEquals("INSUFFICIENT BALANCE", clickForMessage(screen, R.id.button1, R.id.strMsg));

        type(screen, R.id.trnamount, "10");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.trnpin, "1111");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals("INVALID TRANSACTION PIN", clickForMessage(screen, R.id.btnconfirm, R.id.strMsg));
        assertEquals("152340.50", bank.account("0011001000101").get("balance"));
    }

    @Test
    public void thirdPartyTransferPaysTheBeneficiary() throws Exception {
        tpttransaction screen = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0021002000201");
        type(screen, R.id.trnamount, "1100");
        type(screen, R.id.trnparticular, "LOAN BACK");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("0021002000201 - PETER OTIENO - 0021002000201", text(screen, R.id.dtoacno));

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals(true, clickForMessage(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful"));
        assertEquals("151240.50", bank.account("0011001000101").get("balance"));
        assertEquals("50000.00", bank.account("0021002000201").get("balance"));
    }
}
