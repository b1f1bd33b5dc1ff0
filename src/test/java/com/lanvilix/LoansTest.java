/*
 * Runs the loan screens under Robolectric against the test bank with the user signed in. Results
 * are read from dialogs, the R.id.strMsg result line, table views and the loanenquiry rows the
 * bank stores. The repayment and newerRequest helpers fill a form, so each test varies only the
 * field it checks. Menu screens open through TestBank.openFromMenu, while loanrequestnew is built
 * directly. Money is checked through the savings and loan balances, with the loan carried as a
 * negative balance, and the PDF tests compare the saved file byte for byte with what the test bank
 * serves.
 */
package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.dialogMessage;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.values;
import static com.lanvilix.Screens.viewedPdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import bankservice.BankService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The loan screens after a sign-in: loan information, repayment, requests, calculator, rate sheet and forms. */
@RunWith(AppTestRunner.class)
public class LoansTest {
    static final String SAVINGS = "0011001000101";
    static final String LOAN = "0011005000102";
    /**
     * Kept to read the rows the bank stored, such as the loan enquiries.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    // loan information

    @Test
    public void loanInformationShowsTheSummaryAndTheSchedule() throws Exception {
        loanaccountinformation screen = TestBank.openFromMenu(3, "48", loanaccountinformation.class);
        // Position 1 is the loan account; the summary panel appears once the reply is in.
        select(screen, R.id.accountno, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        // Compared in order: contract number, issue and close dates, loan amount, months, rate,
        // outstanding, overdue, accrued interest and currency.
        assertEquals(Arrays.asList(LOAN, "15/01/2026", "15/01/2029", "360,000.00", "36", "13.00", "320,000.00", "0.00", "3466.67", "KES"),
                Arrays.asList(text(screen, R.id.txtContractNo), text(screen, R.id.txtIssueDate), text(screen, R.id.txtCloseDate),
                        text(screen, R.id.txtAmountOfLoan), text(screen, R.id.txtPeriod), text(screen, R.id.txtInterestRate),
                        text(screen, R.id.txtBalOS), text(screen, R.id.txtOverdueAmount), text(screen, R.id.txtAccruedInterest),
                        text(screen, R.id.txtCurrency)));

        screen.findViewById(R.id.ShowMore).performClick();
        TableLayout schedule = screen.findViewById(R.id.tableDetails);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        // values flattens the table at 7 values per instalment, for 36 instalments.
        List<String> rows = values(schedule);
        assertEquals(36 * 7, rows.size());
        // First instalment: number, date, principal, interest, total and status. Interest 3900.00
        // = 360,000 × 13% / 12, and 8229.82 + 3900.00 = 12129.82.
        assertEquals(Arrays.asList("1", "15/02/2026", "8229.82", "3900.00", "12129.82", "PAID"), rows.subList(0, 6));
        // Index 3 × 7 + 5 = 26 is the fourth instalment's status and 4 × 7 + 5 = 33 the fifth's:
        // four are paid and the fifth is due.
        assertEquals(Arrays.asList("PAID", "DUE"), Arrays.asList(rows.get(3 * 7 + 5), rows.get(4 * 7 + 5)));
    }

    @Test
    public void loanInformationChecksTheAccountAndShowsTheRefusal() throws Exception {
        loanaccountinformation screen = TestBank.openFromMenu(3, "48", loanaccountinformation.class);
        // With no account chosen, a dialog is shown without any request.
        assertEquals(screen.getString(R.string.plsselectacno), dialogAfterClick(screen, R.id.button1));
        // Appending savings to the session's loan account list makes it selectable at position 2,
        // so the bank is asked about an account that is not a loan.
        SessionActivity.loanAccountNos.add(SAVINGS);
        select(screen, R.id.accountno, 2);
        assertEquals("INVALID LOAN ACCOUNT", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // loan repayment

    /** The repayment screen filled to pay the amount from the debit account at that position to the loan. */
    static loanrepayment repayment(int debit, String amount) {
        loanrepayment screen = TestBank.openFromMenu(3, "49", loanrepayment.class);
        select(screen, R.id.DebitAccNo, debit);
        // Credit position 1 is the loan account.
        select(screen, R.id.creditAcno, 1);
        type(screen, R.id.amount, amount);
        type(screen, R.id.particular, "INSTALMENT");
        return screen;
    }

