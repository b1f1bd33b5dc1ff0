/*
 * Robolectric tests sign in on loginnew against a freshly started bank and check the intent that
 * sign-in starts next. TestBank.signIn returns that intent, so a test can read its target class
 * directly. A successful sign-in fills static SessionActivity fields: user name, customer id, key
 * characters and the account lists. The bank's refusals come back as screen text from
 * TestBank.submitSignIn, and a user the bank flags is sent to the password-change screen instead
 * of home.
 */
package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** Sign-in on a bound device (loginnew) with the password or the MPIN, and where it goes next. */
@RunWith(AppTestRunner.class)
public class SignInTest {
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
    }

    @Test
    public void thePasswordOpensTheHomeScreenWithTheUsersSessionAndAccounts() throws Exception {
        Intent next = TestBank.signIn();
        assertEquals(index.class.getName(), next.getComponent().getClassName());
        assertEquals("JANE WANJIRU", SessionActivity.currentUserName);
        assertEquals("C1001", SessionActivity.customerId);
        // The sign-in fills the static key characters; the test checks one entry.
        assertEquals('1', SessionActivity.keyChars[116]);
        // savings and current accounts for transfers, the deposit and the loan in their own lists
        assertEquals(Arrays.asList("Select", "0011001000101", "0011003000103"), SessionActivity.operativeAccountNos);
        // Parallel to operativeAccountNos: "0" sits at the "Select" position, then one currency
        // for each account.
        assertEquals(Arrays.asList("0", "KES", "USD"), SessionActivity.accountCurrencyCodes);
        assertEquals("0011005000102", SessionActivity.loanAccountNos.get(1));
        assertEquals("0011006000104", SessionActivity.depositAccountNos.get(1));
        assertEquals("PETER OTIENO - 0021002000201", SessionActivity.beneficiaryAccountLabels.get(1));
    }

    @Test
    public void aWrongPasswordShowsTheBanksMessage() throws Exception {
        loginnew screen = TestBank.signInScreen("JWANJIRU");
        assertEquals("INVALID USER ID OR PASSWORD", TestBank.submitSignIn(screen, R.id.txtpassword, "Secret@124"));
    }

    @Test
    public void theMpinSignsIn() throws Exception {
        loginnew screen = TestBank.signInScreen("JWANJIRU");
        assertEquals("INVALID USER ID OR MPIN", TestBank.submitSignIn(screen, R.id.txtpasswordMpin, "9999"));
        // The MPIN is retried on the same screen after the refusal; the result text is ignored,
        // and the started activity is checked instead.
        TestBank.submitSignIn(screen, R.id.txtpasswordMpin, "1234");
        assertEquals(index.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserTheBankAsksToChangeThePasswordGoesToChangeIt() throws Exception {
        // This user's row makes the bank require a password change, so sign-in leads to
        // ChangePasswordNew rather than home.
        Intent next = TestBank.signIn("POTIENO", "Otieno#2026");
        assertEquals(ChangePasswordNew.class.getName(), next.getComponent().getClassName());
    }
}
