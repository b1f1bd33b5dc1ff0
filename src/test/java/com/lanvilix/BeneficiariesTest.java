package com.lanvilix;

import static com.lanvilix.TransfersTest.clickForMessage;
import static com.lanvilix.TransfersTest.clickUntilShown;
import static com.lanvilix.TransfersTest.latestDialogMessage;
import static com.lanvilix.TransfersTest.select;
import static com.lanvilix.TransfersTest.tagged;
import static com.lanvilix.TransfersTest.text;
import static com.lanvilix.TransfersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import bankservice.Bank;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Beneficiaries from the transfers menu: add, view and delete, mapping to users, standing instructions. */
@RunWith(AppTestRunner.class)
public class BeneficiariesTest {
    private Bank bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start().bank();
        TestBank.signIn();
    }

    private Map<String, String> beneficiary(String acno) {
        return bank.findAll("beneficiary", "custno", "C1001").stream().filter(b -> b.get("acno").equals(acno)).findFirst().orElse(null);
    }

    @Test
    public void ownBankBeneficiaryIsAddedAndThenOfferedForTransfers() throws Exception {
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        type(screen, R.id.txtBenAcNo, "0041002000401");
        screen.findViewById(R.id.imgGet).performClick();
        TestBank.await(() -> text(screen, R.id.txtFirstName).length() > 0);
        assertEquals("MUTHONI", text(screen, R.id.txtLastName));
        clickUntilShown(screen, R.id.btnSubmit, R.id.tblConfirm);
        assertEquals("0041002000401", text(screen, R.id.txtCnfBenAcNo));

        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Beneficiary added successfully".equals(latestDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, menu.getIntExtra("com.vstl.mbank.menuposition", -1));

        TestBank.signIn();
        tpttransaction transfer = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(transfer, R.id.toacnospinner, "0041002000401");
    }

    @Test
    public void otherBankBeneficiaryIsAddedAtABranchPickedFromTheList() throws Exception {
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        ((RadioButton) screen.findViewById(R.id.rbOther)).setChecked(true);
        type(screen, R.id.cmbOBank, "alpha");
        type(screen, R.id.cmbOBranch, "kisumu");
        ListView branches = screen.findViewById(R.id.ifsclist);
        screen.findViewById(R.id.btnget).performClick();
        TestBank.await(() -> branches.getAdapter().getCount() > 0);
        assertEquals(1, branches.getAdapter().getCount());
        View row = branches.getAdapter().getView(0, null, branches);
        assertEquals("KISUMU", ((android.widget.TextView) row.findViewById(R.id.branchname)).getText().toString());
        branches.performItemClick(row, 0, 0);
        assertEquals("ALPH0000101", text(screen, R.id.txtOIfsc));

        type(screen, R.id.txtOBenAcNo, "1200999888");
        type(screen, R.id.txtOFirstName, "Otieno");
        type(screen, R.id.txtOLastName, "Ouma");
        type(screen, R.id.txtOEmail, "otieno.ouma@mail.example");
        clickUntilShown(screen, R.id.btnSubmit, R.id.tblConfirm);
        screen.findViewById(R.id.btnConfirm).performClick();
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Beneficiary added successfully".equals(latestDialogMessage()));
        assertEquals("ALPHA COMMERCIAL BANK", beneficiary("1200999888").get("bankname"));
        assertEquals("5", beneficiary("1200999888").get("reftype"));
    }

    @Test
    public void addBeneficiaryRefusals() throws Exception {
        addbeneficiary screen = TestBank.openFromMenu(1, "26", addbeneficiary.class);
        type(screen, R.id.txtBenAcNo, "0011003000103");
        assertEquals("OWN ACCOUNT CAN NOT BE A BENEFICIARY", clickForMessage(screen, R.id.imgGet, R.id.strMsg));
        type(screen, R.id.txtBenAcNo, "0021002000201");
        type(screen, R.id.txtFirstName, "PETER");
        assertEquals("BENEFICIARY ALREADY EXISTS", clickForMessage(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals(View.GONE, screen.findViewById(R.id.tblConfirm).getVisibility());
    }

    @Test
    public void beneficiaryListShowsTheOwnBankBeneficiaryAndDeletesIt() throws Exception {
        viewbeneficiary screen = TestBank.openFromMenu(1, "29", viewbeneficiary.class);
        ListView list = screen.findViewById(R.id.beneficiary);
        TestBank.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0021002000201", ((android.widget.TextView) row.findViewById(R.id.accountNo)).getText().toString());
        assertEquals("PETER OTIENO", ((android.widget.TextView) row.findViewById(R.id.accountName)).getText().toString());

        list.performItemClick(row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBank.await(() -> "Beneficiary Deleted Successfully".equals(latestDialogMessage()));
        assertNull(beneficiary("0021002000201"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestBank.await(() -> text(screen, R.id.strMsg).equals("No Beneficiary Account Found"));
    }

    @Test
    public void beneficiaryMappedToOtherUsersIsRefusedToTheUser() throws Exception {
        beneficiarymapping screen = TestBank.openFromMenu(1, "38", beneficiarymapping.class);
        select(screen, R.id.cmbAcNo, "0021002000201");
        TestBank.await(() -> text(screen, R.id.txtAcName).length() > 0);
        assertEquals("PETER OTIENO", text(screen, R.id.txtAcName));
        assertEquals("10001,10003,10004", text(screen, R.id.txtCurrMapped));
        clickUntilShown(screen, R.id.btnChange, R.id.frameLayout1);
        CheckBox user = screen.findViewById(101 + 2);
        assertEquals("10001", user.getText().toString());
        assertEquals(true, user.isChecked());
        user.performClick();
        assertEquals("Beneficiary added successfully", clickForMessage(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals("10003,10004", beneficiary("0021002000201").get("users"));

        tpttransaction transfer = TestBank.openFromMenu(1, "28", tpttransaction.class);
        select(transfer, R.id.frmacnospinner, "0011001000101");
        select(transfer, R.id.toacnospinner, "0021002000201");
        type(transfer, R.id.trnamount, "100");
        assertEquals("BENEFICIARY IS NOT MAPPED TO THIS USER", clickForMessage(transfer, R.id.button1, R.id.strMsg));
    }

    @Test
    public void standingInstructionToABeneficiaryIsSetUp() throws Exception {
        standinstruct screen = TestBank.openFromMenu(1, "32", standinstruct.class);
        android.widget.Spinner to = screen.findViewById(R.id.toAcno);
        TestBank.await(() -> to.getAdapter().getCount() == 2);
        select(screen, R.id.frmAcno, "0011001000101");
        select(screen, R.id.toAcno, "0021002000201");
        type(screen, R.id.amount, "1500");
        type(screen, R.id.expdate, "31/12/2027");
        type(screen, R.id.sidate, "15/01/2027");
        type(screen, R.id.TPIN, "2468");
        select(screen, R.id.cmbFrequency, screen.getString(R.string.monthly));
        String shown = clickForMessage(screen, R.id.button1, R.id.strMsg);
        assertEquals(true, shown.startsWith("Standing instruction saved successfully. SI Code: "));
        Map<String, String> si = bank.find("standinginstruction", "sicode", shown.substring(shown.lastIndexOf(' ') + 1));
        assertEquals("15/01/2027", si.get("sidate"));
        assertEquals("2", si.get("frequency"));
    }

    @Test
    public void standingInstructionChecksAndRefusals() throws Exception {
        standinstruct screen = TestBank.openFromMenu(1, "32", standinstruct.class);
        android.widget.Spinner to = screen.findViewById(R.id.toAcno);
        TestBank.await(() -> to.getAdapter().getCount() == 2);
        select(screen, R.id.frmAcno, "0011001000101");
        select(screen, R.id.toAcno, "0021002000201");
        type(screen, R.id.amount, "1500");
        type(screen, R.id.expdate, "31/12/2027");
        type(screen, R.id.sidate, "15/01/2027");
        type(screen, R.id.TPIN, "2468");
        screen.findViewById(R.id.button1).performClick();
        assertEquals(screen.getString(R.string.plssetfrequency), latestDialogMessage());
        select(screen, R.id.cmbFrequency, screen.getString(R.string.weekly));
        type(screen, R.id.sidate, "15/01/2028");
        assertEquals("INVALID DATE", clickForMessage(screen, R.id.button1, R.id.strMsg));
    }

    @Test
    public void standingInstructionIsChangedFromItsList() throws Exception {
        standinginstructionedit screen = TestBank.openFromMenu(1, "33", standinginstructionedit.class);
        tagged(screen.findViewById(R.id.tblList), "6999301,").performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tblEdit).getVisibility());
        assertEquals("2500.00", text(screen, R.id.txtAmount));
        assertEquals("31/12/2027", text(screen, R.id.txtExpDate));

        type(screen, R.id.txtAmount, "3000");
        type(screen, R.id.txtTrnPin, "2468");
        assertEquals("Standing instruction saved successfully. SI Code: 6999301", clickForMessage(screen, R.id.btnSubmit, R.id.strMsg));
        assertEquals("3000.00", bank.find("standinginstruction", "sicode", "6999301").get("amount"));
        assertEquals("2", bank.find("standinginstruction", "sicode", "6999301").get("frequency"));
    }
}
