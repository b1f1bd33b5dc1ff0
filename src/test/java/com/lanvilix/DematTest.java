package com.lanvilix;

import static com.lanvilix.Screens.clickUntilShown;
import static com.lanvilix.Screens.dialogOnClick;
import static com.lanvilix.Screens.resultAfterClick;
import static com.lanvilix.Screens.select;
import static com.lanvilix.Screens.type;
import static com.lanvilix.Screens.value;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The demat screens, which nothing in the app starts (an Intent does), against the demat service
 * whose fixed address the app's setting points at the stand-in.
 */
@RunWith(AppTestRunner.class)
public class DematTest {

    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
        TestBank.serveFixedAddresses();
    }

    @After
    public void tearDown() {
        SessionActivity.sessionText45 = "";
        SessionActivity.sessionText39 = "";
    }

    /** The holdings screen for the demat account in the session: the demat sign-in, which no screen of the app holds, leaves it there. */
    private static holdingquery holdings(String dpId, String clientId) {
        SessionActivity.sessionText45 = dpId;
        SessionActivity.sessionText39 = clientId;
        return Robolectric.buildActivity(holdingquery.class).setup().get();
    }

    @Test
    public void holdingsShowEachScriptWithItsMarketValue() throws Exception {
        holdingquery screen = holdings("KE300101", "20004711");
        assertEquals("KE300101-20004711", screen.spinnerItems.get(1));
        select(screen, R.id.selectdemat, 1);
        clickUntilShown(screen, R.id.button1, R.id.frameLayout1);
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        assertEquals(16, rows.getChildCount());
        String[] first = {"1", "KE1000000011", "HIGHLAND TEA COMPANY", "EQUITY", "1000", "42.50", "42500.00"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], value(rows, i));
        }
        assertEquals("LAKE REGION POWER", value(rows, 10));
        assertEquals("19625.00", value(rows, 14));
    }

    @Test
    public void holdingsAskForTheAccountAndShowTheServicesRefusal() throws Exception {
        holdingquery screen = holdings("KE300101", "99999999");
        assertEquals("Please select DP ID", dialogOnClick(screen, R.id.button1));
        select(screen, R.id.selectdemat, 1);
        assertEquals("INVALID DP ID OR CLIENT ID", resultAfterClick(screen, R.id.button1, R.id.strMsg));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frameLayout1).getVisibility());
    }

    @Test
    public void isinSearchFindsScriptsByIsinOrByCompanyName() throws Exception {
        isinsearch screen = Robolectric.buildActivity(isinsearch.class).setup().get();
        TableLayout rows = screen.findViewById(R.id.accBalDetails);
        type(screen, R.id.isino, "KE1000000029");
        screen.findViewById(R.id.button1).performClick();
        TestBank.await(() -> rows.getChildCount() == 6);
        String[] script = {"1", "KE1000000029", "RIFT VALLEY CEMENT", "1.00", "18.20"};
        for (int i = 0; i < script.length; i++) {
            assertEquals(script[i], value(rows, i));
        }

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
        assertEquals("NO SCRIPT FOUND", resultAfterClick(screen, R.id.button1, R.id.strMsg));
    }
}
