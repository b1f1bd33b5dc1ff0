/*
 * Drives the signed-in app's cash and mobile-money screens under Robolectric against the test bank
 * that setUp starts, then checks both what each screen shows and what the bank recorded. Each test
 * opens a screen, usually through the menu, fills its fields with the Screens helpers, and clicks
 * through the submit step and then the confirm step. Shown text is compared with values read back
 * from the bank, such as the latest row's scroll ID or reference, an account balance, or a row
 * found by alias or mobile. Local field checks are expected as the app's string resources, while
 * refusals arrive as the bank's own upper-case messages.
 */
package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import bankservice.Bank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Cash without a card, eCash, Airtel, Tigo, M-Pesa and other mobile money, and recharges, as the signed-in app runs them. */
@RunWith(AppTestRunner.class)
public class MobileMoneyTest {
    /**
     * Account the debit spinners offer at row 1 in these tests; its asserted balances are
     * 152340.50 less the amount each test moves, e.g. 152340.50 - 2000 = 150340.50.
     */
    private static final String SAVINGS = "0011001000101";
    /**
     * Kept for direct lookups in the bank's tables (ecash by alias, airtel by mobile) after a
     * screen reports success.
     */
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        // start runs before signIn, so the session is opened against the bank just started.
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    /** Waits until the spinner, filled by the screen's loader, offers the given number of rows. */
    static void awaitRows(Activity screen, int spinner, int rows) throws InterruptedException {
        // Polls through TestBank.await because the loader fills the adapter later; the count
        // includes row 0, so waiting for 3 leaves rows 1 and 2 to choose from.
        TestBank.await(() -> ((Spinner) screen.findViewById(spinner)).getAdapter().getCount() == rows);
    }

    @Test
    public void cardlessCashAtAnAtmIsConfirmedWithThePinAndTheOtp() throws Exception {
        // Menu 1 with code 37 opens the cardless screen; the other tests reach their screens the
        // same way with their own codes.
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "2000");
        select(screen, R.id.cmbWithdrawalAt, 1);
        // Confirmation needs frameLayout2 to be visible, and it shows only once button1's checks
        // pass; the PIN and OTP fields are typed after it.
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        // Withdrawal row 1 (ATM) shows tr21, and this test types an OTP; the agent test below
        // picks row 2 and types none.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr21).getVisibility());

        type(screen, R.id.txtTrnPin, "2468");
        // The OTP must be the one the bank just issued for this request.
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        String shown = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        // The expected scroll ID is read from the bank's latest transaction row, so the message
        // has to match it exactly.
        assertEquals("Transaction successful. Scroll ID " + TestBank.latest("transaction").get("scrollid"), shown);
        // 152340.50 - 2000 = 150340.50.
        assertEquals("150340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void cardlessCashAtAnAgentIsConfirmedWithThePin() throws Exception {
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "340.50");
        // Row 2 is the agent route, which needs txtAgentCode filled before submitting.
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals(true, resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        // 152340.50 - 340.50 = 152000.00.
        assertEquals("152000.00", TestBank.balance(SAVINGS));
    }

    @Test
    public void cardlessChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        cardless screen = TestBank.openFromMenu(1, "37", cardless.class);
        select(screen, R.id.debitacno, 1);
        // With no national ID, the resource message comes back from the click itself, before any
        // bank call.
        assertEquals(screen.getString(R.string.plzenternationid), dialogOnClick(screen, R.id.button1));

