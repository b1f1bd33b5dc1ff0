package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import bankservice.Bank;
import bankservice.BankService;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cash without a card, eCash, Airtel, Tigo, M-Pesa and other mobile money, and recharges, as the signed-in app runs them. */
@RunWith(AppTestRunner.class)
public class MobileMoneyTest {
    private static final String SAVINGS = "0011001000101";
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and waits until the view shows a text; returns it. */
    static String clickFor(Activity screen, int button, int message) throws InterruptedException {
        TextView shown = screen.findViewById(message);
        shown.setText("");
        screen.findViewById(button).performClick();
        TestBank.await(() -> shown.getText().length() > 0);
        return shown.getText().toString();
    }

    /** Clicks the button and waits until the view is shown. */
    static void clickUntilShown(Activity screen, int button, int view) throws InterruptedException {
        screen.findViewById(button).performClick();
        TestBank.await(() -> screen.findViewById(view).getVisibility() == View.VISIBLE);
    }

    /** Clicks the button and waits for a new dialog other than the progress dialog; returns its message. */
    static String clickForDialog(Activity screen, int button) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(button).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    /** Waits until the spinner, filled by the screen's loader, offers the given number of rows. */
    static void awaitRows(Activity screen, int spinner, int rows) throws InterruptedException {
        TestBank.await(() -> ((Spinner) screen.findViewById(spinner)).getAdapter().getCount() == rows);
    }

