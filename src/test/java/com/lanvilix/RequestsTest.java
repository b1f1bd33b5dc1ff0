/*
 * Opens each request screen of menu 4 against the test bank and fills it through the Screens
 * helpers. Each test checks what the screen shows and the request record the bank stores. Most
 * forms also get a test that submits step by step with fields missing. That test proves the order
 * of the form's checks, whose dialogs appear at once on the click, and then shows a bank refusal
 * in the result line. setUp starts the bank and signs in before each test, and requests() reads
 * the stored records by type.
 */
package com.lanvilix;

import static com.lanvilix.Screens.check;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import bankservice.BankService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The request screens of the requests menu: cheque book, ATM card, cash, demand draft and service requests. */
@RunWith(AppTestRunner.class)
public class RequestsTest {
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    /**
     * All request records the bank holds of that type, in the order the store keeps them.
     */
    private List<Map<String, String>> requests(String type) {
        return bank.bank().findAll("request", "type", type);
    }

    @Test
    public void chequeBookIsOrderedForAnAccount() throws Exception {
        // Menu 4, item "65"; openFromMenu returns the screen that item opens.
        chequebookrequest screen = TestBank.openFromMenu(4, "65", chequebookrequest.class);
        select(screen.accountSpinner, 1);
        // The pages list loads from the bank after an account is picked, so the test waits for its
        // four rows before picking one.
        TestBank.await(() -> screen.pagesSpinner.getCount() == 4);
        // Row 2 is the 50-leaf option, which the stored details confirm as "2 x 50 leaves".
        select(screen.pagesSpinner, 2);
        type(screen, R.id.noofbooks, "2");

        String result = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        // The bank holds no earlier cheque-book request, so this submit's record is the first.
        Map<String, String> request = requests("CHEQUEBOOK").get(0);
        assertEquals("Cheque book request submitted successfully. Reference No: " + request.get("ref"), result);
        // Account row 1 is the first account, 0011001000101.
        assertEquals("0011001000101", request.get("acno"));
        assertEquals("2 x 50 leaves", request.get("details"));
    }

    @Test
    public void chequeBookChecksItsFields() throws Exception {
        chequebookrequest screen = TestBank.openFromMenu(4, "65", chequebookrequest.class);
        // dialogOnClick reads the dialog the click raises at once, so these checks run before any
        // bank call; each prompt stays until its own field is filled.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        // Picking the account also starts the pages load, which is awaited before the next check.
        select(screen.accountSpinner, 2);
        TestBank.await(() -> screen.pagesSpinner.getCount() == 4);
        assertEquals("Please select number of pages", dialogOnClick(screen, R.id.button1));
        select(screen.pagesSpinner, 1);
        assertEquals("Please enter number of cheque books", dialogOnClick(screen, R.id.button1));
    }

    @Test
    public void atmCardIsRequestedOfAType() throws Exception {
        atmcardrequest screen = TestBank.openFromMenu(4, "72", atmcardrequest.class);
        // The card types arrive from the bank after the screen opens; picking before all three
        // rows are in would pick from a partial list.
        TestBank.await(() -> screen.cardTypeAdapter.getCount() == 3);
        select(screen, R.id.accountno, 3);
        select(screen.cardTypeSpinner, 2);
        // Picking the card type fills its withdrawal limit and validity from the bank's card data.
        assertEquals("100000.00", text(screen, R.id.withdrawlimit));
        assertEquals("48 Months", text(screen, R.id.cardvalidity));

        String result = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        Map<String, String> request = requests("ATMCARD").get(0);
        assertEquals("ATM card request submitted successfully. Reference No: " + request.get("ref"), result);
        assertEquals("0011003000103", request.get("acno"));
        // The record keeps the card type's name, not its row.
        assertEquals("GOLD DEBIT CARD", request.get("details"));
    }

