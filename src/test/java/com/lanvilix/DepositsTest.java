/*
 * Covers the deposit screens reached after a sign-in: account information, fixed and recurring
 * summaries, status, opening a deposit on two different screens, top-up by transfer, the maturity
 * calculator, Form 15G/15H receipts, tax deducted and the rate sheet. setUp keeps the BankService
 * handle so that tests can read the accounts and deposits a screen created, or clear a table to
 * force an empty answer. Balances are cross-checked through TestBank.balance, so each transfer's
 * effect is exact arithmetic on the starting figures. Form checks surface as dialogs, and service
 * refusals as text in strMsg.
 */
package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.values;
import static com.lanvilix.Screens.viewedPdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import bankservice.BankService;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The deposit screens after a sign-in: lists and status, new deposits, top-up, calculator, tax, rate sheet. */
@RunWith(AppTestRunner.class)
public class DepositsTest {
    /**
     * A KES savings account, listed as its number followed by " - KES" on the new-deposit screen;
     * its balance is 152340.50 before a test moves money.
     */
    static final String SAVINGS = "0011001000101";
    /**
     * The account holding deposits 1 and 2, with a balance of 500000.00 that the top-up tests draw
     * from.
     */
    static final String DEPOSIT = "0011006000104";
    /**
     * Handle to the bank's tables, used to look up what a screen created and to empty the deposit
     * or document table.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    // deposit account information

    @Test
    public void depositAccountInformationListsTheAccountsDeposits() throws Exception {
        depositaccountinformation screen = TestBank.openFromMenu(2, "40", depositaccountinformation.class);
        select(screen, R.id.accountno, 1);
        screen.findViewById(R.id.button1).performClick();
        TableLayout table = screen.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 0);
        // In the first row, 450,000.00 at 9.50% gives 42,750.00 interest and a 492,750.00 maturity
        // amount.
        assertEquals(Arrays.asList(DEPOSIT, "JANE WANJIRU", "1", "01/07/2026", "450,000.00", "01/07/2027", "492,750.00", "KES", "42,750.00", "9.50",
                DEPOSIT, "JANE WANJIRU", "2", "01/03/2026", "50,000.00", "01/03/2028", "130,000.00", "KES", "10,000.00", "8.00"), values(table));
    }

    @Test
    public void depositAccountInformationChecksTheAccountAndShowsTheRefusalOrNoRecords() throws Exception {
        depositaccountinformation screen = TestBank.openFromMenu(2, "40", depositaccountinformation.class);
        assertEquals(screen.getString(R.string.plsselectacno), dialogAfterClick(screen, R.id.button1));

        // Appending a number the bank does not hold gives the account spinner a second entry at
        // position 2, which the service refuses.
        SessionActivity.depositAccountNos.add("0011006999999");
        select(screen, R.id.accountno, 2);
        assertEquals("INVALID ACCOUNT NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));

        // With the deposit table emptied the account is still valid, so the service answers with
        // no records and the screen shows the not-found text.
        bank.bank().all("deposit").clear();
        select(screen, R.id.accountno, 1);
        assertEquals(screen.getString(R.string.recnotfound), resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // fixed and recurring deposit summaries, deposit status

    @Test
    public void fixedDepositSummaryListsTheFixedDeposits() throws Exception {
        fdsummary screen = TestBank.openFromMenu(2, "41", fdsummary.class);
        TableLayout table = screen.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 0);
        // Each summary row has eleven values, the last empty; deposit 1 appears here and deposit 2
        // in the recurring summary.
        assertEquals(Arrays.asList(DEPOSIT, "JANE WANJIRU", "1", "01/07/2026", "450,000.00", "01/07/2027", "492,750.00", "9.50", "KES", "42,750.00", ""),
                values(table));
    }

    @Test
    public void recurringDepositSummaryListsTheRecurringDeposits() throws Exception {
        rdsummary screen = TestBank.openFromMenu(2, "42", rdsummary.class);
        TableLayout table = screen.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 0);
        assertEquals(Arrays.asList(DEPOSIT, "JANE WANJIRU", "2", "01/03/2026", "50,000.00", "01/03/2028", "130,000.00", "8.00", "KES", "10,000.00", ""),
                values(table));
    }

    @Test
    public void depositStatusShowsTheAccountsFirstDeposit() throws Exception {
        depositstatus screen = TestBank.openFromMenu(2, "43", depositstatus.class);
        select(screen, R.id.selectacno, 1);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> !text(screen, R.id.bReceiptNo).isEmpty());
        assertEquals(Arrays.asList("FDR00101", "450,000.00", "9.50", "01/07/2026", "01/07/2027", "492,750.00", "KES", "42,750.00"),
                Arrays.asList(text(screen, R.id.bReceiptNo), text(screen, R.id.bDepositAmount), text(screen, R.id.RateOfInt),
                        text(screen, R.id.bDepositDate), text(screen, R.id.MaturityDate), text(screen, R.id.MaturityAmount),
                        text(screen, R.id.currency), text(screen, R.id.txtIntAmt)));
    }

    // open a new deposit

    /** The new deposit screen with its accounts and schemes loaded. */
    static opennewdeposit newDepositScreen() throws InterruptedException {
        opennewdeposit screen = TestBank.openFromMenu(2, "45", opennewdeposit.class);
        Spinner schemes = screen.findViewById(R.id.cmbDepScheme);
        // The schemes spinner fills after a request; the wait is for three entries, the prompt and
        // two schemes, before the static label lists are checked.
        TestBank.await(() -> schemes.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Select", SAVINGS + " - KES", "0011003000103 - USD"), opennewdeposit.accountLabels);
        assertEquals(Arrays.asList("Select", "FIXED DEPOSIT 12 MONTHS", "FIXED DEPOSIT USD"), opennewdeposit.schemeNames);
        return screen;
    }

    /**
     * Picks the same index in the debit and credit spinners and types the period in months only.
     */
    static void fillNewDeposit(opennewdeposit screen, int scheme, int account, String amount, String months) {
        select(screen, R.id.cmbDepScheme, scheme);
        select(screen, R.id.cmbDrAcNo, account);
        select(screen, R.id.cmbCrAcNo, account);
        type(screen, R.id.txtAmount, amount);
        type(screen, R.id.txtPerMonth, months);
    }

    @Test
    public void openNewDepositPreviewsThenOpensItFromTheAccount() throws Exception {
        opennewdeposit screen = newDepositScreen();
        // Scheme 1 is the KES 12-month scheme and account 1 the KES savings account, so the
        // currencies agree.
        fillNewDeposit(screen, 1, 1, "100000", "6");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // The preview's maturity date is today plus the six months typed, in dd/MM/yyyy, so the
        // expected value is computed rather than fixed.
        String due = LocalDate.now().plusMonths(6).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(Arrays.asList("FIXED DEPOSIT 12 MONTHS", "100000", SAVINGS, "9.50", "SIMPLE", due),
                Arrays.asList(text(screen, R.id.txtCnfDepSch), text(screen, R.id.txtCnfAmount), text(screen, R.id.txtCnfDrAcNo),
                        text(screen, R.id.txtCnfIntRate), text(screen, R.id.txtCnfIntType), text(screen, R.id.txtCnfMatDate)));

        String shown = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        // The new account is found by its GL name because the bank assigns its number during the
        // test.
        Map<String, String> opened = bank.bank().find("account", "glname", "FIXED DEPOSIT 12 MONTHS");
        assertTrue(shown, shown.startsWith(screen.getString(R.string.fundsuccemsg) + ", Account No: " + opened.get("acno") + ", Deposit No: 1"));
        assertEquals("100000.00", opened.get("balance"));
        // 152340.50 − 100000.00 = 52340.50 left in savings.
        assertEquals("52340.50", TestBank.balance(SAVINGS));
        fdsummary list = TestBank.openFromMenu(2, "41", fdsummary.class);
        TableLayout table = list.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 11);
        // Each fixed-summary row flattens to eleven values, so values 11 to 21 are the new
        // deposit's row: account at 0, amount at 4, maturity date at 5.
        List<String> second = values(table).subList(11, 22);
        assertEquals(Arrays.asList(opened.get("acno"), "100,000.00", due), Arrays.asList(second.get(0), second.get(4), second.get(5)));
    }

