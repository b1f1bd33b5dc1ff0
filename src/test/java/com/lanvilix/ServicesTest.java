package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bankservice.BankService;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The services and other screens of the signed-in app: block, branches and ATMs, contact, sub-users, alerts, cards, invitations. */
@RunWith(AppTestRunner.class)
@Config(shadows = ActivityParentShadow.class)
public class ServicesTest {
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Lets the screen lay out as a phone would before a tap (spinners select their first row), clicks the button and returns the message of the dialog it shows. */
    static String alertOn(Activity screen, int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlertDialog.reset();
        screen.findViewById(button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks the button and waits until the view shows a text; returns it. */
    static String messageAfter(Activity screen, int button, int message) throws InterruptedException {
        TextView shown = screen.findViewById(message);
        shown.setText("");
        screen.findViewById(button).performClick();
        TestBank.await(() -> shown.length() > 0);
        return shown.getText().toString();
    }

    private Map<String, String> user(String loginId) {
        return bank.bank().find("user", "loginid", loginId);
    }

    // ---- blockmyservice

    private static blockmyservice blockScreen() throws InterruptedException {
        blockmyservice screen = TestBank.openFromMenu(5, "84", blockmyservice.class);
        TestBank.await(() -> blockmyservice.reasonDescriptions.size() == 4);
        return screen;
    }

    @Test
    public void blockingTheOwnServiceExitsTheAppAndRefusesTheNextSignIn() throws Exception {
        blockmyservice screen = blockScreen();
        assertEquals("10001", text(screen, R.id.txtUserID));
        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(2);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.otpRequired);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout2).getVisibility());
        assertEquals("SUSPECTED FRAUD", text(screen, R.id.txtCnfReason));

        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        new Handler(Looper.getMainLooper()).post(() -> done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        TestBank.awaitExit();
        assertEquals("2", user("JWANJIRU").get("blocked"));

        loginnew login = TestBank.signInScreen("JWANJIRU");
        type(login, R.id.txtpassword, "Secret@123");
        assertEquals("YOUR SERVICE IS BLOCKED", messageAfter(login, R.id.button1, R.id.strMsg));
    }

