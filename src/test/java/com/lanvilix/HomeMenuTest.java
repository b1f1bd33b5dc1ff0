/*
 * Robolectric tests for what a signed-in user reaches from the home screen index and from
 * MainActivity, which shows a menu fragment chosen by a position extra. Home tiles and drawer
 * items open menus, and the rows of each menu start their screens. The rights in the static
 * SessionActivity.keyChars hide tiles, drawer items, rows and favourites. The cheque-status list
 * and the drawer's logout are also covered. setUp starts the test bank and signs in, and the
 * Intent returned by signIn is reused to build the home screen. Tests that change rights clone the
 * array before editing it and assign it back.
 */
package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bankservice.BankService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, the drawer host MainActivity, its menus and the drawer's logout, after a sign-in. */
@RunWith(AppTestRunner.class)
public class HomeMenuTest {
    /**
     * Intent extra that tells MainActivity which menu fragment to show; home tiles set it to their
     * position, from 0 to 9.
     */
    private static final String MENU_POSITION = "com.vstl.mbank.menuposition";
    private BankService bank;
    /** The screen the sign-in goes on to: the home screen. */
    private Intent signedIn;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        // signIn returns the Intent for the next screen, which must be the home screen index.
        signedIn = TestBank.signIn();
        assertEquals(index.class.getName(), signedIn.getComponent().getClassName());
    }

    private static MainActivity mainActivity(int menuPosition) {
        // setup() runs the activity through create, start and resume, so the menu fragment is
        // already attached.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MENU_POSITION, menuPosition)).setup().get();
    }

    private static Fragment shownMenu(MainActivity main) {
        // Menu fragments are placed in the android.R.id.tabcontent container.
        return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** The menu ids of the rows a menu list shows, in order. */
    private static List<String> rowIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map, and its "menuid" is the id that HomeMenuTest's expectations list,
            // such as "88".
            ids.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("menuid").toString());
        }
        return ids;
    }

    @Test
    public void homeShowsTheUserAndEachTileOpensItsMenu() throws Exception {
        index home = Robolectric.buildActivity(index.class, signedIn).setup().get();
        assertEquals("WELCOME JANE WANJIRU", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Last Login : 14/12/2026 09:15:00", ((TextView) home.findViewById(R.id.lastlogin)).getText().toString());

        // tiles and menus are parallel arrays: tile i must start MainActivity with position i and
        // show menus[i]. For example, index 6, mClearingStatus, gives ChequeStatusFragment.
        int[] tiles = {R.id.mAccount, R.id.mTransaction, R.id.mDeposit, R.id.mLoanAdvance, R.id.mRequest, R.id.mUser,
                R.id.mClearingStatus, R.id.mSavingGroup, R.id.mwallet, R.id.mPesalink};
        Class<?>[] menus = {AccountListFragment.class, MainTransferFragment.class, DepositMenuFragment.class,
                AccountListFragment2.class, RequestMenuFragment.class, AccountListFragment3.class,
                ChequeStatusFragment.class, SavingsGroupMenuFragment.class, WalletMenuFragment.class, PaymentMenuFragment.class};
        for (int position = 0; position < tiles.length; position++) {
            View tile = home.findViewById(tiles[position]);
            assertEquals(View.VISIBLE, tile.getVisibility());
            tile.performClick();
            // getNextStartedActivity takes the Intent the click started, so each loop pass sees
            // only its own tile's Intent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra(MENU_POSITION, -1));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            assertEquals(menus[position], shownMenu(main).getClass());
            // The cheque fragment loads its list from the bank asynchronously, so the test waits
            // for its 3 rows before moving on to the next tile.
            if (menus[position] == ChequeStatusFragment.class) {
                ListView cheques = main.findViewById(R.id.listChequeStatus);
                TestBank.await(() -> cheques.getAdapter().getCount() == 3);
            }
        }
    }

    @Test
    public void drawerShowsTheUserAndOpensEachMenu() {
        MainActivity main = mainActivity(0);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("JANE WANJIRU", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("jane.wanjiru@mail.example", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtEmail)).getText().toString());

        // A LinkedHashMap keeps the items in the order they are put, so the drawer items are tried
        // in that order.
        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.nav_maintransfer, MainTransferFragment.class);
        items.put(R.id.nav_deposits, DepositMenuFragment.class);
        items.put(R.id.nav_loans_advances, AccountListFragment2.class);
        items.put(R.id.nav_requests_utilities, RequestMenuFragment.class);
        items.put(R.id.nav_kits_menu, PaymentMenuFragment.class);
        items.put(R.id.nav_users, AccountListFragment3.class);
        items.put(R.id.nav_favourite, ManageFavouriteFragment.class);
        items.put(R.id.nav_main_account, AccountListFragment.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            assertTrue(drawer.getMenu().findItem(item.getKey()).isVisible());
            drawer.getMenu().performIdentifierAction(item.getKey(), 0);
            // Idling the main looper lets the fragment change run before the container is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(item.getValue(), shownMenu(main).getClass());
        }
    }

    @Test
    public void eachMenuRowStartsItsScreen() {
        // menu position -> (row menu id -> the screen the row starts); null: a row with no screen in the code
        Map<Integer, Object[]> menus = new LinkedHashMap<>();
        // Each array alternates a menu id at even indices with the screen its row starts at odd
        // indices. Object.class only requires that some component is started, and null requires
        // that nothing starts and a toast appears.
        menus.put(0, new Object[] {"2", accsummary.class, "3", balquery.class, "4", stmtgivenperiod.class, "5", chequeStatus.class,
                "6", stoppayment.class, "7", stoppayreversal.class, "8", viewtransactionlist.class, "9", viewaccintinfo.class, "10", openvirtualac.class});
        menus.put(1, new Object[] {"26", addbeneficiary.class, "27", fundtransfer.class, "28", tpttransaction.class,
                "29", viewbeneficiary.class, "30", otherbanktransfer.class, "31", transfertompesa.class, "32", standinstruct.class,
                "33", standinginstructionedit.class, "34", cashwithdraw.class, "35", transactionack.class, "36", transactionpass.class,
                "37", cardless.class, "38", beneficiarymapping.class, "97", GenerateMMID.class, "98", RetireveMMID.class,
                "99", DeleteMMID.class, "101", IMPSFundTransfer.class, "100", ViewIMPSTransfer.class, "55", mobilerecharge.class,
                "110", AirtelRegister.class, "111", AirtelRegister.class, "109", TigoService.class, "112", KYCCheck.class,
                "113", eCashRegistration.class, "114", eCashPayment.class, "115", eCashUpdateRegistration.class,
                "88", EFTTransfer.class, "102", SwiftTransfer.class, "103", ViewEFTStatus.class, "104", ViewSWIFTTransfer.class,
                "105", EFTAcknowledgement.class, "106", EFTPassing.class, "107", SwiftAcknowledgment.class, "108", SwiftPassing.class});
        menus.put(2, new Object[] {"40", depositaccountinformation.class, "41", fdsummary.class, "42", rdsummary.class,
                "43", depositstatus.class, "44", getratelist.class, "45", opennewdeposit.class, "46", depositcalculator.class,
                "96", Form15hg.class});
        menus.put(3, new Object[] {"48", loanaccountinformation.class, "49", loanrepayment.class, "50", loanrequest.class,
                "51", loancalulator.class, "52", loaninterestratelist.class, "53", loanformdownload.class});
        menus.put(4, new Object[] {"65", chequebookrequest.class, "66", emailstmtregist.class, "67", emailstmtregist.class,
                "56", Object.class, "68", cashwdcashdeptreq.class, "69", demanddraftorder.class, "70", requestgenerate.class,
                "71", requeststatusview.class, "72", atmcardrequest.class});
        menus.put(5, new Object[] {"77", changepassword.class, "78", changepassword.class, "116", changepasswordMPin.class,
                "79", viewalerts.class, "80", branchlocator.class, "81", branchlocator.class, "82", subusermaintenance.class,
                "83", contactus.class, "84", blockmyservice.class, "85", null});
        menus.put(9, new Object[] {"90", kitslinkyourphone.class, "91", kitspaytophone.class, "92", kitspaytoaccount.class,
                "93", kitspaytocard.class, "94", kitspayutility.class, "95", kitsbuygoods.class});

        for (Map.Entry<Integer, Object[]> menu : menus.entrySet()) {
            MainActivity main = mainActivity(menu.getKey());
            ListView rows = main.findViewById(R.id.accList);
            Object[] expected = menu.getValue();
            List<String> ids = new ArrayList<>();
            // The even indices give the ids, which must match the menu's rows exactly and in
            // order.
            for (int i = 0; i < expected.length; i += 2) {
                ids.add((String) expected[i]);
            }
            assertEquals(ids, rowIds(rows));
            for (int row = 0; row < ids.size(); row++) {
                rows.performItemClick(null, row, row);
                Intent started = shadowOf(main).getNextStartedActivity();
                // The screen for row r sits at index 2r+1: at position 0, row 2 reads expected[5],
                // which is stmtgivenperiod.
                Class<?> screen = (Class<?>) expected[2 * row + 1];
                if (screen == null) {
                    assertEquals(null, started);
                    // A row with no screen shows a toast that names its menu id.
                    assertEquals("Invalid Selection - " + ids.get(row), ShadowToast.getTextOfLatestToast());
                } else if (screen == Object.class) {
                    assertNotNull(started.getComponent());
                } else {
                    assertEquals("row " + ids.get(row), screen.getName(), started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void menuRightsHideTilesDrawerItemsAndRows() {
        // the rights as signed in, less the transfers menu (25) and the balance enquiry row (3)
        char[] rights = SessionActivity.keyChars.clone();
        // The rights are changed on a copy and assigned back, so the screens built next read the
        // reduced rights.
        rights[25] = '0';
        rights[3] = '0';
        SessionActivity.keyChars = rights;

        index home = Robolectric.buildActivity(index.class, signedIn).setup().get();
        // With the transfers right cleared, its tile and drawer item are hidden while the account
        // ones stay visible.
        assertEquals(View.GONE, home.findViewById(R.id.mTransaction).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mAccount).getVisibility());

        MainActivity main = mainActivity(0);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_maintransfer).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.nav_main_account).isVisible());
        // The account menu's rows match the full list in eachMenuRowStartsItsScreen with "3"
        // removed.
        assertEquals(Arrays.asList("2", "4", "5", "6", "7", "8", "9", "10"), rowIds(main.findViewById(R.id.accList)));
    }

    @Test
    public void chequeStatusListsTheCustomersCheques() throws Exception {
        index home = Robolectric.buildActivity(index.class, signedIn).setup().get();
        home.findViewById(R.id.mClearingStatus).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView cheques = main.findViewById(R.id.listChequeStatus);
        // Waiting for any row and then asserting exactly 3 checks that the whole list arrived in a
        // single load.
        TestBank.await(() -> cheques.getAdapter().getCount() > 0);

        assertEquals(3, cheques.getAdapter().getCount());
        assertEquals(View.VISIBLE, cheques.getVisibility());
        // A null convertView makes the adapter inflate a new row view, whose fields are then read.
        View first = cheques.getAdapter().getView(0, null, cheques);
        assertEquals("Cheque No : 000451", ((TextView) first.findViewById(R.id.cheque_number)).getText().toString());
        assertEquals("Account No : 0011001000101", ((TextView) first.findViewById(R.id.cheque_date)).getText().toString());
        assertEquals("25000.00", ((TextView) first.findViewById(R.id.amount)).getText().toString());
        assertEquals("CLEARED", ((TextView) first.findViewById(R.id.status)).getText().toString());
        assertEquals("RENT DECEMBER", ((TextView) first.findViewById(R.id.particulars)).getText().toString());
    }

    @Test
    public void favouritesListTheAllowedEntries() {
        char[] rights = SessionActivity.keyChars.clone();
        // Clearing right 27 leaves 57 favourite entries; acc6 is not among them, while form15_16
        // still is.
        rights[27] = '0';
        SessionActivity.keyChars = rights;
        MainActivity main = mainActivity(0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView entries = main.findViewById(R.id.mListViewMangeFavourite);
        assertEquals(57, entries.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            names.add(String.valueOf(((Map<?, ?>) entries.getAdapter().getItem(i)).get("name")));
        }
        assertFalse(names.contains(main.getString(R.string.acc6)));
        assertTrue(names.contains(main.getString(R.string.form15_16)));
        // The first entry carries the "Account Menu" section title along with its own acc1 title.
        View first = entries.getAdapter().getView(0, null, entries);
        assertEquals("Account Menu", ((TextView) first.findViewById(R.id.mainmenutitle)).getText().toString());
        assertEquals(main.getString(R.string.acc1), ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void drawerLogoutSignsOutAtTheBankAndClosesTheApp() throws Exception {
        MainActivity main = mainActivity(0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout from the drawer asks for confirmation before anything is sent to the bank.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to exit?", shadowOf(confirm).getMessage().toString());

        // Confirming signs out at the bank and finishes the activity. awaitExit waits for that to
        // finish before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBank.awaitExit();
        assertTrue(main.isFinishing());
        // Exactly one logout is recorded, and it carries the signed-in user's id, 10001.
        assertEquals(1, bank.bank().all("logout").size());
        assertEquals("10001", bank.bank().all("logout").get(0).get("userid"));
    }
}