    @Test
    public void openNewDepositChecksTheFormAndShowsTheRefusal() throws Exception {
        opennewdeposit screen = newDepositScreen();
        // With nothing chosen, the first form check fires.
        assertEquals(screen.getString(R.string.plzselectmmp), dialogAfterClick(screen, R.id.btnSubmit));
        fillNewDeposit(screen, 1, 1, "100000", "");
        // An empty period gets its own prompt even with the rest filled.
        assertEquals(screen.getString(R.string.plsselectperiodindayormnth), dialogAfterClick(screen, R.id.btnSubmit));

        // Account 2 is the USD account against a KES scheme; this mismatch comes back from the
        // service, not from a dialog.
        fillNewDeposit(screen, 1, 2, "100", "6");
        assertEquals("ACCOUNT CURRENCY DIFFERS FROM THE SCHEME'S", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        // 900000 exceeds the 152340.50 savings balance.
        fillNewDeposit(screen, 1, 1, "900000", "6");
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        // The balance is unchanged after both refusals, so neither one debited the account.
        assertEquals("152340.50", TestBank.balance(SAVINGS));
    }

    // the older new-deposit screen (started by an Intent: no menu starts it)

    /** The older screen with the debit account chosen and its schemes loaded. */
    static newdeposit olderNewDepositScreen() throws InterruptedException {
        // The schemes are awaited after debit account 1 is chosen; two entries are the prompt and
        // a single KES scheme.
        newdeposit screen = Robolectric.buildActivity(newdeposit.class).setup().get();
        select(screen, R.id.balqueryacnospinner, 1);
        Spinner schemes = screen.findViewById(R.id.depoScheme);
        TestBank.await(() -> schemes.getAdapter().getCount() == 2);
        assertEquals("FIXED DEPOSIT 12 MONTHS-KES", schemes.getAdapter().getItem(1));
        return screen;
    }

    @Test
    public void olderNewDepositOpensTheDepositFromTheAccount() throws Exception {
        newdeposit screen = olderNewDepositScreen();
        select(screen, R.id.depoScheme, 1);
        type(screen, R.id.amount, "20000");
        type(screen, R.id.prdmnth, "12");
        select(screen, R.id.creditacnospinner, 1);
        screen.findViewById(R.id.button1).performClick();
        // No wait is needed here, because the preview frame is visible as soon as the click
        // returns.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout2).getVisibility());
        assertEquals("FIXED DEPOSIT 12 MONTHS-KES", text(screen, R.id.dscheme));

        String shown = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        Map<String, String> opened = bank.bank().find("account", "glname", "FIXED DEPOSIT 12 MONTHS");
        Map<String, String> deposit = bank.bank().find("deposit", "acno", opened.get("acno"));
        assertTrue(shown, shown.startsWith(screen.getString(R.string.fundsuccemsg)));
        // The stored deposit records product 601, a 12-month term and the savings account as its
        // maturity account.
        assertEquals(Arrays.asList("20000.00", "601", "12", SAVINGS), Arrays.asList(opened.get("balance"), deposit.get("product"),
                deposit.get("months"), deposit.get("mataccount")));
        // 152340.50 − 20000.00 = 132340.50.
        assertEquals("132340.50", TestBank.balance(SAVINGS));
    }

    @Test
    public void olderNewDepositChecksThePeriodAndTheCurrencies() throws Exception {
        newdeposit screen = olderNewDepositScreen();
        assertEquals(screen.getString(R.string.plsselectdepscheme), dialogAfterClick(screen, R.id.button1));
        select(screen, R.id.depoScheme, 1);
        type(screen, R.id.amount, "20000");
        type(screen, R.id.prdmnth, "12");
        // Months and days together are refused by a dialog; clearing the days then leaves only
        // months.
        type(screen, R.id.prdday, "10");
        assertEquals(screen.getString(R.string.periodcannotbeindaysandmonth), dialogAfterClick(screen, R.id.button1));
        type(screen, R.id.prdday, "");
        // Credit account 2 differs in currency from the debit account, and the form catches this
        // with a dialog.
        select(screen, R.id.creditacnospinner, 2);
        assertEquals(screen.getString(R.string.cranddraccountcurrencybesame), dialogAfterClick(screen, R.id.button1));
    }

    // top up by transfer (started by an Intent: no menu starts it)

    @Test
    public void depositReplenishmentMovesTheMoneyWithPinAndOtp() throws Exception {
        depositreplenishment screen = Robolectric.buildActivity(depositreplenishment.class).setup().get();
        // Index 1 means a different account in each spinner: the from list has DEPOSIT there and
        // the to list SAVINGS, as the preview confirms.
        select(screen, R.id.fromaccountno, 1);
        select(screen, R.id.toaccountno, 1);
        type(screen, R.id.trnamount, "10000");
        type(screen, R.id.trnparticular, "TOP UP");
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // Submitting also shows the OTP row; the OTP that was sent is read back with
        // TestBank.lastOtp.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblOTP).getVisibility());
        assertEquals(Arrays.asList(DEPOSIT, SAVINGS, "10000"),
                Arrays.asList(text(screen, R.id.txtCnfFromAcNo), text(screen, R.id.txtCnfToAcNo), text(screen, R.id.txtCnfAmount)));

        type(screen, R.id.trnpin, "2468");
        type(screen, R.id.otppin, TestBank.lastOtp());
        String shown = resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg);
        assertTrue(shown, shown.startsWith(screen.getString(R.string.fundsuccemsg)));
        // The 10000 leaves DEPOSIT, 500000.00 → 490000.00, and reaches SAVINGS, 152340.50 →
        // 162340.50.
        assertEquals(Arrays.asList("490000.00", "162340.50"), Arrays.asList(TestBank.balance(DEPOSIT), TestBank.balance(SAVINGS)));
    }