        type(screen, R.id.txtBenNationalID, "22334455");
        type(screen, R.id.trnAmount, "999999");
        select(screen, R.id.cmbWithdrawalAt, 1);
        // 999999 is above the balance, so the bank refuses at button1 and the confirm step is
        // never reached.
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        // The same screen is reused, and a wrong PIN (1111 instead of 2468) is refused only at
        // btnconfirm.
        type(screen, R.id.trnAmount, "100");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
    }

    @Test
    public void cashAtAnAgentIsPaidFromTheAccount() throws Exception {
        cashwithdraw screen = TestBank.openFromMenu(1, "34", cashwithdraw.class);
        select(screen, R.id.cmbAcNo, 1);
        type(screen, R.id.txtAmount, "1000");
        select(screen, R.id.cmbWithdrawalAt, 1);
        // On this screen row 1 is the agent route, unlike cardless; it shows tr9, the agent-code
        // row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr9).getVisibility());
        // The agent code is still empty, so submit stops at the local check.
        assertEquals(screen.getString(R.string.plzenteragentcode), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAgentCode, "AG1001");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // The confirmation panel repeats the chosen route as text.
        assertEquals("Agent", text(screen, R.id.txtCnfWithdrawAt));
        type(screen, R.id.txtTrnPin, "2468");
        String shown = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        // The reference comes from the bank's latest entry row rather than a transaction row.
        assertEquals("Request Reference No : " + TestBank.latest("entry").get("ref"), shown);
        // 152340.50 - 1000 = 151340.50.
        assertEquals("151340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void cashFromASavingsGroupIsPaidFromTheGroupsAccount() throws Exception {
        cashwithdrawsg screen = TestBank.openFromMenu(7, "Group Cash Withdrawal", cashwithdrawsg.class);
        // Row 1 of the group spinner is the group's name as the bank lists it.
        assertEquals("UMOJA WOMEN GROUP", ((Spinner) screen.findViewById(R.id.cmbGroupName)).getAdapter().getItem(1));
        select(screen, R.id.cmbGroupName, 1);
        type(screen, R.id.txtAmount, "6000");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        // Currency row 2 does not match the group's account, and the bank only says so after the
        // PIN is confirmed.
        select(screen, R.id.cmbCurrency, 2);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals("CURRENCY DOES NOT MATCH THE ACCOUNT", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));

        // Every field is set again before the second submit, this time with currency row 1.
        select(screen, R.id.cmbGroupName, 1);
        type(screen, R.id.txtAmount, "6000");
        select(screen, R.id.cmbWithdrawalAt, 2);
        type(screen, R.id.txtAgentCode, "AG1001");
        select(screen, R.id.cmbCurrency, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals(true, resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Request Reference No : "));
        // The debit lands on the group's own account, not on SAVINGS.
        assertEquals("80000.00", TestBank.balance("0011007000106"));
    }

    @Test
    public void groupCashWithoutItsGroupListAsksForAGroup() throws Exception {
        cashwithdrawsg.groupNames.clear(); // as on the first opening in the app's process
        // Answering GetGroupNameList with an error page keeps the list empty, so no group can be
        // picked.
        TestBank.changeReplies("GetGroupNameList", TestBank.ERROR_PAGE);
        cashwithdrawsg screen = TestBank.openFromMenu(7, "Group Cash Withdrawal", cashwithdrawsg.class);
        assertEquals(screen.getString(R.string.selectgroup), dialogOnClick(screen, R.id.btnSubmit));
    }

    @Test
    public void eCashRegistrationGivesAnAccountAnAliasWithAnOtp() throws Exception {
        eCashRegistration screen = TestBank.openFromMenu(1, "113", eCashRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        // Rows read as account number, " - ", holder name.
        assertEquals(SAVINGS + " - JANE WANJIRU", ((Spinner) screen.findViewById(R.id.spAccountNumber)).getAdapter().getItem(1));
        select(screen, R.id.spAccountNumber, 1);
        type(screen, R.id.etAlias, "JANEW");
        // The first submit only requests the OTP; the alias is created on btnconfirm.
        assertEquals("Otp sent to registered email id/ Phone number.", dialogAfterClick(screen, R.id.btnSubmit));
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Registration Successfully Done For Account No : " + SAVINGS, dialogAfterClick(screen, R.id.btnconfirm));
        // The bank's ecash table now maps the alias to the chosen account.
        assertEquals(SAVINGS, bank.find("ecash", "alias", "JANEW").get("acno"));
    }

    @Test
    public void eCashRegistrationChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        eCashRegistration screen = TestBank.openFromMenu(1, "113", eCashRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        assertEquals(screen.getString(R.string.error_select_acc_no), dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.spAccountNumber, 1);
        assertEquals(screen.getString(R.string.error_enter_alias), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etAlias, "MARYAKINYI");
        // MARYAKINYI is already in use (the payment test pays to it), so the bank refuses it at
        // submit.
        assertEquals("ALIAS IS NOT AVAILABLE", dialogAfterClick(screen, R.id.btnSubmit));
        // Row 2's account already has an eCash alias, which is why the update test below can
        // change it.
        select(screen, R.id.spAccountNumber, 2);
        type(screen, R.id.etAlias, "JANEX");
        assertEquals("ACCOUNT IS ALREADY REGISTERED FOR ECASH", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void eCashAliasChangesWithAReasonAndAnOtp() throws Exception {
        eCashUpdateRegistration screen = TestBank.openFromMenu(1, "115", eCashUpdateRegistration.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 2);
        type(screen, R.id.etAlias, "JANEUSD");
        // A reason is required locally, before any OTP is sent.
        assertEquals(screen.getString(R.string.error_enter_reason), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etReason, "NEW NAME");
        assertEquals("Otp sent to registered email id/ Phone number.", dialogAfterClick(screen, R.id.btnSubmit));
        // A wrong OTP is refused while the screen stays open, so the right one is typed on the
        // same screen.
        type(screen, R.id.OtpPin, "000000");
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnconfirm));
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Alias Changed Successfully For Account no : 0011003000103", dialogAfterClick(screen, R.id.btnconfirm));
        assertEquals("0011003000103", bank.find("ecash", "alias", "JANEUSD").get("acno"));
    }

    @Test
    public void eCashPaymentPreviewsThePayeeAndPaysOnConfirm() throws Exception {
        eCashPayment screen = TestBank.openFromMenu(1, "114", eCashPayment.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        // The payee field takes an eCash alias, not an account number.
        type(screen, R.id.etAccountNo, "MARYAKINYI");
        type(screen, R.id.etReason, "SCHOOL FEES");
        type(screen, R.id.etAmount, "1500");
        assertEquals("Otp sent to registered email id/ Phone number.", dialogAfterClick(screen, R.id.btnSubmit));
        // Submit resolves the alias and shows the payee's name before anything is paid.
        assertEquals("MARY AKINYI", text(screen, R.id.txtResName));
        type(screen, R.id.TrnPin, "2468");
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("eCash Payment Successfully Done From Account no : " + SAVINGS + " To MARYAKINYI", dialogAfterClick(screen, R.id.btnconfirm));
        // 152340.50 - 1500 = 150840.50.
        assertEquals("150840.50", TestBank.balance(SAVINGS));
        // The alias's account is credited with the same 1500.
        assertEquals("16500.00", TestBank.balance("0031002000301"));
    }

    @Test
    public void eCashPaymentChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        eCashPayment screen = TestBank.openFromMenu(1, "114", eCashPayment.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        assertEquals(screen.getString(R.string.plsenterrecAccountNo), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etAccountNo, "NOBODY");
        type(screen, R.id.etAmount, "1500");
        // An unknown alias is refused at submit, before any OTP or PIN.
        assertEquals("ECASH RECIPIENT NOT FOUND", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void airtelMoneyRegistersAndDeregistersAnAccountWithAnOtp() throws Exception {
        AirtelRegister screen = TestBank.openFromMenu(1, "110", AirtelRegister.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        // The OTP panel stays hidden until submit succeeds.
        assertEquals(View.GONE, screen.findViewById(R.id.frameLayout2).getVisibility());
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        // The registered mobile is the signed-in user's own; the KYC test shows the same number.
        assertEquals("ACCOUNT " + SAVINGS + " REGISTERED FOR AIRTEL MONEY ON 254711000001", dialogAfterClick(screen, R.id.btnconfirm));
        assertEquals(SAVINGS, bank.find("airtel", "mobile", "254711000001").get("acno"));

        // The same class opened with code 111 runs deregistration, shown by its title.
        screen = TestBank.openFromMenu(1, "111", AirtelRegister.class);
        assertEquals(screen.getString(R.string.airtel_deregister), text(screen, R.id.txtTitle));
        awaitRows(screen, R.id.spAccountNumber, 3);
        select(screen, R.id.spAccountNumber, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.OtpPin, TestBank.lastOtp());
        assertEquals("ACCOUNT " + SAVINGS + " DEREGISTERED FROM AIRTEL MONEY", dialogAfterClick(screen, R.id.btnconfirm));
    }

    @Test
    public void airtelRegistrationChecksItsFieldsAndShowsTheBanksRefusal() throws Exception {
        AirtelRegister screen = TestBank.openFromMenu(1, "110", AirtelRegister.class);
        awaitRows(screen, R.id.spAccountNumber, 3);
        assertEquals(screen.getString(R.string.error_select_acc_no), dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.spAccountNumber, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // An empty OTP stops at the local check; a wrong one reaches the bank.
        assertEquals(screen.getString(R.string.plsenterOTP), dialogOnClick(screen, R.id.btnconfirm));
        type(screen, R.id.OtpPin, "000000");
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnconfirm));
    }

    @Test
    public void kycCheckShowsTheAirtelStatusOfTheUsersMobile() throws Exception {
        KYCCheck screen = TestBank.openFromMenu(1, "112", KYCCheck.class);
        // No field is typed; the check uses the session's mobile number.
        assertEquals("KYC STATUS OF 254711000001 : FULL KYC VERIFIED", dialogAfterClick(screen, R.id.btnSubmit));
        // Replacing the static session mobile changes what the next click checks.
        SessionActivity.customerMobileNo = "254799999999";
        assertEquals("MOBILE NUMBER 254799999999 HAS NO AIRTEL MONEY WALLET", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void tigoPushPaysTheTypedMobileFromAnAccount() throws Exception {
        TigoService screen = TestBank.openFromMenu(1, "109", TigoService.class);
        awaitRows(screen, R.id.balqueryacnospinner, 3);
        select(screen, R.id.balqueryacnospinner, 1);
        assertEquals(screen.getString(R.string.plsentermobileno), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etMobileNo, "255713000005");
        type(screen, R.id.etAmount, "500");
        type(screen, R.id.etParticular, "AIRTIME");
        // This screen's confirm panel is scrollConfirm, not frameLayout2.
        clickUntilShown(screen, R.id.btnSubmit, R.id.scrollConfirm);
        assertEquals("255713000005", text(screen, R.id.mobile_number));
        type(screen, R.id.etTrnPin, "1111");
        type(screen, R.id.etOtpPin, TestBank.lastOtp());
        // The OTP is correct, so the refusal comes from the PIN alone.
        assertEquals("INVALID TRANSACTION PIN", dialogAfterClick(screen, R.id.btnConfirm));
        // Only the PIN is retyped; the typed OTP is left in its field.
        type(screen, R.id.etTrnPin, "2468");
        // The scroll ID is read before the confirm click, so the message must carry the ID of the
        // row already latest at that point.
        String scrollId = TestBank.latest("transaction").get("scrollid");
        assertEquals("TIGO PAYMENT TO 255713000005 DONE, REFERENCE " + scrollId, dialogAfterClick(screen, R.id.btnConfirm));
        // 152340.50 - 500 = 151840.50.
        assertEquals("151840.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void mpesaTransferIsConfirmedWithThePinAndTheOtp() throws Exception {
        transfertompesa screen = TestBank.openFromMenu(1, "31", transfertompesa.class);
        select(screen, R.id.cmbDrAcNo, 1);
        assertEquals(screen.getString(R.string.plsentermobileno), dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtMobileNo, "254799000111");
        type(screen, R.id.txtAmount, "2500");
        type(screen, R.id.txtParticular, "RENT");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
        // The PIN is typed again along with the right OTP before the second confirm.
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        String shown = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        assertEquals("Transaction successful. Scroll ID " + TestBank.latest("entry").get("ref"), shown);
        // The particulars are built from "M-PESA" and the mobile number; the typed RENT does not
        // appear.
        assertEquals("M-PESA 254799000111", TestBank.latest("entry").get("particulars"));
        // 152340.50 - 2500 = 149840.50.
        assertEquals("149840.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void mobileMoneyGoesToTheChosenOperator() throws Exception {
        // Built directly, without the menu.
        transfercashtompesa screen = Robolectric.buildActivity(transfercashtompesa.class).setup().get();
        select(screen, R.id.cmbDrAcNo, 1);
        assertEquals(screen.getString(R.string.plzselectmmp), dialogOnClick(screen, R.id.btnSubmit));
        // Operator row 2 shows as AIRTEL MONEY on the confirmation panel.
        select(screen, R.id.cmbMobileMoney, 2);
        type(screen, R.id.txtMobileNo, "254733000003");
        type(screen, R.id.txtAmount, "700");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("AIRTEL MONEY", text(screen, R.id.lblvMobileMoney));
        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        assertEquals(true, resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        assertEquals("AIRTEL MONEY 254733000003", TestBank.latest("entry").get("particulars"));
        // 152340.50 - 700 = 151640.50.
        assertEquals("151640.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void mobileMoneyWithoutItsOperatorListAsksForAnOperator() throws Exception {
        transfercashtompesa.mnoNames.clear(); // as on the first opening in the app's process
        // The operator list is emptied and its reply turned into an error page, so no operator can
        // be chosen.
        TestBank.changeReplies("GetMNOProviderList", TestBank.ERROR_PAGE);
        transfercashtompesa screen = Robolectric.buildActivity(transfercashtompesa.class).setup().get();
        assertEquals(screen.getString(R.string.plzselectmmp), dialogOnClick(screen, R.id.btnSubmit));
    }

    @Test
    public void rechargeIsPaidToTheChosenProviderWithAnOtp() throws Exception {
        mobilerecharge screen = TestBank.openFromMenu(1, "55", mobilerecharge.class);
        // 8 rows means row 0 plus the providers the loader fetched.
        awaitRows(screen, R.id.provider, 8);
        select(screen, R.id.DebitAccNo, 1);
        select(screen, R.id.provider, 5);
        // Picking provider row 5 pre-fills its 078 prefix, so the amount check fires even though
        // the mobile field is not empty.
        assertEquals("078", text(screen, R.id.mobile));
        assertEquals(screen.getString(R.string.plsenteramout), dialogOnClick(screen, R.id.button1));
        type(screen, R.id.mobile, "0781234567");
        type(screen, R.id.amount, "100");
        // The first click only sends the OTP and reports it in strMsg.
        assertEquals("OTP Send To Your Mobile Number / Email Id", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.etOtp, TestBank.lastOtp());
        assertEquals(screen.getString(R.string.mobilerechargesuccessmsg), resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        // The particulars join the provider's label and the mobile number.
        assertEquals("RECHARGE MTN AIRTIME 0781234567", TestBank.latest("entry").get("particulars"));
        // 152340.50 - 100 = 152240.50.
        assertEquals("152240.50", TestBank.balance(SAVINGS));
    }
}
