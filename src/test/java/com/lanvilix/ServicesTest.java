/*
 * Robolectric tests drive the signed-in app's service screens against a bank service that is
 * started fresh before each test, typing into fields, clicking buttons, then checking both what
 * the screen shows and what the bank's tables now hold. Because setUp starts the bank and then
 * signs in, every test begins inside a session. Screen loads are asynchronous, so each test waits
 * with TestBank.await on a visible condition before it asserts. Static SessionActivity lists such
 * as the states and cities carry over between screens, which is how a later screen can read lists
 * an earlier one filled. Tests that expect a refusal edit the bank's rows mid-flow so that the
 * bank, not the screen, rejects the request.
 */
package com.lanvilix;

import static com.lanvilix.Screens.awaitDialog;
import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bankservice.BankService;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The services and other screens of the signed-in app: block, branches and ATMs, contact, sub-users, alerts, cards, invitations. */
@RunWith(AppTestRunner.class)
@Config(shadows = ActivityParentShadow.class)
public class ServicesTest {
    /**
     * Handle to the running bank, used to read and edit its tables directly so results can be
     * checked at the source.
     */
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        // The bank must be running before signIn, because signing in goes through it.
        bank = TestBank.start();
        TestBank.signIn();
    }

    private Map<String, String> user(String loginId) {
        // Fetches the bank's user row with that login id, so tests can see what a screen changed
        // in it.
        return bank.bank().find("user", "loginid", loginId);
    }

    // ---- blockmyservice

    private static blockmyservice blockScreen() throws InterruptedException {
        // The reason list is static and filled asynchronously, so waiting until it holds four
        // entries is how the test knows the load has finished before it selects a reason.
        blockmyservice screen = TestBank.openFromMenu(5, "84", blockmyservice.class);
        TestBank.await(() -> blockmyservice.reasonDescriptions.size() == 4);
        return screen;
    }

    @Test
    public void blockingTheOwnServiceExitsTheAppAndRefusesTheNextSignIn() throws Exception {
        blockmyservice screen = blockScreen();
        assertEquals("10001", text(screen, R.id.txtUserID));
        // Reason index 2 is the one the confirmation frame later shows as "SUSPECTED FRAUD".
        select(screen, R.id.cmbReason, 2);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        // Submit runs asynchronously; otpRequired turns true once the bank asks for an OTP, and
        // only then is the confirmation frame visible.
        TestBank.await(() -> screen.otpRequired);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout2).getVisibility());
        assertEquals("SUSPECTED FRAUD", text(screen, R.id.txtCnfReason));

        // The OTP is the last one the test bank issued, so it matches what the bank expects.
        type(screen, R.id.txtOTPPin, TestBank.lastOtp());
        screen.findViewById(R.id.btnConfirm).performClick();
        awaitDialog("Successful");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is clicked from a post to the main looper, so the click runs on the
        // main thread's queue; awaitExit then waits for the app to close.
        new Handler(Looper.getMainLooper()).post(() -> done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        TestBank.awaitExit();
        assertEquals("2", user("JWANJIRU").get("blocked"));

        loginnew login = TestBank.signInScreen("JWANJIRU");
        // A fresh sign-in now gets the bank's blocked message instead of a session.
        assertEquals("YOUR SERVICE IS BLOCKED", TestBank.submitSignIn(login, R.id.txtpassword, "Secret@123"));
    }

    @Test
    public void blockAsksForTheReasonAndPinAndRefusesAWrongPinOrOtp() throws Exception {
        blockmyservice screen = blockScreen();
        // Checks run in order, reason first and then PIN, and each missing one shows its own
        // dialog without reaching the bank.
        assertEquals("Please select reason", dialogOnClick(screen, R.id.btnSubmit));
        select(screen, R.id.cmbReason, 1);
        assertEquals("Please enter transaction PIN", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtTrnPin, "1111");
        // A wrong PIN is refused by the bank and the form frame stays visible, so the user can try
        // again.
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());

        // Reason and PIN are set again, so the second submit does not depend on what the refused
        // attempt left in the form.
        select(screen, R.id.cmbReason, 1);
        type(screen, R.id.txtTrnPin, "2468");
        screen.findViewById(R.id.btnSubmit).performClick();
        TestBank.await(() -> screen.otpRequired);
        assertEquals("Please enter OTP", dialogOnClick(screen, R.id.btnConfirm));
        type(screen, R.id.txtOTPPin, "000000");
        assertEquals("INVALID OTP", resultAfterClick(screen, R.id.btnConfirm, R.id.strMsg));
        // After the refused OTP the user row has no blocked key at all, so nothing was recorded.
        assertTrue(!user("JWANJIRU").containsKey("blocked"));
    }

    // ---- branchlocator, atmlocator

    /** The text of the view with that id inside the table, "" where there is none. */
    private static String cell(Activity screen, int table, int id) {
        // Searching from the table view finds only views inside that table; a view with the same
        // id elsewhere on the screen is not matched, and a missing one yields "".
        TextView cell = screen.findViewById(table).findViewById(id);
        return cell == null ? "" : cell.getText().toString();
    }

    @Test
    public void branchLocatorListsTheBranchesOfACity() throws Exception {
        branchlocator screen = TestBank.openFromMenu(5, "80", branchlocator.class);
        TestBank.await(() -> !screen.progressDialog.isShowing() && SessionActivity.stateNameList.size() == 3);
        select(screen, R.id.selectstate, 2);
        // Choosing a state fetches its cities; a size of 2 is "Select" plus the one city.
        TestBank.await(() -> SessionActivity.cityNameList.size() == 2);
        assertEquals("MOMBASA ISLAND", SessionActivity.cityNameList.get(1));
        select(screen, R.id.selectcity, 1);
        // The click is repeated until the results frame shows, because the fetch finishes
        // asynchronously.
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        assertEquals("MOMBASA", cell(screen, R.id.accBalDetails, 102));
        assertEquals("NKRUMAH ROAD", cell(screen, R.id.accBalDetails, 1002));
        assertEquals("+254700100203", cell(screen, R.id.accBalDetails, 750002));
        // An id with no view in the table gives "".
        assertEquals("", cell(screen, R.id.accBalDetails, 202));
    }

    @Test
    public void branchLocatorAsksForStateAndCityAndListsOnlyPlacesOfItsKind() throws Exception {
        branchlocator branches = TestBank.openFromMenu(5, "80", branchlocator.class);
        TestBank.await(() -> !branches.progressDialog.isShowing() && SessionActivity.stateNameList.size() == 3);
        assertEquals(Arrays.asList("Select", "NAIROBI", "MOMBASA"), SessionActivity.stateNameList);
        // Without a state or a city the screen stops at a dialog and never queries the bank.
        assertEquals("Please select state", dialogOnClick(branches, R.id.button1));
        select(branches, R.id.selectstate, 1);
        TestBank.await(() -> SessionActivity.cityNameList.size() == 3);
        assertEquals("Please select city", dialogOnClick(branches, R.id.button1));

        // Menu code "81" opens the same branchlocator class as the ATM search, with its own label
        // and its own state list.
        branchlocator atms = TestBank.openFromMenu(5, "81", branchlocator.class);
        assertEquals("ATM Locator", text(atms, R.id.strlabel));
        // Both searches leave three entries in the static list, so size cannot tell the new list
        // has arrived; waiting for a state that only the ATM list holds can.
        TestBank.await(() -> !atms.progressDialog.isShowing() && SessionActivity.stateNameList.contains("KISUMU"));
        assertEquals(Arrays.asList("Select", "NAIROBI", "KISUMU"), SessionActivity.stateNameList);
        select(atms, R.id.selectstate, 1);
        TestBank.await(() -> SessionActivity.cityNameList.size() == 2);
        assertEquals("NAIROBI CBD", SessionActivity.cityNameList.get(1));
    }

    @Test
    public void atmLocatorListsTheAtmsOfTheChosenCity() throws Exception {
        // the ATM states, as the branch locator's ATM search leaves them for the session
        branchlocator atms = TestBank.openFromMenu(5, "81", branchlocator.class);
        TestBank.await(() -> !atms.progressDialog.isShowing() && SessionActivity.stateNameList.contains("KISUMU"));
        // Built directly rather than from the menu, so it relies on the ATM states the
        // branchlocator just left in the static session lists.
        atmlocator screen = Robolectric.buildActivity(atmlocator.class).setup().get();
        TestBank.await(() -> SessionActivity.cityNameList.size() == 2);
        // The cities are already loaded, yet the screen still needs a state and then a city chosen
        // before it searches.
        assertEquals("Please select state", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.selectstate, 1);
        assertEquals("Please select city", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.selectcity, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        assertEquals("ATM BANK HOUSE", cell(screen, R.id.tableLayoutdtl, 102));
        assertEquals("ATM MOI AVENUE", cell(screen, R.id.tableLayoutdtl, 202));
        assertEquals("MOI AVENUE", cell(screen, R.id.tableLayoutdtl, 2002));
    }

    @Test
    public void atmLocatorListsTheCitiesOfTheFirstStateItHolds() throws Exception {
        branchlocator atms = TestBank.openFromMenu(5, "81", branchlocator.class);
        TestBank.await(() -> !atms.progressDialog.isShowing() && SessionActivity.stateNameList.contains("KISUMU"));
        // Names and codes are parallel lists, so both must lose the same entry; afterwards the
        // other state is first after "Select".
        SessionActivity.stateNameList.remove("NAIROBI");
        SessionActivity.stateCodeList.remove("1");
        atmlocator screen = Robolectric.buildActivity(atmlocator.class).setup().get();
        // The screen loads cities on start and shows progressDialog39 while doing so; once it
        // closes, the city list holds the first remaining state's cities.
        TestBank.await(() -> !screen.progressDialog39.isShowing());
        assertEquals(Arrays.asList("Select", "KISUMU CENTRAL"), SessionActivity.cityNameList);
    }

    // ---- contactus

    private static contactus contactScreen(String email, String subject, String details) {
        // Fills all three fields in one go; tests that check the required fields pass empty
        // strings.
        contactus screen = TestBank.openFromMenu(5, "83", contactus.class);
        type(screen, R.id.txtEmail, email);
        type(screen, R.id.txtSubject, subject);
        type(screen, R.id.txtDesc, details);
        return screen;
    }

    @Test
    public void contactSendsTheMessageToTheBank() throws Exception {
        // The details hold "<" and "&" so the test can check they reach the bank unchanged.
        contactus screen = contactScreen("jane.wanjiru@mail.example", "Statement", "Please post my <2026> statement & cheques");
        String shown = resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg);
        // The first row of the bank's contact table is the message just sent; the reference shown
        // on screen must match its stored ref.
        Map<String, String> message = bank.bank().all("contact").get(0);
        assertEquals("YOUR MESSAGE IS SENT TO THE BANK WITH REFERENCE " + message.get("ref"), shown);
        assertEquals("Please post my <2026> statement & cheques", message.get("details"));
        assertEquals("10001", message.get("userid"));
        // After a successful send the subject field is cleared.
        assertEquals("", text(screen, R.id.txtSubject));
    }

    @Test
    public void contactCallsMailsOrOpensTheBanksSite() {
        contactus screen = TestBank.openFromMenu(5, "83", contactus.class);
        screen.findViewById(R.id.callNumber).performClick();
        // Each click starts one activity, and getNextStartedActivity takes them in the order they
        // were started.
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
        assertEquals("Please enter email address", dialogOnClick(screen, R.id.btnSubmit));
        // The screen only checks that the field is present, so a malformed address gets past it.
        type(screen, R.id.txtEmail, "jane.wanjiru");
        assertEquals("Please enter subject", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtSubject, "Statement");
        assertEquals("Please enter description", dialogOnClick(screen, R.id.btnSubmit));
        type(screen, R.id.txtDesc, "Please post it");
        // The bank refuses the address, and the contact table stays empty.
        assertEquals("INVALID EMAIL ID", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        assertTrue(bank.bank().all("contact").isEmpty());
    }

    // ---- subusermaintenance

    @Test
    public void subUsersShowOnTheirTabsAndTheLinkMovesOneToTheOther() throws Exception {
        subusermaintenance screen = TestBank.openFromMenu(5, "82", subusermaintenance.class);
        // Each table here holds four children per user, one user on each tab, so a count of 4 on
        // both marks the load as done.
        TestBank.await(() -> screen.activeUsersTable.getChildCount() == 4 && screen.inactiveUsersTable.getChildCount() == 4);
        assertEquals("10003", value(screen.activeUsersTable, 0));
        assertEquals("ANN KAMAU", value(screen.activeUsersTable, 1));
        assertEquals("Inactivate", value(screen.activeUsersTable, 2));
        assertEquals("BEN OCHIENG", value(screen.inactiveUsersTable, 1));

        ((TableRow) screen.inactiveUsersTable.getChildAt(2)).getChildAt(1).performClick();
        assertEquals("1", user("BOCHIENG").get("active"));
        assertTrue(screen.isFinishing());
        // Relaunched with the intent the old screen started; the active table grows from 4 to 8
        // children as the second user moves over, and the inactive table empties.
        subusermaintenance again = Robolectric.buildActivity(subusermaintenance.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TestBank.await(() -> again.activeUsersTable.getChildCount() == 8);
        assertEquals("BEN OCHIENG", value(again.activeUsersTable, 5));
        assertEquals(0, again.inactiveUsersTable.getChildCount());
    }

    @Test
    public void aSubUserTakenAwayMeanwhileShowsTheBanksRefusal() throws Exception {
        subusermaintenance screen = TestBank.openFromMenu(5, "82", subusermaintenance.class);
        TestBank.await(() -> screen.inactiveUsersTable.getChildCount() == 4);
        // Clearing the sub-user's parent in the bank after the list has loaded makes the bank
        // refuse the click.
        user("BOCHIENG").put("parent", "");
        ((TableRow) screen.inactiveUsersTable.getChildAt(2)).getChildAt(1).performClick();
        // The refusal arrives as a toast, and the user's active flag stays "0".
        assertEquals("INVALID SUB USER", ShadowToast.getTextOfLatestToast());
        assertEquals("0", user("BOCHIENG").get("active"));
    }

    @Test
    public void aUserWithoutSubUsersSeesNoRecords() throws Exception {
        // Removes every user whose parent is the signed-in user "10001", so the query returns
        // nothing.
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
        // Alerts load only after the button is pressed; the wait is for the two rows.
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> alerts.getChildCount() == 2);
        assertEquals("YOUR FIXED DEPOSIT 0011006000104 MATURES ON 31/12/2026", value(alerts, 0));
        assertEquals("YOUR LOAN INSTALMENT OF KES 12,500.00 IS DUE ON 05/01/2027", value(alerts, 1));
    }

    @Test
    public void alertsSayWhenThereAreNoneAndShowTheBanksRefusal() throws Exception {
        // With the alert table empty, the bank answers with "No records found".
        bank.bank().all("alert").clear();
        viewalerts screen = TestBank.openFromMenu(5, "79", viewalerts.class);
        assertEquals("No records found", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // customerId is static session state that the next request reads, so an unknown id makes
        // the bank refuse it.
        SessionActivity.customerId = "C9999";
        assertEquals("INVALID CUSTOMER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    // ---- cardlost, ccsummary, inviteaccount: rows of the other-services menu (othmenu)

    @Test
    public void cardLostBlocksTheChosenAtmCardInsideTheOtherServicesGroupWhoseBackStepItsHomeTakes() throws Exception {
        // as TabHomeTest: the group's launch asks an SDK-sandbox question Robolectric can't answer; a device without the sandbox
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // The fake is installed in the static field before the group is built, because launching
        // the group reads the flag.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // The group hosts its screens through a LocalActivityManager; after setup, its current
        // activity is the other-services menu.
        ListViewGroup4 group = Robolectric.buildActivity(ListViewGroup4.class).setup().get();
        othmenu menu = (othmenu) group.getLocalActivityManager().getCurrentActivity();
        menu.getListView().performItemClick(null, 2, 2);
        // Idling the main looper lets the child launch finish before the current activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        cardlost screen = (cardlost) group.getLocalActivityManager().getCurrentActivity();
        // "Select" followed by the user's card numbers; index 2 picks the second card.
        assertEquals(Arrays.asList("Select", "4111220033004401", "4111220033004402"), screen.cardNumbers);
        select(screen, R.id.balqueryacnospinner, 2);
        type(screen, R.id.TPIN, "2468");
        assertEquals("CARD 4111220033004402 IS BLOCKED", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // The bank's card row now has the status BLOCKED.
        assertEquals("BLOCKED", bank.bank().find("card", "cardno", "4111220033004402").get("status"));
        // The home image finishes this screen.
        screen.findViewById(R.id.imageViewHome).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardLostAsksForCardAndPinAndRefusesAWrongPin() throws Exception {
        cardlost screen = TestBank.openFromOtherServices("57", cardlost.class);
        assertEquals("Please select card", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, 1);
        assertEquals("Please enter password", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.TPIN, "1111");
        assertEquals("INVALID TRANSACTION PIN", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // With the wrong PIN the card stays ACTIVE.
        assertEquals("ACTIVE", bank.bank().find("card", "cardno", "4111220033004401").get("status"));
    }

    @Test
    public void creditCardSummaryShowsTheCardsLimitsAndDues() throws Exception {
        ccsummary screen = TestBank.openFromOtherServices("58", ccsummary.class);
        // Only one card appears, so index 1 is the only choice.
        assertEquals(Arrays.asList("Select", "5222330044005501"), screen.cardNumbers);
        select(screen, R.id.balqueryacnospinner, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        // Each amount is shown with two decimals.
        assertEquals("200000.00", text(screen, R.id.dcreditlimit));
        assertEquals("155000.00", text(screen, R.id.dAvailcreditlimit));
        assertEquals("50000.00", text(screen, R.id.dAvailCashLimit));
        assertEquals("38000.00", text(screen, R.id.dBilledAmount));
        assertEquals("3800.00", text(screen, R.id.dMiniAmtDue));
        assertEquals("20/01/2027", text(screen, R.id.dPayDueDate));
    }

    @Test
    public void creditCardSummaryAsksForACardAndShowsTheBanksRefusal() throws Exception {
        ccsummary screen = TestBank.openFromOtherServices("58", ccsummary.class);
        assertEquals("Please select card", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.balqueryacnospinner, 1);
        // Moving the card to another customer after it was chosen makes the bank refuse it.
        bank.bank().find("card", "cardno", "5222330044005501").put("custno", "C1002");
        assertEquals("INVALID CARD NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // The results frame stays INVISIBLE after the refusal.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());
    }

    @Test
    public void invitationIsSentByTextToTheMobile() throws Exception {
        inviteaccount screen = TestBank.openFromOtherServices("59", inviteaccount.class);
        type(screen, R.id.mobileno, "254744000005");
        type(screen, R.id.Name, "Mary Atieno");
        assertEquals("Invitation Sent Successfully", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // The test bank records each text as the mobile number, a bar, then the message.
        assertTrue(TestBank.lastSms().startsWith("254744000005|Dear Mary Atieno, JANE WANJIRU invites you to open an account"));
    }

    @Test
    public void invitationAsksForMobileAndNameAndRefusesABadNumber() throws Exception {
        inviteaccount screen = TestBank.openFromOtherServices("59", inviteaccount.class);
        assertEquals("Please enter beneficiary mobile number", dialogOnClick(screen, R.id.button1));
        // The screen only checks that a number is present, so this malformed one is left for the
        // bank to refuse.
        type(screen, R.id.mobileno, "07-44");
        assertEquals("Please enter name", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.Name, "Mary Atieno");
        assertEquals("INVALID MOBILE NUMBER", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // The invitation table stays empty after the refusal.
        assertTrue(bank.bank().all("invitation").isEmpty());
    }
}