    @Test
    public void depositReplenishmentChecksTheAccountsAndRefusesAWrongPin() throws Exception {
        depositreplenishment screen = Robolectric.buildActivity(depositreplenishment.class).setup().get();
        select(screen, R.id.fromaccountno, 1);
        // To-account 4 is the same as the from-account and to-account 3 has a different currency;
        // each gets its own dialog.
        select(screen, R.id.toaccountno, 4);
        type(screen, R.id.trnamount, "10000");
        assertEquals(screen.getString(R.string.cranddraccountcannotbesame), dialogAfterClick(screen, R.id.btnSubmit));
        select(screen, R.id.toaccountno, 3);
        assertEquals(screen.getString(R.string.cranddraccountcurrencybesame), dialogAfterClick(screen, R.id.btnSubmit));

        select(screen, R.id.toaccountno, 1);
        clickUntilShown(screen, R.id.btnSubmit, R.id.frameLayout2);
        // Confirming with no PIN typed gets a prompt; a wrong PIN with a valid OTP is then refused
        // by the service and moves nothing.
        assertEquals(screen.getString(R.string.plsentertrnpin1), dialogAfterClick(screen, R.id.btnconfirm));
        type(screen, R.id.trnpin, "1111");
        type(screen, R.id.otppin, TestBank.lastOtp());
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnconfirm, R.id.strMsg));
        assertEquals("500000.00", TestBank.balance(DEPOSIT));
    }

    // maturity calculator

    static depositcalculator calculator(String amount, String months, String rate, String date) {
        depositcalculator screen = TestBank.openFromMenu(2, "46", depositcalculator.class);
        type(screen, R.id.txtDepAmt, amount);
        type(screen, R.id.txtDepPeriodMon, months);
        type(screen, R.id.txtIntRate, rate);
        type(screen, R.id.txtDepDate, date);
        return screen;
    }

    @Test
    public void depositCalculatorShowsTheMaturityAmount() throws Exception {
        // Simple interest: 100000 × 10% × 12/12 = 10000, giving 110000.00.
        depositcalculator screen = calculator("100000", "12", "10", "01/01/2026");
        assertEquals(screen.getString(R.string.maturityamt) + " 110000.00", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void depositCalculatorChecksTheFieldsAndSendsTheCompounding() throws Exception {
        depositcalculator screen = calculator("100000", "12", "10", "");
        assertEquals(screen.getString(R.string.pleaseenterdepdate), dialogAfterClick(screen, R.id.button1));
        type(screen, R.id.txtDepDate, "01/01/2026");
        select(screen, R.id.CompoundInt, 2);
        // Compounding choice 2 gives 110381.29, which equals 100000 × 1.025^4, four steps of 2.5%
        // over the year.
        assertEquals(screen.getString(R.string.maturityamt) + " 110381.29", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        type(screen, R.id.txtDepAmt, "0");
        // A zero amount passes the form checks and is refused by the service.
        assertEquals("INVALID DEPOSIT AMOUNT", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // Form 15G/15H receipts

    @Test
    public void form15ListsTheReceiptsOfTheYear() throws Exception {
        Form15hg screen = TestBank.openFromMenu(2, "96", Form15hg.class);
        select(screen, R.id.financialyear, 1);
        screen.findViewById(R.id.btnGetDetails).performClick();
        ListView list = screen.findViewById(R.id.list_details);
        TestBank.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is a map keyed TDT, RES and REMK; the first one is a Form 15G receipt.
        assertEquals(Arrays.asList("12/04/2017", "FORM 15G", "INTEREST BELOW TAXABLE LIMIT"), Arrays.asList(
                ((Map<?, ?>) list.getAdapter().getItem(0)).get("TDT"), ((Map<?, ?>) list.getAdapter().getItem(0)).get("RES"),
                ((Map<?, ?>) list.getAdapter().getItem(0)).get("REMK")));
    }

    @Test
    public void form15ChecksTheYearAndShowsNoData() throws Exception {
        Form15hg screen = TestBank.openFromMenu(2, "96", Form15hg.class);
        // The check for a missing year reuses the select-account string.
        assertEquals(screen.getString(R.string.plsselectacno), dialogAfterClick(screen, R.id.btnGetDetails));
        // Year 3 has no receipts, so the list is hidden and the no-data view is shown.
        select(screen, R.id.financialyear, 3);
        screen.findViewById(R.id.btnGetDetails).performClick();
        TestBank.await(() -> screen.findViewById(R.id.list_details).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodatafound).getVisibility());
    }

    // tax deducted on a deposit (started by an Intent: no menu starts it)

    @Test
    public void fdTaxQueryShowsTheTaxOnEachDepositsInterest() throws Exception {
        fdtaxquery screen = Robolectric.buildActivity(fdtaxquery.class).setup().get();
        select(screen, R.id.depoaccountno, 1);
        select(screen, R.id.financialyear, 1);
        screen.findViewById(R.id.button1).performClick();
        TableLayout table = screen.findViewById(R.id.tableLayout1);
        TestBank.await(() -> table.getChildCount() > 0);
        List<String> values = values(table);
        // Two deposits at nine values each.
        assertEquals(18, values.size());
        for (int i = 0; i < 18; i += 9) {
            assertEquals(DEPOSIT, values.get(i));
            assertNotEquals("", values.get(i + 2));
            double interest = Double.parseDouble(values.get(i + 5));
            assertEquals("15.00", values.get(i + 6));
            // Tax is 15% of the interest, rounded to cents: for 42750.00 interest, round(641250.0)
            // / 100 = 6412.50.
            assertEquals(String.format("%.2f", Math.round(interest * 15) / 100.0), values.get(i + 7));
        }
        // Deposit numbers 1 and 2 sit at position 1 of each row.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(values.get(1), values.get(10)));
    }

    @Test
    public void fdTaxQueryChecksTheAccountAndShowsTheRefusal() throws Exception {
        fdtaxquery screen = Robolectric.buildActivity(fdtaxquery.class).setup().get();
        assertEquals(screen.getString(R.string.plsselectacno), dialogAfterClick(screen, R.id.button1));
        // Adding the savings account to the deposit list makes it item 2, and the service refuses
        // it as a deposit account.
        SessionActivity.depositAccountNos.add(SAVINGS);
        select(screen, R.id.depoaccountno, 2);
        assertEquals("INVALID ACCOUNT NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // deposit rate sheet

    @Test
    public void rateListDownloadsAndOpensTheDepositRateSheet() throws Exception {
        getratelist screen = TestBank.openFromMenu(2, "44", getratelist.class);
        // The downloaded file must match the served PDF byte for byte.
        File file = viewedPdf(screen, R.id.button2, "DepositIntList.pdf");
        assertTrue(Arrays.equals(TestBank.served("deposit-rates.pdf"), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void rateListSaysSoWhenTheBankHasNoSheet() throws Exception {
        getratelist screen = TestBank.openFromMenu(2, "44", getratelist.class);
        // With no document held, the button gives a dialog instead of a file.
        bank.bank().all("document").clear();
        assertEquals("No Data Found", dialogAfterClick(screen, R.id.button2));
    }
}