    @Test
    public void atmCardChecksItsFieldsAndShowsARefusal() throws Exception {
        atmcardrequest screen = TestBank.openFromMenu(4, "72", atmcardrequest.class);
        TestBank.await(() -> screen.cardTypeAdapter.getCount() == 3);
        assertEquals("Please select account number", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.accountno, 1);
        assertEquals("Please select card", dialogOnClick(screen, R.id.button1));

        // Moving the first account to another customer makes the bank refuse it while the screen
        // still offers it.
        bank.bank().account("0011001000101").put("custno", "C1002");
        select(screen, R.id.accountno, 1);
        select(screen.cardTypeSpinner, 1);
        // The bank's refusal text shows in the result line, not in a dialog.
        assertEquals("INVALID ACCOUNT NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    /** The cash request form filled for the first account and submitted: the confirm step. */
    private static void fillCashRequest(cashwdcashdeptreq screen, boolean withdraw, String amount) {
        select(screen, R.id.cmbAcNo, 1);
        // The radio choice sets whether the request is a withdrawal or a deposit.
        check(screen, withdraw ? R.id.rbCashWid : R.id.rbCashDep);
        type(screen, R.id.txtAmount, amount);
        type(screen, R.id.txtParticular, "SCHOOL FEES");
        type(screen, R.id.txtMobileNo, "254711000001");
        // Submit only moves to the confirm step; the bank is called when btnConfirm is clicked.
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void cashWithdrawalIsRequested() throws Exception {
        cashwdcashdeptreq screen = TestBank.openFromMenu(4, "68", cashwdcashdeptreq.class);
        // Ticking the SMS box makes the bank text the mobile number, which lastSms returns as
        // "number|text".
        check(screen, R.id.chkSMS);
        fillCashRequest(screen, true, "20000");
        // The confirm panel echoes the chosen type, account and amount before anything is sent.
        assertEquals("Cash Withdrawal", text(screen, R.id.lblvCnfType));
        assertEquals("0011001000101", text(screen, R.id.lblvCnfAcNo));
        assertEquals("20000", text(screen, R.id.lblvCnfAmount));

        String result = resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg);
        Map<String, String> request = requests("CASHWITHDRAWAL").get(0);
        assertEquals("Request Reference No : " + request.get("ref"), result);
        // The bank stores the amount with two decimals and the currency: 20000 becomes "20000.00
        // KES".
        assertEquals("20000.00 KES SCHOOL FEES", request.get("details"));
        assertEquals("254711000001|Your cash request " + request.get("ref") + " is received", TestBank.lastSms());
    }

    @Test
    public void cashRequestChecksItsFieldsAndShowsARefusal() throws Exception {
        cashwdcashdeptreq screen = TestBank.openFromMenu(4, "68", cashwdcashdeptreq.class);
        // The checks run in order: account, then amount, then mobile number.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbAcNo, 1);
        assertEquals("Please enter amount", dialogOnClick(screen, R.id.btnSubmit));
        // 200000 passes the form's own checks; only the bank refuses it, for lack of balance.
        type(screen, R.id.txtAmount, "200000");
        assertEquals("Please enter mobile number", dialogOnClick(screen, R.id.btnSubmit));
        // Refilling the whole form also fills the mobile number that the last check asked for.
        fillCashRequest(screen, true, "200000");
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
    }

    /** The demand-draft screen with the first account, a favouring name, the amount and Nairobi CBD chosen. */
    private static demanddraftorder draftFor(String amount) throws InterruptedException {
        TestBank.serveFixedAddresses();
        demanddraftorder screen = TestBank.openFromMenu(4, "69", demanddraftorder.class);
        select(screen, R.id.cmbDrAcNo, 1);
        type(screen, R.id.txtFavouring, "NAIROBI SCHOOL");
        type(screen, R.id.txtAmount, amount);
        select(screen, R.id.cmbFavorState, 1);
        // Each pick loads the next list from the bank, state then city then branch, so each wait
        // covers one load.
        TestBank.await(() -> screen.citySpinner.getCount() == 3);
        select(screen.citySpinner, 1);
        TestBank.await(() -> screen.branchSpinner.getCount() == 2);
        return screen;
    }

    @Test
    public void demandDraftIsOrderedToABranch() throws Exception {
        demanddraftorder screen = draftFor("15000");
        // stateNameList is a static list on SessionActivity; the states start at index 1.
        assertEquals(Arrays.asList("NAIROBI", "MOMBASA"), SessionActivity.stateNameList.subList(1, 3));
        // Before any address option is chosen, the form holds the signed-in customer's name and
        // own address.
        assertEquals("JANE WANJIRU", text(screen, R.id.txtAppName));
        assertEquals("HOUSE 12", text(screen, R.id.txtAddress1));
        check(screen, R.id.rbFromBranch);
        select(screen.branchSpinner, 1);
        // Choosing a branch replaces the address and postcode with the branch's.
        assertEquals("BANK HOUSE, KENYATTA AVENUE", text(screen, R.id.txtAddress1));
        assertEquals("00100", text(screen, R.id.txtPinCode));

        String result = resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg);
        Map<String, String> request = requests("DEMANDDRAFT").get(0);
        assertEquals("Request Reference No : " + request.get("ref"), result);
        // The stored details join the favouring name, the amount and the full branch address with
        // city, state and postcode.
        assertEquals("NAIROBI SCHOOL 15000 TO BANK HOUSE, KENYATTA AVENUE P.O. BOX 10001-00100 NAIROBI NAIROBI 00100", request.get("details"));
        // The account's balance afterwards shows that the draft was paid from it.
        assertEquals("137340.50", TestBank.balance("0011001000101"));
    }

    @Test
    public void demandDraftChecksItsFieldsAndShowsARefusal() throws Exception {
        TestBank.serveFixedAddresses();
        demanddraftorder screen = TestBank.openFromMenu(4, "69", demanddraftorder.class);
        // The checks run in order: account, favouring name, then state.
        assertEquals("Please select account number", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbDrAcNo, 1);
        assertEquals("Please enter favouring name", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtFavouring, "NAIROBI SCHOOL");
        type(screen, R.id.txtAmount, "500000");
        assertEquals("Please select favouring state", dialogOnClick(screen, R.id.btnSubmit));

        // A new screen filled by draftFor, since the checks below need the state, city and branch
        // lists loaded.
        screen = draftFor("500000");
        // Each address option has its own check: another address needs text, from-branch needs a
        // branch, own address needs nothing more.
        check(screen, R.id.rbOtherAdd);
        assertEquals("Please enter address", dialogOnClick(screen, R.id.btnSubmit));
        check(screen, R.id.rbFromBranch);
        assertEquals("Please select branch", dialogOnClick(screen, R.id.btnSubmit));
        check(screen, R.id.rbOwnAdd);
        // With own address the form passes, and the bank refuses 500000 for lack of balance.
        assertEquals("INSUFFICIENT BALANCE", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
    }

    @Test
    public void serviceRequestIsRaisedOnASubject() throws Exception {
        TestBank.serveFixedAddresses();
        requestgenerate screen = TestBank.openFromMenu(4, "70", requestgenerate.class);
        // Subject row 2 is stored as "CARD NOT WORKING".
        select(screen, R.id.subject, 2);
        type(screen, R.id.description, "CARD RETAINED BY THE ATM");

        String result = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        // Index 1, because the store already holds one SRMS request and this submit adds the next.
        Map<String, String> request = requests("SRMS").get(1);
        assertEquals("Request Id : " + request.get("ref"), result);
        assertEquals("CARD NOT WORKING", request.get("subject"));
        assertEquals("CARD RETAINED BY THE ATM", request.get("details"));
    }

    @Test
    public void serviceRequestChecksItsFieldsAndShowsARefusal() throws Exception {
        TestBank.serveFixedAddresses();
        requestgenerate screen = TestBank.openFromMenu(4, "70", requestgenerate.class);
        assertEquals("Please select subject", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.subject, 1);
        assertEquals("Please enter details", dialogOnClick(screen, R.id.button1));
        // Emptying the bank's subjects after the screen has loaded its list makes the bank reject
        // the subject the screen still offers.
        bank.bank().all("subject").clear();
        type(screen, R.id.description, "PLEASE SEND MY STATEMENT");
        assertEquals("INVALID SUBJECT", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void serviceRequestWithoutItsSubjectListAsksForASubject() throws Exception {
        TestBank.serveFixedAddresses();
        // The subjects call returns an error page, so the screen has no subject to pick and submit
        // keeps asking for one.
        TestBank.changeReplies("GetSubjects", TestBank.ERROR_PAGE);
        requestgenerate screen = TestBank.openFromMenu(4, "70", requestgenerate.class);
        assertEquals("Please select subject", dialogOnClick(screen, R.id.button1));
    }

    /** The texts of the table's rows, each row's cells joined by "|". */
    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void serviceRequestsAreListedWithTheirStatus() throws Exception {
        TestBank.serveFixedAddresses();
        requeststatusview screen = TestBank.openFromMenu(4, "71", requeststatusview.class);
        TableLayout table = screen.findViewById(R.id.accBalDetails);
        // The table is filled only after the bank answers, so the test waits for rows.
        TestBank.await(() -> table.getChildCount() > 0);
        // One request shows as label/value rows, ending in a row of two empty cells.
        assertEquals(Arrays.asList("Request ID|6999101", "Date|02/12/2026", "Subject|STATEMENT NOT RECEIVED",
                "Description|PLEASE SEND MY NOVEMBER STATEMENT", "Status|CLOSED", "Action Taken|STATEMENT SENT BY E-MAIL", "|"), rows(table));
    }

    @Test
    public void serviceRequestListSaysWhenThereIsNone() throws Exception {
        TestBank.serveFixedAddresses();
        // With no requests stored, the list call finds none and the screen writes its message
        // instead of rows.
        bank.bank().all("request").clear();
        requeststatusview screen = TestBank.openFromMenu(4, "71", requeststatusview.class);
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());
        assertEquals("NO REQUEST Found ...", text(screen, R.id.strMsg));
    }
}
