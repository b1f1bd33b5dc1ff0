/*
 * Drives the app's payment screens under Robolectric against a test bank, checking the messages
 * each screen shows and the rows and balances the bank ends with. Every test first goes through
 * setUp, which starts the bank and signs in. Each screen is then opened through the menu, the
 * other-services entry or a bare Intent. It is filled with the Screens helpers and stepped through
 * fetch or continue, confirm and result. Local field checks are read with dialogOnClick and server
 * replies with dialogAfterClick or resultAfterClick, while successful payments are matched against
 * the transaction or entry rows the bank stored.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import bankservice.BankService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The payment screens: bill payments, KITS, phone bills, taxes, premiums and school fees. */
@RunWith(AppTestRunner.class)
public class PaymentsTest {
    /**
     * Handle on the running bank; the tests read its stored tables through bank() to find the
     * transaction, entry or link a payment made, and one test edits a bank row to change how a
     * screen behaves.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // Started first and signed in second, so every test below opens its screen with the bank
        // running and signIn done.
        bank = TestBank.start();
        TestBank.signIn();
    }

    /** The bill-payment screen with the biller chosen, its number and amount given, and its bill fetched. */
    private static BillPaymentsCopedu billFetched(int biller, int numberField, String number, int amountField, String amount) throws InterruptedException {
        // The biller is chosen first because the number and amount fields passed in belong to that
        // biller's form; the bill is fetched only once all three are set, and the caller gets the
        // screen with frameLayout2 showing.
        BillPaymentsCopedu screen = TestBank.openFromMenu(4, "56", BillPaymentsCopedu.class);
        select(screen, R.id.servicetype, biller);
        type(screen, numberField, number);
        type(screen, amountField, amount);
        clickUntilShown(screen, R.id.btnSubmitNew, R.id.frameLayout2);
        return screen;
    }

    @Test
    public void billIsPaidWithOtpAndPin() throws Exception {
        // Biller 1 uses meterNo and amount; the fetch fills the customer name, the minimum amount
        // of 100.00 and trnamount, which repeats the 2500 typed.
        BillPaymentsCopedu screen = billFetched(1, R.id.meterNo, "04123456789", R.id.amount, "2500");
        assertEquals("JANE WANJIRU", text(screen, R.id.electricityName));
        assertEquals("100.00", text(screen, R.id.minimumAmt));
        assertEquals("2500", text(screen, R.id.trnamount));
        // The debit account is chosen only on this step; btnSubmit then brings up the OTP layout,
        // and the PIN layout must be showing beside it.
        select(screen, R.id.balqueryacnospinner, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.otpLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tPinLayout).getVisibility());

