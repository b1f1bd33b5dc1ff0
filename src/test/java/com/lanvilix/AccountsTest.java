package com.lanvilix;

import static com.lanvilix.Screens.awaitDialog;
import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.open;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.texts;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bankservice.BankService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The accounts menu's screens after a sign-in: balances, statements, interest, e-mail statements, virtual account, transfer lists. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
    /**
     * Account numbers the bank holds for the signed-in user; SAVINGS starts at 152,340.50, and
     * several tests work their expected balances from that figure.
     */
    private static final String SAVINGS = "0011001000101";
    private static final String LOAN = "0011005000102";
    /**
     * Kept so that tests can seed transfers and read stored records directly, without going
     * through a screen.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // The service must be up before signIn, because the sign-in talks to it.
        bank = TestBank.start();
        TestBank.signIn();
    }

    // accsummary

    @Test
    public void accountSummaryShowsEachAccountsBalance() throws Exception {
        accsummary screen = TestBank.openFromMenu(0, "2", accsummary.class);
        ViewGroup table = screen.findViewById(R.id.tableDetails);
        // The summary fills in on another thread, so the table is read only once it has rows.
        TestBank.await(() -> table.getChildCount() > 0);
        List<String> shown = texts(table);
        // The first five texts are one account's block (type, label, number, label, balance), so
        // 65 texts means 13 accounts.
        assertEquals(5 * 13, shown.size());
        assertEquals(List.of("Savings", "Account No", SAVINGS, "Balance", "152,340.50"), shown.subList(0, 5));
        // A debit balance keeps its minus sign once the thousands separators are added.
        assertTrue(shown.contains("-320,000.00"));
        assertTrue(shown.contains("USD"));
    }

    @Test
    public void accountSummaryOfNoKnownAccountSaysSo() throws Exception {
        // Set before the screen opens, so its request names only an account the bank does not
        // know.
        SessionActivity.groupAccountCsv = "0099999999999";
        accsummary screen = TestBank.openFromMenu(0, "2", accsummary.class);
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());
        assertEquals("Oops ! No Account Found", text(screen, R.id.strMsg));
    }

    // balquery, newministmt

    @Test
    public void balanceEnquiryShowsTheAccountThenItsMiniStatement() throws Exception {
        balquery screen = TestBank.openFromMenu(0, "3", balquery.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        // Clicks again until the result frame shows, since the first click may only start the
        // request.
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        assertEquals("152,340.50", text(screen, R.id.bqfld6));
        assertEquals("SAVINGS ACCOUNT", text(screen, R.id.bqfld1));

        newministmt mini = open(screen, R.id.btnMiniStatemnt, newministmt.class);
        ListView rows = mini.findViewById(R.id.listView1);
        TestBank.await(() -> rows.getAdapter() != null);
        // Three mini-statement rows; row 0's amount is grouped and carries a "(DR)" suffix for a
        // debit.
        assertEquals(3, rows.getAdapter().getCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("25,000.00 (DR)", text(newest, R.id.txtAmount));
        assertEquals("ATM WITHDRAWAL", text(newest, R.id.txtRemark));
    }

    @Test
    public void balanceEnquiryAsksForAnAccountAndAnEmptyMiniStatementSaysSo() throws Exception {
        balquery screen = TestBank.openFromMenu(0, "3", balquery.class);
        // With no account chosen, the screen refuses in a dialog before sending anything.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));

        // Opened directly with the loan account as the AcNo extra; that account has no entries, so
        // the screen reports none.
        Robolectric.buildActivity(newministmt.class, new Intent().putExtra("AcNo", LOAN)).setup();
        awaitDialog("No data found");
    }

    // ministmt

    @Test
    public void miniStatementOfTheChosenAccount() throws Exception {
        ministmt screen = Robolectric.buildActivity(ministmt.class).setup().get();
        // The expected text comes from the string resource rather than a literal, so the test
        // follows that resource.
        assertEquals(screen.getString(R.string.plsselectacno), dialogOnClick(screen, R.id.button1));

        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        ViewGroup rows = screen.findViewById(R.id.tableLayout2);
        TestBank.await(() -> rows.getChildCount() > 0);
        assertEquals(SAVINGS, text(screen, R.id.accountNo));
        assertEquals("3", text(screen, R.id.listofTrn));
        // This screen shows the date with a trailing space and the amount without grouping, unlike
        // newministmt.
        assertEquals(List.of("10/12/2026 ", "Dr", "25000.00", "ATM WITHDRAWAL"), texts(rows.getChildAt(0)));
        assertEquals("Cr", texts(rows.getChildAt(2)).get(1));

        // The home image finishes the activity.
        screen.findViewById(R.id.imageViewHome).performClick();
        assertTrue(screen.isFinishing());
    }

    // stmtgivenperiod

    /** The statement screen for the period, its account chosen and submitted; returns the texts it shows, or its message. */
    private static List<String> statement(stmtgivenperiod screen, String period) throws Exception {
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        select(screen, R.id.selectionspinner, period);
        screen.findViewById(R.id.button1).performClick();
        // The result frame becomes visible both for a list and for a message, so the wait covers
        // both outcomes.
        TestBank.await(() -> screen.resultFrame.getVisibility() == View.VISIBLE);
        List<String> shown = texts(screen.findViewById(R.id.tableDetails));
        // An empty table means the screen showed a message instead, which is returned as a
        // one-item list.
        return shown.isEmpty() ? List.of(text(screen, R.id.strMsg)) : shown;
    }

    @Test
    public void todaysStatementShowsTodaysTransfer() throws Exception {
        // Seeded at the bank for the working day, so today's statement has this single debit, with
        // running balance 152,340.50 − 1,200 = 151,140.50.
        bank.bank().transfer(SAVINGS, "0021002000201", 1200, "SCHOOL TRIP", "7100001");
        stmtgivenperiod screen = TestBank.openFromMenu(0, "4", stmtgivenperiod.class);
        assertEquals(List.of("Cr/Dr", "Dr", "Amount", "1,200.00", "Cheque Ref No", "0", "Particulars", "SCHOOL TRIP",
                "Value Date", SessionActivity.workingDate, "Running Balance", "151,140.50", "", ""), statement(screen, "Today's Statement"));
    }

    @Test
    public void statementForGivenDatesChecksThemAndListsTheirEntries() throws Exception {
        stmtgivenperiod screen = TestBank.openFromMenu(0, "4", stmtgivenperiod.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        select(screen, R.id.selectionspinner, "Given Dates");
        // Choosing Given Dates without a from date is refused.
        assertEquals("Please enter from date", dialogOnClick(screen, R.id.button1));

        screen.findViewById(R.id.imageButton1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 is November and the field reads 30/11/2025.
        picker.updateDate(2025, 10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, so the picker's date reaches the field before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30/11/2025", screen.fromDateField.getText().toString());
        screen.toDateField.setText("02/12/2026");
        // 30/11/2025 to 02/12/2026 is longer than a year, so it is refused.
        assertEquals("Please select a period of not more than one year", dialogOnClick(screen, R.id.button1));
        screen.fromDateField.setText("2026-12-02");
        // A from date that is not in dd/MM/yyyy form is treated as missing.
        assertEquals("Please enter from date", dialogOnClick(screen, R.id.button1));

        screen.fromDateField.setText("02/12/2026");
        // One day, 02/12/2026; its 14 texts are seven label-value pairs for one entry, so the odd
        // indexes hold the values.
        List<String> shown = statement(screen, "Given Dates");
        assertEquals(14, shown.size());
        assertEquals(List.of("Dr", "25,000.00", "000451", "RENT DECEMBER", "02/12/2026", "177,340.50"),
                List.of(shown.get(1), shown.get(3), shown.get(5), shown.get(7), shown.get(9), shown.get(11)));

        // A fresh screen over 03/12/2026 to 09/12/2026, within a year but with no entries.
        stmtgivenperiod none = TestBank.openFromMenu(0, "4", stmtgivenperiod.class);
        none.fromDateField.setText("03/12/2026");
        none.toDateField.setText("09/12/2026");
        assertEquals(List.of("No transactions found"), statement(none, "Given Dates"));
    }

    @Test
    public void statementOfAnAccountTheBankRefusesShowsItsReason() throws Exception {
        // Added to the operative accounts so that the spinner offers it; the bank rejects it, and
        // its reason is shown.
        SessionActivity.operativeAccountNos.add("0099999999999");
        stmtgivenperiod screen = TestBank.openFromMenu(0, "4", stmtgivenperiod.class);
        select(screen, R.id.balqueryacnospinner, "0099999999999");
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> screen.resultFrame.getVisibility() == View.VISIBLE);
        assertEquals("INVALID ACCOUNT NUMBER", text(screen, R.id.strMsg));
    }

    // openvirtualac

    @Test
    public void virtualAccountOpensWithTheOtp() throws Exception {
        openvirtualac screen = TestBank.openFromMenu(0, "10", openvirtualac.class);
        // Submitting with no scheme chosen is refused.
        assertEquals("Please select insurance company", dialogOnClick(screen, R.id.btnSubmit));

        select(screen, R.id.cmbScheme, "VIRTUAL SAVINGS");
        // The confirmation frame echoes the chosen scheme and the registered mobile number.
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        assertEquals("VIRTUAL SAVINGS", text(screen, R.id.txtCnfScheme));
        assertEquals("254711000001", text(screen, R.id.txtCnfMobileNo));

        // A wrong OTP shows the bank's refusal and leaves the confirmation frame up, so the OTP
        // can be entered again.
        type(screen, R.id.txtOTPPin, TestBank.wrongOtp());
        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> text(screen, R.id.strMsg).equals("INVALID OTP"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout2).getVisibility());

        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> text(screen, R.id.strMsg).startsWith("Transaction successful. Scroll ID "));
        // The scroll id follows the fixed success prefix; the bank's new account number is
        // "001100" followed by that id, and it carries the chosen scheme as glname.
        String scrollId = text(screen, R.id.strMsg).substring("Transaction successful. Scroll ID ".length());
        assertEquals("VIRTUAL SAVINGS", bank.bank().find("account", "acno", "001100" + scrollId).get("glname"));
    }

    // viewaccintinfo

    @Test
    public void interestInformationListsTheYearsCredits() throws Exception {
        viewaccintinfo screen = TestBank.openFromMenu(0, "9", viewaccintinfo.class);
        select(screen, R.id.cmbAcNo, SAVINGS);
        // An account alone is not enough; a financial year is also required.
        assertEquals("Please select financial year", dialogOnClick(screen, R.id.btnSubmit));

        select(screen, R.id.cmbYear, "2025-2026");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.resultLayout.getVisibility() == View.VISIBLE);
        // Two interest credits in the year, each shown as three label-value pairs followed by an
        // empty pair.
        assertEquals(List.of("Sr No", "1", "Transaction Date", "30/06/2025", "Interest Amount", "1845.20", "", "",
                "Sr No", "2", "Transaction Date", "31/12/2025", "Interest Amount", "1902.75", "", ""), texts(screen.findViewById(R.id.tableDetails)));

        viewaccintinfo loan = TestBank.openFromMenu(0, "9", viewaccintinfo.class);
        select(loan, R.id.cmbAcNo, LOAN);
        select(loan, R.id.cmbYear, "2025-2026");
        loan.findViewById(R.id.btnSubmit).performClick();
        // The loan account has no interest credits for the year, so the screen shows a message
        // instead of rows.
        TestBank.await(() -> text(loan, R.id.strMsg).equals("No records found"));
    }

    // viewtransactionlist, viewtransactions

    /** A transfer from the savings account that the bank keeps pending, as a transfer screen's first step leaves it; returns its scroll id. */
    private String pendingTransfer(String amount, String remarks) {
        // GENPIN 1 is the first step: the bank records the transfer as pending and answers with
        // its scroll id.
        String reply = bank.answer("GenerateTransaction", "<VSTLREQUEST><USERALPHACODE>JWANJIRU</USERALPHACODE><GENPIN>1</GENPIN><DRACNO>" + SAVINGS
                + "</DRACNO><CRACNO>0021002000201</CRACNO><TRNAMOUNT>" + amount + "</TRNAMOUNT><DEBITREMARKS>" + remarks + "</DEBITREMARKS></VSTLREQUEST>");
        // The reply is uppercased so that the uppercase tag name SCROLLID matches.
        return SessionActivity.getTagValue(reply.toUpperCase(), "SCROLLID");
    }

    /** Confirms the pending transfer with the transaction PIN and its OTP, as a transfer screen's second step does. */
    private void confirm(String scrollId) {
        // The bank's outbox message for this scroll id ends with the six-character OTP; get()
        // throws if no such message was sent.
        String sms = bank.bank().outbox.stream().filter(m -> m.contains("transaction " + scrollId + " ")).findFirst().get();
        // GENPIN 0 is the second step; the transaction PIN and the OTP are each encoded with
        // SessionActivity.xorEncodeBase64.
        bank.answer("GenerateTransaction", "<VSTLREQUEST><USERALPHACODE>JWANJIRU</USERALPHACODE><GENPIN>0</GENPIN><TSCROLLID>" + scrollId
                + "</TSCROLLID><TPIN>" + SessionActivity.xorEncodeBase64("2468") + "</TPIN><EMAILPIN>"
                + SessionActivity.xorEncodeBase64(sms.substring(sms.length() - 6)) + "</EMAILPIN></VSTLREQUEST>");
    }

    /** The transfer list of the type (Pending, Abandoned, Successful) for today, the date picked; the texts it shows, or its message. */
    private static List<String> transferList(String type) throws Exception {
        viewtransactionlist screen = TestBank.openFromMenu(0, "8", viewtransactionlist.class);
        select(screen, R.id.trntype, type);
        // Only the Pending list works without a date; the other lists first refuse, and then get
        // the date through the picker.
        if (!type.equals("Pending")) {
            assertEquals("Please enter date", dialogOnClick(screen, R.id.button1));
            screen.findViewById(R.id.imgTrnDate).performClick();
            // The date is parsed from the bank's working date in dd/MM/yyyy form, so the picker
            // shows that day rather than the machine's date.
            Date today = new SimpleDateFormat("dd/MM/yyyy").parse(SessionActivity.workingDate);
            Calendar day = Calendar.getInstance();
            day.setTime(today);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.button1).performClick();
        // The table is read only after the progress dialog closes, that is, once the reply has
        // been handled.
        TestBank.await(() -> !screen.progDialog.isShowing());
        List<String> shown = texts(screen.findViewById(R.id.tableDetails));
        return shown.isEmpty() ? List.of(text(screen, R.id.strMsg)) : shown;
    }

    @Test
    public void transferListsShowPendingAbandonedAndSuccessfulTransfers() throws Exception {
        // Confirming done first moves 100,000 and leaves the savings at 52,340.50, which is less
        // than failed's 100,000.
        String failed = pendingTransfer("100000", "CAR");
        String done = pendingTransfer("100000", "RENT");
        String pending = pendingTransfer("500", "BOOKS");
        confirm(done);
        confirm(failed);
        assertEquals(List.of("Transaction ID", pending, "From Account No", SAVINGS, "To Account No", "0021002000201",
                "Amount", "500.00", "Remarks", "BOOKS", "Transaction Date", SessionActivity.workingDate, "Transaction PIN"),
                transferList("Pending").subList(0, 13));
        // Indexes 1, 3, 9, 11 and 13 are values: id, from account, remarks and two user fields;
        // the last one is empty for the abandoned transfer and filled for the successful one.
        assertEquals(List.of(failed, SAVINGS, "CAR", "JWANJIRU", ""), pick(transferList("Abandoned"), 1, 3, 9, 11, 13));
        assertEquals(List.of(done, SAVINGS, "RENT", "JWANJIRU", "JWANJIRU"), pick(transferList("Successful"), 1, 3, 9, 11, 13));
    }

    /**
     * Returns the texts at the given positions in the order given; a position past the end throws.
     */
    private static List<String> pick(List<String> texts, int... at) {
        List<String> picked = new ArrayList<>();
        for (int i : at) {
            picked.add(texts.get(i));
        }
        return picked;
    }

    @Test
    public void todaysTransfersOfTheChosenAccount() throws Exception {
        String done = pendingTransfer("2500", "DUES");
        confirm(done);
        viewtransactions screen = Robolectric.buildActivity(viewtransactions.class).setup().get();
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        ViewGroup rows = screen.findViewById(R.id.accBalDetails);
        TestBank.await(() -> rows.getChildCount() > 0);
        assertEquals(List.of("Scroll ID", done, "To Account No", "0021002000201", "Amount", "2500.00", "Narration", "DUES",
                "Status", "SUCCESS", "", ""), texts(rows));

        // Another account with no transfers today leaves the table empty, so the wait is for zero
        // rows.
        select(screen, R.id.balqueryacnospinner, "0011003000103");
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> rows.getChildCount() == 0);
        screen.findViewById(R.id.imageViewHome).performClick();
        assertTrue(screen.isFinishing());
    }

    // emailstmtregist

    /** Registers (row 66) or deregisters (row 67) the savings account for statements by e-mail; returns the message shown. */
    private static String emailStatement(String row) throws Exception {
        emailstmtregist screen = TestBank.openFromMenu(4, row, emailstmtregist.class);
        select(screen, R.id.accountno, SAVINGS);
        if (row.equals("66")) {
            // A frequency is required only when registering.
            assertEquals("Please select frequency", dialogOnClick(screen, R.id.button1));
            select(screen, R.id.frequency, "Monthly");
        }
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> !screen.progressDialog67.isShowing());
        return text(screen, R.id.strMsg);
    }

    @Test
    public void statementsByEmailRegisterAndDeregister() throws Exception {
        assertEquals("Email statement registered successfully", emailStatement("66"));
        // Choosing Monthly is stored at the bank as frequency "3".
        assertEquals("3", bank.bank().find("account", "acno", SAVINGS).get("stmtfrequency"));
        // Registering again returns the bank's refusal text rather than a success message.
        assertEquals("ACCOUNT IS ALREADY REGISTERED FOR STATEMENTS BY E-MAIL", emailStatement("66"));
        assertEquals("Email statement deregistered successfully", emailStatement("67"));
        assertEquals("ACCOUNT IS NOT REGISTERED FOR STATEMENTS BY E-MAIL", emailStatement("67"));
    }

    // transactionstatement

    /** The demat enquiry screen, its demat account chosen, over the first half of December 2026; returns the texts it shows, or its message. */
    private static List<String> dematEnquiry(String dematAccount, String isin) throws Exception {
        // Built directly rather than from a menu; it must first refuse an enquiry that has no from
        // date.
        transactionstatement screen = Robolectric.buildActivity(transactionstatement.class).setup().get();
        select(screen, R.id.demat, dematAccount);
        assertEquals("Please enter from date", dialogOnClick(screen, R.id.button1));
        screen.fromDate.setText("01/12/2026");
        screen.toDate.setText("15/12/2026");
        type(screen, R.id.isino, isin);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> !screen.progressDialog.isShowing());
        List<String> shown = texts(screen.findViewById(R.id.accBalDetails));
        return shown.isEmpty() ? List.of(text(screen, R.id.strMsg)) : shown;
    }

    @Test
    public void dematTransactionEnquiryOverGivenDates() throws Exception {
        TestBank.serveFixedAddresses();
        // the signed-in customer's demat account, which the sign-in left in the session
        assertEquals(List.of("Sr No", "1", "ISIN", "KE1000001402", "Company Name", "SAFARICOM", "Script Type", "EQUITY",
                "Balance", "-1000", "Market Rate", "16.85", "Triggered Price", "16.50", "", ""), dematEnquiry("KE300101-20004711", "KE1000001402"));
    }
}
