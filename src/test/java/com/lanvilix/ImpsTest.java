/*
 * Drives the IMPS screens under Robolectric against the test bank, signing in before each test.
 * Each test checks the dialogs or result lines the screens show and the balances the bank keeps
 * afterwards. The helpers chain: ifscScreen opens the IFSC screen from the menu and waits for its
 * payees, ifscTransferAwaitingOtp fills and confirms it up to the OTP step, and confirmWithOtp
 * finishes either kind of transfer with the PIN and the OTP the bank last sent. mmidScreen fills
 * the MMID screen up to, but not through, its send-OTP click, so each test decides how that step
 * goes. Other tests cover the older IMPS screens, the day's transfer list, the status lookup by
 * reference, and creating, retrieving and deleting an MMID.
 */
package com.lanvilix;

import static com.lanvilix.Screens.check;
import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.ok;
import static com.lanvilix.Screens.open;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.start;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** IMPS by IFSC and by mobile number and MMID, the IMPS lists, and the MMIDs they pay to. */
@RunWith(AppTestRunner.class)
public class ImpsTest {
    /**
     * Debit account for most tests. Every balance assertion on it counts from 152340.50, the
     * figure the refused-PIN test finds unchanged; for example, 152340.50 − 1500 = 150840.50 after
     * the IFSC transfer.
     */
    private static final String SAVINGS = "0011001000101";