        // lastOtp is read only after otpLayout has appeared, so it is the code issued for this
        // payment.
        type(screen, R.id.etOTPPin, TestBank.lastOtp());
        type(screen, R.id.etTrnPin, "2468");
        String result = dialogAfterClick(screen, R.id.btnSubmit);
        // The expected message is rebuilt from the stored transaction, found by a module of BILL
        // ELECTRICITY plus the meter number, because the reference and receipt come from the
        // server.
        Map<String, String> payment = bank.bank().find("transaction", "module", "BILL ELECTRICITY 04123456789");
        assertEquals("Electricity payment successful for amount 2500. Your Reference No : " + payment.get("scrollid")
                + ". Receipt No :" + payment.get("receipt"), result);
        // The account holds 152340.50 after the refused payment in
        // billPaymentChecksItsFieldsAndShowsRefusals, and 152340.50 - 2500 = 149840.50 here.
        assertEquals("149840.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void eachBillerFetchesItsBill() throws Exception {
        // spinner position, number field, number, amount field, the view showing the biller's customer (0: none)
        Object[][] billers = {
            {2, R.id.watermeterNo, "W778812", R.id.wateramount, R.id.waterName},
            {3, R.id.mobileNumber, "254711000001", R.id.airtimeamount, R.id.airtimeName},
            {4, R.id.smartCardNumber, "02144556677", R.id.startimeamount, R.id.startimeName},
            {5, R.id.smartCardNumberDstv, "7012345678", R.id.dstvamount, 0},
            {6, R.id.smartCardNumberCanal, "11223344", R.id.canalamount, R.id.canalName},
            {7, R.id.documentno, "DOC2026001", R.id.eTaxamount, 0},
            {8, R.id.referenceNo, "RURA55501", R.id.Ruraamount, 0}};
        // Every row is fetched with 1000 typed, so trnamount must read 1000 whatever the biller's
        // form.
        for (Object[] biller : billers) {
            BillPaymentsCopedu screen = billFetched((int) biller[0], (int) biller[1], (String) biller[2], (int) biller[3], "1000");
            assertEquals("1000", text(screen, R.id.trnamount));
            if ((int) biller[0] >= 7) { // the biller named in the list is the one whose form and product are used
                assertEquals((int) biller[0] == 7 ? "e-Tax" : "RURA", ((Spinner) screen.findViewById(R.id.servicetype)).getSelectedItem());
            }
            // Rows with 0 have no customer-name view, so only the amount is checked for them.
            if ((int) biller[4] != 0) {
                assertEquals("JANE WANJIRU", text(screen, (int) biller[4]));
            }
        }
        // A second fetch for the water biller with 1840 typed; the bill amount comes back
        // formatted as 1840.00.
        BillPaymentsCopedu water = billFetched(2, R.id.watermeterNo, "W778812", R.id.wateramount, "1840");
        assertEquals("1840.00", text(water, R.id.waterBillAmount));

        BillPaymentsCopedu canal = billFetched(6, R.id.smartCardNumberCanal, "11223344", R.id.canalamount, "1000");
        // The fetch for this biller lists its packages, and there must be exactly two.
        ListView packages = canal.findViewById(R.id.ifsclistCanal);
        assertEquals(2, packages.getAdapter().getCount());
        // Clicking the second package (position 1, id 1) replaces the 1000 typed with that
        // package's price, so trnamount reads 2500.00.
        packages.performItemClick(null, 1, 1);
        assertEquals("2500.00", text(canal, R.id.trnamount));
    }

