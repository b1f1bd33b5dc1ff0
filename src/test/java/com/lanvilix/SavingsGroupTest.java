/*
 * Exercises the savings group screens of menu 7 against the test bank. Three member screens raise
 * join, exit and withdrawal requests, and three authoriser lists approve or reject them. rowButton
 * finds a request's button by record number and label once a list has drawn. decide clicks that
 * button, reads the result dialog, closes it and checks that the list restarts itself. Assertions
 * then read the bank's stored group requests, memberships, member credits and balances, through
 * member() and the bank field.
 */
package com.lanvilix;

import static com.lanvilix.Screens.dialogAfterClick;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.press;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import bankservice.Bank;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Savings groups: a member asks to join, to leave or for a withdrawal; the group's authoriser approves or rejects. */
@RunWith(AppTestRunner.class)
public class SavingsGroupTest {
    /**
     * The member's savings account, the one picked at row 1 on the request screens.
     */
    private static final String SAVINGS = "0011001000101";
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    /** The membership of the group (by its code) through the account, or null. */
    Map<String, String> member(String groupcode, String acno) {
        // Searches the account's memberships for one in that group; returns the first match, or
        // null when the account is in no such group.
        return bank.findAll("groupmember", "acno", acno).stream().filter(m -> m.get("groupcode").equals(groupcode)).findFirst().orElse(null);
    }

