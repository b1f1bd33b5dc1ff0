package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bankservice.BankService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The accounts menu's screens after a sign-in: balances, statements, interest, e-mail statements, virtual account, transfer lists. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
    private static final String SAVINGS = "0011001000101";
    private static final String LOAN = "0011005000102";
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        TestBank.signIn();
    }

    /** The texts of every TextView under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void select(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    // accsummary

    @Test
    public void accountSummaryShowsEachAccountsBalance() throws Exception {
        accsummary screen = TestBank.openFromMenu(0, "2", accsummary.class);
        ViewGroup table = screen.findViewById(R.id.tableDetails);
        TestBank.await(() -> table.getChildCount() > 0);
        List<String> shown = texts(table);
        assertEquals(4 * 13, shown.size());
        assertEquals(List.of("Savings", "Account No", SAVINGS, "Balance", "152,340.50"), shown.subList(0, 5));
        assertTrue(shown.contains("-320,000.00"));
        assertTrue(shown.contains("USD"));
    }

    @Test
    public void accountSummaryOfNoKnownAccountSaysSo() throws Exception {
        SessionActivity.sessionText25 = "0099999999999";
        accsummary screen = TestBank.openFromMenu(0, "2", accsummary.class);
        TestBank.await(() -> !text(screen, R.id.strMsg).isEmpty());
        assertEquals("Oops ! No Account Found", text(screen, R.id.strMsg));
    }

    // balquery, newministmt

    @Test
    public void balanceEnquiryShowsTheAccountThenItsMiniStatement() throws Exception {
        balquery screen = TestBank.openFromMenu(0, "3", balquery.class);
        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> screen.findViewById(R.id.frameLayout1).getVisibility() == View.VISIBLE);
        assertEquals("152,340.50", text(screen, R.id.bqfld6));
        assertEquals("SAVINGS ACCOUNT", text(screen, R.id.bqfld1));

        screen.findViewById(R.id.btnMiniStatemnt).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        newministmt mini = Robolectric.buildActivity(newministmt.class, started).setup().get();
        ListView rows = mini.findViewById(R.id.listView1);
        TestBank.await(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("25,000.00 (DR)", text(newest, R.id.txtAmount));
        assertEquals("ATM WITHDRAWAL", text(newest, R.id.txtRemark));
    }

    // ministmt

    @Test
    public void miniStatementOfTheChosenAccount() throws Exception {
        ministmt screen = Robolectric.buildActivity(ministmt.class).setup().get();
        screen.findViewById(R.id.button1).performClick();
        assertEquals(screen.getString(R.string.plsselectacno), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        select(screen, R.id.balqueryacnospinner, SAVINGS);
        screen.findViewById(R.id.button1).performClick();
        ViewGroup rows = screen.findViewById(R.id.tableLayout2);
        TestBank.await(() -> rows.getChildCount() > 0);
        assertEquals(SAVINGS, text(screen, R.id.accountNo));
        assertEquals("3", text(screen, R.id.listofTrn));
        assertEquals(List.of("10/12/2026 ", "Dr", "25000.00", "ATM WITHDRAWAL"), texts(rows.getChildAt(0)));
        assertEquals("Cr", texts(rows.getChildAt(2)).get(1));

        screen.findViewById(R.id.imageViewHome).performClick();
        assertTrue(screen.isFinishing());
    }
}
