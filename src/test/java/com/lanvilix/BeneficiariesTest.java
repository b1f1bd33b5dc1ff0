/*
 * Drives the beneficiary and standing-instruction screens of a signed-in customer through
 * Robolectric, and checks both what each screen shows and what the bank stores. Each test gets a
 * fresh sign-in in setUp and opens its screen by menu position and code. It fills fields through
 * the Screens helpers, clicks, and waits with TestBank.await for answers that arrive after a
 * request. Stored rows are then read back from the Bank kept in setUp, so a test passes only when
 * the screen's message and the bank's record agree.
 */
package com.lanvilix;

import static com.lanvilix.Screens.awaitDialog;
import static com.lanvilix.Screens.check;
import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.press;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.tagged;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import bankservice.Bank;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Beneficiaries from the transfers menu: add, view and delete, mapping to users, standing instructions. */
@RunWith(AppTestRunner.class)
public class BeneficiariesTest {
    /**
     * The Bank of the started test service; tests read beneficiary and standing-instruction rows
     * from it to check what a screen stored.
     */
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        // The bank is started before the sign-in, and its Bank is kept for the row checks in the
        // tests.
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    /**
     * Finds the beneficiary row with the given account number among those of customer C1001: the
     * first if several match, or null if none. The delete test relies on the null to prove the row
     * is gone.
     */
    private Map<String, String> beneficiary(String acno) {
        return bank.findAll("beneficiary", "custno", "C1001").stream().filter(b -> b.get("acno").equals(acno)).findFirst().orElse(null);
    }

    @Test
    public void ownBankBeneficiaryIsAddedAndThenOfferedForTransfers() throws Exception {
        // Looking up the own-bank account with imgGet fills the name fields after the click, so
        // the test waits for the first name before it reads the last name.
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        type(screen, R.id.txtBenAcNo, "0041002000401");
        screen.findViewById(R.id.imgGet).performClick();
        TestBank.await(() -> text(screen, R.id.txtFirstName).length() > 0);
        assertEquals("MUTHONI", text(screen, R.id.txtLastName));
        // The confirmation table must repeat the account number typed above before it is
        // confirmed.
        clickUntilShown(screen, R.id.btnSubmit, R.id.tblConfirm);
        assertEquals("0041002000401", text(screen, R.id.txtCnfBenAcNo));

        screen.findViewById(R.id.btnConfirm).performClick();
        awaitDialog("Beneficiary added successfully");
        // The neutral button of the success dialog starts the next activity. Its menu position
        // extra must be 1, the position the screen was opened from, and the -1 default makes a
        // missing extra fail.
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, menu.getIntExtra("com.vstl.mbank.menuposition", -1));

