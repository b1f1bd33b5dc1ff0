/*
 * Runs each transfer screen against the bank that setUp restarts fresh, with a second KES account
 * added for the customer and the bank's first user signed in. Screens come either from a menu row
 * through TestBank.openFromMenu or straight from Robolectric. The Screens helpers fill the form
 * and click through to the confirm panel (frameLayout2), then read the result message in strMsg or
 * the dialog text. Account 0011001000101 starts each test at 152340.50, which the refusal tests
 * confirm by finding it unchanged. The success tests subtract from that figure. Some flows ask for
 * the PIN and the OTP from the bank's last SMS, others for the PIN alone.
 */
package com.lanvilix;

import static com.lanvilix.Screens.check;
import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.press;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import bankservice.Bank;
import bankservice.BankService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        // Adding the account before signing in puts it in the bank before any screen of the test
        // loads the customer's accounts.
        TestBank.signIn();
    }

    @Test
    public void ownAccountTransferMovesTheMoneyWithPinAndOtp() throws Exception {
        // This is MainActivity at menu position 1 and the row with menu id 27; openFromMenu fails
        // if that row starts any screen other than fundtransfer.
        fundtransfer screen = TestBank.openFromMenu(1, "27", fundtransfer.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0011001000105");
        type(screen, R.id.trnamount, "2340.50");
        type(screen, R.id.trnparticular, "SAVINGS");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("2,340.50", text(screen, R.id.damount));
        // The OTP row shows for this transfer, so an OTP is typed below; lastOtp takes the last
        // six characters of the bank's last SMS.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabOTP).getVisibility());

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals(true, resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        assertEquals("150000.00", TestBank.balance("0011001000101"));
        // The debit account goes from 152340.50 − 2340.50 to 150000.00, and the account added in
        // setUp from 1000.00 + 2340.50 to 3340.50.
        assertEquals("3340.50", TestBank.balance("0011001000105"));
    }

    @Test
    public void ownAccountTransferChecksAndRefusals() throws Exception {
        fundtransfer screen = TestBank.openFromMenu(1, "27", fundtransfer.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0011003000103");
        // 0011003000103 is in another currency, so the check raises a dialog even though no amount
        // is typed yet.
        assertEquals("Debit and credit accounts must have the same currency", dialogOnClick(screen, R.id.button1));

        select(screen, R.id.toacnospinner, "0011001000105");
        type(screen, R.id.trnamount, "999999");
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        type(screen, R.id.trnamount, "10");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.trnpin, "1111");
        type(screen, R.id.otppin, TestBank.lastOtp());
        // 1111 is not the transaction PIN; the successful tests use 2468.
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        // The refused tries leave the balance where it started.
        assertEquals("152340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void thirdPartyTransferPaysTheBeneficiary() throws Exception {
        tpttransaction screen = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(screen, R.id.frmacnospinner, "0011001000101");
        select(screen, R.id.toacnospinner, "0021002000201");
        type(screen, R.id.trnamount, "1100");
        type(screen, R.id.trnparticular, "LOAN BACK");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        // The confirm panel shows the account number, the holder's name and the number again.
        assertEquals("0021002000201 - PETER OTIENO - 0021002000201", text(screen, R.id.dtoacno));

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals(true, resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful"));
        assertEquals("151240.50", TestBank.balance("0011001000101"));
        assertEquals("50000.00", TestBank.balance("0021002000201"));
    }

    /** Fills otherbanktransfer's form for a transfer of 5000 to an account at the bank with the code. */
    private static void fillOtherBankForm(otherbanktransfer screen, String bankCode) {
        select(screen, R.id.balqueryacnospinner, "0011001000101");
        select(screen, R.id.DocumentType, "NATIONAL ID");
        type(screen, R.id.receiverbankcode, bankCode);
        type(screen, R.id.receiverAcno, "1200345678");
        type(screen, R.id.receivername, "MARY ACHIENG");
        type(screen, R.id.amount, "5000");
        type(screen, R.id.particular, "SCHOOL FEES");
        type(screen, R.id.receivertaxno, "A0012345");
    }

    @Test
    public void otherBankTransferFindsTheBankByCodeAndSendsTheMoney() throws Exception {
        otherbanktransfer screen = TestBank.openFromMenu(1, "30", otherbanktransfer.class);
        fillOtherBankForm(screen, "ALPHKENX");
        // The screen fills in the sender's tax number itself, since fillOtherBankForm types only
        // the receiver's.
        assertEquals("P051234567A", text(screen, R.id.sendertaxno));
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        // The bank name on the confirm panel comes from looking up the code typed in the form.
        assertEquals("ALPHA COMMERCIAL BANK", text(screen, R.id.dreceiverbank));

        type(screen, R.id.trnpin, "2468");
        // This flow asks only for the PIN, with no OTP; 152340.50 − 5000 = 147340.50, so no charge
        // is taken.
        assertEquals(true, resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transfer request submitted successfully. Reference No: "));
        assertEquals("147340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void otherBankTransferRefusals() throws Exception {
        otherbanktransfer screen = TestBank.openFromMenu(1, "30", otherbanktransfer.class);
        select(screen, R.id.balqueryacnospinner, "0011001000101");
        // With only the account chosen, the first check to fail is the document type, raised in a
        // dialog.
        assertEquals("Please select document type", dialogOnClick(screen, R.id.button1));
        fillOtherBankForm(screen, "NOSUCHBANK");
        // An unknown bank code is refused at the first click, in strMsg, before the confirm panel
        // opens.
        assertEquals("Invalid receiver bank code", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        type(screen, R.id.receiverbankcode, "ZETAKENX");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.trnpin, "9999");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        assertEquals("152340.50", TestBank.balance("0011001000101"));

        // back to the form, the sender's tax number is still there for another try
        screen.findViewById(R.id.btncancel).performClick();
        fillOtherBankForm(screen, "ZETAKENX");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("ZETA SAVINGS BANK", text(screen, R.id.dreceiverbank));
    }

    @Test
    public void rtgsTransferPaysTheAmountWithItsCharges() throws Exception {
        rtgsefttransfer screen = Robolectric.buildActivity(rtgsefttransfer.class).setup().get();
        select(screen, R.id.balqueryacnospinner, "0011001000101");
        check(screen, R.id.radio0);
        type(screen, R.id.amount, "20000");
        type(screen, R.id.particular, "INVOICE 88");
        type(screen, R.id.benybankcode, "ALPH0000101");
        type(screen, R.id.creditAcno, "1200345678");
        type(screen, R.id.benyAcctype, "SAVINGS");
        type(screen, R.id.benydtl, "MARY ACHIENG");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("RTGS", text(screen, R.id.dMessageType));

        type(screen, R.id.trnpin, "2468");
        assertEquals(true, resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transfer successful. UTR No: "));
        // 152340.50 − 20000 = 132340.50, but the balance is 132290.50, so 50.00 of charges went
        // out with the amount.
        assertEquals("132290.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void rtgsTransferChecksAndRefusals() throws Exception {
        rtgsefttransfer screen = Robolectric.buildActivity(rtgsefttransfer.class).setup().get();
        select(screen, R.id.balqueryacnospinner, "0011001000101");
        type(screen, R.id.amount, "20000");
        // With only the amount typed, the missing beneficiary bank code is caught in a dialog.
        assertEquals("Please enter beneficiary bank code", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.benybankcode, "NOSUCHCODE");
        type(screen, R.id.creditAcno, "1200345678");
        type(screen, R.id.benyAcctype, "SAVINGS");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.trnpin, "2468");
        // Unlike on the other-bank form, an unknown code here passes the form and reaches the
        // confirm panel; it is refused only once the PIN is confirmed.
        assertEquals("INVALID BENEFICIARY BANK CODE", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
    }

    @Test
    public void cashToAMobileNumberForCardlessWithdrawal() throws Exception {
        transfertononac screen = Robolectric.buildActivity(transfertononac.class).setup().get();
        select(screen, R.id.cmbDrAcNo, "0011001000101");
        type(screen, R.id.txtBenMobileNo, "254799000009");
        type(screen, R.id.txtAmount, "3000");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("254799000009", text(screen, R.id.lblvBenMobileNo));

        type(screen, R.id.txtTrnPin, "2468");
        String shown = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        assertEquals(true, shown.startsWith("Transaction successful. Scroll ID "));
        // 152340.50 − 3000 = 149340.50, so no charge is taken.
        assertEquals("149340.50", TestBank.balance("0011001000101"));
        // The bank's last SMS starts with the beneficiary's mobile number and a | separator, and
        // ends with the same seven characters that end the screen's message.
        assertEquals(true, TestBank.lastSms().startsWith("254799000009|") && TestBank.lastSms().endsWith(shown.substring(shown.length() - 7)));
    }

    @Test
    public void cardlessWithdrawalChecksAndRefusals() throws Exception {
        transfertononac screen = Robolectric.buildActivity(transfertononac.class).setup().get();
        select(screen, R.id.cmbDrAcNo, "0011001000101");
        type(screen, R.id.txtAmount, "3000");
        // Neither a mobile number nor a national ID is given, so submit stops at a dialog.
        assertEquals("Please enter mobile number or national ID", dialogOnClick(screen, R.id.btnSubmit));

        // A national ID alone is enough to reach the confirm panel.
        type(screen, R.id.txtBenNationalID, "23456789");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
        assertEquals("152340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void thirdPartyTransfersSwitchedOffAreRefused() throws Exception {
        disablethird screen = Robolectric.buildActivity(disablethird.class).setup().get();
        screen.findViewById(R.id.button1).performClick();
        // Accepts the confirmation dialog the button opens; the reply then arrives through the
        // main looper, hence the wait for strMsg.
        press(AlertDialog.BUTTON_POSITIVE);
        TestBank.await(() -> text(screen, R.id.strMsg).length() > 0);
        assertEquals("THIRD PARTY TRANSFER DISABLED SUCCESSFULLY", text(screen, R.id.strMsg));

        // The bank keeps the switch, so a third-party screen opened afterwards from the menu is
        // refused at its first click.
        tpttransaction transfer = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(transfer, R.id.frmacnospinner, "0011001000101");
        select(transfer, R.id.toacnospinner, "0021002000201");
        type(transfer, R.id.trnamount, "100");
        assertEquals("THIRD PARTY TRANSFER IS DISABLED", resultAfterClick(transfer, R.id.button1, R.id.strMsg));
    }
}