    /**
     * The balance assertions all assume the same starting balances, so the bank is started and the
     * user signed in again before each test.
     */
    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
    }

    private static IMPS_IFSCTransfer ifscScreen() throws InterruptedException {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        IMPS_IFSCTransfer screen = open(menu, R.id.usingifsc, IMPS_IFSCTransfer.class);
        Spinner payees = screen.findViewById(R.id.benAcName);
        // The payee spinner fills after the screen opens. Waiting for all 4 entries keeps a later
        // select from running on a partial list.
        TestBank.await(() -> payees.getAdapter().getCount() == 4);
        return screen;
    }

    /** The IFSC screen up to its OTP step: 1,500 from savings to the payee, confirmed and the OTP sent. */
    private static IMPS_IFSCTransfer ifscTransferAwaitingOtp() throws InterruptedException {
        IMPS_IFSCTransfer screen = ifscScreen();
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        select(screen, R.id.benAcName, "MARY ACHIENG");
        type(screen, R.id.bAmount, "1500");
        type(screen, R.id.bRemarks, "RENT SHARE");
        check(screen, R.id.tandc);
        // Continue, then the send-OTP confirmation; the second terms box is ticked before
        // btnSendOTP, which clickUntilShown keeps clicking until the OTP view appears.
        screen.findViewById(R.id.btnContinue).performClick();
        screen.findViewById(R.id.btnSendOTPConfirm).performClick();
        check(screen, R.id.tandcNumber);
        clickUntilShown(screen, R.id.btnSendOTP, R.id.otpConfimation);
        return screen;
    }

    /** Confirms an IMPS transfer on its OTP step with the PIN and the OTP sent; returns the message of the dialog that follows. */
    private static String confirmWithOtp(Activity screen, String pin) throws InterruptedException {
        type(screen, R.id.bTrnPin, pin);
        // The OTP is whatever the test bank last sent, so this must run after the send-OTP step of
        // the same transfer.
        type(screen, R.id.bOTPPin, TestBank.lastOtp());
        return dialogAfterClick(screen, R.id.btnConfirm);
    }

    @Test
    public void impsMenuOffersTransfersByIfscAndByMmid() {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        menu.findViewById(R.id.usingifsc).performClick();
        // getNextStartedActivity consumes each started intent, so the second assertion sees only
        // the MMID screen's start.
        assertEquals(IMPS_IFSCTransfer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.usingmmid).performClick();
        assertEquals(IMPS_MMIDTransfer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impsByIfscPaysASavedPayeeWithTheOtpAndPin() throws Exception {
        IMPS_IFSCTransfer screen = ifscTransferAwaitingOtp();
        // The confirmation shows the account number and IFSC of the payee chosen in
        // ifscTransferAwaitingOtp.
        assertEquals("1200345678", text(screen, R.id.cBeneficiaryAccountNo));
        assertEquals("ALPH0000101", text(screen, R.id.cBenIFSCCode));
        String message = confirmWithOtp(screen, "2468");

        // Only the prefix is fixed. The message is passed as the assertion text so that a failure
        // shows it.
        assertTrue(message, message.startsWith("Transaction successful. Scroll ID  : 7"));
        // 152340.50 − 1500 = 150840.50: savings loses the transfer amount and nothing more.
        assertEquals("150840.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void impsByIfscChecksItsFieldsAndIsRefusedAWrongPin() throws Exception {
        IMPS_IFSCTransfer screen = ifscScreen();
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        // With no payee chosen, Continue is refused before any other check.
        assertEquals("Please select beneficiary account name", dialogAfterClick(screen, R.id.btnContinue));
        select(screen, R.id.benAcName, "DAVID MUTUA");
        // Choosing a payee fills its account number and IFSC into the form.
        assertEquals("5500123456", text(screen, R.id.bAccountNo));
        assertEquals("ZETA0000205", text(screen, R.id.bIFSCCode));
        type(screen, R.id.bAmount, "100");
        // An amount is given but the terms box is unticked, so the refusal names the terms.
        assertEquals("Please accept the terms and conditions", dialogAfterClick(screen, R.id.btnContinue));

        // A fresh screen is taken to the OTP step. The refused PIN leaves savings at its starting
        // 152340.50.
        screen = ifscTransferAwaitingOtp();
        assertEquals("INVALID TRANSACTION PIN", confirmWithOtp(screen, "1111"));
        assertEquals("152340.50", TestBank.balance(SAVINGS));
    }

    /**
     * Stops after the send-OTP confirmation; callers click btnSendOTP themselves. This lets a test
     * swap the bank's reply first, or read the refusal that click brings. A blank MMID or an
     * unknown mobile number still reaches this point.
     */
    private static IMPS_MMIDTransfer mmidScreen(String mobile, String mmid) {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        IMPS_MMIDTransfer screen = open(menu, R.id.usingmmid, IMPS_MMIDTransfer.class);
        select(screen, R.id.benbalqueryacnospinner, SAVINGS);
        type(screen, R.id.benMobilenNumber, mobile);
        type(screen, R.id.benMMID, mmid);
        type(screen, R.id.benAmount, "2000");
        check(screen, R.id.bentandc);
        screen.findViewById(R.id.btnContinue).performClick();
        screen.findViewById(R.id.btnSendOTPConfirm).performClick();
        check(screen, R.id.tandcNumber);
        return screen;
    }

    @Test
    public void impsByMmidPaysTheAccountOfTheMobileNumbersMmid() throws Exception {
        IMPS_MMIDTransfer screen = mmidScreen("254722000002", "9001201");
        assertEquals("9001201", text(screen, R.id.cBenMMID));
        clickUntilShown(screen, R.id.btnSendOTP, R.id.otpConfimation);
        String message = confirmWithOtp(screen, "2468");

        assertTrue(message, message.startsWith("Transaction successful. Scroll ID 7"));
        // Savings falls by the 2000 (152340.50 → 150340.50), and the account behind the mobile
        // number and MMID gains it (48900.00 → 50900.00, the same start the older screen's test
        // implies with 49200.00 − 300).
        assertEquals("150340.50", TestBank.balance(SAVINGS));
        assertEquals("50900.00", TestBank.balance("0021002000201"));
    }

    @Test
    public void impsByMmidChecksItsFieldsAndIsRefusedAnUnknownMmid() throws Exception {
        // mmidScreen already clicked Continue; this second click captures the refusal for the
        // blank MMID.
        IMPS_MMIDTransfer screen = mmidScreen("254722000002", "");
        assertEquals("Please enter beneficiary MMID", dialogAfterClick(screen, R.id.btnContinue));
        screen = mmidScreen("254722000009", "9001201");
        // A mobile number the bank does not pair with that MMID is refused at the send-OTP step,
        // not at Continue.
        assertEquals("INVALID MOBILE NUMBER OR MMID", dialogAfterClick(screen, R.id.btnSendOTP));
    }

    @Test
    public void impsByMmidDoesNotGoToTheOtpStepOnAReplyWhoseChecksumFails() throws Exception {
        IMPS_MMIDTransfer screen = mmidScreen("254722000002", "9001201");
        // The reply is spoiled only after the form is filled, so it is the send-OTP request whose
        // checksum fails.
        TestBank.changeReplies("IMPSPayment", TestBank.WRONG_CHECKSUM);
        assertEquals(screen.getString(R.string.errMsg4), dialogAfterClick(screen, R.id.btnSendOTP));
    }

    @Test
    public void impsByMmidShowsAConfirmationWhoseChecksumFailsAsAnError() throws Exception {
        IMPS_MMIDTransfer screen = mmidScreen("254722000002", "9001201");
        clickUntilShown(screen, R.id.btnSendOTP, R.id.otpConfimation);
        // Swapped after the OTP step is shown, so only the confirmation's reply fails its check.
        TestBank.changeReplies("IMPSPayment", TestBank.WRONG_CHECKSUM);
        // the confirmation is an error, not the success dialog that closes the screen
        assertEquals(screen.getString(R.string.errMsg4), confirmWithOtp(screen, "2468"));
        // Dismissing the error leaves the screen open for another try.
        ok();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void retrieveMmidShowsAReplyWhoseChecksumFailsAsAnError() throws Exception {
        createmmid create = start(createmmid.class);
        select(create, R.id.balqueryacnospinner, SAVINGS);
        type(create, R.id.trnpin, "2468");
        // An MMID is created first so the retrieve request has one to return. The bad checksum is
        // then the only cause of the error.
        resultAfterClick(create, R.id.button1, R.id.strMsg);
        RetireveMMID retrieve = TestBank.openFromMenu(1, "98", RetireveMMID.class);
        select(retrieve, R.id.balqueryacnospinner, SAVINGS);
        check(retrieve, R.id.tandc);
        TestBank.changeReplies("RetrieveMMID", TestBank.WRONG_CHECKSUM);
        assertEquals(retrieve.getString(R.string.errMsg4), dialogAfterClick(retrieve, R.id.btnContinue));
        ok();
        assertFalse(retrieve.isFinishing());
    }

    @Test
    public void olderImpsScreenPaysAMobileNumbersMmidWithThePin() throws Exception {
        // The older screen takes the mobile number and MMID as text and asks for the PIN, with no
        // OTP step.
        imps screen = start(imps.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.ebenymobile, "254722000002");
        type(screen, R.id.ebenymmid, "9001201");
        type(screen, R.id.eamount, "300");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("9001201", text(screen, R.id.dbenymmid));
        type(screen, R.id.trnpin, "2468");
        assertTrue(resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID 7"));
        // 48900.00 + 300 = 49200.00 on the account behind the MMID.
        assertEquals("49200.00", TestBank.balance("0021002000201"));
    }

    @Test
    public void olderImpsScreenPaysAnAccountAndIfscWithThePin() throws Exception {
        impsifsc screen = start(impsifsc.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.creditAcno, "7788990011");
        // An account number alone is refused with the bank code message.
        assertEquals("Please enter beneficiary bank code", dialogAfterClick(screen, R.id.button1));
        type(screen, R.id.benybankcode, "ALPH0000101");
        type(screen, R.id.benyAcctype, "SAVINGS");
        type(screen, R.id.amount, "400");
        screen.findViewById(R.id.button1).performClick();
        type(screen, R.id.trnpin, "1111");
        // A wrong PIN is refused in the result line, and the same screen then takes a second PIN.
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));

        type(screen, R.id.trnpin, "2468");
        screen.findViewById(R.id.btnconfirm).performClick();
        // The result line still holds the PIN refusal, so the wait is for text starting with
        // Transaction. Savings then shows 152340.50 − 400 = 151940.50.
        TestBank.await(() -> text(screen, R.id.strMsg).startsWith("Transaction"));
        assertEquals("151940.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void todaysImpsTransfersOfAnAccountAreListed() throws Exception {
        IMPS_IFSCTransfer transfer = ifscTransferAwaitingOtp();
        // One IFSC transfer of 1500 is made first, so the list for savings has exactly one entry.
        confirmWithOtp(transfer, "2468");

        viewimpstrn screen = start(viewimpstrn.class);
        // With no account chosen, the list is refused before any request.
        assertEquals("Please select account number", dialogAfterClick(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        TestBank.await(() -> rows.getChildCount() > 0);
        // one transfer: its reference, date, amount, IFSC and account, and a spacer row
        assertEquals(6, rows.getChildCount());
        // value counts rows from zero: 0 reference, 1 date, 2 amount, 3 IFSC, 4 account number.
        assertEquals("1500.00", value(rows, 2));
        assertEquals("ALPH0000101", value(rows, 3));
        assertEquals("1200345678", value(rows, 4));
    }

    @Test
    public void anImpsTransfersStatusIsShownByItsReference() throws Exception {
        IMPS_MMIDTransfer transfer = mmidScreen("254722000002", "9001201");
        clickUntilShown(transfer, R.id.btnSendOTP, R.id.otpConfimation);
        // Stripping every non-digit from the success message leaves the scroll ID, provided the
        // message holds no other digits.
        String reference = confirmWithOtp(transfer, "2468").replaceAll("\\D", "");

        ViewIMPSTransfer screen = TestBank.openFromMenu(1, "100", ViewIMPSTransfer.class);
        // An empty reference is refused in a dialog.
        assertEquals("Please enter reference number", dialogAfterClick(screen, R.id.btnSubmit));
        type(screen, R.id.referenceno, reference);
        // The details panel appears once the status reply is in.
        clickUntilShown(screen, R.id.btnSubmit, R.id.detailsInfo);
        assertEquals("IMPS BY MMID", text(screen, R.id.rTransactionType));
        assertEquals("2000.00", text(screen, R.id.rAmount));
        assertEquals("254722000002", text(screen, R.id.rBeneficiaryMobileNo));
        assertEquals("SUCCESS - CREDITED TO BENEFICIARY", text(screen, R.id.rBenStatus));

        type(screen, R.id.referenceno, "12345");
        // The same screen reports an unknown reference in a dialog.
        assertEquals("NO IMPS TRANSFER WITH THIS REFERENCE", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void anMmidGeneratedForAnAccountIsWhatImpsPays() throws Exception {
        GenerateMMID screen = TestBank.openFromMenu(1, "97", GenerateMMID.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        assertEquals("Please accept the terms and conditions", dialogAfterClick(screen, R.id.btnContinue));
        check(screen, R.id.tandc);
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(SAVINGS, text(screen, R.id.cAcno));
        String message = dialogAfterClick(screen, R.id.btnConfirm);
        // The MMID is taken as the last 7 characters. The next assertion checks the whole message,
        // so a different length would fail there.
        String mmid = message.substring(message.length() - 7);
        assertEquals("MMID generated successfully. Your MMID is " + mmid, message);
        // The new MMID is also kept in the static SessionActivity.generatedMmid.
        assertEquals(mmid, SessionActivity.generatedMmid);
        // Confirming again for the same account is refused.
        assertEquals("MMID ALREADY GENERATED FOR THIS ACCOUNT", dialogAfterClick(screen, R.id.btnConfirm));

        // the user's current account pays the savings account through its new MMID
        IMPS_MMIDTransfer transfer = mmidScreen("254711000001", mmid);
        // mmidScreen chose savings as the debit account and already confirmed with it. Continue
        // and the send-OTP confirmation are therefore repeated once the current account is chosen.
        select(transfer, R.id.benbalqueryacnospinner, "0011003000103");
        transfer.findViewById(R.id.btnContinue).performClick();
        transfer.findViewById(R.id.btnSendOTPConfirm).performClick();
        clickUntilShown(transfer, R.id.btnSendOTP, R.id.otpConfimation);
        confirmWithOtp(transfer, "2468");
        assertEquals("450.00", TestBank.balance("0011003000103"));
        // 2000 moves from the current account to savings: 152340.50 + 2000 = 154340.50.
        assertEquals("154340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void anAccountsMmidIsShownThenDeleted() throws Exception {
        createmmid create = start(createmmid.class);
        select(create, R.id.balqueryacnospinner, SAVINGS);
        type(create, R.id.trnpin, "2468");
        String shown = resultAfterClick(create, R.id.button1, R.id.strMsg);
        // The digits of the message are the MMID. The equality below confirms the message holds no
        // other digits.
        String mmid = shown.replaceAll("\\D", "");
        assertEquals("MMID generated successfully. Your MMID is " + mmid, shown);

        RetireveMMID retrieve = TestBank.openFromMenu(1, "98", RetireveMMID.class);
        select(retrieve, R.id.balqueryacnospinner, SAVINGS);
        check(retrieve, R.id.tandc);
        assertEquals("Your MMID : " + mmid, dialogAfterClick(retrieve, R.id.btnContinue));

        DeleteMMID delete = TestBank.openFromMenu(1, "99", DeleteMMID.class);
        select(delete, R.id.balqueryacnospinner, SAVINGS);
        // The MMID field fills after the account is chosen, and it must show the one just created
        // before the deletion.
        TestBank.await(() -> text(delete, R.id.cMMID).equals(mmid));
        check(delete, R.id.tandc);
        delete.findViewById(R.id.btnContinue).performClick();
        assertEquals("MMID deleted successfully", dialogAfterClick(delete, R.id.btnConfirm));
        // The earlier retrieve screen, still open, now finds no MMID.
        assertEquals("NO MMID FOR THIS ACCOUNT", dialogAfterClick(retrieve, R.id.btnContinue));
    }

    @Test
    public void createMmidAsksForThePin() throws Exception {
        createmmid screen = start(createmmid.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        // With no PIN the refusal is a dialog; a wrong PIN is refused in the result line.
        assertEquals("Please enter transaction PIN", dialogAfterClick(screen, R.id.button1));
        type(screen, R.id.trnpin, "1111");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }
}