    /** The message of the dialog shown last. */
    /** The transaction the bank took last. */
    private Map<String, String> lastTransaction() {
        List<Map<String, String>> transactions = bank.all("transaction");
        return transactions.get(transactions.size() - 1);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Map<String, String> lastEntry() {
        return bank.all("entry").get(bank.all("entry").size() - 1);
    }

    String balance(String acno) {
        return bank.account(acno).get("balance");
    }

    @Test
    public void cardlessCashAtAnAtmIsConfirmedWithThePinAndTheOtp() throws Exception {
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "2000");
        select(screen, R.id.cmbWithdrawalAt, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr21).getVisibility());

        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        String shown = clickFor(screen, R.id.btnconfirm, R.id.strMsg);
        assertEquals("Transaction successful. Scroll ID " + lastTransaction().get("scrollid"), shown);
        assertEquals("150340.50", balance(SAVINGS));
    }

    @Test
    public void cardlessCashAtAnAgentIsConfirmedWithThePin() throws Exception {
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "340.50");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals(true, clickFor(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        assertEquals("152000.00", balance(SAVINGS));
    }

    @Test
    public void cardlessChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        screen.findViewById(R.id.button1).performClick();
        assertEquals(screen.getString(R.string.plzenternationid), dialogMessage());

        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "999999");
        select(screen, R.id.cmbWithdrawalAt, 1);
        assertEquals("INSUFFICIENT BALANCE", clickFor(screen, R.id.button1, R.id.strMsg));

        type(screen, R.id.trnAmount, "100");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", clickFor(screen, R.id.btnconfirm, R.id.strMsg));
    }

    @Test
    public void cashAtAnAgentIsPaidFromTheAccount() throws Exception {
        cashwithdraw screen = TestBank.openFromMenu(1, "34", cashwithdraw.class);
        select(screen, R.id.cmbAcNo, 1);
        type(screen, R.id.txtAmount, "1000");
        select(screen, R.id.cmbWithdrawalAt, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr9).getVisibility());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.plzenteragentcode), dialogMessage());
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("Agent", ((TextView) screen.findViewById(R.id.txtCnfWithdrawAt)).getText().toString());
        type(screen, R.id.txtTrnPin, "2468");
        String shown = clickFor(screen, R.id.btnConfirm, R.id.strMsg);
        assertEquals("Request Reference No : " + lastEntry().get("ref"), shown);
        assertEquals("151340.50", balance(SAVINGS));
    }

    @Test
    public void cashFromASavingsGroupIsPaidFromTheGroupsAccount() throws Exception {
        cashwithdrawsg screen = Robolectric.buildActivity(cashwithdrawsg.class).setup().get();
        assertEquals("UMOJA WOMEN GROUP", ((Spinner) screen.findViewById(R.id.cmbGroupName)).getAdapter().getItem(1));
        select(screen, R.id.cmbGroupName, 1);
        type(screen, R.id.txtAmount, "6000");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        select(screen, R.id.cmbCurrency, 2);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals("CURRENCY DOES NOT MATCH THE ACCOUNT", clickFor(screen, R.id.btnConfirm, R.id.strMsg));

        select(screen, R.id.cmbGroupName, 1);
        type(screen, R.id.txtAmount, "6000");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        select(screen, R.id.cmbCurrency, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals(true, clickFor(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Request Reference No : "));
        assertEquals("80000.00", balance("0011007000106"));
    }

    @Test
    public void eCashRegistrationGivesAnAccountAnAliasWithAnOtp() throws Exception {
        eCashRegistration screen = TestBank.openFromMenu(1, "113", eCashRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        assertEquals(SAVINGS + " - JANE WANJIRU", ((Spinner) screen.findViewById(R.id.spAccountNumber)).getAdapter().getItem(1));
        select(screen, R.id.spAccountNumber, 1);
        type(screen, R.id.etAlias, "JANEW");
        assertEquals("Otp sent to registered email id/ Phone number.", clickForDialog(screen, R.id.btnSubmit));
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Registration Successfully Done For Account No : " + SAVINGS, clickForDialog(screen, R.id.btnconfirm));
        assertEquals(SAVINGS, bank.find("ecash", "alias", "JANEW").get("acno"));
    }

    @Test
    public void eCashRegistrationChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        eCashRegistration screen = TestBank.openFromMenu(1, "113", eCashRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.error_select_acc_no), dialogMessage());
        select(screen, R.id.spAccountNumber, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.error_enter_alias), dialogMessage());
        type(screen, R.id.etAlias, "MARYAKINYI");
        assertEquals("ALIAS IS NOT AVAILABLE", clickForDialog(screen, R.id.btnSubmit));
        select(screen, R.id.spAccountNumber, 2);
        type(screen, R.id.etAlias, "JANEX");
        assertEquals("ACCOUNT IS ALREADY REGISTERED FOR ECASH", clickForDialog(screen, R.id.btnSubmit));
    }

    @Test
    public void eCashAliasChangesWithAReasonAndAnOtp() throws Exception {
        eCashUpdateRegistration screen = TestBank.openFromMenu(1, "115", eCashUpdateRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 2);
        type(screen, R.id.etAlias, "JANEUSD");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.error_enter_reason), dialogMessage());
        type(screen, R.id.etReason, "NEW NAME");
        assertEquals("Otp sent to registered email id/ Phone number.", clickForDialog(screen, R.id.btnSubmit));
        type(screen, R.id.OtpPin, "000000");
        assertEquals("INVALID OTP", clickForDialog(screen, R.id.btnconfirm));
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Alias Changed Successfully For Account no : 0011003000103", clickForDialog(screen, R.id.btnconfirm));
        assertEquals("0011003000103", bank.find("ecash", "alias", "JANEUSD").get("acno"));
    }

    @Test
    public void eCashPaymentPreviewsThePayeeAndPaysOnConfirm() throws Exception {
        eCashPayment screen = TestBank.openFromMenu(1, "114", eCashPayment.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        type(screen, R.id.etAccountNo, "MARYAKINYI");
        type(screen, R.id.etReason, "SCHOOL FEES");
        type(screen, R.id.etAmount, "1500");
        assertEquals("Otp sent to registered email id/ Phone number.", clickForDialog(screen, R.id.btnSubmit));
        assertEquals("MARY AKINYI", ((TextView) screen.findViewById(R.id.txtResName)).getText().toString());
        type(screen, R.id.TrnPin, "2468");
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Payment Successfully Done From Account no : " + SAVINGS + " To MARYAKINYI", clickForDialog(screen, R.id.btnconfirm));
        assertEquals("150840.50", balance(SAVINGS));
        assertEquals("16500.00", balance("0031002000301"));
    }

    @Test
    public void eCashPaymentChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        eCashPayment screen = TestBank.openFromMenu(1, "114", eCashPayment.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.plsenterrecAccountNo), dialogMessage());
        type(screen, R.id.etAccountNo, "NOBODY");
        type(screen, R.id.etAmount, "1500");
        assertEquals("ECASH RECIPIENT NOT FOUND", clickForDialog(screen, R.id.btnSubmit));
    }

    @Test
    public void airtelMoneyRegistersAndDeregistersAnAccountWithAnOtp() throws Exception {
        AirtelRegister screen = TestBank.openFromMenu(1, "110", AirtelRegister.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.frameLayout2).getVisibility());
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("ACCOUNT " + SAVINGS + " REGISTERED FOR AIRTEL MONEY ON 254711000001", clickForDialog(screen, R.id.btnconfirm));
        assertEquals(SAVINGS, bank.find("airtel", "mobile", "254711000001").get("acno"));

        screen = TestBank.openFromMenu(1, "111", AirtelRegister.class);
        assertEquals(screen.getString(R.string.airtel_deregister), ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("ACCOUNT " + SAVINGS + " DEREGISTERED FROM AIRTEL MONEY", clickForDialog(screen, R.id.btnconfirm));
    }

    @Test
    public void airtelRegistrationChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        AirtelRegister screen = TestBank.openFromMenu(1, "110", AirtelRegister.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.error_select_acc_no), dialogMessage());
        select(screen, R.id.spAccountNumber, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        screen.findViewById(R.id.btnconfirm).performClick();
        assertEquals(screen.getString(R.string.plsenterOTP), dialogMessage());
        type(screen, R.id.OtpPin, "000000");
        assertEquals("INVALID OTP", clickForDialog(screen, R.id.btnconfirm));
    }

    @Test
    public void kycCheckShowsTheAirtelStatusOfTheUsersMobile() throws Exception {
        KYCCheck screen = TestBank.openFromMenu(1, "112", KYCCheck.class);
        assertEquals("KYC STATUS OF 254711000001 : FULL KYC VERIFIED", clickForDialog(screen, R.id.btnSubmit));
        SessionActivity.sessionText19 = "254799999999";
        assertEquals("MOBILE NUMBER 254799999999 HAS NO AIRTEL MONEY WALLET", clickForDialog(screen, R.id.btnSubmit));
    }

    @Test
    public void tigoPushPaysTheTypedMobileFromAnAccount() throws Exception {
        TigoService screen = TestBank.openFromMenu(1, "109", TigoService.class);
        awaitRows(screen, R.id.balqueryacnospinner, 3);
        select(screen, R.id.balqueryacnospinner, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.plsentermobileno), dialogMessage());
        type(screen, R.id.etMobileNo, "255713000005");
        type(screen, R.id.etAmount, "500");
        type(screen, R.id.etParticular, "AIRTIME");
        clickUntilShown(screen, R.id.btnSubmit, R.id.scrollConfirm);
        assertEquals("255713000005", ((TextView) screen.findViewById(R.id.mobile_number)).getText().toString());
        type(screen, R.id.etTrnPin, "1111");
        type(screen, R.id.etOtpPin, TestBank.lastOtp());
        assertEquals("INVALID TRANSACTION PIN", clickForDialog(screen, R.id.btnConfirm));
        type(screen, R.id.etTrnPin, "2468");
        String scrollId = lastTransaction().get("scrollid");
        assertEquals("TIGO PAYMENT TO 255713000005 DONE, REFERENCE " + scrollId, clickForDialog(screen, R.id.btnConfirm));
        assertEquals("151840.50", balance(SAVINGS));
    }

    @Test
    public void mpesaTransferIsConfirmedWithThePinAndTheOtp() throws Exception {
        transfertompesa screen = TestBank.openFromMenu(1, "31", transfertompesa.class);
        select(screen, R.id.cmbDrAcNo, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.plsentermobileno), dialogMessage());
        type(screen, R.id.txtMobileNo, "254799000111");
        type(screen, R.id.txtAmount, "2500");
        type(screen, R.id.txtParticular, "RENT");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", clickFor(screen, R.id.btnConfirm, R.id.strMsg));
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        String shown = clickFor(screen, R.id.btnConfirm, R.id.strMsg);
        assertEquals("Transaction successful. Scroll ID " + lastEntry().get("ref"), shown);
        assertEquals("M-PESA 254799000111", lastEntry().get("particulars"));
        assertEquals("149840.50", balance(SAVINGS));
    }

    @Test
    public void mobileMoneyGoesToTheChosenOperator() throws Exception {
        transfercashtompesa screen = Robolectric.buildActivity(transfercashtompesa.class).setup().get();
        select(screen, R.id.cmbDrAcNo, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.plzselectmmp), dialogMessage());
        select(screen, R.id.cmbMobileMoney, 2);
        type(screen, R.id.txtMobileNo, "254733000003");
        type(screen, R.id.txtAmount, "700");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("AIRTEL MONEY", ((TextView) screen.findViewById(R.id.lblvMobileMoney)).getText().toString());
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        assertEquals(true, clickFor(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        assertEquals("AIRTEL MONEY 254733000003", lastEntry().get("particulars"));
        assertEquals("151640.50", balance(SAVINGS));
    }

    @Test
    public void rechargeIsPaidToTheChosenProviderWithAnOtp() throws Exception {
        mobilerecharge screen = TestBank.openFromMenu(1, "55", mobilerecharge.class);
        awaitRows(screen, R.id.provider, 8);
        select(screen, R.id.DebitAccNo, 1);
        select(screen, R.id.provider, 5);
        assertEquals("078", ((TextView) screen.findViewById(R.id.mobile)).getText().toString());
        screen.findViewById(R.id.button1).performClick();
        assertEquals(screen.getString(R.string.plsenteramout), dialogMessage());
        type(screen, R.id.mobile, "0781234567");
        type(screen, R.id.amount, "100");
        assertEquals("OTP Send To Your Mobile Number / Email Id", clickFor(screen, R.id.button1, R.id.strMsg));
        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.etOtp, TestBank.lastOtp());
        assertEquals(screen.getString(R.string.mobilerechargesuccessmsg), clickFor(screen, R.id.btnconfirm, R.id.strMsg));
        assertEquals("RECHARGE MTN AIRTIME 0781234567", lastEntry().get("particulars"));
        assertEquals("152240.50", balance(SAVINGS));
    }
}
