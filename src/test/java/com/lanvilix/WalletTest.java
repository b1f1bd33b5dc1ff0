/*
 * Drives the wallet screens reached from menu item 8 against the test bank and checks both what
 * each screen shows and the balances afterwards. Each transfer test follows the same steps: fill
 * the form, click until the confirmation panel frameLayout2 appears, type the transaction PIN and
 * the bank's last OTP, then read the result message. The enquiry screens load their data after
 * they open, so those tests wait for it before reading any field.
 */
package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.texts;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The user's mobile wallet: transfers to another wallet, to and from the user's accounts, its balance and mini statement. */
@RunWith(AppTestRunner.class)
public class WalletTest {
    /**
     * The asserts imply that this wallet holds 3500.00 when each test starts: the balance enquiry
     * shows 3500.00, and the statement's first entry is a credit of 3500.00.
     */
    private static final String WALLET = "0011009000105";
    /**
     * Both of its checked balances follow from an opening balance of 152340.50: adding 1000 gives
     * 153340.50, and taking away 2000 gives 150340.50.
     */
    private static final String SAVINGS = "0011001000101";

    /**
     * Runs before every test, so each test starts from a freshly started bank with a signed-in
     * user. The balance checks depend on this, because each one counts from the same opening
     * balances.
     */
    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
    }

    @Test
    public void walletToWalletFindsTheWalletByMobileAndPaysWithThePinAndTheOtp() throws Exception {
        wallettransfer screen = TestBank.openFromMenu(8, "Wallet to Wallet Transfer", wallettransfer.class);
        assertEquals(WALLET, text(screen, R.id.txtFromWallet));
        type(screen, R.id.txtToWallet, "254722000002");
        type(screen, R.id.txtAmount, "500");
        type(screen, R.id.txtParticular, "LUNCH");
        // Repeats the click until the confirmation panel is shown; the PIN and OTP fields are
        // filled only after that.
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("254722000002", text(screen, R.id.txtCnfToWallet));
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        assertEquals(screen.getString(R.string.transactiondonesuc), resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        // 3500.00 less the 500 sent.
        assertEquals("3000.00", TestBank.balance(WALLET));
        assertEquals("1700.00", TestBank.balance("0021009000202"));
    }

    @Test
    public void walletToWalletRefusesTheUsersOwnAndAnUnknownMobile() throws Exception {
        wallettransfer screen = TestBank.openFromMenu(8, "Wallet to Wallet Transfer", wallettransfer.class);
        type(screen, R.id.txtToWallet, "254711000001");
        type(screen, R.id.txtAmount, "500");
        // 254711000001 is the user's own wallet number, which the next test reads from
        // txtWalletNo. The screen refuses it in a dialog, whereas the unknown number gets its
        // refusal back as a message in strMsg.
        assertEquals(screen.getString(R.string.cannotenterself), dialogOnClick(screen, R.id.button1));
        type(screen, R.id.txtToWallet, "254700000000");
        assertEquals(screen.getString(R.string.walletnotregistered), resultAfterClick(screen, R.id.button1, R.id.strMsg));
        assertEquals(WALLET, text(screen, R.id.txtFromWallet));
    }

    @Test
    public void walletToOwnAccountIsConfirmedWithThePinAndTheOtp() throws Exception {
        wallettogrpac screen = TestBank.openFromMenu(8, "Wallet to Account Transfer", wallettogrpac.class);
        assertEquals("254711000001", text(screen, R.id.txtWalletNo));
        assertEquals(screen.getString(R.string.plsselectacno), dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbGrpAcNo, 1);
        type(screen, R.id.txtAmount, "9000");
        // 9000 is more than the wallet's 3500.00, so the refusal comes back as the exact text from
        // the bank.
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        // After the refusal, the account and the amount are set again before the valid attempt.
        select(screen, R.id.cmbGrpAcNo, 1);
        type(screen, R.id.txtAmount, "1000");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        // The scroll ID differs from run to run, so only the prefix is checked.
        assertEquals(true, resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        // 3500.00 less 1000 is 2500.00, and savings rises by the same 1000.
        assertEquals("2500.00", TestBank.balance(WALLET));
        assertEquals("153340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void accountToWalletIsConfirmedWithThePinAndTheOtp() throws Exception {
        grptowallet screen = TestBank.openFromMenu(8, "Account to Wallet Transfer", grptowallet.class);
        select(screen, R.id.cmbGrpAcNo, 1);
        assertEquals(screen.getString(R.string.plsenteramout), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAmount, "2000");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("254711000001", text(screen, R.id.txtCnfWalletNo));
        type(screen, R.id.txtTrnPin, "1111");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        // The wrong PIN 1111 is refused, yet the same confirmation panel then accepts a retry with
        // 2468 and an OTP read again from the bank.
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        assertEquals(true, resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        // 3500.00 plus 2000 is 5500.00, and savings falls by that 2000.
        assertEquals("5500.00", TestBank.balance(WALLET));
        assertEquals("150340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void accountToWalletRefusesAConfirmationWhoseChecksumFails() throws Exception {
        grptowallet screen = TestBank.openFromMenu(8, "Account to Wallet Transfer", grptowallet.class);
        select(screen, R.id.cmbGrpAcNo, 1);
        type(screen, R.id.txtAmount, "2000");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // The replies are changed only after the confirmation panel is shown, so the submit step
        // still gets normal replies and only the confirm click meets the failing checksum.
        TestBank.changeReplies("GenerateTransaction", TestBank.WRONG_CHECKSUM);
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        assertEquals(screen.getString(R.string.errMsg4), resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
    }

    @Test
    public void walletBalanceShowsTheWalletAccount() throws Exception {
        wbalquery screen = TestBank.openFromMenu(8, "Wallet Balance Enquiry", wbalquery.class);
        // The balance fields fill in after the screen opens, so the test waits for the last field
        // before reading any of them.
        TestBank.await(() -> text(screen, R.id.bqfld6).length() > 0);
        assertEquals("254711000001", text(screen, R.id.bqfld1));
        assertEquals("JANE WANJIRU", text(screen, R.id.bqfld2));
        assertEquals("KES", text(screen, R.id.bqfld5));
        assertEquals("3500.00", text(screen, R.id.bqfld6));
    }

    @Test
    public void walletMiniStatementListsTheWalletsEntries() throws Exception {
        wministmt screen = TestBank.openFromMenu(8, "Wallet Mini Statement", wministmt.class);
        TableLayout rows = screen.findViewById(R.id.tableLayout2);
        TestBank.await(() -> rows.getChildCount() > 0);
        assertEquals("1", text(screen, R.id.listofTrn));
        // Each cell's text ends in a space as the screen renders it, and only the date, type and
        // amount cells are compared.
        assertEquals(Arrays.asList("11/12/2026 ", "CR ", "3500.00"), texts(rows.getChildAt(0)).subList(0, 3));
    }
}