    @Test
    public void loanRepaymentPaysWithPinAndOtpAndLowersTheOutstanding() throws Exception {
        loanrepayment screen = repayment(1, "12129.82");
        // frameLayout2 is the confirmation panel, and its OTP row must be visible. The OTP the
        // bank sent is read back below.
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabOTP).getVisibility());
        assertEquals(Arrays.asList(SAVINGS, LOAN, "12,129.82"),
                Arrays.asList(text(screen, R.id.dfrmacno), text(screen, R.id.dtoacno), text(screen, R.id.damount)));

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        String shown = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        assertTrue(shown, shown.startsWith(screen.getString(R.string.fundsuccemsg)));
        // −320000.00 + 12129.82 = −307870.18 on the loan, and 152340.50 − 12129.82 = 140210.68 on
        // savings.
        assertEquals("-307870.18", TestBank.balance(LOAN));
        assertEquals("140210.68", TestBank.balance(SAVINGS));
    }

    @Test
    public void loanRepaymentChecksTheAccountsAndAmountAndRefusesAWrongOtp() throws Exception {
        loanrepayment screen = repayment(2, "5000");
        // Debit position 2 is refused as the same account as the credit, and position 3 for its
        // other currency.
        assertEquals(screen.getString(R.string.cranddraccountcannotbesame), dialogAfterClick(screen, R.id.button1));
        select(screen, R.id.DebitAccNo, 3);
        assertEquals(screen.getString(R.string.cranddraccountcurrencybesame), dialogAfterClick(screen, R.id.button1));
        select(screen, R.id.DebitAccNo, 1);
        type(screen, R.id.amount, "0");
        assertEquals("Amount Can not be Zero or Negative", dialogAfterClick(screen, R.id.button1));
        // A lone dot counts as no amount, not as zero.
        type(screen, R.id.amount, ".");
        assertEquals(screen.getString(R.string.plsenteramout), dialogAfterClick(screen, R.id.button1));

        type(screen, R.id.amount, "5000");
        clickUntilShown(screen, R.id.button1, R.id.frameLayout2);
        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, "000000");
        assertEquals("INVALID OTP", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        // The refused OTP leaves the loan at its −320000.00 start.
        assertEquals("-320000.00", TestBank.balance(LOAN));
    }

    // loan requests

    @Test
    public void loanRequestSendsTheEnquiry() throws Exception {
        loanrequest screen = TestBank.openFromMenu(3, "50", loanrequest.class);
        // Loan types load behind progressDialog92, so its closing means the spinner is filled.
        TestBank.await(() -> !screen.progressDialog92.isShowing());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.loantype)).getAdapter().getCount());
        select(screen, R.id.loantype, 1);
        // The rate for the chosen type arrives in a later reply.
        TestBank.await(() -> text(screen, R.id.ratofint).equals("13.00"));
        type(screen, R.id.nofomonths, "24");
        type(screen, R.id.requloanamount, "200000");
        type(screen, R.id.proposedinstamt, "10000");
        type(screen, R.id.yearlygrossincome, "1200000");
        String shown = dialogAfterClick(screen, R.id.button1);
        Map<String, String> enquiry = bank.bank().all("loanenquiry").get(0);
        // The message joins the text and the enquiry number of the first stored loanenquiry row
        // with " : ". The newer screen joins them with nothing.
        assertEquals(screen.getString(R.string.loanreqmsg) + " : " + enquiry.get("enquiryno"), shown);
        // The amount is stored with two decimals.
        assertEquals(Arrays.asList("501", "200000.00", "24"), Arrays.asList(enquiry.get("product"), enquiry.get("amount"), enquiry.get("period")));
    }

    @Test
    public void loanRequestChecksTheTypeAndTenure() throws Exception {
        loanrequest screen = TestBank.openFromMenu(3, "50", loanrequest.class);
        TestBank.await(() -> !screen.progressDialog92.isShowing());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.loantype)).getAdapter().getCount());
        assertEquals(screen.getString(R.string.plsselectloantype), dialogAfterClick(screen, R.id.button1));
        select(screen, R.id.loantype, 2);
        // With a type chosen but no tenure, the refusal names the tenure.
        assertEquals(screen.getString(R.string.plsenterloantenure), dialogAfterClick(screen, R.id.button1));
    }

    /** The newer request screen (started by an Intent: no menu starts it), its loan types loaded, filled for the second. */
    static loanrequestnew newerRequest(int disbursement, String account) throws InterruptedException {
        // Built directly, so it waits on its own for the loan types behind progressDialog93.
        loanrequestnew screen = Robolectric.buildActivity(loanrequestnew.class).setup().get();
        TestBank.await(() -> !screen.progressDialog93.isShowing());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.loantype)).getAdapter().getCount());
        select(screen, R.id.loantype, 2);
        type(screen, R.id.nofomonths, "120");
        type(screen, R.id.requloanamount, "3000000");
        select(screen, R.id.disptype, disbursement);
        type(screen, R.id.dispaccountno, account);
        return screen;
    }

    @Test
    public void newerLoanRequestSendsTheEnquiryWithItsDisbursementAccount() throws Exception {
        loanrequestnew screen = newerRequest(0, SAVINGS);
        String shown = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        Map<String, String> enquiry = bank.bank().all("loanenquiry").get(0);
        assertEquals(screen.getString(R.string.loanreqmsg) + enquiry.get("enquiryno"), shown);
        // Disbursement position 0 is stored as disb 1, together with the account given.
        assertEquals(Arrays.asList("502", "3000000.00", "120", "1", SAVINGS), Arrays.asList(enquiry.get("product"), enquiry.get("amount"),
                enquiry.get("period"), enquiry.get("disb"), enquiry.get("disbacno")));
    }

    @Test
    public void newerLoanRequestPaysToTheWalletAndRefusesAnUnknownOne() throws Exception {
        loanrequestnew screen = newerRequest(1, "254700000000");
        // The unknown wallet is refused, and the filled form stays for another number.
        assertEquals("INVALID WALLET NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        type(screen, R.id.dispaccountno, "254711000001");
        assertTrue(resultAfterClick(screen, R.id.button1, R.id.strMsg).startsWith(screen.getString(R.string.loanreqmsg)));
        // Position 1 is stored as disb 2. get(0) is that enquiry, so the refused wallet stored no
        // row.
        assertEquals("2", bank.bank().all("loanenquiry").get(0).get("disb"));
        type(screen, R.id.dispaccountno, "");
        // A blank wallet is refused in a dialog.
        assertEquals(screen.getString(R.string.plsenterwallet), dialogAfterClick(screen, R.id.button1));
    }

    // loan calculator

    @Test
    public void loanCalculatorShowsTheInstalment() throws Exception {
        loancalulator screen = TestBank.openFromMenu(3, "51", loancalulator.class);
        type(screen, R.id.txtIntRate, "12");
        type(screen, R.id.txtLoanAmount, "100000");
        type(screen, R.id.txtNoMonthInst, "12");
        // 8884.88 is 100000 × 0.01 / (1 − 1.01^−12), the level instalment at 1% a month over 12
        // months.
        assertEquals(screen.getString(R.string.installmentamountmsg) + " 8884.88", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void loanCalculatorChecksTheFieldsAndShowsTheRefusal() throws Exception {
        loancalulator screen = TestBank.openFromMenu(3, "51", loancalulator.class);
        // The rate is the first field checked.
        assertEquals(screen.getString(R.string.plsenterinterestrate), dialogAfterClick(screen, R.id.button1));
        type(screen, R.id.txtIntRate, "12");
        type(screen, R.id.txtLoanAmount, "100000");
        type(screen, R.id.txtNoMonthInst, "0");
        // Zero instalments pass the form's checks and are refused in the result line.
        assertEquals("INVALID NUMBER OF INSTALMENTS", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // loan rate sheet and forms

    @Test
    public void loanRateListDownloadsAndOpensTheLoanRateSheet() throws Exception {
        loaninterestratelist screen = TestBank.openFromMenu(3, "52", loaninterestratelist.class);
        // Storage is marked mounted before the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = viewedPdf(screen, R.id.btnDownload, "LoanIntList.pdf");
        assertTrue(Arrays.equals(TestBank.served("loan-rates.pdf"), Files.readAllBytes(file.toPath())));
        // kept in the app's own folder, not in the storage that other apps share
        assertTrue(file.getPath().startsWith(screen.getExternalFilesDir(null).getPath()));
    }

    @Test
    public void loanFormDownloadOpensTheFormOfTheChosenLoanType() throws Exception {
        loanformdownload screen = TestBank.openFromMenu(3, "53", loanformdownload.class);
        // The types load into the static accountNames list. Because Select sits at position 0,
        // position 2 is the mortgage loan.
        TestBank.await(() -> loanformdownload.accountNames.size() == 3);
        assertEquals(Arrays.asList("Select", "PERSONAL LOAN", "MORTGAGE LOAN"), loanformdownload.accountNames);
        assertEquals(screen.getString(R.string.plsselectloantype), dialogAfterClick(screen, R.id.btnDownload));
        select(screen, R.id.cmbLoanType, 2);
        File file = viewedPdf(screen, R.id.btnDownload, "LoanForm.pdf");
        assertTrue(Arrays.equals(TestBank.served("loanform-mortgage.pdf"), Files.readAllBytes(file.toPath())));

        // the next download waits behind the progress dialog, and says so where the form can't be saved
        assertTrue(file.delete() && file.mkdir());
        // With a directory at the form's path the save fails. The progress dialog shows until the
        // download ends, and the error follows it.
        screen.findViewById(R.id.btnDownload).performClick();
        assertTrue(screen.progressDialog89.isShowing());
        TestBank.await(() -> !screen.progressDialog89.isShowing());
        assertEquals(screen.getString(R.string.errMsg5), dialogMessage());
    }
}
