/*
 * Robolectric tests that drive the EFT and SWIFT screens against a test bank that is started fresh
 * and signed into before each test. The EFT helpers fill the transfer form up to its confirm step,
 * then confirm it with the PIN and the OTP that was sent, and return the reference. Later tests
 * use that reference to seed requests for the acknowledgement (first approval) and passing (second
 * approval) screens, and for the status lists. The SWIFT helpers walk the three-step form, and
 * open pending requests after an OTP arrives in the bank's outbox. Results are checked through
 * dialog texts, list row maps, and records and balances read back from `bank`.
 */
package com.lanvilix;

import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.dialogAfterPress;
import static com.lanvilix.Screens.dialogMessage;
import static com.lanvilix.Screens.press;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import bankservice.BankService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** EFT to a saved other-bank payee and SWIFT requests, with their first and second approval and their status lists. */
@RunWith(AppTestRunner.class)
public class EftSwiftTest {
    /**
     * Debit account for every transfer here; the screens show its balance as 152,340.50 until an
     * EFT is passed.
     */
    private static final String SAVINGS = "0011001000101";
    /**
     * Replaced in each setUp; tests read the stored requests, logouts and outbox through
     * bank.bank().
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // The bank is started before signIn, so every test begins from the same seeded data with a
        // signed-in session.
        bank = TestBank.start();
        TestBank.signIn();
    }

    /** The rows a list shows, each as the map its adapter binds. */
    private static List<Map<?, ?>> rows(ListView list) {
        List<Map<?, ?>> rows = new ArrayList<>();
        // The adapter count is re-read on each pass, and an empty adapter gives an empty list;
        // each item must be a Map or the cast fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Map<?, ?>) list.getAdapter().getItem(i));
        }
        return rows;
    }

    // ---------------------------------------------------------------- EFT

    /** EFTTransfer filled for an EFT of the amount to MARY ACHIENG and submitted: on its confirm step, the OTP sent. */
    private static EFTTransfer eftToConfirm(String transactionType, String amount) throws InterruptedException {
        // Menu position 1 is the transfers menu, and row id "88" starts EFTTransfer there, as
        // HomeMenuTest checks.
        EFTTransfer screen = TestBank.openFromMenu(1, "88", EFTTransfer.class);
        Spinner currencies = screen.findViewById(R.id.spCurrency);
        // The currency list loads asynchronously; selecting before its 5 entries arrive would find
        // nothing to select.
        TestBank.await(() -> currencies.getAdapter().getCount() == 5);
        select(screen, R.id.spDebitAccountNumber, SAVINGS);
        // The balance is fetched after the account is chosen and shown with grouping and two
        // decimals.
        TestBank.await(() -> text(screen, R.id.balance).equals("152,340.50"));
        select(screen, R.id.spTransactionType, transactionType);
        select(screen, R.id.spCurrency, "KES");
        // Choosing a saved payee fills the bank code and account fields, which the next two lines
        // check.
        select(screen, R.id.spBeneficiaryName, "MARY ACHIENG");
        assertEquals("ALPH0000101 - ALPHA COMMERCIAL BANK", text(screen, R.id.etBankCode));
        assertEquals("1200345678", text(screen, R.id.etBeneficiaryAccountNumber));
        type(screen, R.id.etTransactionAmount, amount);
        type(screen, R.id.etPerticular, "DECEMBER");
        // PAYE needs a payment type, employer and month. A first submit without them stops at the
        // payment-type message, so that check runs before the fields are filled.
        if (transactionType.equals("PAYE")) {
            assertEquals("Please select payment type", dialogAfterClick(screen, R.id.btnSubmit));
            select(screen, R.id.spPaymentType, "Normal Paye");
            type(screen, R.id.etEmployerName, "WANJIRU STORES");
            select(screen, R.id.spPayeMonth, "11");
        }
        // Submit sends the OTP and shows its notice. The neutral press closes the notice so the
        // confirm step's fields can be typed into.
        assertEquals("An OTP has been sent to your registered mobile number", dialogAfterClick(screen, R.id.btnSubmit));
        press(AlertDialog.BUTTON_NEUTRAL);
        return screen;
    }

    /** Confirms the EFT on its confirm step with the PIN and the OTP sent; returns the reference it is submitted under. */
    private static String confirmEft(EFTTransfer screen) throws InterruptedException {
        type(screen, R.id.etTransactionPin, "2468");
        type(screen, R.id.etOTPPin, TestBank.lastOtp());
        // TestBank.lastOtp() is read after submit, so it holds the OTP this EFT was sent.
        String message = dialogAfterClick(screen, R.id.btnSave);
        assertTrue(message, message.startsWith("Transfer Request Successful. Your Reference ID is : 7"));
        // The reference is the token after the last space: a message ending in ": 7001" gives
        // "7001".
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** An EFT submitted for approval through EFTTransfer; returns its reference. */
    private static String submitEft(String amount) throws InterruptedException {
        // Always a Salary Payment, so no PAYE details are needed.
        return confirmEft(eftToConfirm("Salary Payment", amount));
    }

    @Test
    public void eftToASavedPayeeIsSubmittedWithTheOtpAndPin() throws Exception {
        EFTTransfer screen = eftToConfirm("Salary Payment", "2500");
        // After the OTP notice the confirm panel is visible, and the amount typed as 2500 is shown
        // as 2,500.00.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollConfirm).getVisibility());
        assertEquals("2,500.00", text(screen, R.id.cnfTrnAmount));
        assertEquals("MARY ACHIENG - 1200345678", text(screen, R.id.cnfBeneficiaryName));
        confirmEft(screen);
        // the money leaves when the EFT is passed
        assertEquals("152340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void eftChecksItsFieldsTaxDetailsAndOtp() throws Exception {
        // A fresh screen with a transaction type, currency and amount but no payee, to check the
        // beneficiary message.
        EFTTransfer blank = TestBank.openFromMenu(1, "88", EFTTransfer.class);
        Spinner currencies = blank.findViewById(R.id.spCurrency);
        TestBank.await(() -> currencies.getAdapter().getCount() == 5);
        select(blank, R.id.spTransactionType, "Direct Credit");
        select(blank, R.id.spCurrency, "KES");
        type(blank, R.id.etTransactionAmount, "10");
        assertEquals("Please select beneficiary", dialogAfterClick(blank, R.id.btnSubmit));

        EFTTransfer screen = eftToConfirm("PAYE", "900");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cnfPayeDetails).getVisibility());
        assertEquals("Normal Paye", text(screen, R.id.cnfPayePaymentType));
        // The month picked was 11; the year is filled by the screen, so only the suffix is
        // compared.
        assertTrue(text(screen, R.id.cnfMonthYear).endsWith(" - 11 / 2024"));
        type(screen, R.id.etTransactionPin, "2468");
        // The PIN alone is not enough: without an OTP the save stops at the OTP message.
        assertEquals("Please enter OTP", dialogAfterClick(screen, R.id.btnSave));
        // "000000" is not the OTP that was sent, so the save is refused.
        type(screen, R.id.etOTPPin, "000000");
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnSave));
    }

    @Test
    public void eftAcknowledgementPassesOrRejectsSubmittedEfts() throws Exception {
        // Two EFTs are submitted in order, so the acknowledgement list should hold both, with the
        // first one at row 0.
        String first = submitEft("2500");
        String second = submitEft("700");
        // Row "105" of the transfers menu is EFTAcknowledgement.
        EFTAcknowledgement screen = TestBank.openFromMenu(1, "105", EFTAcknowledgement.class);
        ListView list = screen.findViewById(R.id.mListEftAcknowledgement);
        TestBank.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(first, rows(list).get(0).get("TSCROLLID"));

        // The click passes a null view with position 0; the details load asynchronously, hence the
        // wait on the account text.
        list.performItemClick(null, 0, 0);
        TestBank.await(() -> text(screen, R.id.cnfAccountNumber).equals(SAVINGS + " - JANE WANJIRU"));
        // This screen shows the amount as "2500.00 - KES", not in the grouped form EFTTransfer
        // used.
        assertEquals("2500.00 - KES", text(screen, R.id.cnfTrnAmount));
        assertEquals("ALPH0000101 - ALPHA COMMERCIAL BANK", text(screen, R.id.cnfBeneficiaryBankCode));
        // Acknowledging asks for confirmation first; pressing its positive button returns the
        // success message. The second positive press closes that message, after which the list
        // reloads to the one EFT left.
        screen.findViewById(R.id.btnAcknowledgment).performClick();
        assertEquals("Transaction Acknowledged successfully Approved", dialogAfterPress(AlertDialog.BUTTON_POSITIVE));
        press(AlertDialog.BUTTON_POSITIVE);
        TestBank.await(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        TestBank.await(() -> text(screen, R.id.cnfTrnAmount).equals("700.00 - KES"));
        // Rejecting the last listed EFT leaves the list empty, so after the success message the
        // screen reports "No Data Found".
        screen.findViewById(R.id.btnReject).performClick();
        assertEquals("Transaction Rejected successfully", dialogAfterPress(AlertDialog.BUTTON_POSITIVE));
        assertEquals("No Data Found", dialogAfterPress(AlertDialog.BUTTON_POSITIVE));
        // The rejection is stored on the eft record whose scrollid is the reference that
        // confirmEft returned.
        assertEquals("REJECTED", bank.bank().find("eft", "scrollid", second).get("status"));
    }

    @Test
    public void eftPassingWithThePinSendsTheMoney() throws Exception {
        submitEft("2500");
        EFTAcknowledgement acknowledgement = TestBank.openFromMenu(1, "105", EFTAcknowledgement.class);
        ListView waiting = acknowledgement.findViewById(R.id.mListEftAcknowledgement);
        TestBank.await(() -> waiting.getAdapter().getCount() == 1);
        waiting.performItemClick(null, 0, 0);
        // Here the beneficiary reads account then name, the reverse of EFTTransfer's confirm step.
        TestBank.await(() -> text(acknowledgement, R.id.cnfBeneficiaryName).equals("1200345678 - MARY ACHIENG"));
        acknowledgement.findViewById(R.id.btnAcknowledgment).performClick();
        dialogAfterPress(AlertDialog.BUTTON_POSITIVE);

        // Row "106" opens EFTPassing; only the acknowledged EFT is listed there.
        EFTPassing screen = TestBank.openFromMenu(1, "106", EFTPassing.class);
        ListView list = screen.findViewById(R.id.mListEftPassing);
        TestBank.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        TestBank.await(() -> text(screen, R.id.cnfBeneficiaryName).equals("1200345678 - MARY ACHIENG"));
        assertEquals("ALPH0000101 - ALPHA COMMERCIAL BANK", text(screen, R.id.cnfBeneficiaryBankCode));
        assertEquals("Please enter transaction PIN", dialogAfterClick(screen, R.id.btnAcknowledgment));
        // "1111" is not the PIN used to confirm (2468). The pass fails with "No Data Found" and
        // the balance stays the same.
        type(screen, R.id.etTransactionPin, "1111");
        screen.findViewById(R.id.btnAcknowledgment).performClick();
        assertEquals("No Data Found", dialogAfterPress(AlertDialog.BUTTON_POSITIVE));
        assertEquals("152340.50", TestBank.balance(SAVINGS));

        type(screen, R.id.etTransactionPin, "2468");
        screen.findViewById(R.id.btnAcknowledgment).performClick();
        assertEquals("Transaction Passing successfully Approved", dialogAfterPress(AlertDialog.BUTTON_POSITIVE));
        // 152,340.50 less the 2,500 passed gives 149,840.50.
        assertEquals("149840.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void eftStatusListsTheDaysEftsOrOne() throws Exception {
        String first = submitEft("2500");
        String second = submitEft("700");
        ViewEFTStatus screen = TestBank.openFromMenu(1, "103", ViewEFTStatus.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftTransfer);
        // With no transaction number, View lists both EFTs submitted in this test.
        screen.findViewById(R.id.btnView).performClick();
        TestBank.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("ENTERED", rows(list).get(1).get("STATUS"));
        assertEquals("ALPHA COMMERCIAL BANK", rows(list).get(1).get("BANKNAME"));

        // Filtering on the second reference leaves one row, the 700 EFT; the first reference with
        // a 9 appended matches nothing.
        type(screen, R.id.etTransactionNo, second);
        screen.findViewById(R.id.btnView).performClick();
        TestBank.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("700.00", rows(list).get(0).get("AMOUNT"));
        type(screen, R.id.etTransactionNo, first + "9");
        screen.findViewById(R.id.btnView).performClick();
        TestBank.await(() -> list.getAdapter().getCount() == 0);
    }

    // ---------------------------------------------------------------- SWIFT

    /** SwiftTransfer's three steps filled for 100 US dollars from savings, and the OTP sent. */
    private static SwiftTransfer swiftToConfirm() throws InterruptedException {
        // Row "102" of the transfers menu is SwiftTransfer; the country list loads asynchronously,
        // so the test waits for its 5 entries.
        SwiftTransfer screen = TestBank.openFromMenu(1, "102", SwiftTransfer.class);
        Spinner countries = screen.findViewById(R.id.spBeneficiaryBankCountry);
        TestBank.await(() -> countries.getAdapter().getCount() == 5);
        // Moving on with no account chosen is refused before any field is checked.
        assertEquals("Please select account number", dialogAfterClick(screen, R.id.btnNext2));
        select(screen, R.id.spAccountNumber, SAVINGS);
        TestBank.await(() -> text(screen, R.id.balance).equals("152,340.50"));
        // Choosing the account also fills the customer address from the bank.
        assertEquals("P.O. BOX 1234-00100", text(screen, R.id.address));
        select(screen, R.id.spIndustry, "TRADE");
        select(screen, R.id.spRemittanceType, "Foreign");
        type(screen, R.id.swiftTransactionAmount, "100");
        select(screen, R.id.spCurrency, "US DOLLAR");
        // The debit for 100 US dollars is computed by the screen and shown unformatted as 12950.0.
        assertEquals("12950.0", text(screen, R.id.customer_ac_debit));
        screen.findViewById(R.id.btnNext2).performClick();

        // An unknown BIC is refused. A known one fills the bank name asynchronously, hence the
        // wait before continuing.
        type(screen, R.id.benBankBicCode, "NOSUCHBIC");
        assertEquals("Please Enter Correct Beneficiary Code", dialogAfterClick(screen, R.id.btnVerify));
        type(screen, R.id.benBankBicCode, "ALPHGB2LXXX");
        screen.findViewById(R.id.btnVerify).performClick();
        TestBank.await(() -> text(screen, R.id.beneficiary_bankName).equals("ALPHA TRADE BANK PLC"));
        type(screen, R.id.beneficiary_bank_branch, "CITY");
        type(screen, R.id.beneficiary_bank_city, "LONDON");
        select(screen, R.id.spBeneficiaryBankCountry, "UNITED KINGDOM");
        // The intermediary bank is verified the same way with its own button, and its name is
        // filled in the same way.
        type(screen, R.id.intermediary_bank_swift_code, "ZETADEFFXXX");
        screen.findViewById(R.id.btnVerify1).performClick();
        TestBank.await(() -> text(screen, R.id.intermediaryBankName).equals("ZETA HANDELSBANK AG"));
        select(screen, R.id.intermediary_bank_country, "GERMANY");
        screen.findViewById(R.id.btnNext3).performClick();

        type(screen, R.id.beneficiary_customer_a_c_no, "GB11ALPH0001");
        type(screen, R.id.beneficiary_customer_name, "OCHIENG IMPORTS LTD");
        type(screen, R.id.beneficiary_customer_address, "1 HIGH ROAD, LONDON");
        // The third step refuses to save until a charges option is chosen.
        assertEquals("Please select charges details", dialogAfterClick(screen, R.id.btnSave));
        select(screen, R.id.spCharges_detail, "Sharing");
        type(screen, R.id.sender_to_receiver_information, "ORDER 77");
        // Save sends the OTP and shows its notice; the neutral press closes it, leaving the
        // confirm step showing.
        assertEquals("OTP Send To Your EMAIL ID and Mobile Number", dialogAfterClick(screen, R.id.btnSave));
        press(AlertDialog.BUTTON_NEUTRAL);
        return screen;
    }

    @Test
    public void swiftRequestIsMadeInThreeStepsWithAnOtp() throws Exception {
        SwiftTransfer amountless = TestBank.openFromMenu(1, "102", SwiftTransfer.class);
        Spinner currencies = amountless.findViewById(R.id.spCurrency);
        // Waiting for more than one entry is enough to pick a currency; the amount is left empty
        // to check the calculate message.
        TestBank.await(() -> currencies.getAdapter().getCount() > 1);
        select(amountless, R.id.spCurrency, "US DOLLAR");
        assertEquals("Please enter transaction amount", dialogAfterClick(amountless, R.id.btnCalculate));

        SwiftTransfer screen = swiftToConfirm();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollViewConfirm).getVisibility());
        assertEquals("GB11ALPH0001 - OCHIENG IMPORTS LTD", text(screen, R.id.cnfBeneficiaryAcno));
        assertEquals("ALPHA TRADE BANK PLC", text(screen, R.id.cnfBeneficiaryBankName));
        assertEquals("UNITED KINGDOM", text(screen, R.id.cnfBeneficiaryBankCountry));
        // Back from the confirm step returns to the form rather than leaving the screen. Saving
        // again sends a new OTP.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.scrollViewConfirm).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollMain).getVisibility());
        assertEquals("OTP Send To Your EMAIL ID and Mobile Number", dialogAfterClick(screen, R.id.btnSave));
        press(AlertDialog.BUTTON_NEUTRAL);
        type(screen, R.id.etOTPPin, "000000");
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnSubmit));

        // lastOtp now holds the OTP from the second save, the one the request must be confirmed
        // with.
        type(screen, R.id.etOTPPin, TestBank.lastOtp());
        String message = dialogAfterClick(screen, R.id.btnSubmit);
        assertTrue(message, message.startsWith("SWIFT Transfer Request Successful . Reference Id : OTT7"));
        // The stored request has the same debit the screen showed, and the beneficiary country
        // stored as "GB", not the name shown.
        Map<String, String> request = bank.bank().find("swift", "refno", message.substring(message.lastIndexOf(' ') + 1));
        assertEquals("12950.0", request.get("partydebit"));
        assertEquals("GB", request.get("bencountry"));
    }

    /** Opens the request of the loaded list in the approval screen and waits for the OTP the screen asks for. */
    private void openRequest(ListView list, int row) throws InterruptedException {
        // The dialog shown while the screen's lists load must close before a click can open a
        // request.
        TestBank.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the screen's lists loaded
        // Opening a request sends an OTP. Counting the outbox first lets the wait below detect the
        // new message, so lastOtp afterwards returns that OTP.
        int sent = bank.bank().outbox.size();
        list.performItemClick(null, row, row);
        TestBank.await(() -> bank.bank().outbox.size() > sent && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** SwiftAcknowledgment's first approval of the request entered by the customer's other user, the first of those listed. */
    private void acknowledgeSeededRequest(int listed) throws InterruptedException {
        // Row "107" opens SwiftAcknowledgment; listed is the number of rows expected, since the
        // tests create different numbers of requests.
        SwiftAcknowledgment screen = TestBank.openFromMenu(1, "107", SwiftAcknowledgment.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftAcknowledgment);
        TestBank.await(() -> list.getAdapter().getCount() == listed);
        openRequest(list, 0);
        assertEquals("KIPCHOGE TRADERS LTD", text(screen, R.id.txtBeneficiaryCustomerName));
        assertEquals("UNITED KINGDOM", text(screen, R.id.txtBeneficiaryBankCountry));
        assertEquals("TRADE", text(screen, R.id.txtIndustry));
        assertEquals("004512", text(screen, R.id.txtChequeNo));
        // The OTP that openRequest waited for approves the request; its reference, OTT6999101, is
        // checked in the success message.
        type(screen, R.id.etEmailOTp, TestBank.lastOtp());
        assertEquals("Transaction Acknowledged successfully Approved with Reference ID : OTT6999101", dialogAfterClick(screen, R.id.btnAcknowledge));
    }

    @Test
    public void swiftAcknowledgmentApprovesAnotherUsersRequest() throws Exception {
        // The signed-in user's own request is submitted first, so two rows are listed, with the
        // seeded request at row 0 and this one at row 1.
        SwiftTransfer own = swiftToConfirm();
        type(own, R.id.etOTPPin, TestBank.lastOtp());
        dialogAfterClick(own, R.id.btnSubmit);
        SwiftAcknowledgment screen = TestBank.openFromMenu(1, "107", SwiftAcknowledgment.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftAcknowledgment);
        TestBank.await(() -> list.getAdapter().getCount() == 2);
        // Opening one's own request is refused with a message, not with the approval form.
        list.performItemClick(null, 1, 1);
        assertEquals("Same User Cannot Authorise Transfer Request", dialogMessage());

        acknowledgeSeededRequest(2);
        // The seeded request is found by its request number, and after approval its status is
        // ACKNOWLEDGED.
        assertEquals("ACKNOWLEDGED", bank.bank().find("swift", "requestno", "6999101").get("status"));
    }

    @Test
    public void swiftAcknowledgmentOpensARequestWhenTheIndustryListFailed() throws Exception {
        // The industry list's reply is replaced with an error page. The screen shows errMsg5,
        // which the wait finds by skipping progress dialogs.
        TestBank.changeReplies("GetForexMasterData", TestBank.ERROR_PAGE);
        SwiftAcknowledgment screen = TestBank.openFromMenu(1, "107", SwiftAcknowledgment.class);
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(screen.getString(R.string.errMsg5), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Once the error is dismissed, a request still opens and shows its details.
        openRequest(screen.findViewById(R.id.mListViewSwiftAcknowledgment), 0);
        assertEquals("KIPCHOGE TRADERS LTD", text(screen, R.id.txtBeneficiaryCustomerName));
    }

    @Test
    public void swiftAcknowledgmentGoesBackToItsListWhenARequestCantBeRead() throws Exception {
        // With the balance reply failing, opening a request shows errMsg5 and keeps the list
        // visible instead of the confirm panel.
        TestBank.changeReplies("GetBalance", TestBank.ERROR_PAGE);
        SwiftAcknowledgment screen = TestBank.openFromMenu(1, "107", SwiftAcknowledgment.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftAcknowledgment);
        TestBank.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Screens.awaitDialog(screen.getString(R.string.errMsg5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mLinearListview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mLinearConfirm).getVisibility());
    }

    @Test
    public void swiftPassingSendsAnAcknowledgedRequestsMoney() throws Exception {
        acknowledgeSeededRequest(1);
        // Row "108" opens SwiftPassing; only the request acknowledged just before is listed.
        SwiftPassing screen = TestBank.openFromMenu(1, "108", SwiftPassing.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftPassing);
        TestBank.await(() -> list.getAdapter().getCount() == 1);
        openRequest(list, 0);
        // The home icon returns to the list. Reopening the request sends another OTP, which
        // openRequest waits for again.
        screen.findViewById(R.id.imageViewHome).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listView).getVisibility());
        openRequest(list, 0);
        assertEquals("500", text(screen, R.id.txtCustomerAccountDebit));
        assertEquals("004512", text(screen, R.id.txtChequeNo));
        // A wrong OTP is refused before the real one passes the request.
        type(screen, R.id.etEmailOTp, "000000");
        assertEquals("INVALID OTP", dialogAfterClick(screen, R.id.btnAcknowledge));

        type(screen, R.id.etEmailOTp, TestBank.lastOtp());
        assertEquals("Transaction Passing successfully Approved with Reference ID : OTT6999101", dialogAfterClick(screen, R.id.btnAcknowledge));
        // Passing moves the seeded request's money, which shows in the balance of 0011003000103.
        assertEquals("1950.00", TestBank.balance("0011003000103"));
    }

    @Test
    public void swiftRequestsAreListedWithTheirStatus() throws Exception {
        // One acknowledged seeded request and one newly entered request, so the list shows both
        // with their different statuses.
        acknowledgeSeededRequest(1);
        SwiftTransfer own = swiftToConfirm();
        type(own, R.id.etOTPPin, TestBank.lastOtp());
        dialogAfterClick(own, R.id.btnSubmit);

        ViewSWIFTTransfer screen = TestBank.openFromMenu(1, "104", ViewSWIFTTransfer.class);
        ListView list = screen.findViewById(R.id.mListViewSwiftTransfer);
        // Row "104" opens ViewSWIFTTransfer. The acknowledged request is listed first, and the
        // entered one shows its amount as "100", unformatted.
        TestBank.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("ACKNOWLEDGED", rows(list).get(0).get("REQSTATUS"));
        assertEquals("OTT6999101", rows(list).get(0).get("REFNO"));
        assertEquals("ENTERED", rows(list).get(1).get("REQSTATUS"));
        assertEquals("100", rows(list).get(1).get("AMOUNT"));
    }
}