    /** The button of the request's row with that label, once the screen has drawn its list. */
    static Button rowButton(Activity screen, String recno, int label) throws InterruptedException {
        TableLayout table = screen.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 0);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View view = row.getChildAt(j);
                // A button must carry the record number as its tag and the label's text, so
                // approve and reject on the same row are told apart.
                if (view instanceof Button && recno.equals(view.getTag()) && screen.getString(label).equals(((Button) view).getText().toString())) {
                    return (Button) view;
                }
            }
        }
        // Reached when the list has rows but none for that record with that label.
        throw new AssertionError("no row " + recno);
    }

    /** Clicks the row's button, waits for the result and confirms it; returns what it said. The screen then opens again. */
    static String decide(Activity screen, Button button) throws InterruptedException {
        // dialogAfterClick waits past any progress dialog for the result dialog.
        String message = dialogAfterClick(button);
        press(DialogInterface.BUTTON_NEUTRAL);
        // After a decision the screen restarts itself; getNextStartedActivity consumes that
        // intent, so a test that wants the fresh list builds it itself.
        assertEquals(screen.getClass().getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return message;
    }

    @Test
    public void joiningAGroupByItsCodeWaitsForApproval() throws Exception {
        joinsavegrp screen = TestBank.openFromMenu(7, "Join Savings Group", joinsavegrp.class);
        // An empty code is refused on the spot with the prompt to enter a code.
        assertEquals(screen.getString(R.string.plsentergroupcode), dialogOnClick(screen, R.id.button1));
        type(screen, R.id.GrpCode, "NOSUCH9");
        select(screen, R.id.balqueryacnospinner, 1);
        // An unknown code reaches the bank and is refused there.
        assertEquals("INVALID GROUP CODE", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        type(screen, R.id.GrpCode, "BIDII02");
        select(screen, R.id.balqueryacnospinner, 1);
        assertEquals(screen.getString(R.string.requestsendforapp), resultAfterClick(screen, R.id.button1, R.id.strMsg));
        // The store starts with two group requests, so index 2 is this one.
        Map<String, String> request = bank.all("grouprequest").get(2);
        // Stored as type 2 with the group's number 502, not the code typed, for the chosen
        // account, pending.
        assertEquals("2|502|" + SAVINGS + "|PENDING", request.get("reqtype") + "|" + request.get("groupcode") + "|" + request.get("acno") + "|" + request.get("status"));
    }

    @Test
    public void leavingAGroupIsAskedFromTheMembersGroups() throws Exception {
        exitgrpreq screen = TestBank.openFromMenu(7, "Exit Savings Group", exitgrpreq.class);
        Spinner groups = screen.findViewById(R.id.grplist);
        // Two rows, with the member's group UMOJA01 at row 1.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("UMOJA01", groups.getAdapter().getItem(1));
        // Submitting with row 0 still picked gets the same prompt as the join screen.
        assertEquals(screen.getString(R.string.plsentergroupcode), dialogOnClick(screen, R.id.button1));
        select(screen, R.id.grplist, 1);
        String shown = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        // The success text is that string resource followed by the new request's record number.
        assertEquals(screen.getString(R.string.mobilerechargesuccessmsg) + bank.all("grouprequest").get(2).get("recno"), shown);
        // Asking again while that request is pending is refused by the bank.
        assertEquals("A REQUEST IS PENDING APPROVAL", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void aMemberAsksTheGroupForAWithdrawal() throws Exception {
        requestwithdraw screen = TestBank.openFromMenu(7, "Request Withdrawal", requestwithdraw.class);
        select(screen, R.id.egrpCode, 1);
        // The amount is checked on the spot once a group is picked.
        assertEquals(screen.getString(R.string.plsenteramout), dialogOnClick(screen, R.id.button1));
        type(screen, R.id.eAmount, "2500");
        type(screen, R.id.eReason, "SCHOOL FEES");
        String shown = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        Map<String, String> request = bank.all("membercredit").get(1);
        assertEquals("Request was successful. Ref no " + request.get("recno"), shown);
        // The amount is stored with two decimals.
        assertEquals(SAVINGS + "|2500.00|PENDING", request.get("acno") + "|" + request.get("amount") + "|" + request.get("status"));
    }

    @Test
    public void theAuthoriserApprovesAJoinRequestAndTheApplicantBecomesAMember() throws Exception {
        approvejoinlist screen = TestBank.openFromMenu(7, "Approve Join Requests", approvejoinlist.class);
        // Record 6999101 is the pending join that makes account 0031002000301 a member of group
        // 501.
        assertEquals("Authorised successfully", decide(screen, rowButton(screen, "6999101", R.string.approve)));
        assertEquals("ACTIVE", member("501", "0031002000301").get("status"));
        // decide only checks the restart intent, so a fresh list is built here to show the
        // approved request is gone.
        TextView shown = Robolectric.buildActivity(approvejoinlist.class).setup().get().findViewById(R.id.strMsg);
        TestBank.await(() -> shown.getText().length() > 0);
        assertEquals("NO PENDING REQUEST FOUND", shown.getText().toString());
    }

    @Test
    public void theAuthoriserApprovesAnExitRequestAndTheMembershipEnds() throws Exception {
        approveexitlist screen = TestBank.openFromMenu(7, "Approve Exit Requests", approveexitlist.class);
        assertEquals("Authorised successfully", decide(screen, rowButton(screen, "6999102", R.string.approve)));
        assertEquals("EXITED", member("501", "0021002000201").get("status"));
    }

    @Test
    public void theAuthoriserApprovesOrRejectsAMemberWithdrawal() throws Exception {
        approvewithdraw screen = TestBank.openFromMenu(7, "Approve Withdrawals", approvewithdraw.class);
        assertEquals("Authorised successfully", decide(screen, rowButton(screen, "6999103", R.string.approve)));
        // Approval moves money between the group's account 0011007000106 and the member's
        // 0021002000201, and both balances are checked.
        assertEquals("81000.00", bank.account("0011007000106").get("balance"));
        assertEquals("53900.00", bank.account("0021002000201").get("balance"));

        // Setting the first withdrawal record back to pending and the group's balance to 100.00
        // lists 6999103 again with too little to pay it.
        bank.all("membercredit").get(0).put("status", "PENDING");
        bank.account("0011007000106").put("balance", "100.00");
        // A new screen each time, since the old one only asked to restart.
        screen = Robolectric.buildActivity(approvewithdraw.class).setup().get();
        assertEquals("INSUFFICIENT BALANCE", decide(screen, rowButton(screen, "6999103", R.string.approve)));
        screen = Robolectric.buildActivity(approvewithdraw.class).setup().get();
        // Rejecting also reports "Authorised successfully", and marks the record REJECTED.
        assertEquals("Authorised successfully", decide(screen, rowButton(screen, "6999103", R.string.reject)));
        assertEquals("REJECTED", bank.all("membercredit").get(0).get("status"));
    }
}