    @Test
    public void billPaymentChecksItsFieldsAndShowsRefusals() throws Exception {
        // Transaction rows present before this test sends anything; the final wait counts only the
        // rows added after this point.
        int taken = bank.bank().all("transaction").size();
        BillPaymentsCopedu screen = TestBank.openFromMenu(4, "56", BillPaymentsCopedu.class);
        // Checks run in form order, one message per click: service type, then meter number, then
        // amount, and only with all three set does the request reach the server.
        assertEquals("Please select service type", dialogOnClick(screen, R.id.btnSubmitNew));
        select(screen, R.id.servicetype, 1);
        assertEquals("Please enter meter number", dialogOnClick(screen, R.id.btnSubmitNew));
        type(screen, R.id.meterNo, "09999999999");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmitNew));
        type(screen, R.id.amount, "2500");
        // The meter number is well formed but unknown to the bank, so the refusal comes from the
        // server at the fetch step.
        assertEquals("CUSTOMER NUMBER NOT FOUND", dialogAfterClick(screen, R.id.btnSubmitNew));

        screen = billFetched(1, R.id.meterNo, "04123456789", R.id.amount, "600000");
        // On the payment step the debit account is checked locally before anything is sent.
        assertEquals("Please select debit account number", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.balqueryacnospinner, 1);
        // With an account chosen, 600000 is refused by the server because it lies above 500000.00,
        // the top of the range whose bottom, 100.00, is the minimum shown for this bill.
        assertEquals("AMOUNT MUST BE BETWEEN 100.00 AND 500000.00", dialogAfterClick(screen, R.id.btnSubmit));

        screen = billFetched(1, R.id.meterNo, "04123456789", R.id.amount, "2500");
        select(screen, R.id.balqueryacnospinner, 1);
        // screen is reassigned above, so the lambdas passed to await need this unchanging copy.
        BillPaymentsCopedu preview = screen;
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> preview.findViewById(R.id.otpLayout).getVisibility() == View.VISIBLE);
        // Here the OTP is checked before the transaction PIN, the reverse of the KITS and premium
        // confirm steps.
        assertEquals("Please enter otp", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etOTPPin, TestBank.lastOtp());
        assertEquals("Please enter Transaction Pin", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.etTrnPin, "1111");
        // A correct OTP with the wrong PIN 1111 is refused by the server, and the balance stays at
        // 152340.50, untouched.
        assertEquals("INVALID TRANSACTION PIN", dialogAfterClick(screen, R.id.btnSubmit));
        assertEquals("152340.50", TestBank.balance("0011001000101"));

        // after a cancel, the next payment is previewed afresh
        screen.findViewById(R.id.btnCancel).performClick();
        // Runs the work the cancel queued on the main thread, so the form is only touched again
        // once the cancel has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        select(screen, R.id.servicetype, 1);
        screen.findViewById(R.id.btnSubmitNew).performClick();
        TestBank.await(() -> preview.findViewById(R.id.frameLayout2).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnSubmit).performClick();
        // the payment refused for its PIN, then a new one previewed
        TestBank.await(() -> bank.bank().all("transaction").size() == taken + 2);
    }

    /** Submits the KITS screen's form and waits for its confirm step; the OTP row shows. */
    static void submitForConfirm(Activity screen) throws InterruptedException {
        // frameLayout2 is the confirm step on the KITS screens, and the OTP row must be visible on
        // it before confirmWith types into it.
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblOTP).getVisibility());
    }

    /** Confirms the KITS screen's step with the PIN and the OTP just sent; returns the message shown. */
    static String confirmWith(Activity screen, String pin) throws InterruptedException {
        // The PIN goes in first, then lastOtp; the OTP is read only after the caller has reached
        // the confirm step, and the dialog text that follows btnConfirm is returned for
        // comparison.
        type(screen, R.id.txtTrnPin, pin);
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        return dialogAfterClick(screen, R.id.btnConfirm);
    }

    @Test
    public void phoneIsLinkedForKits() throws Exception {
        // No phone number is typed; the confirm step shows 254711000001 as the number to link,
        // next to the account chosen at position 2.
        kitslinkyourphone screen = TestBank.openFromMenu(9, "90", kitslinkyourphone.class);
        select(screen, R.id.cmbDrAcNo, 2);
        submitForConfirm(screen);
        assertEquals("0011003000103", text(screen, R.id.txtCnfDrAcNo));
        assertEquals("254711000001", text(screen, R.id.txtCnfMobileNo));

        assertEquals("Transaction successful. Scroll ID ", confirmWith(screen, "2468"));
        // The link is stored as a kitsparty row found by the phone number, holding the chosen
        // account and a bcode of K00.
        Map<String, String> link = bank.bank().find("kitsparty", "number", "254711000001");
        assertEquals("0011003000103", link.get("acno"));
        assertEquals("K00", link.get("bcode"));
    }

    @Test
    public void phoneLinkChecksItsFieldsAndShowsARefusal() throws Exception {
        kitslinkyourphone screen = TestBank.openFromMenu(9, "90", kitslinkyourphone.class);
        // Without an account the form stops locally; on the confirm step the PIN is asked for
        // before the OTP.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbDrAcNo, 1);
        submitForConfirm(screen);
        assertEquals("Please enter transaction PIN", dialogOnClick(screen, R.id.btnConfirm));
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals("Please enter OTP", dialogOnClick(screen, R.id.btnConfirm));
        type(screen, R.id.txtOTPPin, "000000");
        // A six-digit but wrong OTP passes the local checks and is refused by the server.
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnConfirm));
    }

    @Test
    public void kitsPaysToAPhoneAtTheChosenBank() throws Exception {
        kitspaytophone screen = TestBank.openFromMenu(9, "91", kitspaytophone.class);
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtMobileNo, "254733000003");
        type(screen, R.id.txtAmount, "3000");
        submitForConfirm(screen);
        // The bank spinner is read on the confirm step; of its three items, position 2 is the one
        // chosen below.
        Spinner banks = screen.findViewById(R.id.cmbBank);
        assertEquals(3, banks.getCount());
        assertEquals("EQUITY BANK", banks.getItemAtPosition(2));
        select(banks, 2);

        String result = confirmWith(screen, "2468");
        // Both the reference and the remarks are checked against the newest transaction row; the
        // remarks join KITS, the recipient's name as the bank holds it and the phone number.
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        assertEquals("KITS MARY ACHIENG 254733000003", TestBank.latest("transaction").get("remarks"));
        // 152340.50 - 3000 = 149340.50.
        assertEquals("149340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void kitsPhonePaymentChecksItsFieldsAndShowsRefusals() throws Exception {
        kitspaytophone screen = TestBank.openFromMenu(9, "91", kitspaytophone.class);
        select(screen, R.id.cmbDrAcNo, 1);
        // With an account chosen, the checks run recipient, then amount, then the server; an
        // unregistered phone is refused before any confirm step is reached.
        assertEquals("Please enter recipient phone number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtMobileNo, "254799999999");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAmount, "3000");
        assertEquals("MOBILE NUMBER IS NOT REGISTERED WITH KITS", dialogAfterClick(screen, R.id.btnSubmit));

        // The form is filled again in full, so the valid attempt does not depend on what the
        // refusal left in its fields.
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtMobileNo, "254733000003");
        type(screen, R.id.txtAmount, "3000");
        submitForConfirm(screen);
        // On this screen the bank is picked on the confirm step and checked before the PIN.
        assertEquals("Please select bank", dialogOnClick(screen, R.id.btnConfirm));
        select(screen, R.id.cmbBank, 1);
        assertEquals("Please enter transaction PIN", dialogOnClick(screen, R.id.btnConfirm));
        // confirmWith types the OTP just issued, so the refusal comes from the wrong PIN 1111
        // alone.
        assertEquals("INVALID TRANSACTION PIN", confirmWith(screen, "1111"));
    }

    /** The pay-to-account screen once its beneficiaries and the KITS banks are loaded. */
    private static kitspaytoaccount payToAccount() throws InterruptedException {
        kitspaytoaccount screen = TestBank.openFromMenu(9, "92", kitspaytoaccount.class);
        // The beneficiary and bank spinners are filled by separate loads; waiting for both counts
        // and for progress82 to close keeps the selections below from landing on empty adapters.
        TestBank.await(() -> screen.crAdapter.getCount() == 2 && screen.bankAdapter.getCount() == 4 && !screen.progress82.isShowing());
        select(screen.cmbDrAcNo, 1);
        return screen;
    }

    @Test
    public void kitsPaysABeneficiaryAtAnotherBank() throws Exception {
        kitspaytoaccount screen = payToAccount();
        // Picking the first beneficiary fills its account number and selects its bank, so neither
        // is entered by hand.
        select(screen.cmbCrAcNo, 1);
        assertEquals("1100223344", text(screen, R.id.txtRecAcNo));
        assertEquals("KCB BANK", screen.cmbBank.getSelectedItem());
        type(screen, R.id.txtAmount, "5000");
        submitForConfirm(screen);
        assertEquals("KCB BANK", text(screen, R.id.txtCnfBank));

        String result = confirmWith(screen, "2468");
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        assertEquals("KITS JOHN KAMAU 1100223344", TestBank.latest("transaction").get("remarks"));
        // 152340.50 - 5000 = 147340.50.
        assertEquals("147340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void kitsAccountPaymentChecksItsFieldsAndShowsARefusal() throws Exception {
        kitspaytoaccount screen = payToAccount();
        // With no beneficiary picked, the account number, the bank and the amount are asked for in
        // that order.
        assertEquals("Please enter account number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtRecAcNo, "1100223344");
        assertEquals("Please select bank", dialogOnClick(screen, R.id.btnSubmit));
        select(screen.cmbBank, 3);
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAmount, "5000");
        // Only once bank 3 and the amount are given does the request reach the server, which
        // refuses the account number.
        assertEquals("INVALID ACCOUNT NUMBER", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void kitsPaysToACard() throws Exception {
        kitspaytocard screen = TestBank.openFromMenu(9, "93", kitspaytocard.class);
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtCardNo, "4111222233334444");
        type(screen, R.id.txtAmount, "1200");
        submitForConfirm(screen);
        assertEquals("4111222233334444", text(screen, R.id.txtCnfCardNo));

        String result = confirmWith(screen, "2468");
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        // 152340.50 - 1200 = 151140.50.
        assertEquals("151140.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void kitsCardPaymentChecksItsFieldsAndShowsARefusal() throws Exception {
        kitspaytocard screen = TestBank.openFromMenu(9, "93", kitspaytocard.class);
        assertEquals("Please select account number", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbDrAcNo, 1);
        assertEquals("Please enter card number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtCardNo, "4000000000000000");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAmount, "1200");
        // A sixteen-digit number passes the local check and is refused by the server.
        assertEquals("INVALID CARD NUMBER", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void kitsBuysGoodsFromAMerchant() throws Exception {
        kitsbuygoods screen = TestBank.openFromMenu(9, "95", kitsbuygoods.class);
        // Position 2 is account 0011003000103, the one whose balance is checked at the end.
        select(screen, R.id.cmbDrAcNo, 2);
        type(screen, R.id.txtBusinessNo, "552211");
        type(screen, R.id.txtAmount, "450");
        submitForConfirm(screen);
        // The merchant name shown on the confirm step is looked up from the business number typed.
        assertEquals("NAIVAS SUPERMARKET", text(screen, R.id.txtCnfBusinessName));

        String result = confirmWith(screen, "2468");
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        // Paying 450 leaves 2000.00, so before this test's payment the account held 2000.00 + 450
        // = 2450.00.
        assertEquals("2000.00", TestBank.balance("0011003000103"));
    }

    @Test
    public void kitsGoodsPaymentChecksItsFieldsAndShowsARefusal() throws Exception {
        kitsbuygoods screen = TestBank.openFromMenu(9, "95", kitsbuygoods.class);
        select(screen, R.id.cmbDrAcNo, 2);
        assertEquals("Please enter business number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtBusinessNo, "552211");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtAmount, "4500");
        // 4500 is more than the 2450.00 this account holds, the balance kitsBuysGoodsFromAMerchant
        // shows, so the server refuses it.
        assertEquals("INSUFFICIENT BALANCE", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void kitsPaysAUtility() throws Exception {
        kitspayutility screen = TestBank.openFromMenu(9, "94", kitspayutility.class);
        // The utility at position 2 is the one whose name the confirm step shows and the remarks
        // repeat.
        select(screen, R.id.cmbUtilityType, 2);
        type(screen, R.id.txtBusinessNo, "444400");
        type(screen, R.id.txtRefNo, "ACC 7781");
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtAmount, "1840");
        submitForConfirm(screen);
        assertEquals("NAIROBI WATER", text(screen, R.id.txtCnfUtilityType));
        assertEquals("ACC 7781", text(screen, R.id.txtCnfRefNo));

        String result = confirmWith(screen, "2468");
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        // The remarks join KITS, the utility name and the reference typed.
        assertEquals("KITS NAIROBI WATER ACC 7781", TestBank.latest("transaction").get("remarks"));
        // 152340.50 - 1840 = 150500.50.
        assertEquals("150500.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void kitsUtilityPaymentChecksItsFieldsAndShowsARefusal() throws Exception {
        kitspayutility screen = TestBank.openFromMenu(9, "94", kitspayutility.class);
        assertEquals("Please select utility", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbUtilityType, 1);
        assertEquals("Please enter business number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtBusinessNo, "444400");
        assertEquals("Please enter reference number", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtRefNo, "ACC 7781");
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtAmount, "1840");
        // Business number 444400 is accepted with the utility at position 2 in kitsPaysAUtility
        // but refused here with position 1.
        assertEquals("INVALID BUSINESS NUMBER", dialogAfterClick(screen, R.id.btnSubmit));
    }

    @Test
    public void kitsUtilityPaymentWithoutItsListOffersNoOtherScreensBillers() throws Exception {
        // The phone-bill screen is set up first, so its own loading has already run before the
        // KITS screen opens.
        Robolectric.buildActivity(billutilitypayment.class, new Intent()).setup();
        // The KITS company-list request now gets TestBank.ERROR_PAGE, so no utility can be loaded
        // from it.
        TestBank.changeReplies("GetKitsBusinessCompanyList", TestBank.ERROR_PAGE);
        kitspayutility screen = TestBank.openFromMenu(9, "94", kitspayutility.class);
        // Only one item may remain, so nothing from the phone-bill screen set up earlier reaches
        // the utility spinner.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.cmbUtilityType)).getCount());
    }

    /** The phone-bill screen, started by an Intent as nothing in the app starts it, with the form filled and continued. */
    private static billutilitypayment phoneBill(String billNo) {
        // Robolectric's setup takes the activity through create, start and resume, so its spinners
        // are filled before they are selected.
        billutilitypayment screen = Robolectric.buildActivity(billutilitypayment.class, new Intent()).setup().get();
        select(screen, R.id.DebitAccNo, 1);
        select(screen, R.id.utilitytype, 1);
        type(screen, R.id.BillNo, billNo);
        type(screen, R.id.amount, "1500");
        type(screen, R.id.remarks, "NOVEMBER");
        // button1 moves the screen to its confirm step without any await, and the confirm views
        // read next are filled from this form.
        screen.findViewById(R.id.button1).performClick();
        return screen;
    }

    @Test
    public void phoneBillIsPaid() throws Exception {
        billutilitypayment screen = phoneBill("VF0722123456");
        assertEquals("0011001000101", text(screen, R.id.dDebitAccNo));
        assertEquals("VODAFONE BILL", text(screen, R.id.dutilitytype));
        assertEquals("1500", text(screen, R.id.damount));

        String result = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        // The message repeats the ref of the fourth entry stored for the debited account, so the
        // expected text is built from that entry.
        String ref = bank.bank().findAll("entry", "acno", "0011001000101").get(3).get("ref");
        assertEquals("Bill Payment Done Sucessfully, Reference No : " + ref, result);
        // 152340.50 - 1500 = 150840.50.
        assertEquals("150840.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void phoneBillChecksItsFieldsAndShowsARefusal() throws Exception {
        billutilitypayment screen = Robolectric.buildActivity(billutilitypayment.class, new Intent()).setup().get();
        // Checks run account, utility type, bill number, then amount, one message per click.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.DebitAccNo, 1);
        assertEquals("Pls Select Utility Type", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.utilitytype, 2);
        assertEquals("Pls Enter Bill No", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.BillNo, "VF0722123456");
        assertEquals("Pls Enter Bill Amount", dialogOnClick(screen, R.id.button1));
        // A fresh screen with bill number AT0799999999 still reaches the confirm step, and the
        // server refuses the number only when it is confirmed.
        assertEquals("INVALID BILL NUMBER", resultAfterClick(phoneBill("AT0799999999"), R.id.btnConfirm, R.id.strMsg));
    }

    /** The tax screen, started by an Intent as nothing in the app starts it. */
    private static maketaxpayment taxScreen() {
        return Robolectric.buildActivity(maketaxpayment.class, new Intent()).setup().get();
    }

    /** The tax form filled for income tax from the first account and continued to its confirm step. */
    private static maketaxpayment taxFor(String year) {
        maketaxpayment screen = taxScreen();
        // Income tax is position 1 of taxname; the year and dates are passed as typed text, so a
        // year such as LAST YEAR still reaches the confirm step.
        select(screen, R.id.taxname, 1);
        select(screen, R.id.DebitAccNo, 1);
        type(screen, R.id.assyear, year);
        type(screen, R.id.taxperdfrom, "01/01/2026");
        type(screen, R.id.taxprdto, "31/12/2026");
        type(screen, R.id.taxamount, "12000");
        type(screen, R.id.remarks, "BALANCE DUE");
        screen.findViewById(R.id.button1).performClick();
        return screen;
    }

    @Test
    public void taxIsPaid() throws Exception {
        maketaxpayment screen = taxFor("2026");
        assertEquals("INCOME TAX", text(screen, R.id.dTaxName));
        assertEquals("0011001000101", text(screen, R.id.dDebitAccNo));
        assertEquals("12000", text(screen, R.id.damount));

        String result = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        Map<String, String> entry = bank.bank().findAll("entry", "acno", "0011001000101").get(3);
        assertEquals("Tax payment successful. Reference No: " + entry.get("ref"), result);
        // The particulars join the tax name, the year, the period as from-to and the remarks, all
        // from what taxFor typed.
        assertEquals("INCOME TAX 2026 01/01/2026-31/12/2026 BALANCE DUE", entry.get("particulars"));
        // 152340.50 - 12000 = 140340.50.
        assertEquals("140340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void taxPaymentChecksItsFieldsAndShowsARefusal() throws Exception {
        maketaxpayment screen = taxScreen();
        // Checks run tax, account, assessment year, period from, period to, then amount, one
        // message per click.
        assertEquals("Pls Select Tax", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.taxname, 2);
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.DebitAccNo, 1);
        assertEquals("Pls Enter Assessment Year", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.assyear, "2026");
        assertEquals("Pls Enter Period From", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.taxperdfrom, "01/01/2026");
        assertEquals("Pls Enter Period To", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.taxprdto, "31/12/2026");
        assertEquals("Pls Enter Tax Amount", dialogOnClick(screen, R.id.button1));
        // LAST YEAR passes the form and is refused by the server on confirm.
        assertEquals("INVALID ASSESSMENT YEAR", resultAfterClick(taxFor("LAST YEAR"), R.id.btnconfirm, R.id.strMsg));
    }

    /** The premium form filled for the first insurer from the first account and submitted: its confirm step. */
    private static premiumpayment premiumFor(String policyNo) throws InterruptedException {
        premiumpayment screen = TestBank.openFromOtherServices("60", premiumpayment.class);
        select(screen, R.id.InsCompany, 1);
        select(screen, R.id.DebitAccNo, 1);
        type(screen, R.id.txtPolicyNo, policyNo);
        type(screen, R.id.txtAmount, "4500");
        // The form is filled but not sent; each caller presses button1 itself through
        // clickUntilShown.
        return screen;
    }

    @Test
    public void premiumIsPaidToTheInsurer() throws Exception {
        premiumpayment screen = premiumFor("JL/2026/0045");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals("JUBILEE INSURANCE", text(screen, R.id.lblvInsCmp));
        assertEquals("JL/2026/0045", text(screen, R.id.lblvPolicyNo));
        // The OTP row shows on the confirm step, so both the PIN and lastOtp are typed before
        // btnconfirm.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblOTP).getVisibility());

        type(screen, R.id.txtTrnPin, "2468");
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        String result = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        assertEquals("Transaction successful. Scroll ID  " + TestBank.latest("transaction").get("scrollid"), result);
        // The payer loses 4500 (152340.50 - 4500 = 147840.50) and the insurer's account
        // 0011002000301 reads 4500.00.
        assertEquals("147840.50", TestBank.balance("0011001000101"));
        assertEquals("4500.00", TestBank.balance("0011002000301"));
    }

    @Test
    public void premiumPaymentChecksItsFieldsAndShowsRefusals() throws Exception {
        premiumpayment screen = TestBank.openFromOtherServices("60", premiumpayment.class);
        assertEquals("Please select insurance company", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.InsCompany, 2);
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.DebitAccNo, 1);
        assertEquals("Please enter policy number", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.txtPolicyNo, "JL/2026/0045");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.txtAmount, "4500");
        // The policy number accepted with insurer 1 in premiumIsPaidToTheInsurer is refused with
        // insurer 2, and the refusal is read from strMsg, not a dialog.
        assertEquals("INVALID POLICY NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        premiumpayment confirm = premiumFor("JL/2026/0045");
        clickUntilShown(confirm, R.id.button1, R.id.frameLayout2);
        // As on the KITS screens, the PIN is asked for before the OTP.
        assertEquals("Please enter transaction PIN", dialogOnClick(confirm, R.id.btnconfirm));
        type(confirm, R.id.txtTrnPin, "2468");
        assertEquals("Please enter OTP", dialogOnClick(confirm, R.id.btnconfirm));
        type(confirm, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", resultAfterClick(confirm, R.id.btnconfirm, R.id.strMsg));
    }

    @Test
    public void premiumPaymentWithoutItsInsurerListAsksForAnInsurer() throws Exception {
        // companyNames is reached through the class and so outlives one screen; emptying it leaves
        // the failed list request below to decide what the spinner holds.
        premiumpayment.companyNames.clear(); // as on the first opening in the app's process
        // With the insurer-list reply swapped for TestBank.ERROR_PAGE, no insurer is loaded and
        // submitting must still ask for one.
        TestBank.changeReplies("GetIBInsuranceCompList", TestBank.ERROR_PAGE);
        premiumpayment screen = TestBank.openFromOtherServices("60", premiumpayment.class);
        assertEquals("Please select insurance company", dialogOnClick(screen, R.id.button1));
    }

    /** The school-fee form filled for the first school's student from the first account, submitted: its confirm step. */
    private static schoolfeecollection feeFor(String birthDate) throws InterruptedException {
        schoolfeecollection screen = TestBank.openFromOtherServices("62", schoolfeecollection.class);
        select(screen, R.id.instName, 1);
        select(screen, R.id.debitacno, 1);
        type(screen, R.id.studregis, "RA2019-117");
        type(screen, R.id.birthdate, birthDate);
        type(screen, R.id.feeamount, "25000");
        // button1 is pressed but not awaited; callers wait for frameLayout2 themselves.
        screen.findViewById(R.id.button1).performClick();
        return screen;
    }

    @Test
    public void schoolFeeIsPaidToTheSchool() throws Exception {
        schoolfeecollection screen = feeFor("14/03/2012");
        TestBank.await(() -> screen.findViewById(R.id.frameLayout2).getVisibility() == View.VISIBLE);
        assertEquals("RIVERSIDE ACADEMY", text(screen, R.id.dinstname));
        assertEquals("RA2019-117", text(screen, R.id.dstudregis));
        // trnotp is left unchanged in this test, so the OTP row shows and both codes are typed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabOTP).getVisibility());

        type(screen, R.id.otppin, TestBank.lastOtp());
        type(screen, R.id.trnpin, "2468");
        String result = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        assertEquals("Transaction successful. Batch ID: " + TestBank.latest("transaction").get("scrollid"), result);
        // The payer loses 25000 (152340.50 - 25000 = 127340.50) and the school's account
        // 0011002000401 reads 25000.00.
        assertEquals("127340.50", TestBank.balance("0011001000101"));
        assertEquals("25000.00", TestBank.balance("0011002000401"));
    }

    @Test
    public void schoolFeeChecksItsFieldsAndShowsRefusals() throws Exception {
        schoolfeecollection screen = TestBank.openFromOtherServices("62", schoolfeecollection.class);
        // Checks run institution, account, registration number, birth date, then amount, one
        // message per click.
        assertEquals("Please select institution", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.instName, 1);
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.debitacno, 1);
        assertEquals("Please enter student registration number", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.studregis, "RA2019-117");
        assertEquals("Please enter date of birth", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.birthdate, "15/03/2012");
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.feeamount, "25000");
        // A birth date one day off, 15/03/2012 against the 14/03/2012 that pays in
        // schoolFeeIsPaidToTheSchool, is refused by the server.
        assertEquals("INVALID REGISTRATION NUMBER OR DATE OF BIRTH", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        // a bank that asks no OTP: the fee is paid with the transaction PIN alone
        bank.bank().all("bank").get(0).put("trnotp", "0");
        schoolfeecollection noOtp = feeFor("14/03/2012");
        TestBank.await(() -> noOtp.findViewById(R.id.frameLayout2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noOtp.findViewById(R.id.tabOTP).getVisibility());
        assertEquals("Please enter transaction PIN", dialogOnClick(noOtp, R.id.btnconfirm));
        type(noOtp, R.id.trnpin, "2468");
        assertEquals("Transaction successful. Batch ID: " + TestBank.latest("transaction").get("scrollid"), resultAfterClick(noOtp, R.id.btnconfirm, R.id.strMsg));
        // The balance is the same 127340.50 as after one payment, so the refused attempt above
        // debited nothing.
        assertEquals("127340.50", TestBank.balance("0011001000101"));
    }
}
