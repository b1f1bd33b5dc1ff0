/*
 * Exercises the three demat screens after a sign-in: the holdings query, the account list and the
 * script search by ISIN or company name. Each test builds a screen with Robolectric, picks spinner
 * items and types fields through the Screens helpers, then reads the rows or texts shown, waiting
 * with TestBank.await wherever the answer arrives after the click. The refusal cases check both
 * the dialogs raised by the form and the service's own messages, which appear in strMsg.
 */
package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.text;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.value;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TableLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The demat screens, which nothing in the app starts (an Intent does), against the demat service
 * whose fixed address the app's setting points at the stand-in: the signed-in customer's demat
 * account, which the sign-in leaves in the session.
 */
@RunWith(AppTestRunner.class)
public class DematTest {

    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
        TestBank.serveFixedAddresses();
    }

    @Test
    public void holdingsShowEachScriptWithItsMarketValue() throws Exception {
        holdingquery screen = Robolectric.buildActivity(holdingquery.class).setup().get();
        // Item 1 joins the DP id and the client id with a hyphen; the account list test below
        // shows the same two values separately.
        assertEquals("KE300101-20004711", screen.spinnerItems.get(1));
        select(screen, R.id.selectdemat, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        assertEquals(16, rows.getChildCount());
        // The fields of one row in order; its market value is quantity times price, 1000 × 42.50 =
        // 42500.00.
        String[] first = {"1", "KE1000000011", "HIGHLAND TEA COMPANY", "EQUITY", "1000", "42.50", "42500.00"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], value(rows, i));
        }
        assertEquals("LAKE REGION POWER", value(rows, 10));
        assertEquals("19625.00", value(rows, 14));
    }

    @Test
    public void holdingsOfACustomerWithoutADematAccountAreRefused() throws Exception {
        // a fresh app process: no earlier sign-in's demat account in the session
        SessionActivity.dematDpId = "";
        SessionActivity.dematClientId = "";
        // This customer has no demat account at the bank, so nothing refills the cleared ids.
        TestBank.signIn("POTIENO", "Otieno#2026");
        holdingquery screen = Robolectric.buildActivity(holdingquery.class).setup().get();
        // Clicking with only the first spinner item chosen gets the prompt dialog instead of a
        // result.
        assertEquals("Please select DP ID", dialogOnClick(screen, R.id.button1));
        assertEquals("-", screen.spinnerItems.get(1));
        select(screen, R.id.selectdemat, 1);
        // Choosing the "-" entry still reaches the service, whose refusal appears in strMsg while
        // the result frame stays hidden.
        assertEquals("INVALID DP ID OR CLIENT ID", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());
    }

    @Test
    public void listOfAccountShowsTheSignedInCustomersDematAccount() throws Exception {
        listofaccount screen = Robolectric.buildActivity(listofaccount.class).setup().get();
        // The account fields fill in after the screen's request returns, so the test waits for the
        // DP id before reading all six.
        TestBank.await(() -> !text(screen, R.id.bdpid).isEmpty());
        // The market value 62125.00 is the sum of the two holding values checked above, 42500.00
        // plus 19625.00.
        assertEquals(List.of("KE300101", "20004711", "JANE WANJIRU", "JOHN WANJIRU", "", "62125.00"),
                List.of(text(screen, R.id.bdpid), text(screen, R.id.baccountno), text(screen, R.id.firstholder),
                        text(screen, R.id.secondholder), text(screen, R.id.thirdholder), text(screen, R.id.marktvalue)));
    }

    @Test
    public void isinSearchFindsScriptsByIsinOrByCompanyName() throws Exception {
        isinsearch screen = Robolectric.buildActivity(isinsearch.class).setup().get();
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        type(screen, R.id.isino, "KE1000000029");
        screen.findViewById(R.id.button1).performClick();
        // The table fills asynchronously, so its child count (six for a single match) signals that
        // the results have arrived.
        TestBank.await(() -> rows.getChildCount() == 6);
        String[] script = {"1", "KE1000000029", "RIFT VALLEY CEMENT", "1.00", "18.20"};
        for (int i = 0; i < script.length; i++) {
            assertEquals(script[i], value(rows, i));
        }

        // The ISIN field is cleared first because a search with both fields filled is refused, as
        // the next test shows.
        type(screen, R.id.isino, "");
        type(screen, R.id.company, "highland");
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> rows.getChildCount() == 12);
        assertEquals("HIGHLAND TEA COMPANY BOND 2030", value(rows, 8));
    }

    @Test
    public void isinSearchTakesEitherIsinOrCompanyAndShowsTheServicesRefusal() throws Exception {
        isinsearch screen = Robolectric.buildActivity(isinsearch.class).setup().get();
        assertEquals("Please enter ISIN or company name", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.isino, "KE1000000029");
        type(screen, R.id.company, "highland");
        assertEquals("Please enter either ISIN or company name, not both", dialogOnClick(screen, R.id.button1));
        type(screen, R.id.company, "");
        type(screen, R.id.isino, "KE9999999999");
        // A well-formed but unknown ISIN passes the form checks and gets the service's refusal.
        assertEquals("NO SCRIPT FOUND", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }
}