    @Test
    public void blockAsksForTheReasonAndPinAndRefusesAWrongPinOrOtp() throws Exception {
        blockmyservice screen = blockScreen();
        assertEquals("Please select reason", alertOn(screen, R.id.btnSubmit));
        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(1);
        assertEquals("Please enter transaction PIN", alertOn(screen, R.id.btnSubmit));
        type(screen, R.id.txtTrnPin, "1111");
        assertEquals("INVALID TRANSACTION PIN", messageAfter(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());

        ((Spinner) screen.findViewById(R.id.cmbReason)).setSelection(1);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.otpRequired);
        assertEquals("Please enter OTP", alertOn(screen, R.id.btnConfirm));
        type(screen, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", messageAfter(screen, R.id.btnConfirm, R.id.strMsg));
        assertTrue(!user("JWANJIRU").containsKey("blocked"));
    }

    // ---- branchlocator, atmlocator

    /** Selects the spinner's row and runs the looper, so that its listener runs. */
    static void select(Activity screen, int spinner, int row) {
        ((Spinner) screen.findViewById(spinner)).setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with that id inside the table, "" where there is none. */
    private static String cell(Activity screen, int table, int id) {
        TextView cell = screen.findViewById(table).findViewById(id);
        return cell == null ? "" : cell.getText().toString();
    }

    @Test
    public void branchLocatorListsTheBranchesOfACity() throws Exception {
        branchlocator screen = TestBank.openFromMenu(5, "80", branchlocator.class);
        TestBank.await(() -> !screen.progressDialog.isShowing() && SessionActivity.cachedList25.size() == 3);
        select(screen, R.id.selectstate, 2);
        TestBank.await(() -> SessionActivity.cachedList27.size() == 2);
        assertEquals("MOMBASA ISLAND", SessionActivity.cachedList27.get(1));
        select(screen, R.id.selectcity, 1);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> screen.findViewById(R.id.frameLayout1).getVisibility() == View.VISIBLE);
        assertEquals("MOMBASA", cell(screen, R.id.accBalDetails, 102));
        assertEquals("NKRUMAH ROAD", cell(screen, R.id.accBalDetails, 1002));
        assertEquals("+254700100203", cell(screen, R.id.accBalDetails, 750002));
        assertEquals("", cell(screen, R.id.accBalDetails, 202));
    }

    @Test
    public void branchLocatorAsksForStateAndCityAndListsOnlyPlacesOfItsKind() throws Exception {
        branchlocator branches = TestBank.openFromMenu(5, "80", branchlocator.class);
        TestBank.await(() -> !branches.progressDialog.isShowing() && SessionActivity.cachedList25.size() == 3);
        assertEquals(Arrays.asList("Select", "NAIROBI", "MOMBASA"), SessionActivity.cachedList25);
        assertEquals("Please select state", alertOn(branches, R.id.button1));
        select(branches, R.id.selectstate, 1);
        TestBank.await(() -> SessionActivity.cachedList27.size() == 3);
        assertEquals("Please select city", alertOn(branches, R.id.button1));

        branchlocator atms = TestBank.openFromMenu(5, "81", branchlocator.class);
        assertEquals("ATM Locator", text(atms, R.id.strlabel));
        TestBank.await(() -> !atms.progressDialog.isShowing() && SessionActivity.cachedList25.contains("KISUMU"));
        assertEquals(Arrays.asList("Select", "NAIROBI", "KISUMU"), SessionActivity.cachedList25);
        select(atms, R.id.selectstate, 1);
        TestBank.await(() -> SessionActivity.cachedList27.size() == 2);
        assertEquals("NAIROBI CBD", SessionActivity.cachedList27.get(1));
    }

    @Test
    public void atmLocatorListsTheAtmsOfTheChosenCity() throws Exception {
        // the ATM states, as the branch locator's ATM search leaves them for the session
        branchlocator atms = TestBank.openFromMenu(5, "81", branchlocator.class);
        TestBank.await(() -> !atms.progressDialog.isShowing() && SessionActivity.cachedList25.contains("KISUMU"));
        atmlocator screen = Robolectric.buildActivity(atmlocator.class).setup().get();
        TestBank.await(() -> SessionActivity.cachedList27.size() == 2);
        assertEquals("Please select state", alertOn(screen, R.id.button1));
        select(screen, R.id.selectstate, 1);
        assertEquals("Please select city", alertOn(screen, R.id.button1));
        select(screen, R.id.selectcity, 1);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> screen.findViewById(R.id.frameLayout1).getVisibility() == View.VISIBLE);
        assertEquals("ATM BANK HOUSE", cell(screen, R.id.tableLayoutdtl, 102));
        assertEquals("ATM MOI AVENUE", cell(screen, R.id.tableLayoutdtl, 202));
        assertEquals("MOI AVENUE", cell(screen, R.id.tableLayoutdtl, 2002));
    }

    // ---- contactus

    private static contactus contactScreen(String email, String subject, String details) {
        contactus screen = TestBank.openFromMenu(5, "83", contactus.class);
        type(screen, R.id.txtEmail, email);
        type(screen, R.id.txtSubject, subject);
        type(screen, R.id.txtDesc, details);
        return screen;
    }

    @Test
    public void contactSendsTheMessageToTheBank() throws Exception {
        contactus screen = contactScreen("jane.wanjiru@mail.example", "Statement", "Please post my <2026> statement & cheques");
        String shown = messageAfter(screen, R.id.btnSubmit, R.id.strMsg);
        Map<String, String> message = bank.bank().all("contact").get(0);
        assertEquals("YOUR MESSAGE IS SENT TO THE BANK WITH REFERENCE " + message.get("ref"), shown);
        assertEquals("Please post my <2026> statement & cheques", message.get("details"));
        assertEquals("10001", message.get("userid"));
        assertEquals("", text(screen, R.id.txtSubject));
    }

    @Test
    public void contactCallsMailsOrOpensTheBanksSite() {
        contactus screen = TestBank.openFromMenu(5, "83", contactus.class);
        screen.findViewById(R.id.callNumber).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+254700100200", call.getDataString());
        screen.findViewById(R.id.email).performClick();
        assertEquals("mailto:customercare@bank.example?subject=Query", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.website).performClick();
        Intent site = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.bank.example", site.getDataString());
    }