        // A new sign-in precedes the transfer screen. No assertion follows, so the check that the
        // new account is offered as a transfer target rests on selecting it in toacnospinner.
        TestBank.signIn();
        tpttransaction transfer = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(transfer, R.id.toacnospinner, "0041002000401");
    }

    @Test
    public void otherBankBeneficiaryIsAddedAtABranchPickedFromTheList() throws Exception {
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        // Choosing the other-bank option puts the bank, branch and other-bank fields used below
        // into play.
        check(screen, R.id.rbOther);
        type(screen, R.id.cmbOBank, "alpha");
        type(screen, R.id.cmbOBranch, "kisumu");
        ListView branches = screen.findViewById(R.id.ifsclist);
        // For "alpha" and "kisumu" exactly one branch row, KISUMU, is expected, and clicking it
        // copies its code ALPH0000101 into txtOIfsc.
        screen.findViewById(R.id.btnget).performClick();
        TestBank.await(() -> branches.getAdapter().getCount() > 0);
        assertEquals(1, branches.getAdapter().getCount());
        View row = branches.getAdapter().getView(0, null, branches);
        assertEquals("KISUMU", text(row, R.id.branchname));
        branches.performItemClick(row, 0, 0);
        assertEquals("ALPH0000101", text(screen, R.id.txtOIfsc));

        type(screen, R.id.txtOBenAcNo, "1200999888");
        type(screen, R.id.txtOFirstName, "Otieno");
        type(screen, R.id.txtOLastName, "Ouma");
        type(screen, R.id.txtOEmail, "otieno.ouma@mail.example");
        clickUntilShown(screen, R.id.btnSubmit, R.id.tblConfirm);
        screen.findViewById(R.id.btnConfirm).performClick();
        awaitDialog("Beneficiary added successfully");
        // The stored row carries the bank's full name rather than the typed "alpha", and reftype
        // 5.
        assertEquals("ALPHA COMMERCIAL BANK", beneficiary("1200999888").get("bankname"));
        assertEquals("5", beneficiary("1200999888").get("reftype"));
    }

    @Test
    public void addBeneficiaryRefusals() throws Exception {
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        // Refusals come at two points. The lookup refuses the customer's own account, and submit
        // refuses an account already listed, without reaching the confirmation table.
        type(screen, R.id.txtBenAcNo, "0011003000103");
        assertEquals("OWN ACCOUNT CAN NOT BE A BENEFICIARY", resultAfterClick(screen, R.id.imgGet, R.id.strMsg));
        type(screen, R.id.txtBenAcNo, "0021002000201");
        type(screen, R.id.txtFirstName, "PETER");
        assertEquals("BENEFICIARY ALREADY EXISTS", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals(View.GONE, screen.findViewById(R.id.tblConfirm).getVisibility());
    }

    @Test
    public void beneficiaryListShowsTheOwnBankBeneficiaryAndDeletesIt() throws Exception {
        // The list for this customer is expected to hold exactly one own-bank beneficiary, checked
        // by account number and full name.
        viewbeneficiary screen = TestBank.openFromMenu(1, "29", viewbeneficiary.class);
        ListView list = screen.findViewById(R.id.beneficiary);
        TestBank.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0021002000201", text(row, R.id.accountNo));
        assertEquals("PETER OTIENO", text(row, R.id.accountName));

        // Clicking the row asks for confirmation, and the positive button deletes it. The row is
        // checked gone while the success dialog still shows; after the neutral button the list
        // reloads empty and shows its empty message.
        list.performItemClick(row, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("Beneficiary Deleted Successfully");
        assertNull(beneficiary("0021002000201"));
        press(AlertDialog.BUTTON_NEUTRAL);
        TestBank.await(() -> text(screen, R.id.strMsg).equals("No Beneficiary Account Found"));
    }

    @Test
    public void beneficiaryMappedToOtherUsersIsRefusedToTheUser() throws Exception {
        // Account 0021002000201 is mapped to users 10001, 10003 and 10004 before the change.
        beneficiarymapping screen = TestBank.openFromMenu(1, "38", beneficiarymapping.class);
        select(screen, R.id.cmbAcNo, "0021002000201");
        TestBank.await(() -> text(screen, R.id.txtAcName).length() > 0);
        assertEquals("PETER OTIENO", text(screen, R.id.txtAcName));
        assertEquals("10001,10003,10004", text(screen, R.id.txtCurrMapped));
        clickUntilShown(screen, R.id.btnChange, R.id.frameLayout1);
        // The check box with id 101 + 2, that is 103, is expected to be user 10001 and already
        // checked. Clicking it unmaps that user, so submit stores 10003,10004.
        CheckBox user = screen.findViewById(101 + 2);
        assertEquals("10001", user.getText().toString());
        assertEquals(true, user.isChecked());
        user.performClick();
        assertEquals("Beneficiary added successfully", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals("10003,10004", beneficiary("0021002000201").get("users"));

        // With 10001 unmapped, a transfer of 100 from savings to this beneficiary is expected to
        // be refused for the signed-in user.
        tpttransaction transfer = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(transfer, R.id.frmacnospinner, "0011001000101");
        select(transfer, R.id.toacnospinner, "0021002000201");
        type(transfer, R.id.trnamount, "100");
        assertEquals("BENEFICIARY IS NOT MAPPED TO THIS USER", resultAfterClick(transfer, R.id.button1, R.id.strMsg));
    }

    /** The standing-instruction screen, its beneficiaries loaded, filled for 1,500 from savings to PETER OTIENO from 15/01/2027 to 31/12/2027 with the PIN. */
    private static standinstruct standingInstructionForm() throws InterruptedException {
        standinstruct screen = TestBank.openFromMenu(1, "32", standinstruct.class);
        android.widget.Spinner to = screen.findViewById(R.id.toAcno);
        // The to-account spinner fills after the screen opens; waiting for both entries keeps the
        // select calls below from running against an empty spinner.
        TestBank.await(() -> to.getAdapter().getCount() == 2);
        select(screen, R.id.frmAcno, "0011001000101");
        select(screen, R.id.toAcno, "0021002000201");
        type(screen, R.id.amount, "1500");
        type(screen, R.id.expdate, "31/12/2027");
        type(screen, R.id.sidate, "15/01/2027");
        type(screen, R.id.TPIN, "2468");
        return screen;
    }

    @Test
    public void standingInstructionToABeneficiaryIsSetUp() throws Exception {
        standinstruct screen = standingInstructionForm();
        // The monthly choice is stored as frequency 2, which the edit test also expects to survive
        // an amount change.
        select(screen, R.id.cmbFrequency, screen.getString(R.string.monthly));
        String shown = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        assertEquals(true, shown.startsWith("Standing instruction saved successfully. SI Code: "));
        // The SI code is the text after the last space of the message, so "...SI Code: 6999301"
        // gives "6999301", the key by which the stored row is found.
        Map<String, String> si = bank.find("standinginstruction", "sicode", shown.substring(shown.lastIndexOf(' ') + 1));
        assertEquals("15/01/2027", si.get("sidate"));
        assertEquals("2", si.get("frequency"));
    }

    @Test
    public void standingInstructionToAnOtherBankBeneficiaryIsSetUp() throws Exception {
        standinstruct screen = standingInstructionForm();
        // Switching to other-bank beneficiaries reloads the to-account spinner to four entries.
        // Picking 5500123456 fills its name, branch code and branch.
        screen.findViewById(R.id.rbOtherBank).performClick();
        android.widget.Spinner to = screen.findViewById(R.id.toAcno);
        TestBank.await(() -> to.getAdapter().getCount() == 4);
        select(screen, R.id.toAcno, "5500123456");
        assertEquals(List.of("DAVID MUTUA", "ZETA0000205", "MOMBASA"),
                List.of(text(screen, R.id.txtAcName), text(screen, R.id.txtBenBank), text(screen, R.id.txtBenBranch)));
        select(screen, R.id.cmbFrequency, screen.getString(R.string.monthly));
        String shown = resultAfterClick(screen, R.id.button1, R.id.strMsg);
        // The saved instruction credits the other-bank account, read back through the same split
        // of the SI code.
        assertEquals("5500123456", bank.find("standinginstruction", "sicode", shown.substring(shown.lastIndexOf(' ') + 1)).get("cracno"));
    }

    @Test
    public void standingInstructionChecksAndRefusals() throws Exception {
        standinstruct screen = standingInstructionForm();
        // Without a frequency, a dialog stops the form before any request. With weekly set, a
        // start date of 15/01/2028 lies after the 31/12/2027 expiry, and the bank answers INVALID
        // DATE.
        assertEquals(screen.getString(R.string.plssetfrequency), dialogOnClick(screen, R.id.button1));
        select(screen, R.id.cmbFrequency, screen.getString(R.string.weekly));
        type(screen, R.id.sidate, "15/01/2028");
        assertEquals("INVALID DATE", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void standingInstructionIsChangedFromItsList() throws Exception {
        standinginstructionedit screen = TestBank.openFromMenu(1, "33", standinginstructionedit.class);
        // The list entry is picked by its tag "6999301,", which opens the edit table with the
        // stored amount shown to two decimals.
        tagged(screen.findViewById(R.id.tblList), "6999301,").performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblEdit).getVisibility());
        assertEquals("2500.00", text(screen, R.id.txtAmount));
        assertEquals("31/12/2027", text(screen, R.id.txtExpDate));

        type(screen, R.id.txtAmount, "3000");
        type(screen, R.id.txtTrnPin, "2468");
        // Saving keeps the same SI code. The typed 3000 is stored as 3000.00, and frequency 2 is
        // left as it was.
        assertEquals("Standing instruction saved successfully. SI Code: 6999301", resultAfterClick(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals("3000.00", bank.find("standinginstruction", "sicode", "6999301").get("amount"));
        assertEquals("2", bank.find("standinginstruction", "sicode", "6999301").get("frequency"));
    }
}
