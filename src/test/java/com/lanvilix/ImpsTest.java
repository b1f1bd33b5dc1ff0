package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** IMPS by IFSC and by mobile number and MMID, the IMPS lists, and the MMIDs they pay to. */
@RunWith(AppTestRunner.class)
public class ImpsTest {
    private static final String SAVINGS = "0011001000101";
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    private String balance(String acno) {
        return bank.bank().account(acno).get("balance");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void check(Activity screen, int id) {
        ((CheckBox) screen.findViewById(id)).setChecked(true);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the item in the spinner, as a tap on it does. */
    static void select(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Clicks the view and returns the message of the dialog the screen then shows. */
    static String dialogAfter(Activity screen, int id) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(id).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static IMPS_IFSCTransfer ifscScreen() throws InterruptedException {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        menu.findViewById(R.id.usingifsc).performClick();
        IMPS_IFSCTransfer screen = Robolectric.buildActivity(IMPS_IFSCTransfer.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Spinner payees = screen.findViewById(R.id.benAcName);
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
        screen.findViewById(R.id.btnContinue).performClick();
        screen.findViewById(R.id.btnSendOTPConfirm).performClick();
        check(screen, R.id.tandcNumber);
        screen.findViewById(R.id.btnSendOTP).performClick();
        TestBank.await(() -> screen.findViewById(R.id.otpConfimation).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void impsMenuOffersTransfersByIfscAndByMmid() {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        menu.findViewById(R.id.usingifsc).performClick();
        assertEquals(IMPS_IFSCTransfer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.usingmmid).performClick();
        assertEquals(IMPS_MMIDTransfer.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impsByIfscPaysASavedPayeeWithTheOtpAndPin() throws Exception {
        IMPS_IFSCTransfer screen = ifscTransferAwaitingOtp();
        assertEquals("1200345678", text(screen, R.id.cBeneficiaryAccountNo));
        assertEquals("ALPH0000101", text(screen, R.id.cBenIFSCCode));
        type(screen, R.id.bTrnPin, "2468");
        type(screen, R.id.bOTPPin, TestBank.lastOtp());
        String message = dialogAfter(screen, R.id.btnConfirm);

        assertTrue(message, message.startsWith("Transaction successful. Scroll ID  : 7"));
        assertEquals("150840.50", balance(SAVINGS));
    }

    @Test
    public void impsByIfscChecksItsFieldsAndIsRefusedAWrongPin() throws Exception {
        IMPS_IFSCTransfer screen = ifscScreen();
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        assertEquals("Please select beneficiary account name", dialogAfter(screen, R.id.btnContinue));
        select(screen, R.id.benAcName, "DAVID MUTUA");
        assertEquals("5500123456", text(screen, R.id.bAccountNo));
        assertEquals("ZETA0000205", text(screen, R.id.bIFSCCode));
        type(screen, R.id.bAmount, "100");
        assertEquals("Please accept the terms and conditions", dialogAfter(screen, R.id.btnContinue));

        screen = ifscTransferAwaitingOtp();
        type(screen, R.id.bTrnPin, "1111");
        type(screen, R.id.bOTPPin, TestBank.lastOtp());
        assertEquals("INVALID TRANSACTION PIN", dialogAfter(screen, R.id.btnConfirm));
        assertEquals("152340.50", balance(SAVINGS));
    }

    private static IMPS_MMIDTransfer mmidScreen(String mobile, String mmid) {
        IMPSFundTransfer menu = TestBank.openFromMenu(1, "101", IMPSFundTransfer.class);
        menu.findViewById(R.id.usingmmid).performClick();
        IMPS_MMIDTransfer screen = Robolectric.buildActivity(IMPS_MMIDTransfer.class, shadowOf(menu).getNextStartedActivity()).setup().get();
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
        screen.findViewById(R.id.btnSendOTP).performClick();
        TestBank.await(() -> screen.findViewById(R.id.otpConfimation).getVisibility() == View.VISIBLE);
        type(screen, R.id.bTrnPin, "2468");
        type(screen, R.id.bOTPPin, TestBank.lastOtp());
        String message = dialogAfter(screen, R.id.btnConfirm);

        assertTrue(message, message.startsWith("Transaction successful. Scroll ID 7"));
        assertEquals("150340.50", balance(SAVINGS));
        assertEquals("50900.00", balance("0021002000201"));
    }

    @Test
    public void impsByMmidChecksItsFieldsAndIsRefusedAnUnknownMmid() throws Exception {
        IMPS_MMIDTransfer screen = mmidScreen("254722000002", "");
        assertEquals("Please enter beneficiary MMID", dialogAfter(screen, R.id.btnContinue));
        screen = mmidScreen("254722000009", "9001201");
        assertEquals("INVALID MOBILE NUMBER OR MMID", dialogAfter(screen, R.id.btnSendOTP));
    }

    @Test
    public void olderImpsScreenPaysAMobileNumbersMmidWithThePin() throws Exception {
        imps screen = start(imps.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.ebenymobile, "254722000002");
        type(screen, R.id.ebenymmid, "9001201");
        type(screen, R.id.eamount, "300");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("9001201", text(screen, R.id.dbenymmid));
        type(screen, R.id.trnpin, "2468");
        screen.findViewById(R.id.btnconfirm).performClick();
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());

        assertTrue(text(screen, R.id.strMsg).startsWith("Transaction successful. Scroll ID 7"));
        assertEquals("49200.00", balance("0021002000201"));
    }

    @Test
    public void olderImpsScreenPaysAnAccountAndIfscWithThePin() throws Exception {
        impsifsc screen = start(impsifsc.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        type(screen, R.id.creditAcno, "7788990011");
        assertEquals("Please enter beneficiary bank code", dialogAfter(screen, R.id.button1));
        type(screen, R.id.benybankcode, "ALPH0000101");
        type(screen, R.id.benyAcctype, "SAVINGS");
        type(screen, R.id.amount, "400");
        screen.findViewById(R.id.button1).performClick();
        type(screen, R.id.trnpin, "1111");
        screen.findViewById(R.id.btnconfirm).performClick();
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());
        assertEquals("INVALID TRANSACTION PIN", text(screen, R.id.strMsg));

        type(screen, R.id.trnpin, "2468");
        screen.findViewById(R.id.btnconfirm).performClick();
        TestBank.await(() -> text(screen, R.id.strMsg).startsWith("Transaction"));
        assertEquals("151940.50", balance(SAVINGS));
    }

    @Test
    public void todaysImpsTransfersOfAnAccountAreListed() throws Exception {
        IMPS_IFSCTransfer transfer = ifscTransferAwaitingOtp();
        type(transfer, R.id.bTrnPin, "2468");
        type(transfer, R.id.bOTPPin, TestBank.lastOtp());
        dialogAfter(transfer, R.id.btnConfirm);

        viewimpstrn screen = start(viewimpstrn.class);
        assertEquals("Please select account number", dialogAfter(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        TestBank.await(() -> rows.getChildCount() > 0);
        // one transfer: its reference, date, amount, IFSC and account, and a spacer row
        assertEquals(6, rows.getChildCount());
        assertEquals("1500.00", ((TextView) ((android.view.ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals("ALPH0000101", ((TextView) ((android.view.ViewGroup) rows.getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals("1200345678", ((TextView) ((android.view.ViewGroup) rows.getChildAt(4)).getChildAt(1)).getText().toString());
    }

    @Test
    public void anImpsTransfersStatusIsShownByItsReference() throws Exception {
        IMPS_MMIDTransfer transfer = mmidScreen("254722000002", "9001201");
        transfer.findViewById(R.id.btnSendOTP).performClick();
        TestBank.await(() -> transfer.findViewById(R.id.otpConfimation).getVisibility() == View.VISIBLE);
        type(transfer, R.id.bTrnPin, "2468");
        type(transfer, R.id.bOTPPin, TestBank.lastOtp());
        String reference = dialogAfter(transfer, R.id.btnConfirm).replaceAll("\\D", "");

        ViewIMPSTransfer screen = TestBank.openFromMenu(1, "100", ViewIMPSTransfer.class);
        assertEquals("Please enter reference number", dialogAfter(screen, R.id.btnSubmit));
        type(screen, R.id.referenceno, reference);
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.findViewById(R.id.detailsInfo).getVisibility() == View.VISIBLE);
        assertEquals("IMPS BY MMID", text(screen, R.id.rTransactionType));
        assertEquals("2000.00", text(screen, R.id.rAmount));
        assertEquals("254722000002", text(screen, R.id.rBeneficiaryMobileNo));
        assertEquals("SUCCESS - CREDITED TO BENEFICIARY", text(screen, R.id.rBenStatus));

        type(screen, R.id.referenceno, "12345");
        assertEquals("NO IMPS TRANSFER WITH THIS REFERENCE", dialogAfter(screen, R.id.btnSubmit));
    }

    @Test
    public void anMmidGeneratedForAnAccountIsWhatImpsPays() throws Exception {
        GenerateMMID screen = TestBank.openFromMenu(1, "97", GenerateMMID.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        assertEquals("Please accept the terms and conditions", dialogAfter(screen, R.id.btnContinue));
        check(screen, R.id.tandc);
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(SAVINGS, text(screen, R.id.cAcno));
        String message = dialogAfter(screen, R.id.btnConfirm);
        String mmid = message.substring(message.length() - 7);
        assertEquals("MMID generated successfully. Your MMID is " + mmid, message);
        assertEquals(mmid, SessionActivity.sessionText51);
        assertEquals("MMID ALREADY GENERATED FOR THIS ACCOUNT", dialogAfter(screen, R.id.btnConfirm));

        // the user's current account pays the savings account through its new MMID
        IMPS_MMIDTransfer transfer = mmidScreen("254711000001", mmid);
        select(transfer, R.id.benbalqueryacnospinner, "0011003000103");
        transfer.findViewById(R.id.btnContinue).performClick();
        transfer.findViewById(R.id.btnSendOTPConfirm).performClick();
        transfer.findViewById(R.id.btnSendOTP).performClick();
        TestBank.await(() -> transfer.findViewById(R.id.otpConfimation).getVisibility() == View.VISIBLE);
        type(transfer, R.id.bTrnPin, "2468");
        type(transfer, R.id.bOTPPin, TestBank.lastOtp());
        dialogAfter(transfer, R.id.btnConfirm);
        assertEquals("450.00", balance("0011003000103"));
        assertEquals("154340.50", balance(SAVINGS));
    }

    @Test
    public void anAccountsMmidIsShownThenDeleted() throws Exception {
        createmmid create = start(createmmid.class);
        select(create, R.id.balqueryacnospinner, SAVINGS);
        type(create, R.id.trnpin, "2468");
        create.findViewById(R.id.button1).performClick();
        TestBank.await(() -> !text(create, R.id.strMsg).isEmpty());
        String mmid = text(create, R.id.strMsg).replaceAll("\\D", "");
        assertEquals("MMID generated successfully. Your MMID is " + mmid, text(create, R.id.strMsg));

        RetireveMMID retrieve = TestBank.openFromMenu(1, "98", RetireveMMID.class);
        select(retrieve, R.id.balqueryacnospinner, SAVINGS);
        check(retrieve, R.id.tandc);
        assertEquals("Your MMID : " + mmid, dialogAfter(retrieve, R.id.btnContinue));

        DeleteMMID delete = TestBank.openFromMenu(1, "99", DeleteMMID.class);
        select(delete, R.id.balqueryacnospinner, SAVINGS);
        TestBank.await(() -> text(delete, R.id.cMMID).equals(mmid));
        check(delete, R.id.tandc);
        delete.findViewById(R.id.btnContinue).performClick();
        assertEquals("MMID deleted successfully", dialogAfter(delete, R.id.btnConfirm));
        assertEquals("NO MMID FOR THIS ACCOUNT", dialogAfter(retrieve, R.id.btnContinue));
    }

    @Test
    public void createMmidAsksForThePin() throws Exception {
        createmmid screen = start(createmmid.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        assertEquals("Please enter transaction PIN", dialogAfter(screen, R.id.button1));
        type(screen, R.id.trnpin, "1111");
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());
        assertEquals("INVALID TRANSACTION PIN", text(screen, R.id.strMsg));
    }
}