    @Test
    public void contactAsksForEachFieldAndTheBankRefusesABadAddress() throws Exception {
        contactus screen = contactScreen("", "", "");
        assertEquals("Please enter email address", alertOn(screen, R.id.btnSubmit));
        type(screen, R.id.txtEmail, "jane.wanjiru");
        assertEquals("Please enter subject", alertOn(screen, R.id.btnSubmit));
        type(screen, R.id.txtSubject, "Statement");
        assertEquals("Please enter description", alertOn(screen, R.id.btnSubmit));
        type(screen, R.id.txtDesc, "Please post it");
        assertEquals("INVALID EMAIL ID", messageAfter(screen, R.id.btnSubmit, R.id.strMsg));
        assertTrue(bank.bank().all("contact").isEmpty());
    }

    // ---- subusermaintenance

    /** The value shown in the row of a sub-user table (its second cell). */
    static String row(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void subUsersShowOnTheirTabsAndTheLinkMovesOneToTheOther() throws Exception {
        subusermaintenance screen = TestBank.openFromMenu(5, "82", subusermaintenance.class);
        TestBank.await(() -> screen.activeUsersTable.getChildCount() == 4 && screen.inactiveUsersTable.getChildCount() == 4);
        assertEquals("10003", row(screen.activeUsersTable, 0));
        assertEquals("ANN KAMAU", row(screen.activeUsersTable, 1));
        assertEquals("Inactivate", row(screen.activeUsersTable, 2));
        assertEquals("BEN OCHIENG", row(screen.inactiveUsersTable, 1));

        ((TableRow) screen.inactiveUsersTable.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("1", user("BOCHIENG").get("active"));
        assertTrue(screen.isFinishing());
        subusermaintenance again = Robolectric.buildActivity(subusermaintenance.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TestBank.await(() -> again.activeUsersTable.getChildCount() == 8);
        assertEquals("BEN OCHIENG", row(again.activeUsersTable, 5));
        assertEquals(0, again.inactiveUsersTable.getChildCount());
    }

    @Test
    public void aUserWithoutSubUsersSeesNoRecords() throws Exception {
        bank.bank().all("user").removeIf(user -> "10001".equals(user.get("parent")));
        subusermaintenance screen = TestBank.openFromMenu(5, "82", subusermaintenance.class);
        TestBank.await(() -> text(screen, R.id.strMsg).length() > 0);
        assertEquals("No records found", text(screen, R.id.strMsg));
    }

    // ---- viewalerts

    @Test
    public void alertsShowTheCustomersMessages() throws Exception {
        viewalerts screen = TestBank.openFromMenu(5, "79", viewalerts.class);
        TableLayout alerts = screen.findViewById(R.id.tableDetails);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> alerts.getChildCount() == 2);
        assertEquals("YOUR FIXED DEPOSIT 0011006000104 MATURES ON 31/12/2026", row(alerts, 0));
        assertEquals("YOUR LOAN INSTALMENT OF KES 12,500.00 IS DUE ON 05/01/2027", row(alerts, 1));
    }

    @Test
    public void alertsSayWhenThereAreNoneAndShowTheBanksRefusal() throws Exception {
        bank.bank().all("alert").clear();
        viewalerts screen = TestBank.openFromMenu(5, "79", viewalerts.class);
        assertEquals("No records found", messageAfter(screen, R.id.button1, R.id.strMsg));
        SessionActivity.pendingBranchCode = "C9999";
        assertEquals("INVALID CUSTOMER", messageAfter(screen, R.id.button1, R.id.strMsg));
    }

    // ---- cardlost, ccsummary, inviteaccount: rows of the other-services menu (othmenu)

    /** The screen that the other-services menu's row starts, the menu started on its own. */
    private static <T extends Activity> T openFromOtherServices(String menuId, Class<T> type) {
        othmenu menu = Robolectric.buildActivity(othmenu.class).setup().get();
        for (int row = 0; row < menu.getListView().getAdapter().getCount(); row++) {
            if (menuId.equals(((Map<?, ?>) menu.getListView().getAdapter().getItem(row)).get("menuid"))) {
                menu.getListView().performItemClick(null, row, row);
                Intent started = shadowOf(menu).getNextStartedActivity();
                assertEquals(type.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(type, started).setup().get();
            }
        }
        throw new AssertionError("no row " + menuId);
    }

    @Test
    public void cardLostBlocksTheChosenAtmCard() throws Exception {
        cardlost screen = openFromOtherServices("57", cardlost.class);
        assertEquals(Arrays.asList("Select", "4111220033004401", "4111220033004402"), screen.cardNumbers);
        select(screen, R.id.balqueryacnospinner, 2);
        type(screen, R.id.TPIN, "2468");
        assertEquals("CARD 4111220033004402 IS BLOCKED", messageAfter(screen, R.id.button1, R.id.strMsg));
        assertEquals("BLOCKED", bank.bank().find("card", "cardno", "4111220033004402").get("status"));
    }

    @Test
    public void cardLostWorksInsideTheOtherServicesGroupWhoseBackStepItsHomeTakes() throws Exception {
        // as TabHomeTest: the group's launch asks an SDK-sandbox question Robolectric can't answer; a device without the sandbox
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        ListViewGroup4 group = Robolectric.buildActivity(ListViewGroup4.class).setup().get();
        othmenu menu = (othmenu) group.getLocalActivityManager().getCurrentActivity();
        menu.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        cardlost screen = (cardlost) group.getLocalActivityManager().getCurrentActivity();
        select(screen, R.id.balqueryacnospinner, 1);
        type(screen, R.id.TPIN, "2468");
        assertEquals("CARD 4111220033004401 IS BLOCKED", messageAfter(screen, R.id.button1, R.id.strMsg));
        screen.findViewById(R.id.imageViewHome).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardLostAsksForCardAndPinAndRefusesAWrongPin() throws Exception {
        cardlost screen = openFromOtherServices("57", cardlost.class);
        assertEquals("Please select card", alertOn(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, 1);
        assertEquals("Please enter password", alertOn(screen, R.id.button1));
        type(screen, R.id.TPIN, "1111");
        assertEquals("INVALID TRANSACTION PIN", messageAfter(screen, R.id.button1, R.id.strMsg));
        assertEquals("ACTIVE", bank.bank().find("card", "cardno", "4111220033004401").get("status"));
    }

    @Test
    public void creditCardSummaryShowsTheCardsLimitsAndDues() throws Exception {
        ccsummary screen = openFromOtherServices("58", ccsummary.class);
        assertEquals(Arrays.asList("Select", "5222330044005501"), screen.cardNumbers);
        select(screen, R.id.balqueryacnospinner, 1);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> screen.findViewById(R.id.frameLayout1).getVisibility() == View.VISIBLE);
        assertEquals("200000.00", text(screen, R.id.dcreditlimit));
        assertEquals("155000.00", text(screen, R.id.dAvailcreditlimit));
        assertEquals("50000.00", text(screen, R.id.dAvailCashLimit));
        assertEquals("38000.00", text(screen, R.id.dBilledAmount));
        assertEquals("3800.00", text(screen, R.id.dMiniAmtDue));
        assertEquals("20/01/2027", text(screen, R.id.dPayDueDate));
    }

    @Test
    public void creditCardSummaryAsksForACardAndShowsTheBanksRefusal() throws Exception {
        ccsummary screen = openFromOtherServices("58", ccsummary.class);
        assertEquals("Please select card", alertOn(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, 1);
        bank.bank().find("card", "cardno", "5222330044005501").put("custno", "C1002");
        assertEquals("INVALID CARD NUMBER", messageAfter(screen, R.id.button1, R.id.strMsg));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());
    }

    @Test
    public void invitationIsSentByTextToTheMobile() throws Exception {
        inviteaccount screen = openFromOtherServices("59", inviteaccount.class);
        type(screen, R.id.mobileno, "254744000005");
        type(screen, R.id.Name, "Mary Atieno");
        assertEquals("Invitation Sent Successfully", messageAfter(screen, R.id.button1, R.id.strMsg));
        assertTrue(TestBank.lastSms().startsWith("254744000005|Dear Mary Atieno, JANE WANJIRU invites you to open an account"));
    }

    @Test
    public void invitationAsksForMobileAndNameAndRefusesABadNumber() throws Exception {
        inviteaccount screen = openFromOtherServices("59", inviteaccount.class);
        assertEquals("Please enter beneficiary mobile number", alertOn(screen, R.id.button1));
        type(screen, R.id.mobileno, "07-44");
        assertEquals("Please enter name", alertOn(screen, R.id.button1));
        type(screen, R.id.Name, "Mary Atieno");
        assertEquals("INVALID MOBILE NUMBER", messageAfter(screen, R.id.button1, R.id.strMsg));
        assertTrue(bank.bank().all("invitation").isEmpty());
    }
}
